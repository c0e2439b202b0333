/*
 * Judges a profile valid by mapping it to form data and checking the profile fields built from
 * that data.
 */
package app.profile

import app.profile.form.ProfileFormMapper
import com.dorvodex.android.features.myprofile.domain.model.Profile
import javax.inject.Inject

class ProfileValidator @Inject constructor(
    private val mapper: ProfileFormMapper,
    private val formDataValidator: ProfileFieldMapper,
) {
    fun isValid(profile: Profile): Boolean {
        val formData = mapper.toFormData(profile)
        return formDataValidator.toProfileFields(formData).isValid()
    }
}
