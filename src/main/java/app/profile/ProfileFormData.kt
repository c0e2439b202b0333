package app.profile

import android.net.Uri
import android.os.Parcelable
import app.profile.fields.ProfileData
import app.profile.model.EducationLevel
import app.profile.model.Gender
import com.dorvodex.android.features.myprofile.domain.model.Profile
import features.SpecificShiftTime
import geo.Coordinates
import java.time.LocalDate
import kotlinx.parcelize.Parcelize
import profile.AddressDetails
import profile.SelectedRole
import profile.WorkHistory

/**
 * What the create/edit profile form holds while it is filled in; it survives in the saved state.
 * [dateOfBirth] is the date the date-of-birth field holds, [role] the current job title,
 * [rightToWork] 0 when allowed to work in the user's country, 1 when sponsorship is needed, -1
 * when not answered, and [startDate] the current job's start date as the form shows it.
 */
@Parcelize
data class ProfileFormData(
    var firstName: String = "",
    var lastName: String = "",
    var phone: String = "",
    var phoneCountryCode: String = "",
    var phoneDialCode: String = "",
    var address: String = "",
    var addressIndex: Int = -1,
    var addressConfirmed: Boolean = false,
    var coordinates: Coordinates? = null,
    var addressDetails: AddressDetails? = null,
    var role: String = "",
    var aboutMe: String = "",
    var citizenshipCountryCode: String = "",
    var rightToWork: Int = -1,
    var dateOfBirth: LocalDate? = null,
    var education: EducationLevel? = null,
    var gender: Gender? = null,
    var experienceYears: Int = 0,
    var experienceMonths: Int = 0,
    var jobTypePreferences: List<JobTypePreference> = emptyList(),
    var workHistory: WorkHistory = WorkHistory(),
    var startDate: String = "",
    var selectedRoles: List<SelectedRole> = emptyList(),
    var shiftTime: SpecificShiftTime = SpecificShiftTime(),
    var optIn: Boolean = true,
    var resume: ResumeFormData = ResumeFormData(),
) : Parcelable, ProfileData {

    /** The chosen file and, once uploaded, the résumé the API keeps. */
    @Parcelize
    data class ResumeFormData(var uri: Uri? = null, var uploadedResume: Profile.Resume? = null) : Parcelable

    /** A copy that later edits of this form do not change. */
    fun snapshot(): ProfileFormData = copy(resume = resume.copy())

    /**
     * These hand the form's fields to validation under ProfileData's names: city is the address
     * text, employment the current job title, and school the education level.
     */
    override fun firstName() = firstName
    override fun lastName() = lastName
    /**
     * The dial code is held without its leading plus, as the mapper stores it.
     */
    override fun phonePrefix() = phoneDialCode
    override fun phoneNumber() = phone
    override fun phoneRegion() = phoneCountryCode
    override fun dateOfBirth() = dateOfBirth
    override fun city() = address
    /**
     * Region and postal code come from the address details, so both stay null until the details
     * are set.
     */
    override fun region() = addressDetails?.state
    override fun postalCode() = addressDetails?.postcode
    override fun employment() = role
    override fun school() = education
    /**
     * The form holds no language, gender description, hometown, marital status or religion. These
     * always return null, and a null passes the length-only checks.
     */
    override fun language(): String? = null
    override fun country() = citizenshipCountryCode
    override fun gender() = gender
    override fun genderDescription(): String? = null
    override fun hometown(): String? = null
    override fun maritalStatus(): String? = null
    override fun religion(): String? = null
    override fun about() = aboutMe
}
