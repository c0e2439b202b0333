package app.profile

import android.net.Uri
import app.model.Country
import app.model.RoleItem
import app.profile.model.ProfileFetchResult
import com.dorvodex.android.features.myprofile.domain.model.Profile
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.flow.Flow
import profile.model.UploadResult

/**
 * The signed-in user's profile, the role taxonomy and the profile's new-field flags.
 */
interface ProfileRepository {
    /**
     * A Flow, so collectors see each fetch result as it comes instead of a single value.
     */
    val state: Flow<ProfileFetchResult>

    /**
     * With refresh false the default applies; a null result means no profile was returned.
     */
    suspend fun fetchProfile(refresh: Boolean = false): Profile?

    suspend fun loadRoles(): List<RoleItem>

    /** Forgets the fetched profile, so the next fetch asks the API again. */
    fun resetState()

    /** The session managers' reset on sign-out: the same as [resetState]. */
    fun clear() = resetState()

    suspend fun updateProfile(profile: Profile): Profile

    /**
     * Suspends to set up, then yields a Flow of the new fields for that one screen.
     */
    suspend fun observeScreenFields(screen: Screen): Flow<List<NewFieldInfo>>

    /**
     * refreshFieldFlags covers all screens; refreshScreenFieldFlags below covers a single one.
     */
    suspend fun refreshFieldFlags()

    suspend fun refreshScreenFieldFlags(screen: Screen)

    suspend fun uploadResume(uri: Uri, fileName: String): UploadResult

    suspend fun downloadBlankPdf(resumeFile: Profile.Resume)

    suspend fun startProfileApply(jobId: String, searchId: String, page: SourcePage, screen: Screen)

    suspend fun applyProfile(jobId: String, searchId: String, page: SourcePage, screen: Screen): String

    /**
     * Returns a RoleItem, never null, for any title given.
     */
    suspend fun findRole(title: String): RoleItem

    /** The countries a profile can name as its citizenship. */
    suspend fun getCountries(): List<Country>

    /** Waits until the profile has been fetched. */
    suspend fun awaitProfileCreation()
}
