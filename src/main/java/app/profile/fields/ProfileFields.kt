/*
 * Defines the interface validation reads the form through, a result type holding an error string
 * resource or null, and one mapper object per field that turns a raw value into that result. Most
 * mappers combine two shared helpers, one for required text and one for a length cap.
 * ProfileFields gathers the results and is valid only when every present field passes, so a field
 * left null (not asked for) never blocks saving.
 */
package app.profile.fields

import androidx.annotation.StringRes
import app.profile.model.EducationLevel
import app.profile.model.Gender
import com.dorvodex.android.R
import java.time.LocalDate
import javax.inject.Inject

/** The profile form's values, as validation reads them. */
interface ProfileData {
    fun firstName(): String
    fun lastName(): String
    fun phonePrefix(): String
    fun phoneNumber(): String
    fun phoneRegion(): String
    fun dateOfBirth(): LocalDate?
    fun city(): String
    fun region(): String?
    fun postalCode(): String?
    fun employment(): String
    fun school(): EducationLevel?
    fun language(): String?
    fun country(): String?
    fun gender(): Gender?
    fun genderDescription(): String?
    fun hometown(): String?
    fun maritalStatus(): String?
    fun religion(): String?
    fun about(): String
}

/** One validated field: its [error] message, null when the value is fine. */
data class ValidatedField(@StringRes val error: Int? = null) {
    fun isValid() = error == null
}

/** The validated fields of a profile; a null field is one not asked for. */
data class ProfileFields(
    val firstName: ValidatedField,
    val lastName: ValidatedField,
    val phone: ValidatedField,
    val dateOfBirth: ValidatedField?,
    val location: ValidatedField,
    val employment: ValidatedField,
    val school: ValidatedField,
    val language: ValidatedField?,
    val country: ValidatedField,
    val gender: ValidatedField?,
    val hometown: ValidatedField?,
    val maritalStatus: ValidatedField?,
    val religion: ValidatedField?,
    val about: ValidatedField?,
) {
    /**
     * listOfNotNull drops the fields that were not asked for before the all check.
     */
    fun isValid(): Boolean = listOfNotNull(
        firstName, lastName, phone, dateOfBirth, location, employment, school, language, country, gender, hometown,
        maritalStatus, religion, about,
    ).all { it.isValid() }
}

/** A phone number is its digits, six to fifteen of them, spaces and dashes aside. */
class PhoneNumberValidator @Inject constructor() {
    /**
     * Spaces and dashes are removed, and what is left must be 6 to 15 characters, all digits.
     * Example: "0412-345 678" becomes "0412345678", which has ten digits and passes, while a
     * leading plus fails the digit check.
     */
    fun isValid(prefix: String, number: String, region: String): Boolean {
        val digits = number.filterNot { it == ' ' || it == '-' }
        return digits.length in 6..15 && digits.all { it.isDigit() }
    }
}

/**
 * Blank means empty or only whitespace, so "   " gets the required error.
 */
private fun required(value: String) = ValidatedField(if (value.isBlank()) R.string.ui_condition_required else null)

/**
 * A null value counts as length 0 and passes. The cap is inclusive, so with a limit of 50, 50
 * characters pass and 51 fail.
 */
private fun limited(value: String?, max: Int) =
    ValidatedField(if ((value?.length ?: 0) > max) R.string.profile_error_too_long else null)

object FirstNameMapper {
    // A blank name reports required, and any other value is checked only against the 50-character
    // cap.
    fun map(value: String) = if (value.isBlank()) required(value) else limited(value, 50)
}

object LastNameMapper {
    fun map(value: String) = if (value.isBlank()) required(value) else limited(value, 50)
}

object PhoneNumberMapper {
    /**
     * The blank check runs first, so an empty number shows the required message and never the
     * invalid-number one.
     */
    fun map(validator: PhoneNumberValidator, prefix: String, number: String, region: String) = when {
        number.isBlank() -> required(number)
        !validator.isValid(prefix, number, region) -> ValidatedField(R.string.profile_error_phone_invalid)
        else -> ValidatedField()
    }
}

object DateOfBirthMapper {
    /**
     * Only presence is checked; any date passes.
     */
    fun map(value: LocalDate?) = ValidatedField(if (value == null) R.string.ui_condition_required else null)
}

object LocationMapper {
    fun map(city: String, region: String?, postalCode: String?) = required(city)
}

object EmploymentMapper {
    fun map(value: String) = limited(value, 100)
}

object SchoolMapper {
    fun map(value: EducationLevel?) = ValidatedField()
}

object LanguageMapper {
    fun map(value: String?) = limited(value, 50)
}

object CountryMapper {
    fun map(value: String?) = ValidatedField()
}

object GenderMapper {
    fun map(value: Gender?, description: String?) = ValidatedField(if (value == null) R.string.ui_condition_required else null)
}

object HometownMapper {
    fun map(value: String?) = limited(value, 100)
}

object MaritalStatusMapper {
    fun map(value: String?) = limited(value, 50)
}

object ReligionMapper {
    fun map(value: String?) = limited(value, 50)
}

object AboutMapper {
    /**
     * About me is not required, so empty text passes and only lengths over 2000 characters fail.
     */
    fun map(value: String) = limited(value, 2000)
}
