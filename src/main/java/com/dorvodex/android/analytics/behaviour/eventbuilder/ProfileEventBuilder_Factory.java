/*
 * Produces ProfileEventBuilder objects, each wired to a FirebaseBranchEventBuilder and the user
 * repository. The factory holds only the two providers. get() resolves them on every call and
 * hands the values to newInstance, which calls the constructor.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import app.jobs.UserRepository;

import javax.inject.Provider;

public final class ProfileEventBuilder_Factory implements Factory<ProfileEventBuilder> {
  private final Provider<FirebaseBranchEventBuilder> eventBuilderProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public ProfileEventBuilder_Factory(Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.eventBuilderProvider = eventBuilderProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ProfileEventBuilder get() {
    // Both dependencies are looked up per call, so each ProfileEventBuilder gets whatever the
    // providers supply at that moment.
    return newInstance(eventBuilderProvider.get(), userRepositoryProvider.get());
  }

  public static ProfileEventBuilder_Factory create(
      Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new ProfileEventBuilder_Factory(eventBuilderProvider, userRepositoryProvider);
  }

  public static ProfileEventBuilder newInstance(FirebaseBranchEventBuilder eventBuilder,
      UserRepository userRepository) {
    return new ProfileEventBuilder(eventBuilder, userRepository);
  }
}
