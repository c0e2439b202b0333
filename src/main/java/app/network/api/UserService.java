/*
 * Retrofit interface of suspend-style calls: it fetches and deletes a user by the userId path
 * segment and the siteId query, and reads geo-IP country data. Each method takes a Continuation
 * and returns Object, so it is called from coroutines. deleteUser yields Response<Unit>, which
 * gives callers the status without a body.
 */
package app.network.api;

import com.dorvodex.android.network.models.CountryIpResponse;
import com.dorvodex.android.network.models.UserDetailsResponse;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserService {
    @GET("users/{userId}")
    Object getUserDetails(@Path("userId") String userId, @Query("siteId") String siteId, Continuation<? super UserDetailsResponse> continuation);

    @DELETE("users/{userId}")
    Object deleteUser(@Path("userId") String userId, @Query("siteId") String siteId, Continuation<? super Response<Unit>> continuation);

    /**
     * Takes no arguments; unlike getUserDetails, its result is wrapped in Response.
     */
    @GET("geoip")
    Object getCountryIp(Continuation<? super Response<CountryIpResponse>> continuation);
}
