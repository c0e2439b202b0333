/*
 * Lists the further profile fields that can be marked new on a screen, and maps each one to the
 * DeepenProfileFeatures check that enables it.
 */
package app.profile.deepen

/** The profile's further fields, each of which can be new on a screen. */
enum class FieldType {
    ABOUT_ME, CITIZENSHIP, HIGHEST_EDUCATION, DOB, GENDER, JOB_TYPE, SHIFTS, WORK_EXPERIENCE, JOB_INTERESTS;

    /**
     * The when covers all nine constants without an else branch, so a new constant without its own
     * branch fails to compile.
     */
    fun isDeepenEnabled(features: DeepenProfileFeatures): Boolean = when (this) {
        ABOUT_ME -> features.isAboutEnabled()
        CITIZENSHIP -> features.isCitizenshipEnabled()
        HIGHEST_EDUCATION -> features.isEducationEnabled()
        DOB -> features.isDateOfBirthEnabled()
        GENDER -> features.isGenderEnabled()
        JOB_TYPE -> features.isJobTypesEnabled()
        SHIFTS -> features.isShiftsEnabled()
        WORK_EXPERIENCE -> features.isWorkExperienceEnabled()
        JOB_INTERESTS -> features.isJobInterestsEnabled()
    }
}
