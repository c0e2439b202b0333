/*
 * Supplies SaveSearchEventBuilder objects that combine the shared FirebaseBranchEventBuilder with
 * the user repository. The constructor and create() only store the providers. get() resolves both
 * on each call and hands them to newInstance, which builds a fresh instance.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import app.jobs.UserRepository;

import javax.inject.Provider;

public final class SaveSearchEventBuilder_Factory implements Factory<SaveSearchEventBuilder> {
  private final Provider<FirebaseBranchEventBuilder> eventBuilderProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public SaveSearchEventBuilder_Factory(Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.eventBuilderProvider = eventBuilderProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public SaveSearchEventBuilder get() {
    // Because the providers are resolved here rather than at construction, the factory itself can
    // be created before its dependencies are ready.
    return newInstance(eventBuilderProvider.get(), userRepositoryProvider.get());
  }

  public static SaveSearchEventBuilder_Factory create(
      Provider<FirebaseBranchEventBuilder> eventBuilderProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new SaveSearchEventBuilder_Factory(eventBuilderProvider, userRepositoryProvider);
  }

  public static SaveSearchEventBuilder newInstance(FirebaseBranchEventBuilder eventBuilder,
      UserRepository userRepository) {
    return new SaveSearchEventBuilder(eventBuilder, userRepository);
  }
}
