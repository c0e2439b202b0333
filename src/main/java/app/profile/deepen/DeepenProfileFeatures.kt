/*
 * Answers whether each optional profile field is switched on by reading its feature flag from
 * FeatureManager synchronously. Nothing is cached, so every check calls the manager again. The
 * show methods only delegate to the is methods, so showing a field and asking for it always follow
 * the same flag.
 */
package app.profile.deepen

import app.features.FeatureFlag
import app.features.FeatureManager
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * Which of the profile's further fields the app asks for and shows, each behind its feature flag.
 */
class DeepenProfileFeatures @Inject constructor(private val featureManager: FeatureManager) {

    // The flags are read from the shipped defaults, so the check does not wait on anything.
    private fun on(flag: FeatureFlag) = runBlocking { featureManager.isEnabled(flag) }

    /**
     * runBlocking holds the calling thread until isEnabled returns, and each of these checks pays
     * that cost on every call.
     */
    fun isAboutEnabled() = on(FeatureFlag.PROFILE_ABOUT_ME)

    fun isCitizenshipEnabled() = on(FeatureFlag.PROFILE_CITIZENSHIP)

    fun isEducationEnabled() = on(FeatureFlag.PROFILE_EDUCATION)

    fun isDateOfBirthEnabled() = on(FeatureFlag.PROFILE_DATE_OF_BIRTH)

    fun isGenderEnabled() = on(FeatureFlag.PROFILE_GENDER)

    fun isJobTypesEnabled() = on(FeatureFlag.PROFILE_JOB_TYPES)

    fun isShiftsEnabled() = on(FeatureFlag.PROFILE_SHIFTS)

    fun isWorkExperienceEnabled() = on(FeatureFlag.PROFILE_WORK_EXPERIENCE)

    fun isJobInterestsEnabled() = on(FeatureFlag.PROFILE_JOB_INTERESTS)

    fun isRoleSuggestionsEnabled() = on(FeatureFlag.PROFILE_ROLE_SUGGESTIONS)

    fun isLanguageEnabled() = on(FeatureFlag.PROFILE_LANGUAGES)

    /**
     * Hometown, marital status and religion share one flag, so they are always switched on or off
     * together.
     */
    fun isHometownEnabled() = on(FeatureFlag.PROFILE_PERSONAL_DETAILS)

    fun isMaritalStatusEnabled() = on(FeatureFlag.PROFILE_PERSONAL_DETAILS)

    fun isReligionEnabled() = on(FeatureFlag.PROFILE_PERSONAL_DETAILS)

    fun isInputMethodTrackingEnabled() = on(FeatureFlag.PROFILE_INPUT_METHOD_TRACKING)

    fun isEmailVisible() = on(FeatureFlag.PROFILE_EMAIL)

    /**
     * The show methods add no logic of their own. Industries and desired job roles both follow the
     * job-interests flag, and highest education and education level both follow the education
     * flag.
     */
    fun showDesiredShifts() = isShiftsEnabled()

    fun showHighestEducation() = isEducationEnabled()

    fun showEducationLevel() = isEducationEnabled()

    fun showIndustries() = isJobInterestsEnabled()

    fun showDesiredJobRoles() = isJobInterestsEnabled()

    fun showLanguages() = isLanguageEnabled()

    fun showCitizenship() = isCitizenshipEnabled()

    fun showGender() = isGenderEnabled()

    fun showJobTypes() = isJobTypesEnabled()
}
