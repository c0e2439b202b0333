/*
 * Builds job card view state for a job list from domain jobs. mapJobsToState creates one card per
 * job, wires its callbacks to the event dispatcher and keeps the apply button's loading and
 * applied flags from the card at the same position in the current list. updateJobState changes one
 * card's apply loading flag. Card contents come from toUiModel, which assembles badges for
 * featured status, skills and salary, plus an optional engagement badge.
 */
package app.jobs.state

import features.AppConfig
import app.features.FeatureFlag
import app.features.FeatureManager
import app.jobs.AppResources
import app.jobs.list.JobListEventDispatcher
import app.location.SalaryFormatter
import app.location.formatSalary
import app.evleren.view.JobCardState
import app.myjobs.screen.Badge
import app.myjobs.screen.FreshnessBadgeViewState
import app.myjobs.screen.JobCardData
import app.myjobs.screen.JobCardData.JobDate
import app.myjobs.screen.JobCardData.JobDate.JobDateType
import app.myjobs.screen.JobCardData.OneClickApply
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.UserEngagementState
import kotlinx.coroutines.runBlocking
import job.JobContent
import job.UserParam

class JobListStateMapper(
    private val resources: AppResources,
    private val config: AppConfig,
    private val enableEngagement: Boolean,
    private val salaryFormatter: SalaryFormatter,
    private val featureManager: FeatureManager,
) {
    /**
     * The flag is read on first use, blocking the calling thread until the feature manager
     * answers. It is then cached for this mapper's lifetime, so later flag changes are not seen.
     */
    private val sponsoredIndicator: Boolean by lazy {
        runBlocking {
            featureManager.isEnabled(FeatureFlag.SHOW_SPONSORED_INDICATOR)
        }
    }

    private fun isSponsoredIndicatorShown(): Boolean = sponsoredIndicator

    /**
     * Badges come in a fixed order: featured first, unless the config disables it, then one per
     * skill, then salary. For example, skills "Java, Kotlin, " split on ", " into "Java", "Kotlin"
     * and "", and the blank entry is dropped, leaving two badges. "Java,Kotlin" without a space
     * stays one badge.
     */
    private fun buildTags(
        content: JobContent
    ): List<Badge> = mutableListOf<Badge>().apply {
        if (content.isFeatured && !config.isFeatureBadgeDisabled)
            add(
                Badge(
                    label = resources.getString(R.string.job_badge_featured),
                    type = Badge.BadgeType.FEATURE
                )
            )
        content.skills
            .split(", ")
            .filter { it.isNotBlank() }
            .forEach {
                add(
                    Badge(
                        label = it,
                        type = Badge.BadgeType.JOB_RELATED
                    )
                )
            }
        // A salary badge is added only when formatSalary returns a non-null label.
        formatSalary(content.salary, salaryFormatter, content.countryCode)
            ?.let {
                add(
                    Badge(
                        label = it,
                        type = Badge.BadgeType.JOB_RELATED
                    )
                )
            }
    }

    /**
     * listedDate must be non-null, or the !! throws. The one-click apply button appears only for
     * featured jobs while engagement is enabled, and starts out not loading. The debug highlight
     * needs both a sponsored job and the sponsored indicator flag.
     */
    private fun buildUiModel(content: JobContent, userParam: UserParam, withEngagement: Boolean) =
        JobCardData(
            id = content.id,
            title = content.title,
            employer = content.employer,
            location = content.location,
            isSaved = userParam.isSaved,
            freshnessBadgeViewState = if (withEngagement) buildEngagementBadge(userParam) else null,
            isExpired = content.isExpired,
            badges = buildTags(content),
            jobDate = JobDate(content.listedDate!!, JobDateType.LISTED),
            advertiser = content.advertiserName,
            apply = if (!content.isFeatured || !enableEngagement) null else OneClickApply(
                isLoading = false,
                isApplied = userParam.engagementState == UserEngagementState.Applied
            ),
            promptBadgeType = content.promptBadge,
            showDebugHighlight = content.isSponsored && isSponsoredIndicatorShown(),
        )

    /**
     * Unknown yields no badge. New gets a badge without the engagement update time, while the
     * other states pass that time along.
     */
    fun buildEngagementBadge(userParam: UserParam) = when (userParam.engagementState) {
        UserEngagementState.Unknown -> null
        UserEngagementState.StartedApplication -> FreshnessBadgeViewState(
            Badge(
                label = resources.getString(R.string.engagement_started_application),
                type = Badge.BadgeType.SUCCESS
            ),
            userParam.userEngagementStateUpdatedAt
        )
        UserEngagementState.Applied -> FreshnessBadgeViewState(
            Badge(
                label = resources.getString(R.string.engagement_applied),
                type = Badge.BadgeType.SUCCESS
            ),
            userParam.userEngagementStateUpdatedAt
        )
        UserEngagementState.Opened -> FreshnessBadgeViewState(
            Badge(
                label = resources.getString(R.string.engagement_viewed),
                type = Badge.BadgeType.DEFAULT
            ),
            userParam.userEngagementStateUpdatedAt
        )
        UserEngagementState.Seen -> FreshnessBadgeViewState(
            Badge(
                label = resources.getString(R.string.engagement_seen),
                type = Badge.BadgeType.DEFAULT
            ),
            userParam.userEngagementStateUpdatedAt
        )
        UserEngagementState.New -> FreshnessBadgeViewState(
            Badge(
                label = resources.getString(R.string.engagement_new),
                type = Badge.BadgeType.NEW
            )
        )
    }

    /**
     * Card creation in createJobState always uses the default, so list cards always include the
     * engagement badge.
     */
    fun toUiModel(job: Job, withEngagement: Boolean = true) =
        buildUiModel(job.content, job.userParam, withEngagement)

    private fun createJobState(
        job: Job,
        onSave: () -> Unit,
        onHide: () -> Unit,
        onApply: (() -> Unit)?,
        onOpen: () -> Unit
    ): JobCardState = JobCardState(
        jobCard = toUiModel(job),
        onSave = onSave,
        onHide = onHide,
        onApply = onApply,
        onOpen = onOpen
    )

    /**
     * Only the card whose id matches changes. A card without an apply button stays without one,
     * because apply?.copy keeps null.
     */
    fun updateJobState(currentState: List<JobCardState>, jobId: String, isLoading: Boolean) =
        currentState.map {
            if (it.jobCard.id == jobId) {
                it.copy(
                    jobCard = it.jobCard.copy(
                        apply = it.jobCard.apply?.copy(isLoading = isLoading)
                    )
                )
            } else it
        }

    /**
     * Previous state is matched by index, not by job id. If the old card at that index had an
     * apply button, its flags are merged with OR. For example, old isApplied false and isLoading
     * true, with the job's engagement now Applied, gives isApplied true and isLoading true.
     * onApply is set only when engagement is enabled.
     */
    fun mapJobsToState(
        currentState: List<JobCardState>,
        jobs: List<Job>,
        eventDispatcher: JobListEventDispatcher
    ) = jobs.mapIndexed { index, job ->
        createJobState(
            job = job,
            onSave = { dispatchSaveClick(eventDispatcher, job) },
            onHide = { dispatchHideClick(eventDispatcher, job) },
            onApply = if (enableEngagement) {
                { dispatchApplyClick(eventDispatcher, job) }
            } else null,
            onOpen = { dispatchOpenClick(eventDispatcher, job) }
        ).let { newJobState ->
            currentState.getOrNull(index)
                ?.jobCard
                ?.apply
                ?.let { apply ->
                    val isApplied = apply.isApplied ||
                            job.userParam.engagementState == UserEngagementState.Applied
                    // Because of the OR, remapping never clears a loading flag; only
                    // updateJobState can set it back to false.
                    val isLoading = apply.isLoading ||
                            newJobState.jobCard.apply?.isLoading == true
                    newJobState.copy(
                        jobCard = newJobState.jobCard.copy(
                            apply = apply.copy(isApplied = isApplied, isLoading = isLoading)
                        )
                    )
                }
                ?: newJobState
        }
    }

    /**
     * The save, hide and apply helpers forward only the job id, while open forwards the whole job.
     */
    companion object {
        private fun dispatchSaveClick(eventDispatcher: JobListEventDispatcher, job: Job) {
            eventDispatcher.saveJob(job.id)
        }

        private fun dispatchHideClick(eventDispatcher: JobListEventDispatcher, job: Job) {
            eventDispatcher.hideJob(job.id)
        }

        private fun dispatchApplyClick(eventDispatcher: JobListEventDispatcher, job: Job) {
            eventDispatcher.applyJob(job.id)
        }

        private fun dispatchOpenClick(eventDispatcher: JobListEventDispatcher, job: Job) {
            eventDispatcher.openJob(job)
        }
    }
}
