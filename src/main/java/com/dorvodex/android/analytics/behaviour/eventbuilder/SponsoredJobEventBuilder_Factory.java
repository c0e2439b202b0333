/*
 * Supplies SponsoredJobEventBuilder objects from a FirebaseBranchEventBuilder provider and a
 * user-repository provider. Nothing is resolved at factory creation. get() resolves both on every
 * call and passes them to newInstance, so every request returns a newly constructed builder.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import app.jobs.UserRepository;

import javax.inject.Provider;

public final class SponsoredJobEventBuilder_Factory implements Factory<SponsoredJobEventBuilder> {
  private final Provider<FirebaseBranchEventBuilder> eventBuilderProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public SponsoredJobEventBuilder_Factory(Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.eventBuilderProvider = eventBuilderProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public SponsoredJobEventBuilder get() {
    // The event builder is resolved before the repository; if either provider throws, the
    // exception propagates and no builder is returned.
    return newInstance(eventBuilderProvider.get(), userRepositoryProvider.get());
  }

  public static SponsoredJobEventBuilder_Factory create(
      Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new SponsoredJobEventBuilder_Factory(eventBuilderProvider, userRepositoryProvider);
  }

  public static SponsoredJobEventBuilder newInstance(FirebaseBranchEventBuilder eventBuilder,
      UserRepository userRepository) {
    return new SponsoredJobEventBuilder(eventBuilder, userRepository);
  }
}
