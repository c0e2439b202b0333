package uistate

import androidx.annotation.DrawableRes

/** A country a phone number can belong to: its name, code, calling code and flag. */
data class PhoneNumberCountry(val name: String, val countryCode: String, val dialCode: Int, @DrawableRes val flag: Int)
