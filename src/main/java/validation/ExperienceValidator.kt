package validation

import com.dorvodex.android.R
import form.ExperienceFormValidation
import form.WorkExperienceFormData
import javax.inject.Inject

/**
 * A job needs a title, a matching role (with its industry), a company and a start date; a past job
 * also an end date, not before the start.
 */
class ExperienceValidator @Inject constructor() {
    fun validate(data: WorkExperienceFormData): ExperienceFormValidation {
        val required = R.string.ui_condition_required
        val start = data.startDate
        val end = data.endDate
        return ExperienceFormValidation(
            jobTitleError = required.takeIf { data.jobTitle.isBlank() },
            industryError = required.takeIf { data.industry == null },
            roleError = required.takeIf { data.role == null },
            companyNameError = required.takeIf { data.companyName.isBlank() },
            dateError = when {
                // A current job needs no end date; a missing start is reported as missing before
                // any order check.
                start == null || (!data.isCurrentJob && end == null) -> required
                // Only past jobs compare dates, so an end date left on a current job is ignored.
                end != null && !data.isCurrentJob && end.isBefore(start) -> R.string.profile_error_end_before_start
                else -> null
            },
        )
    }
}
