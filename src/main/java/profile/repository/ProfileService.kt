package profile.repository

import com.dorvodex.android.features.profileapply.data.model.ProfileApplyRequest
import com.dorvodex.android.features.profileapply.data.model.ProfileApplyStartRequest
import com.dorvodex.android.ng.network.models.Datum
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part

/**
 * The signed-in user's profile on the API (the user is the one the request's token names). A
 * missing profile is HTTP 404, a refused update 422, a résumé too large 413 or of a wrong format 422.
 */
interface ProfileService {
    /**
     * A user without a profile gets HTTP 404, which Retrofit throws as HttpException. Callers must
     * tell that apart from other failures.
     */
    @GET("profile")
    suspend fun getProfile(): ProfileResponse

    /**
     * Returns the profile as saved. A refused update throws HttpException with code 422.
     */
    @PUT("profile")
    suspend fun update(@Body request: ProfileRequest): ProfileResponse

    /**
     * A file that is too large throws HttpException 413, and a file of the wrong format throws
     * 422. On success, the returned id names the stored résumé.
     */
    @Multipart
    @POST("profile/resume")
    suspend fun uploadResume(@Part resume: MultipartBody.Part): IdResponse

    @GET("profile/citizenship_countries")
    suspend fun getCitizenshipCountries(): DataList<CountryAttributes>

    /** The profile fields each screen shows, and which of them are new. */
    @GET("profile/fields")
    suspend fun getFields(): List<FieldFlag>

    /**
     * No body is read back, and any status that is not 2xx throws.
     */
    @POST("profile/applications/start")
    suspend fun startApply(@Body request: ProfileApplyStartRequest)

    @POST("profile/applications")
    suspend fun submitApply(@Body request: ProfileApplyRequest): IdResponse
}

/** The role taxonomies of the sites, with their industries. */
interface RolesService {
    /**
     * Both functions fetch the same list from the same path.
     */
    @GET("roles")
    suspend fun fetchRoles(): List<RoleItemResponse>

    @GET("roles")
    suspend fun fetchRoleItems(): List<RoleItemResponse>
}

data class ProfileResponse(val data: Datum<ProfileAttributes>)

data class ProfileRequest(val data: ProfileAttributes)

data class IdResponse(val id: String)

data class DataList<T>(val data: List<Datum<T>>)

data class CountryAttributes(val name: String)

data class FieldFlag(val screen: String, val fieldType: String, val isNew: Boolean)

/** A profile as the API sends and takes it; dates are ISO strings. */
data class ProfileAttributes(
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: PhoneBody? = null,
    val address: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val addressDetails: AddressBody? = null,
    val summary: String? = null,
    val currentJobTitle: String? = null,
    val currentJobStartDate: String? = null,
    val availableFrom: String? = null,
    val rightToWork: Map<String, String>? = null,
    val citizenship: String? = null,
    val education: String? = null,
    val dateOfBirth: String? = null,
    val gender: String? = null,
    val jobTypes: List<String>? = null,
    val shifts: ShiftsBody? = null,
    val roles: List<RoleBody>? = null,
    val workHistory: List<EmploymentBody>? = null,
    val noExperience: Boolean? = null,
    val resumeVisibility: String? = null,
    val resume: ResumeBody? = null,
    val updatedAt: String? = null,
)

data class PhoneBody(val code: String?, val number: String?, val countryCode: String?)

data class AddressBody(
    val street: String?,
    val suburb: String?,
    val state: String?,
    val postcode: String?,
    val country: String?,
    val countryCode: String?,
)

data class ShiftsBody(val flexible: Boolean, val slots: List<String>)

/**
 * Industry comes first, then role. ProfileMapper fills it from a keyword's key and then its value.
 */
data class RoleBody(val industryId: String, val roleId: String)

/**
 * id is null for an entry that has none. Dates are ISO instants such as 2021-08-12T00:00:00Z, and
 * endDate is null for a job with no end.
 */
data class EmploymentBody(
    val id: String?,
    val employer: String,
    val title: String,
    val location: String?,
    val industryId: String,
    val roleId: String,
    val startDate: String,
    val endDate: String?,
    val description: String?,
)

data class ResumeBody(val id: String, val fileName: String)

/** One taxonomy: the site ids it serves ([titles]) and its industries, named per locale. */
data class RoleItemResponse(val titles: List<String>, val industries: List<IndustryBody>)

data class IndustryBody(val id: String, val names: List<NameBody>, val roles: List<RoleNameBody>)

/**
 * deprecated is passed unchanged to RoleItem.Role.
 */
data class RoleNameBody(val id: String, val names: List<NameBody>, val deprecated: Boolean)

/** [locale] is a language tag such as en-SG. */
data class NameBody(val locale: String, val name: String)
