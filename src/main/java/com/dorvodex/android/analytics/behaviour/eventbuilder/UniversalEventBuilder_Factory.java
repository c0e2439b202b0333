/*
 * Builds UniversalEventBuilder objects whose only dependency is the FirebaseBranchEventBuilder.
 * The provider is stored at construction. Each get() resolves it and passes it to newInstance,
 * producing a new builder every call.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UniversalEventBuilder_Factory implements Factory<UniversalEventBuilder> {
  private final Provider<FirebaseBranchEventBuilder> eventBuilderProvider;

  public UniversalEventBuilder_Factory(Provider<FirebaseBranchEventBuilder> eventBuilderProvider) {
    this.eventBuilderProvider = eventBuilderProvider;
  }

  @Override
  public UniversalEventBuilder get() {
    // The provider is resolved only here, so creating the factory does not build an event builder.
    return newInstance(eventBuilderProvider.get());
  }

  public static UniversalEventBuilder_Factory create(
      Provider<FirebaseBranchEventBuilder> eventBuilderProvider) {
    return new UniversalEventBuilder_Factory(eventBuilderProvider);
  }

  public static UniversalEventBuilder newInstance(FirebaseBranchEventBuilder eventBuilder) {
    return new UniversalEventBuilder(eventBuilder);
  }
}
