package joblist

import app.features.FeatureManager
import app.jobs.AppResources
import app.jobs.state.JobListStateMapper
import app.location.SalaryFormatter
import features.AppConfig
import javax.inject.Inject

/**
 * Makes the job card mapper of a list; a list's cards offer engagement (badges of what the user
 * did, one-click apply) where [isListType] is set.
 */
class JobListStateMapperFactory @Inject constructor(
    private val resources: AppResources,
    private val config: AppConfig,
    private val salaryFormatter: SalaryFormatter,
    private val featureManager: FeatureManager,
) {
    /**
     * Each call makes a new mapper, with the list type fixed for it; the other parts are shared.
     */
    fun create(isListType: Boolean) = JobListStateMapper(resources, config, isListType, salaryFormatter, featureManager)
}
