/*
 * Builds two preview renderings of JobMatchScreen and holds two reusable button-label lambdas.
 * Both previews assemble the same pieces: a JobListState whose card and menu callbacks ignore
 * their input, an Error-kind EmptyStateConfig carrying the no-ads message id, an inline impression
 * dispatcher and a UTC system clock. Only the jobAdItems argument differs, so any change to the
 * screen's parameters must be made in both calls. The label lambdas take a RowScope receiver so
 * they can be passed as row-based content slots.
 */
package app.evleren.view

import emptystate.EmptyStateConfig
import theme.textButtonColor
import app.myjobs.screen.Badge
import app.myjobs.screen.FreshnessBadgeViewState
import app.myjobs.screen.JobCardData
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvodex.android.R
import com.dorvodex.android.analytics.impression.JobListImpressionDispatcher
import java.time.Clock
import java.time.Instant

// Shared content for the job match screen: button labels and preview screens with no-op callbacks.
internal object JobMatchScreenSingletons {
    /**
     * Renders the screen with an empty jobAdItems list, so the empty-state configuration is the
     * only content passed for the list area, paired with the Try Again label defined below.
     */
    @Composable
    fun EmptyJobListPreviewContent() {
        // The callbacks inside JobListState are screen-level and separate from the per-card
        // callbacks that JobCardState carries. Every lambda here ignores its input, so tapping in
        // a preview changes nothing.
        JobMatchScreen(
            state = JobListState(
                jobCardCallbacks = JobCardCallbacks(
                    onSaveJob = {},
                    onApplyJob = {},
                    onShareJob = {}
                ),
                jobListMenuCallbacks = JobListState.MenuConfig.JobListMenuCallbacks(
                    jobCardMenuCallbacks = JobCardMenuCallbacks(
                        onHideJob = {}
                    ),
                )
            ),
            jobAdItems = emptyList(),
            emptyStateConfig = EmptyStateConfig(
                messageResId = R.string.job_list_empty_no_ads,
                kind = EmptyStateConfig.EmptyStateKind.Error,
                dismissCallback = {},
            ),
            onNavigationClick = {},
            jobListImpressionDispatcher = object : JobListImpressionDispatcher {
                // An anonymous dispatcher object is created anew on every composition of this
                // preview, because the object expression sits inside the composable body.
                override fun dispatchImpressions(
                    userId: Long,
                    attributes: List<*>,
                    trackerId: Int
                ) {
                    TODO("Not yet implemented")
                }
            },
            clock = Clock.systemUTC()
        )
    }

    /**
     * Supplies two cards whose data is identical except logoImageUrl. The first card passes null
     * and the second passes a plain non-URL string, so both the no-logo and the with-value paths
     * get rendered. Both cards reuse the jobId "job_id".
     */
    @Composable
    fun SampleJobListPreviewContent() {
        // The freshness and listed dates below call Instant.now() directly rather than reading the
        // clock argument. Their values are therefore fixed at the moment each composition runs,
        // and they move on every rerender.
        JobMatchScreen(
            state = JobListState(
                jobCardCallbacks = JobCardCallbacks(
                    onSaveJob = {},
                    onApplyJob = {},
                    onShareJob = {}
                ),
                jobListMenuCallbacks = JobListState.MenuConfig.JobListMenuCallbacks(
                    jobCardMenuCallbacks = JobCardMenuCallbacks(
                        onHideJob = {}
                    ),
                )
            ),
            jobAdItems = listOf(
                JobCardState(
                    jobCardData = JobCardData(
                        jobId = "job_id",
                        logoImageUrl = null,
                        jobTitle = "Administration Assistant",
                        companyName = "The Department of Customer Service",
                        jobLocation = "Brisbane / Brisbane QLD",
                        isSaved = false,
                        freshnessBadge = FreshnessBadgeViewState(
                            label = Badge(
                                label = "New",
                                type = Badge.BadgeType.NEW,
                            ),
                            date = Instant.now()
                        ),
                        quickSaveAndApplyButtonsVisible = false,
                        badges = listOf(
                            Badge(
                                label = "Quick Apply",
                                type = Badge.BadgeType.FEATURE,
                            )
                        ),
                        date = JobCardData.JobDate(
                            date = Instant.now(),
                            dateType = JobCardData.JobDate.JobDateType.LISTED
                        ),
                        salary = null
                    ),
                    onSaveJob = {},
                    onApplyJob = {},
                    onShareJob = {},
                    onActionHideJob = {}
                ),
                JobCardState(
                    jobCardData = JobCardData(
                        jobId = "job_id",
                        logoImageUrl = "Example Jobs",
                        jobTitle = "Administration Assistant",
                        companyName = "The Department of Customer Service",
                        jobLocation = "Brisbane / Brisbane QLD",
                        isSaved = false,
                        freshnessBadge = FreshnessBadgeViewState(
                            label = Badge(
                                label = "New",
                                type = Badge.BadgeType.NEW,
                            ),
                            date = Instant.now()
                        ),
                        quickSaveAndApplyButtonsVisible = false,
                        badges = listOf(
                            Badge(
                                label = "Quick Apply",
                                type = Badge.BadgeType.FEATURE,
                            )
                        ),
                        date = JobCardData.JobDate(
                            date = Instant.now(),
                            dateType = JobCardData.JobDate.JobDateType.LISTED
                        ),
                        salary = null
                    ),
                    onSaveJob = {},
                    onApplyJob = {},
                    onShareJob = {},
                    onActionHideJob = {}
                )
            ),
            emptyStateConfig = EmptyStateConfig(
                messageResId = R.string.job_list_empty_no_ads,
                kind = EmptyStateConfig.EmptyStateKind.Error,
                dismissCallback = {},
            ),
            onNavigationClick = {},
            jobListImpressionDispatcher = object : JobListImpressionDispatcher {
                // Has the same dispatcher signature as the empty preview: a Long user id, an
                // untyped attribute list and an Int tracker id.
                override fun dispatchImpressions(
                    userId: Long,
                    attributes: List<*>,
                    trackerId: Int
                ) {
                    TODO("Not yet implemented")
                }
            },
            clock = Clock.systemUTC()
        )
    }

    /**
     * Stored as a property, so the lambda is created once when the object initialises. The
     * stringResource lookup still runs at each composition, so the label follows the current
     * locale. The colour comes from the theme's textButtonColor extension on the colour scheme,
     * not from the button.
     */
    val textButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.job_list_load_more_button),
            color = MaterialTheme.colorScheme.textButtonColor
        )
    }

    /**
     * No colour is passed here, so Material3 Text falls back to the content colour that the
     * enclosing button provides. This lets the label match whatever primary button hosts it.
     */
    val primaryButtonContent: @Composable RowScope.() -> Unit = {

        Text(
            text = stringResource(id = R.string.job_list_empty_try_again),
        )
    }
}
