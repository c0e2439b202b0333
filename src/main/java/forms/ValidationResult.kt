package forms

import androidx.annotation.StringRes

/**
 * Whether the form may be sent, and the error shown under each field (null for none).
 */
data class ValidationResult(
    val isValid: Boolean,
    @StringRes val emailError: Int? = null,
    @StringRes val passwordError: Int? = null,
) {
    /** The same validity with no error shown. */
    fun cleared(): ValidationResult = copy(emailError = null, passwordError = null)
}
