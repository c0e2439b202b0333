/*
 * Loads the user's profile over the network, maps it with the mappers and publishes each result
 * through one state flow that starts as Loading, goes back to Loading on reset and becomes Loaded
 * on a fetch or an update. Roles and the last found role are kept in plain fields between calls.
 * The "new" flags of profile fields live in the field store: screen observers get a filtered and
 * mapped view of it, and the refresh methods write the whole list back. Resume upload, apply calls
 * and the country list go straight to the service, and upload and list failures come back as
 * results or empty lists instead of exceptions.
 */
package profile.repository

import android.content.Context
import android.net.Uri
import app.profile.NewFieldInfo
import app.profile.ProfileRepository
import dispatchers.AppDispatchers
import com.dorvodex.android.features.myprofile.data.store.ProfileFieldStore
import com.dorvodex.android.features.myprofile.data.store.ProfileScreenFieldData
import com.dorvodex.android.features.profileapply.data.model.ProfileApplyRequest
import com.dorvodex.android.features.profileapply.data.model.ProfileApplyStartRequest
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import app.profile.deepen.DeepenProfileFeatures
import app.profile.deepen.FieldType
import profile.mapper.ProfileMapper
import profile.mapper.RolesMapper
import com.dorvodex.android.features.myprofile.domain.model.Profile
import app.profile.model.ProfileFetchResult
import profile.model.ResumeErrorType
import app.model.RoleItem
import app.model.Country
import profile.model.UploadResult
import retrofit2.HttpException
import java.io.IOException

class ProfileRepositoryImpl(
    private val context: Context,
    private val profileService: ProfileService,
    private val rolesService: RolesService,
    private val downloader: FileDownloader,
    private val mapper: ProfileMapper,
    private val rolesMapper: RolesMapper,
    private val profileDataStore: ProfileFieldStore,
    private val deepenProfileEnabledFeatures: DeepenProfileFeatures,
    private val dispatcher: AppDispatchers,
) : ProfileRepository {

    /**
     * Shared by fetchProfile, updateProfile, resetState and awaitProfileCreation; any Loaded
     * value, null included, counts as a profile being present.
     */
    private val mutableState = MutableStateFlow<ProfileFetchResult>(ProfileFetchResult.Loading)

    val currentState: ProfileFetchResult
        get() = mutableState.value

    override val state: Flow<ProfileFetchResult> = mutableState

    /**
     * Set on the first successful roles fetch and never cleared here, so an empty successful
     * result also stays cached.
     */
    private var cachedRoles: List<RoleItem>? = null
    /**
     * Last role found by findRole, reused while it still matches the requested title.
     */
    private var selectedRole: RoleItem? = null

    /**
     * Fetch profile data from remote source and publish it to [state].
     * A missing profile (HTTP 404) is published as `null`.
     *
     * @param refresh when `true`, forces a remote fetch and overrides any
     * existing cached value. When `false` and a profile is already cached,
     * the cached value is returned without fetching the profile again.
     */
    override suspend fun fetchProfile(refresh: Boolean): Profile? = withContext(dispatcher.io) {
        // The snapshot is taken before roles load, so the cache decision rests on the state at
        // entry.
        val cached = currentState as? ProfileFetchResult.Loaded
        // A failed roles fetch yields an empty list, so mapping still runs without role data.
        val roles = loadRoles()

        val profile: Profile? = if (cached != null && !refresh) {
            // Returns the cached value as it is, without publishing state again.
            return@withContext cached.value
        } else try {
            mapper.toProfile(profileService.getProfile(), roles = roles)
        } catch (e: Throwable) {
            // A 404 becomes a Loaded(null) state, while any other error propagates and leaves the
            // state unchanged.
            if (e is HttpException && e.code() == 404) null else throw e
        }

        mutableState.value = ProfileFetchResult.Loaded(profile)
        profile
    }

    override suspend fun loadRoles(): List<RoleItem> {
        return runCatching {
            // Only a successful fetch is stored, so after a failure the next call tries the
            // service again.
            cachedRoles ?: rolesMapper.mapList(rolesService.fetchRoles()).also {
                cachedRoles = it
            }
        }.getOrElse { emptyList() }
    }

    /**
     * After this, fetchProfile(false) goes to the network again and awaitProfileCreation suspends
     * until the next load.
     */
    override fun resetState() {
        mutableState.value = ProfileFetchResult.Loading
    }

    override suspend fun updateProfile(profile: Profile): Profile {
        val request = mapper.toUpdateRequest(profile)
        val response = profileService.update(request)
        val updatedProfile = mapper.toProfile(response, loadRoles())
        // Publishes the server's response instead of the profile passed in, so state shows what the
        // server stored.
        mutableState.value = ProfileFetchResult.Loaded(updatedProfile)
        return updatedProfile
    }

    /**
     * Each collection subscribes to the store again and emits a filtered list on every change in
     * the store.
     */
    override suspend fun observeScreenFields(screen: Screen): Flow<List<NewFieldInfo>> =
        ScreenFieldsFlow(profileDataStore.observeFields(), screen)

    override suspend fun refreshFieldFlags() {
        // Reads one snapshot of the store and writes the whole mapped list back, so entries of
        // every type are saved. A field type such as "resume" is uppercased to "RESUME" for
        // valueOf, and an unknown type throws IllegalArgumentException before anything is saved.
        val list = profileDataStore.observeFields().first()
        val updated = list.map { field ->
            val type = FieldType.valueOf(field.fieldType.uppercase())
            // Only types enabled by the feature set lose their new flag; all other fields keep
            // theirs.
            if (type.isDeepenEnabled(deepenProfileEnabledFeatures)) {
                field.copy(isNew = false)
            } else {
                field
            }
        }
        profileDataStore.saveFields(updated)
    }

    override suspend fun refreshScreenFieldFlags(screen: Screen) {
        val list = profileDataStore.observeFields().first()
        val updated = list.map { field ->
            val type = FieldType.valueOf(field.fieldType.uppercase())
            // A field is cleared only when it belongs to this screen and its type is enabled;
            // fields of other screens pass through unchanged.
            if (field.screenValue == screen.value && type.isDeepenEnabled(deepenProfileEnabledFeatures)) {
                field.copy(isNew = false)
            } else {
                field
            }
        }
        profileDataStore.saveFields(updated)
    }

    override suspend fun uploadResume(uri: Uri, fileName: String): UploadResult {
        return runCatching {
            // A null stream returns an Error from uploadResume itself, skipping the getOrElse
            // mapping.
            val inputStream =
                context.contentResolver.openInputStream(uri)
                    ?: return UploadResult.Error(
                        ResumeErrorType.UNKNOWN,
                        IOException("File Not found")
                    )

            inputStream.use { stream ->
                val bytes = stream.readBytes()
                val multipart = MultipartBody.Part.createFormData(
                    name = "resume",
                    filename = fileName,
                    body = bytes.toRequestBody()
                )
                val response = profileService.uploadResume(multipart)

                UploadResult.Success(response.id)
            }
        }.getOrElse { t ->
            UploadResult.Error(
                mapUploadError(t),
                t
            )
        }
    }

    override suspend fun downloadBlankPdf(resumeFile: Profile.Resume) {
        // The download source is fixed, and only the resume's token comes from the argument.
        val url = Uri.parse("https://mag.wcoomd.org/uploads/2018/05/blank.pdf")
        downloader.download(url, resumeFile.token)
    }

    override suspend fun startProfileApply(
        jobId: String,
        searchId: String,
        page: SourcePage,
        screen: Screen
    ) {
        // Page and screen are sent as their value strings.
        profileService.startApply(ProfileApplyStartRequest(jobId, searchId, page.value, screen.value))
    }

    override suspend fun applyProfile(
        jobId: String,
        searchId: String,
        page: SourcePage,
        screen: Screen
    ): String {
        // The returned string is the id from the submit response.
        return profileService.submitApply(
            ProfileApplyRequest(
                jobID = jobId,
                searchID = searchId,
                sourcePage = page.value,
                sourceScreen = screen.value
            )
        ).id
    }

    override suspend fun findRole(title: String): RoleItem {
        // A stored role is returned while it matches the title passed; another title fetches again.
        // If no role item has a matching title, first throws NoSuchElementException and nothing is
        // stored.
        return selectedRole?.takeIf { it.siteIds.any { t -> t.equals(title, ignoreCase = true) } }
            ?: rolesService.fetchRoleItems()
                .first { it.titles.any { t -> t.equals(title, ignoreCase = true) } }
                .let { rolesMapper.map(it) }
                .also {
                    selectedRole = it
                }
    }

    // Like loadRoles, a failed fetch yields an empty list, which callers treat as not loaded.
    override suspend fun getCountries(): List<Country> = runCatching {
        // Each country keeps only its id and its name attribute.
        profileService.getCitizenshipCountries().data.map { Country(it.id, it.attributes.name) }
    }.getOrElse { emptyList() }

    override suspend fun awaitProfileCreation() {
        // Returns at once if the state is already Loaded, Loaded(null) included; otherwise it
        // suspends until the next publish.
        mutableState.first { it is ProfileFetchResult.Loaded }
    }

    /**
     * 413 maps to a size error and 422 to a format error, while every other status and any
     * non-HTTP failure, such as an IOException, maps to UNKNOWN.
     */
    private fun mapUploadError(t: Throwable): ResumeErrorType = when (t) {
        is HttpException -> when (t.code()) {
            413 -> ResumeErrorType.SIZE_ERROR
            422 -> ResumeErrorType.FORMAT_ERROR
            else -> ResumeErrorType.UNKNOWN
        }

        else -> ResumeErrorType.UNKNOWN
    }

    // Emits, for each stored field list, only the fields of the given screen.
    private class ScreenFieldsFlow(
        private val upstream: Flow<List<ProfileScreenFieldData.FieldData>>,
        private val screen: Screen
    ) : Flow<List<NewFieldInfo>> {
        /**
         * Cold: each collect starts a new upstream collection that is wrapped by a fresh
         * collector.
         */
        override suspend fun collect(collector: FlowCollector<List<NewFieldInfo>>) {
            upstream.collect(
                ScreenFieldsCollector(
                    collector,
                    screen
                )
            )
        }
    }

    private class ScreenFieldsCollector(
        private val collector: FlowCollector<List<NewFieldInfo>>,
        private val screen: Screen
    ) : FlowCollector<List<ProfileScreenFieldData.FieldData>> {
        /**
         * A list with no fields for this screen emits an empty list, and an unknown field type
         * throws and ends the collection.
         */
        override suspend fun emit(value: List<ProfileScreenFieldData.FieldData>) {
            val fields = value
                .filter { it.screenValue == screen.value }
                .map { field -> NewFieldInfo(FieldType.valueOf(field.fieldType.uppercase()), field.isNew) }
            collector.emit(fields)
        }
    }
}
