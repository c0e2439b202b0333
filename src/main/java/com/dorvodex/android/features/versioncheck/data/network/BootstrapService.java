/*
 * Declares a Retrofit GET that fetches the app's compatibility status as a suspending call. All
 * query parameters are fixed in the path.
 */
package com.dorvodex.android.features.versioncheck.data.network;

import retrofit2.http.GET;

import com.dorvodex.android.features.versioncheck.data.network.model.VersionCheckResponse;

import kotlin.coroutines.Continuation;

public interface BootstrapService {

    @GET("compatibility_status?app=jobstreet&platform=android&version=4.34.0")
    Object checkVersion(Continuation<? super VersionCheckResponse> continuation);
}
