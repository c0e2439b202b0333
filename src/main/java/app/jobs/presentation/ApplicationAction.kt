package app.jobs.presentation

import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.UserEngagementState

/**
 * What a My Jobs list asks its screen to do once.
 */
sealed class ApplicationAction {
    object Refresh : ApplicationAction()

    /**
     * Names the screen, so one handler can tell which list came into view; ScreenHidden names the
     * one that left it.
     */
    data class ScreenShown(val screen: Screen) : ApplicationAction()

    data class ScreenHidden(val screen: Screen) : ApplicationAction()

    /** Open the job's detail, from the list of [sourcePage]. */
    data class JobEngagementAction(
        val jobId: String,
        val title: String?,
        val siteId: String,
        val location: String,
        val companyName: String = "",
        val isSponsored: Boolean,
        val engagementState: UserEngagementState,
        val sourcePage: Screen,
    ) : ApplicationAction()

    /** Record the video answer the employer asked for. */
    data class JobResponseAction(val jobId: String, val jobTitle: String, val companyName: String) : ApplicationAction()

    object NavigateBack : ApplicationAction()

    object ShowHelp : ApplicationAction()

    object SearchJobs : ApplicationAction()

    object SignIn : ApplicationAction()

    object SignUp : ApplicationAction()
}
