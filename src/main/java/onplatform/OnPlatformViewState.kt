/*
 * Lists the states the on-platform matching screen can show; each carries the data or click
 * callbacks its view needs, and OnPlatformMatchingView picks a composable per subclass.
 */
package onplatform

import androidx.paging.PagingData
import components.ErrorState
import impressions.ImpressionListener
import kotlinx.coroutines.flow.Flow

sealed class OnPlatformViewState {
    /**
     * As a data class, its equality compares the flow and lambdas too.
     */
    data class OnPlatformMatching(
        val isProfileComplete: Boolean,
        val pagedFlow: Flow<PagingData<Any>>,
        val impressionDispatcher: ImpressionListener,
        val onClickOpenProfile: () -> Unit,
        val onClickSearch: () -> Unit
    ) : OnPlatformViewState()

    class SignUpOrSignIn(
        val onSignUpClicked: () -> Unit,
        val onSignInClicked: () -> Unit
    ) : OnPlatformViewState()

    class CreateProfile(val onCreateProfileClick: () -> Unit) : OnPlatformViewState()

    class Error(val errorScreenViewState: ErrorState) : OnPlatformViewState()

    /**
     * Loading carries no data, so one shared object is enough.
     */
    data object Loading : OnPlatformViewState()
}
