package domain

import android.util.Patterns
import com.dorvodex.android.R
import forms.LoginFormData
import forms.ValidationResult
import javax.inject.Inject

/**
 * Checks the log-in and sign-up form before it is sent: an e-mail address is required and must
 * look like one, and a password of at least [MIN_PASSWORD_LENGTH] characters is required.
 */
class LoginFormFieldValidator @Inject constructor() {

    fun validate(form: LoginFormData): ValidationResult {
        // Only the e-mail is trimmed. Spaces in the password count toward its length.
        val email = form.email.trim()
        val emailError = when {
            email.isEmpty() -> R.string.validation_email_required
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> R.string.validation_email_invalid
            else -> null
        }
        val passwordError = when {
            form.password.isEmpty() -> R.string.validation_password_required
            // For example, "abc12" (5 characters) is too short, and "abc123" passes.
            form.password.length < MIN_PASSWORD_LENGTH -> R.string.validation_password_short
            else -> null
        }
        // Both errors are reported together. The form is valid only when neither is set.
        return ValidationResult(emailError == null && passwordError == null, emailError, passwordError)
    }

    private companion object {
        const val MIN_PASSWORD_LENGTH = 6
    }
}
