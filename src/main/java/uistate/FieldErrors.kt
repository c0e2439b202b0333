/*
 * Gathers a profile form's validation results into one map keyed by form row, so a screen can mark
 * each refused field and find the first one.
 */
package uistate

import app.myprofile.roles.FieldType
import app.profile.fields.ProfileFields

/** The form rows a save was refused for, in form order, each with its message. */
data class FieldErrors(val errors: Map<FieldType, Int>) {
    /**
     * toMap keeps the list's order. For example, if Phone and Gender both fail, the first field is
     * Phone.
     */
    val firstField: FieldType? get() = errors.keys.firstOrNull()

    companion object {
        // Rows with no result, or with a result that has no error, are left out. An empty map
        // means nothing was refused.
        fun from(validation: ProfileFields): FieldErrors = FieldErrors(
            listOf(
                FieldType.FirstName to validation.firstName,
                FieldType.LastName to validation.lastName,
                FieldType.Phone to validation.phone,
                FieldType.Address to validation.location,
                FieldType.AboutMe to validation.about,
                FieldType.Citizenship to validation.country,
                FieldType.HighestEducation to validation.school,
                FieldType.DateOfBirth to validation.dateOfBirth,
                FieldType.Gender to validation.gender,
                FieldType.WorkExperience to validation.employment,
            ).mapNotNull { (field, result) -> result?.error?.let { field to it } }.toMap()
        )
    }
}
