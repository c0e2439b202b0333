package app.network.api;

import com.dorvodex.android.network.models.CountryIpResponse;
import com.dorvodex.android.network.models.UserDetailsResponse;

import core.Unit;

import coroutines.Continuation;

import httpapi.Delete;
import httpapi.Get;
import httpapi.Path;
import httpapi.Query;

import httpclient.ApiResponse;

public interface UserService {
    /**
     * userId fills the path segment; siteId is sent as a query parameter.
     */
    @Get("users/{userId}")
    Object getUser(@Path("userId") String userId, @Query("siteId") String siteId, Continuation<? super UserDetailsResponse> continuation);

    @Delete("users/{userId}")
    Object deleteUser(@Path("userId") String userId, @Query("siteId") String siteId, Continuation<? super ApiResponse<Unit>> continuation);

    /**
     * Takes no arguments; unlike getUser, its result is wrapped in ApiResponse.
     */
    @Get("geoip")
    Object getGeoIp(Continuation<? super ApiResponse<CountryIpResponse>> continuation);
}
