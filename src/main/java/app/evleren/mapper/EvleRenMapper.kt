/*
 * Builds the matches screen's states. Every status shares the same two actions, both bound to the
 * view model. The error status is built with loadMatchingJobs as its action.
 */
package app.evleren.mapper

import app.evleren.ui.EvleRenViewModel
import app.evleren.view.JobListState
import app.jobs.state.ErrorStateMapper
import com.dorvodex.android.domain.JoraException
import javax.inject.Inject

/** The local matches screen's states, with their actions on the view model. */
class EvleRenMapper @Inject constructor(private val errorStateMapper: ErrorStateMapper) {
    fun loadingState(viewModel: EvleRenViewModel) = state(viewModel, JobListState.Status.Loading)

    fun loadedState(viewModel: EvleRenViewModel) = state(viewModel, JobListState.Status.Loaded)

    fun errorState(viewModel: EvleRenViewModel, error: JoraException) = state(
        viewModel,
        JobListState.Status.Error(errorStateMapper.toErrorState(error, viewModel::loadMatchingJobs, null)),
    )

    /**
     * A fresh JobListState is built each time, so no earlier status or callback is kept.
     */
    private fun state(viewModel: EvleRenViewModel, status: JobListState.Status) = JobListState(
        status = status,
        onChangeSelections = viewModel::applySelections,
        onSearch = viewModel::navigateToSearch,
    )
}
