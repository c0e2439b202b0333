/*
 * Supplies ApplyEventBuilder objects built from the shared FirebaseBranchEventBuilder and the user
 * repository. Both providers are captured at construction and resolved only inside get(), which
 * passes them to newInstance. So each call constructs a new ApplyEventBuilder.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import app.jobs.UserRepository;

import javax.inject.Provider;

public final class ApplyEventBuilder_Factory implements Factory<ApplyEventBuilder> {
  private final Provider<FirebaseBranchEventBuilder> eventBuilderProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public ApplyEventBuilder_Factory(Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.eventBuilderProvider = eventBuilderProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ApplyEventBuilder get() {
    // The event builder is resolved before the repository; if either provider throws, no
    // ApplyEventBuilder is created.
    return newInstance(eventBuilderProvider.get(), userRepositoryProvider.get());
  }

  public static ApplyEventBuilder_Factory create(
      Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new ApplyEventBuilder_Factory(eventBuilderProvider, userRepositoryProvider);
  }

  public static ApplyEventBuilder newInstance(FirebaseBranchEventBuilder eventBuilder,
      UserRepository userRepository) {
    return new ApplyEventBuilder(eventBuilder, userRepository);
  }
}
