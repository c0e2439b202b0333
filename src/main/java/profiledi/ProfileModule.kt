/*
 * Provides the profile feature's two Retrofit services and its repository. Both services are built
 * from the shared Retrofit instance. The repository is assembled from those services plus the
 * downloader, both mappers, the field store, the feature flags and the dispatchers.
 */
package profiledi

import android.content.Context
import app.profile.ProfileRepository
import app.profile.deepen.DeepenProfileFeatures
import com.dorvodex.android.features.myprofile.data.store.ProfileFieldStore
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import dispatchers.AppDispatchers
import javax.inject.Singleton
import profile.mapper.ProfileMapper
import profile.mapper.RolesMapper
import profile.repository.FileDownloader
import profile.repository.ProfileRepositoryImpl
import profile.repository.ProfileService
import profile.repository.RolesService
import retrofit2.Retrofit

/** The profile's API services and its one repository, which keeps the fetched profile. */
@Module
class ProfileModule {
    /**
     * Unscoped, so each injection point gets a fresh Retrofit proxy.
     */
    @Provides
    fun provideProfileService(retrofit: Retrofit): ProfileService = retrofit.create(ProfileService::class.java)

    @Provides
    fun provideRolesService(retrofit: Retrofit): RolesService = retrofit.create(RolesService::class.java)

    /**
     * As a singleton, the one repository instance, and any state it holds, is shared by every use
     * case and view model that injects it. The arguments are passed by position and must stay in
     * the order of ProfileRepositoryImpl's constructor.
     */
    @Provides
    @Singleton
    fun provideProfileRepository(
        @ApplicationContext context: Context,
        profileService: ProfileService,
        rolesService: RolesService,
        downloader: FileDownloader,
        mapper: ProfileMapper,
        rolesMapper: RolesMapper,
        fieldStore: ProfileFieldStore,
        features: DeepenProfileFeatures,
        dispatchers: AppDispatchers,
    ): ProfileRepository = ProfileRepositoryImpl(
        context, profileService, rolesService, downloader, mapper, rolesMapper, fieldStore, features, dispatchers,
    )
}
