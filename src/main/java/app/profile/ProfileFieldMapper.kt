/*
 * Builds a ProfileFields value from ProfileData by passing each raw field through its own mapper
 * object, with the phone mapper also given the injected validator. Date of birth, language,
 * gender, hometown, marital status, religion and about become null when the matching
 * DeepenProfileFeatures check returns false.
 */
package app.profile

import app.profile.deepen.DeepenProfileFeatures
import app.profile.fields.*
import javax.inject.Inject

class ProfileFieldMapper @Inject constructor(
    private val phoneNumberValidator: PhoneNumberValidator,
    private val deepenProfileEnabledFeatures: DeepenProfileFeatures) {

    fun toProfileFields(data: ProfileData): ProfileFields {
        // Arguments are positional, so their order must match the ProfileFields constructor. Each
        // mapper runs even when its feature is off, and takeIf then discards the result. For date
        // of birth, a null mapper result skips the feature check entirely.
        return ProfileFields(
            FirstNameMapper.map(data.firstName()),
            LastNameMapper.map(data.lastName()),
            PhoneNumberMapper.map(phoneNumberValidator, data.phonePrefix(), data.phoneNumber(), data.phoneRegion()),
            DateOfBirthMapper.map(data.dateOfBirth())?.takeIf { deepenProfileEnabledFeatures.isDateOfBirthEnabled() },
            LocationMapper.map(
                data.city(),
                data.region(),
                data.postalCode(),
            ),
            EmploymentMapper.map(data.employment()),
            SchoolMapper.map(data.school()),
            LanguageMapper.map(data.language())
                .takeIf { deepenProfileEnabledFeatures.isLanguageEnabled() },
            CountryMapper.map(data.country()),
            GenderMapper.map(data.gender(), data.genderDescription())
                .takeIf { deepenProfileEnabledFeatures.isGenderEnabled() },
            HometownMapper.map(data.hometown())
                .takeIf { deepenProfileEnabledFeatures.isHometownEnabled() },
            MaritalStatusMapper.map(data.maritalStatus())
                .takeIf { deepenProfileEnabledFeatures.isMaritalStatusEnabled() },
            ReligionMapper.map(data.religion())
                .takeIf { deepenProfileEnabledFeatures.isReligionEnabled() },
            AboutMapper.map(data.about())
                .takeIf { deepenProfileEnabledFeatures.isAboutEnabled() }
        )
    }
}
