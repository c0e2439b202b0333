package forms

/**
 * What the log-in or sign-up form holds; the screen's view model changes it as the user types.
 */
data class LoginFormData(var email: String = "", var password: String = "")
