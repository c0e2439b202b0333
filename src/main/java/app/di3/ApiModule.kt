/*
 * Builds one HTTP stack for the app and derives every API service from it. The OkHttpClient and
 * Gson feed a single Retrofit bound to ApiSettings.baseUrl, and each service provider turns that
 * Retrofit into an implementation of its interface. The client, Gson and Retrofit are singletons,
 * so every service shares the same connection pool, interceptors and JSON settings. The services
 * themselves are unscoped.
 */
package app.di3

import app.network.AccessTokenInterceptor
import app.network.ApiSettings
import app.network.api.UserService
import app.session.AppPreferences
import autocomplete.AutocompleteService
import com.dorvodex.android.features.auth.network.AuthService
import app.salary.SalaryService
import com.dorvodex.android.features.jobdetail.data.network.JobDetailService
import com.dorvodex.android.features.myjobs.data.network.MyJobsService
import com.dorvodex.android.features.quanoza.data.network.SavedAlertService
import feedbackdata.FeedbackService
import reminder.ReminderService
import relatedjobs.RelatedJobsService
import com.dorvodex.android.features.search.data.network.JobSearchService
import com.dorvodex.android.features.versioncheck.data.network.BootstrapService
import com.dorvodex.android.features.video.data.VideoService
import app.evleren.domain.LocalJobsService
import com.dorvodex.android.features.versioncheck.data.network.mapper.ApiConfigMapper
import com.dorvodex.android.features.versioncheck.data.network.mapper.ApiConfigMapper_Factory
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one place the API client is built: OkHttp, Gson and Retrofit on [ApiSettings.baseUrl], and
 * the services made from it.
 */
@Module
class ApiModule {

    /**
     * The access-token interceptor is added only when preferences are supplied; with null, the
     * client sends requests without it. Because the client is a singleton, this choice is made
     * once and applies to every service.
     */
    @Provides
    @Singleton
    /** With [appPreferences], each request carries the signed-in user's access token. */
    fun provideOkHttpClient(appPreferences: AppPreferences? = null): OkHttpClient =
        OkHttpClient.Builder().apply { appPreferences?.let { addInterceptor(AccessTokenInterceptor(it)) } }.build()

    /**
     * Uses default Gson settings, and every request and response body the services convert goes
     * through this one instance.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * Retrofit's baseUrl rejects a URL whose path does not end in a slash. The Gson converter
     * handles bodies, and the RxJava 3 adapter lets service methods return RxJava types.
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(ApiSettings.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()

    /**
     * Each retrofit.create builds a new proxy of the interface, and all of these proxies reuse the
     * single client.
     */
    @Provides
    fun provideBootstrapService(retrofit: Retrofit): BootstrapService = retrofit.create(BootstrapService::class.java)

    /**
     * The config mapper takes no arguments and is unscoped, so a new one is made for each
     * injection.
     */
    @Provides
    fun provideApiConfigMapper(): ApiConfigMapper = ApiConfigMapper_Factory.newInstance()

    @Provides
    fun provideUserService(retrofit: Retrofit): UserService = retrofit.create(UserService::class.java)

    /**
     * Auth calls go through the same client, so any interceptor installed above applies to them as
     * to every other service.
     */
    @Provides
    fun provideAuthService(retrofit: Retrofit): AuthService = retrofit.create(AuthService::class.java)

    @Provides
    fun provideAutocompleteService(retrofit: Retrofit): AutocompleteService = retrofit.create(AutocompleteService::class.java)

    @Provides
    fun provideJobSearchService(retrofit: Retrofit): JobSearchService = retrofit.create(JobSearchService::class.java)

    @Provides
    fun provideJobDetailService(retrofit: Retrofit): JobDetailService = retrofit.create(JobDetailService::class.java)

    @Provides
    fun provideMyJobsService(retrofit: Retrofit): MyJobsService = retrofit.create(MyJobsService::class.java)

    @Provides
    fun provideSalaryService(retrofit: Retrofit): SalaryService = retrofit.create(SalaryService::class.java)

    @Provides
    fun provideFeedbackService(retrofit: Retrofit): FeedbackService = retrofit.create(FeedbackService::class.java)

    @Provides
    fun provideSavedAlertService(retrofit: Retrofit): SavedAlertService = retrofit.create(SavedAlertService::class.java)

    @Provides
    fun provideReminderService(retrofit: Retrofit): ReminderService = retrofit.create(ReminderService::class.java)

    @Provides
    fun provideRelatedJobsService(retrofit: Retrofit): RelatedJobsService = retrofit.create(RelatedJobsService::class.java)

    @Provides
    fun provideVideoService(retrofit: Retrofit): VideoService = retrofit.create(VideoService::class.java)

    @Provides
    fun provideLocalJobsService(retrofit: Retrofit): LocalJobsService = retrofit.create(LocalJobsService::class.java)
}
