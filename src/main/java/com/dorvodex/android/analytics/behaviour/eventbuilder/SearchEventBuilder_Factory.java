/*
 * Builds SearchEventBuilder objects that need only the FirebaseBranchEventBuilder, with no user
 * repository. Each get() resolves that single provider and constructs a new builder through
 * newInstance.
 */
package com.dorvodex.android.analytics.behaviour.eventbuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchEventBuilder_Factory implements Factory<SearchEventBuilder> {
  private final Provider<FirebaseBranchEventBuilder> eventBuilderProvider;

  public SearchEventBuilder_Factory(Provider<FirebaseBranchEventBuilder> eventBuilderProvider) {
    this.eventBuilderProvider = eventBuilderProvider;
  }

  @Override
  public SearchEventBuilder get() {
    // The event-builder provider is read afresh on every call.
    return newInstance(eventBuilderProvider.get());
  }

  public static SearchEventBuilder_Factory create(
      Provider<FirebaseBranchEventBuilder> eventBuilderProvider) {
    return new SearchEventBuilder_Factory(eventBuilderProvider);
  }

  public static SearchEventBuilder newInstance(FirebaseBranchEventBuilder eventBuilder) {
    return new SearchEventBuilder(eventBuilder);
  }
}
