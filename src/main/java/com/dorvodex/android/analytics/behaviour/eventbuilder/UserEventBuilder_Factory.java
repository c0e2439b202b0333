/*
 * Supplies UserEventBuilder objects wired to the FirebaseBranchEventBuilder and the user
 * repository. The factory keeps only the two providers. Each get() resolves them and builds a new
 * UserEventBuilder via newInstance.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import app.jobs.UserRepository;

import javax.inject.Provider;

public final class UserEventBuilder_Factory implements Factory<UserEventBuilder> {
  private final Provider<FirebaseBranchEventBuilder> eventBuilderProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public UserEventBuilder_Factory(Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.eventBuilderProvider = eventBuilderProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public UserEventBuilder get() {
    // Lookups happen per call in argument order, event builder then repository; a throwing
    // provider aborts construction before any builder exists.
    return newInstance(eventBuilderProvider.get(), userRepositoryProvider.get());
  }

  public static UserEventBuilder_Factory create(
      Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new UserEventBuilder_Factory(eventBuilderProvider, userRepositoryProvider);
  }

  public static UserEventBuilder newInstance(FirebaseBranchEventBuilder eventBuilder,
      UserRepository userRepository) {
    return new UserEventBuilder(eventBuilder, userRepository);
  }
}
