/*
 * Builds SaveJobEventBuilder objects from a FirebaseBranchEventBuilder provider and a
 * user-repository provider. Creating the factory resolves nothing. Each get() resolves both
 * providers and passes the results to newInstance, so each call yields a new builder.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import app.jobs.UserRepository;

import javax.inject.Provider;

public final class SaveJobEventBuilder_Factory implements Factory<SaveJobEventBuilder> {
  private final Provider<FirebaseBranchEventBuilder> eventBuilderProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public SaveJobEventBuilder_Factory(Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.eventBuilderProvider = eventBuilderProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public SaveJobEventBuilder get() {
    // Resolution order is event builder, then repository; a failure in either provider means no
    // SaveJobEventBuilder is created.
    return newInstance(eventBuilderProvider.get(), userRepositoryProvider.get());
  }

  public static SaveJobEventBuilder_Factory create(
      Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new SaveJobEventBuilder_Factory(eventBuilderProvider, userRepositoryProvider);
  }

  public static SaveJobEventBuilder newInstance(FirebaseBranchEventBuilder eventBuilder,
      UserRepository userRepository) {
    return new SaveJobEventBuilder(eventBuilder, userRepository);
  }
}
