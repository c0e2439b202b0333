package onboarding

import analytics.OnBoardingAnalyticsHandler
import analytics.PageDirection
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.Screen
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import navigation.ScreenAction
import emptystate.EmptyStateConfig
import javax.inject.Inject

/**
 * ViewModel for the onboarding pager.
 *
 * ## Responsibilities
 * - Track the visible page for analytics and back navigation
 * - Emit one-time navigation actions through [actions]
 * - Hold the snack bar message shown above the pager
 */
class OnboardingStepViewModel @Inject constructor(
    private val analyticsHandler: OnBoardingAnalyticsHandler
) : ViewModel() {

    /**
     * Page 0 is the account page and 1 is keywords. Any other index, including negatives, maps to
     * location.
     */
    private var currentPage = 0

    /**
     * tryEmit never suspends. With one extra slot and DROP_OLDEST, an undelivered action is
     * replaced by the newest one.
     */
    val actions = MutableSharedFlow<ScreenAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    var snackBar by mutableStateOf<EmptyStateConfig?>(null)
        private set

    /**
     * Every snack bar passes this as its action, so dismissing any of them clears the message.
     */
    private fun onSnackBarMessageDismissed() {
        snackBar = null
    }

    /**
     * Maps the current page index to the corresponding [Screen] enum value
     * for analytics tracking.
     */
    private fun currentScreen(): Screen = when (currentPage) {
        0 -> Screen.OnBoardingAccount
        1 -> Screen.OnBoardingSearchKeywords
        else -> Screen.OnBoardingSearchLocation
    }

    /**
     * Determines swipe direction relative to the current page.
     *
     * @param page the incoming page index
     * @return [PageDirection.FORWARD] if the target page is beyond the current one,
     *         [PageDirection.BACKWARD] otherwise
     */
    private fun directionTo(page: Int): PageDirection = when {
        // An equal index, such as a resettle on the same page, counts as BACKWARD.
        currentPage < page -> PageDirection.FORWARD
        else -> PageDirection.BACKWARD
    }

    /**
     * Handles back navigation: on the first page only the back click is tracked;
     * otherwise a [ScreenAction.Back] action is emitted.
     */
    fun onBackClicked() {
        // On the first page there is no earlier page to return to, so only the click is tracked
        // and no action is emitted.
        when (currentPage) {
            0 -> {
                analyticsHandler.trackBackClicked()
            }
            else -> {
                actions.tryEmit(ScreenAction.Back)
            }
        }
    }

    /**
     * Tracks an analytics event for the currently visible screen.
     */
    fun trackCurrentScreen() {
        // The screen comes from currentPage, so it is only accurate after onPageChanged has run
        // for the visible page.
        analyticsHandler.trackScreen(currentScreen())
    }

    /**
     * Shows a success snack bar naming the selected country.
     */
    fun showCountrySnackBar(country: Country) {
        snackBar = EmptyStateConfig(
            messageResId = R.string.country_changed,
            arguments = listOf(country.nameRes),
            kind = EmptyStateConfig.EmptyStateKind.Success,
            dismissCallback = ::onSnackBarMessageDismissed
        )
    }

    /**
     * Shows an error snack bar.
     */
    fun showErrorSnackBar() {
        snackBar = EmptyStateConfig(
            messageResId = R.string.onboarding_error,
            kind = EmptyStateConfig.EmptyStateKind.Error,
            dismissCallback = ::onSnackBarMessageDismissed
        )
    }

    /**
     * Called when the pager settles on a new page.
     *
     * Determines the swipe direction relative to the previous page,
     * tracks the screen change in analytics, and updates [currentPage]
     * so back navigation can tell which page is visible.
     *
     * @param page the new page index
     */
    fun onPageChanged(page: Int) {
        // Direction and screen are both read before currentPage moves, so the event describes the
        // page being left. For example, going from 0 to 1 tracks OnBoardingAccount with FORWARD.
        val direction = directionTo(page)
        val screen = currentScreen()

        analyticsHandler.trackPageChanged(screen, direction)
        // This must come after tracking; moving it earlier would report the destination page
        // instead.
        currentPage = page
    }

    /**
     * Shows a success snack bar with an icon.
     */
    fun showSuccessSnackBar() {
        snackBar = EmptyStateConfig(
            messageResId = R.string.onboarding_signed_in,
            icon = R.drawable.ic_success,
            kind = EmptyStateConfig.EmptyStateKind.Success,
            dismissCallback = ::onSnackBarMessageDismissed
        )
    }

    /**
     * Tracks the skip event.
     */
    fun trackSkip() {
        analyticsHandler.trackSkip()
    }

    /**
     * Tracks a screen-opened event for the currently visible screen.
     *
     * @param screenClassName the underlying screen class identifier
     */
    fun trackScreenOpened(screenClassName: String) {
        analyticsHandler.trackScreenOpened(screenClassName, currentScreen())
    }
}
