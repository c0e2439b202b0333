/*
 * Maps profile choices (education level, gender, job type or job type preference) to string
 * resource ids, and a shift selection to a list of label resource ids. Each enum mapping is an
 * exhaustive `when` expression, so a new enum value won't compile until it gets a label here.
 * ShiftsMapper gives no labels for no selection, one any-time label when flexible, and otherwise
 * one label per slot in slot order.
 */
package app.profile.form

import androidx.annotation.StringRes
import app.myprofile.shifts.ShiftAvailabilityViewState
import app.profile.JobTypePreference
import app.profile.model.EducationLevel
import app.profile.model.Gender
import app.profile.model.JobType
import com.dorvodex.android.R
import features.SpecificShiftTime
import javax.inject.Inject

/** The labels of the profile's choices. */
class ProfileResourceProvider @Inject constructor() {
    @StringRes
    fun getEducationRes(level: EducationLevel): Int = when (level) {
        EducationLevel.None -> R.string.profile_form_highest_education_none
        EducationLevel.Secondary -> R.string.profile_form_highest_education_secondary
        EducationLevel.Diploma -> R.string.profile_form_highest_education_diploma
        EducationLevel.Bachelor -> R.string.profile_form_highest_education_bachelor
        EducationLevel.Postgraduate -> R.string.profile_form_highest_education_postgraduate
    }

    @StringRes
    fun getGenderRes(gender: Gender): Int = when (gender) {
        Gender.Female -> R.string.profile_form_gender_female
        Gender.Male -> R.string.profile_form_gender_male
        Gender.Other -> R.string.profile_form_gender_other
    }

    @StringRes
    fun getJobTypeRes(jobType: JobType): Int = when (jobType) {
        JobType.Casual -> R.string.profile_form_job_type_casual
        JobType.FullTime -> R.string.profile_form_job_type_full_time
        JobType.PartTime -> R.string.profile_form_job_type_part_time
    }

    /**
     * The preference overload converts through JobTypePreference.toJobType and reuses the JobType
     * mapping, so both overloads always agree on a job type's label.
     */
    @StringRes
    fun getJobTypeRes(preference: JobTypePreference): Int = getJobTypeRes(JobTypePreference.toJobType(preference))
}

/** The shifts a profile names, as labels: one for any time, else one per slot. */
class ShiftsMapper @Inject constructor() {
    /**
     * Null is checked first, and flexible wins over any slots, so a flexible selection with three
     * slots still yields a single label.
     */
    fun map(shifts: SpecificShiftTime?): List<Int> = when {
        shifts == null -> emptyList()
        shifts.flexible -> listOf(R.string.profile_shift_any_time)
        else -> shifts.slots.map(ShiftAvailabilityViewState::labelRes)
    }
}
