/*
 * Renders the applied and saved tabs of the my-jobs area with Compose. Each screen reads a
 * JobsUiState from its own view model and shows one of five views: a loading indicator, an error
 * with retry, a sign-in prompt, an empty view, or a lazy list of rows built from ListItem values.
 * Two private helpers draw the sign-in and empty views for both tabs, and they take the shared
 * JobTabsViewModel for their messages and click handlers. The applied screens start their view
 * model's work in an effect that runs once, and retry calls the same entry point again.
 */
package app.myjobs.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.auth.ui.SignInPrompt
import app.common.ui.EmptyView
import components.ErrorView
import components.LoadingIndicator
import app.jobs.presentation.AppliedJobsViewModel
import app.jobs.presentation.AppliedJobsViewModel2
import app.jobs.presentation.JobTabsViewModel
import app.jobs.presentation.SavedJobsViewModel
import app.myjobs.model.JobsUiState
import app.myjobs.model.ListItem
import jobs.JobsTab
import banner.StatusBanner
import banner.StatusKind
import com.dorvodex.android.R

/**
 * Collects the applied-jobs state as a flow and hosts it in a Scaffold, so a snackbar can appear
 * over the list when the Content state asks for one.
 */
@Composable
internal fun AppliedScreenVideoStreamingView(
	myJobsViewModel: JobTabsViewModel,
	appliedJobsViewModel: AppliedJobsViewModel = viewModel()
) {
	// An effect keyed on Unit runs once each time this composable enters composition, not on every
	// recomposition; leaving and coming back starts observation again.
	LaunchedEffect(Unit) { appliedJobsViewModel.observeUserId() }

	val state by appliedJobsViewModel.getUiState().collectAsState()
	// The scaffold state is remembered, so the snackbar effect below keeps posting to the same
	// host across recompositions.
	val scaffoldState = rememberScaffoldState()

	Scaffold(
		scaffoldState = scaffoldState,
		snackbarHost = { SnackbarHost(it) },
		content = {
			when (val currentState = state) {
				JobsUiState.Loading -> LoadingIndicator()
				JobsUiState.Empty -> JobsEmptyScreen(myJobsViewModel, JobsTab.AppliedJobs)
				JobsUiState.NeedsAuth -> AuthenticateScreen(myJobsViewModel, JobsTab.AppliedJobs)
				is JobsUiState.Error -> ErrorView(currentState.exception) { appliedJobsViewModel.observeUserId() }
				is JobsUiState.Content -> {
					// The string is resolved here because the effect body is a coroutine and
					// cannot call composable functions such as stringResource.
					val message = stringResource(id = R.string.applied_jobs_toast_remove)
					// Shows the removal message once, then clears the flag in the view model.
					LaunchedEffect(currentState.showSnackbar) {
						// The effect is keyed on the flag, so it restarts whenever the flag
						// changes. showSnackbar suspends until the Short duration ends or the
						// snackbar is dismissed.
						if (currentState.showSnackbar) {
							scaffoldState.snackbarHostState.showSnackbar(
								message = message,
								duration = SnackbarDuration.Short
							)
							// This line runs only after the snackbar closes. If the effect is
							// cancelled first, for example by leaving composition, it is not
							// reached.
							appliedJobsViewModel.setRefreshing(false)
						}
					}
					// The list state is remembered inside the Content branch, so the scroll
					// position is dropped when the state leaves Content and starts again at the
					// top when it returns.
					LazyColumn(modifier = Modifier.fillMaxSize(), state = rememberLazyListState()) {
						item {
							// The fixed spacer takes list index 0, so the first row from items
							// appears at index 1.
							Spacer(modifier = Modifier.height(8.dp))
						}
						// Banner, Filter, SectionHeader and the job cards render on this screen; any
						// other ListItem produces no row but still takes a slot in the list.
						itemsIndexed(currentState.items) { _, item ->
							when (item) {
								is ListItem.BannerItem -> AppliedBanner(item.messageRes)
								is ListItem.FilterChipsItem -> AppliedJobsFilter(item.filterData)
								is ListItem.SectionHeaderItem -> AppliedSectionHeader(item.titleRes)
								is ListItem.JobItem -> AppliedVideoScreeningCard(item.viewState)
								else -> Unit
							}
						}
					}
				}
			}
		}
	)
}

/**
 * Reads viewState.value during composition, so this screen recomposes only if that holder is
 * observable Compose state.
 */
@Composable
internal fun AppliedScreenView(
    myJobsViewModel: JobTabsViewModel,
    appliedJobsViewModel: AppliedJobsViewModel2 = viewModel()
) {
    LaunchedEffect(Unit) {
        // Retry in the Error branch calls this same method.
        appliedJobsViewModel.startCollecting()
    }

    when (val current = appliedJobsViewModel.viewState.value) {
        JobsUiState.Loading -> LoadingIndicator()
        is JobsUiState.Error -> ErrorView(
            exception = current.exception,
            onRetry = { appliedJobsViewModel.startCollecting() }
        )

        JobsUiState.NeedsAuth -> AuthenticateScreen(myJobsViewModel, JobsTab.AppliedJobs)
        JobsUiState.Empty -> JobsEmptyScreen(myJobsViewModel, JobsTab.AppliedJobs)
        is JobsUiState.Content -> LazyColumn(modifier = Modifier.fillMaxSize(), state = rememberLazyListState()) {
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            // Rows are identified by position, and the index argument is ignored. Only Help and
            // AppliedJob rows are drawn here.
            itemsIndexed(current.items) { _, item ->
                when (item) {
                    is ListItem.Help -> InfoCard(item.titleRes, item.messageRes, appliedJobsViewModel::showHelp)
                    is ListItem.AppliedJob -> AppliedCard(item.job) {
                        // The click passes the row's jobId, not the job object, to the view model.
                        appliedJobsViewModel.openAppliedJob(item.jobId)
                    }

                    else -> Unit
                }
            }
        }
    }
}

/**
 * Both tabs currently get the same sign-in message. The tab only picks the branch.
 */
@Composable
private fun AuthenticateScreen(myJobsViewModel: JobTabsViewModel, currentTab: JobsTab) {
    when (currentTab) {
        JobsTab.SavedJobs -> SignInPrompt(myJobsViewModel.getSignInMessage())
        JobsTab.AppliedJobs -> SignInPrompt(myJobsViewModel.getSignInMessage())
    }
}

@Composable
private fun JobsEmptyScreen(myJobsViewModel: JobTabsViewModel, currentTab: JobsTab) {
    when (currentTab) {
        JobsTab.SavedJobs -> {
            EmptyView(
                drawable = R.drawable.savedjobs,
                title = R.string.my_jobs_saved_empty_title,
                message = R.string.my_jobs_saved_empty_message,
                onClick = { myJobsViewModel.onSearchJobsClicked() }
            )
        }

        // The applied tab reuses the saved-jobs drawable, with its own title and message strings.
        JobsTab.AppliedJobs -> {
            EmptyView(
                drawable = R.drawable.savedjobs,
                title = R.string.myjobs_applied_login_title,
                message = R.string.myjobs_applied_login_message,
                onClick = { myJobsViewModel.onSearchJobsClicked() }
            )
        }
    }
}

@Composable
internal fun SavedScreenView(
    myJobsViewModel: JobTabsViewModel,
    savedJobsViewModel: SavedJobsViewModel = viewModel()
) {
    // Unlike the applied screens, nothing here starts collection (the view model starts it when
    // created), so this screen shows whatever viewState holds; retry restarts the observation.
    when (val state = savedJobsViewModel.viewState.value) {
        JobsUiState.Loading -> LoadingIndicator()
        is JobsUiState.Error -> ErrorView(
            exception = state.exception,
            onRetry = { savedJobsViewModel.restartUserObservation() }
        )

        // The saved screen passes SavedJobs, so the helpers take their saved-tab branches.
        JobsUiState.NeedsAuth -> AuthenticateScreen(myJobsViewModel, JobsTab.SavedJobs)
        JobsUiState.Empty -> JobsEmptyScreen(myJobsViewModel, JobsTab.SavedJobs)
        is JobsUiState.Content -> LazyColumn(modifier = Modifier.fillMaxSize(), state = rememberLazyListState()) {
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
            // Each SavedJob row routes detail, save toggle and press to the view model by jobId.
            // Info rows render as a status banner inset 24dp on both sides.
            itemsIndexed(state.items) { _, item ->
                when (item) {
                    is ListItem.SavedJob -> JobCard(
                        item.job,
                        doOnLoadJobDetail = { savedJobsViewModel.openJobDetail(item.jobId) },
                        toggleSaveJob = { savedJobsViewModel.toggleJobSaved(item.jobId) },
                        onPress = { savedJobsViewModel.copyJobLink(item.jobId) }
                    )

                    is ListItem.Info -> StatusBanner(
                        Modifier.padding(start = 24.dp, top = 0.dp, end = 24.dp, bottom = 8.dp),
                        StatusKind.Info,
                        message = item.message
                    )

                    else -> Unit
                }
            }
        }
    }
}
