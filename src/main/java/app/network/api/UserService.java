package app.network.api;

import com.dorvodex.android.network.models.CountryIpResponse;
import com.dorvodex.android.network.models.UserDetailsResponse;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import retrofit2.http.Delete;
import retrofit2.http.Get;
import retrofit2.http.Path;
import retrofit2.http.Query;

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
