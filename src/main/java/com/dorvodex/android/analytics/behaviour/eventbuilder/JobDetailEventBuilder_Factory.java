/*
 * Supplies JobDetailEventBuilder objects from two providers: the FirebaseBranchEventBuilder and
 * the user repository. Nothing is resolved when the factory is created. Each get() fetches both
 * values and passes them to newInstance, so every call returns a new JobDetailEventBuilder.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import app.jobs.UserRepository;

import javax.inject.Provider;

public final class JobDetailEventBuilder_Factory implements Factory<JobDetailEventBuilder> {
  private final Provider<FirebaseBranchEventBuilder> eventBuilderProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public JobDetailEventBuilder_Factory(Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.eventBuilderProvider = eventBuilderProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public JobDetailEventBuilder get() {
    // The event builder is resolved first, then the repository; an exception from either stops
    // construction.
    return newInstance(eventBuilderProvider.get(), userRepositoryProvider.get());
  }

  public static JobDetailEventBuilder_Factory create(
      Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new JobDetailEventBuilder_Factory(eventBuilderProvider, userRepositoryProvider);
  }

  public static JobDetailEventBuilder newInstance(FirebaseBranchEventBuilder eventBuilder,
      UserRepository userRepository) {
    return new JobDetailEventBuilder(eventBuilder, userRepository);
  }
}
