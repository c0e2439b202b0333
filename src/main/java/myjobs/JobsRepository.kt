/*
 * Each fetch maps the service's records to job content and merges the fetched flags into the
 * params already stored for that id. One store step saves both and returns the Job. The two
 * applications calls differ only in the service endpoint they use and share one mapping.
 */
package myjobs

import com.dorvodex.android.features.myjobs.data.network.ApplicationAttributes
import com.dorvodex.android.features.myjobs.data.network.ApplicationsResponse
import com.dorvodex.android.features.myjobs.data.network.MyJobsService
import com.dorvodex.android.features.search.data.network.JobAttributes
import com.dorvodex.android.ng.domain.ApplicationStatus
import com.dorvodex.android.ng.domain.Job
import app.salary.Salary
import dates.InstantParser
import javax.inject.Inject
import job.JobContent
import job.UserParam
import jobs.JobApplication
import store.JobContentStore
import store.UserParamStore
import videoscreening.ApplicationStage

/**
 * The signed-in user's saved jobs and applications of a site. What they say of each job is stored,
 * so the job can be opened and tracked by its id, and what the user did with it is kept in the
 * user param store.
 */
class JobsRepository @Inject constructor(
    private val service: MyJobsService,
    private val jobContentStore: JobContentStore,
    private val userParamStore: UserParamStore,
) {
    /**
     * Every saved job is marked saved whatever the store held before; the other flags kept for its
     * id stay as stored.
     */
    suspend fun getSavedJobs(userId: String, siteId: String): List<Job> =
        service.getSavedJobs(userId, siteId).data.map { datum ->
            val content = datum.attributes.toJobContent(datum.id)
            store(content, userParamStore.get(datum.id).copy(isSaved = true))
        }

    suspend fun getAppliedJobs(userId: String, siteId: String): List<Job> =
        toJobs(service.getApplications(userId, siteId))

    suspend fun getAppliedJobsV2(userId: String, siteId: String): List<Job> =
        toJobs(service.getApplicationsV2(userId, siteId))

    private fun toJobs(response: ApplicationsResponse): List<Job> = response.data.map { datum ->
        val application = datum.attributes.toJobApplication(datum.id)
        // A missing action-required flag counts as false, since only an explicit true sets it.
        val content = datum.attributes.job.toJobContent(datum.id).copy(isActionRequired = datum.attributes.actionRequired == true)
        // The applied flag, status, stage and both times replace the stored values, and every
        // other field keeps its stored value. The stage is set only when the response carries one;
        // otherwise it is null.
        store(
            content,
            userParamStore.get(datum.id).copy(
                isApplied = true,
                applicationStatus = application.applicationStatus,
                stage = datum.attributes.stage?.let { application.videoScreeningStatus },
                appliedAt = application.createdAt,
                statusUpdateTime = application.applyStatusUpdatedAt,
            ),
        )
    }

    /**
     * Content is saved every time. The returned Job carries the merged params even when the params
     * store is left as it was.
     */
    private fun store(content: JobContent, userParam: UserParam): Job {
        jobContentStore.save(content)
        // Only a change is stored, so lists that follow the store reload for real changes alone
        if (!userParamStore.hasStoredState(content.id) || userParamStore.get(content.id) != userParam) {
            userParamStore.update(userParam)
        }
        return Job(content, userParam)
    }

    /**
     * Status and stage are matched exactly, case included, against the enum entry names. A null or
     * unmatched status becomes Unknown, and a null or unmatched stage becomes NotStarted. Both
     * timestamps go through the same parser.
     */
    private fun ApplicationAttributes.toJobApplication(jobId: String) = JobApplication(
        jobId = jobId,
        applicationStatus = ApplicationStatus.entries.firstOrNull { it.name == status } ?: ApplicationStatus.Unknown,
        videoScreeningStatus = ApplicationStage.entries.firstOrNull { it.name == stage } ?: ApplicationStage.NotStarted,
        createdAt = InstantParser.toInstant(createdAt),
        applyStatusUpdatedAt = InstantParser.toInstant(updatedAt),
    )

    /**
     * A missing job type, abstract or company becomes empty. A present salary becomes a fixed
     * salary, and a missing one stays null.
     */
    private fun JobAttributes.toJobContent(id: String) = JobContent(
        id = id,
        title = title,
        location = location,
        salary = salary?.let { Salary.Fixed(it) },
        workTypes = jobType.orEmpty(),
        descriptionText = abstract.orEmpty(),
        employer = company.orEmpty(),
        listedDate = InstantParser.toInstant(listedAt),
        externalUrl = externalUrl,
    )
}
