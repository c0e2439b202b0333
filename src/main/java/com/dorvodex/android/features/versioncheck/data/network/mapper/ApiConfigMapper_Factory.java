/*
 * Provides ApiConfigMapper to Dagger. create() returns one shared factory, built lazily by the
 * holder class, and each get() or newInstance() call builds a new mapper.
 */
package com.dorvodex.android.features.versioncheck.data.network.mapper;

import dagger.internal.Factory;

public final class ApiConfigMapper_Factory implements Factory<ApiConfigMapper> {
  @Override
  public ApiConfigMapper get() {
    return newInstance();
  }

  public static ApiConfigMapper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApiConfigMapper newInstance() {
    return new ApiConfigMapper();
  }

  private static final class InstanceHolder {
    private static final ApiConfigMapper_Factory INSTANCE = new ApiConfigMapper_Factory();
  }
}
