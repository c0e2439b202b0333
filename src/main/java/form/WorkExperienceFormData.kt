package form

import android.os.Parcelable
import java.time.Instant
import kotlinx.parcelize.Parcelize

/** What the work experience form holds while it is filled in; it survives in the saved state. */
@Parcelize
data class WorkExperienceFormData(
    var jobTitle: String = "",
    var industry: Industry? = null,
    var role: Role? = null,
    var companyName: String = "",
    var isCurrentJob: Boolean = false,
    var startDate: Instant? = null,
    var endDate: Instant? = null,
    var description: String = "",
    var isEditing: Boolean = false,
) : Parcelable {
    /**
     * Carries its roles, so the role choices come with the picked industry.
     */
    @Parcelize
    data class Industry(val id: String, val name: String, val roles: List<Role>) : Parcelable

    @Parcelize
    data class Role(val id: String, val name: String) : Parcelable
}

/** The work experience form's errors, string resources; null where the field is fine. */
data class ExperienceFormValidation(
    val jobTitleError: Int? = null,
    val industryError: Int? = null,
    val roleError: Int? = null,
    val companyNameError: Int? = null,
    val dateError: Int? = null,
) {
    /**
     * Valid only when all five errors are null. A date error alone, for example, makes it invalid.
     */
    fun isValid() = listOfNotNull(jobTitleError, industryError, roleError, companyNameError, dateError).isEmpty()
}
