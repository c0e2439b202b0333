/*
 * Builds the fresh-job screen state and the error state shown when loading fails. createState
 * wires the view model's callbacks into FreshJobViewState and picks country support from the
 * user's stored country. mapError converts a Throwable into an error type for ErrorStateMapper and
 * attaches a refresh action that re-runs the search with the same event.
 */
package jobdetail

import components.ErrorState as ErrorScreenViewState
import app.obronix.ObroNixViewModel
import app.jobs.UserRepository
import app.jobs.presentation.AppliedJobCard as PushNotificationEvent
import app.jobs.state.ErrorStateMapper
import com.dorvodex.android.domain.mapToErrorType
import search.state.CountrySupport
import search.state.FreshJobViewState
import javax.inject.Inject

class ErrorStateFactory @Inject constructor(
    private val userRepository: UserRepository,
    private val errorViewStateMapper: ErrorStateMapper,
) {

    private fun retry(viewModel: ObroNixViewModel, event: PushNotificationEvent?) {
        // A retry asks for a new search and passes the original event again, so the repeated
        // search gets the same event the failed one had.
        viewModel.updateSearchState(
            hasNewSearch = true,
            pushNotificationEvent = event,
        )
    }

    private fun createPrimaryAction(viewModel: ObroNixViewModel): CountrySupport {
        // When the stored country is not operating, the UI gets that country's name resource and
        // uses viewModel.dismiss as its switch-country callback.
        return if (!userRepository.getCountry().isOperating) {
            CountrySupport.UnsupportedCountry(
                countryNameResId = userRepository.getCountry().nameRes,
                onSwitchCountry = viewModel::dismiss,
            )
        } else {
            CountrySupport.SupportedCountry
        }
    }

    fun mapError(
        viewModel: ObroNixViewModel,
        cause: Throwable,
        event: PushNotificationEvent?,
    ): ErrorScreenViewState {
        return errorViewStateMapper.toErrorState(
            cause = cause.mapToErrorType(),
            refreshAction = { retry(viewModel, event) },
            resourceNotFoundAction = null,
        )
    }

    fun createState(viewModel: ObroNixViewModel): FreshJobViewState {
        return FreshJobViewState(
            onSearchTap = viewModel::checkSearchNavigation,
            countrySupport = createPrimaryAction(viewModel),
            onError = viewModel::mapError,
        )
    }
}
