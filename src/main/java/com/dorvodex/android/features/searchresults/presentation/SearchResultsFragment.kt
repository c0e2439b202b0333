/*
 * Hosts the search results Compose screen inside a fragment and turns the view model's one-off
 * events into Android navigation, dialogs, snackbars and runtime permission requests. The view is
 * a ComposeView whose content renders SearchResultsScreen from the view model's list and view
 * state, and also passes navigation events to handleEvent. Activity result launchers for the
 * notification permission and the country selector report their results back to the view model.
 * Back presses and new search inputs from the host activity are forwarded to the view model as
 * well.
 */
package com.dorvodex.android.features.searchresults.presentation

import analytics.Analytics
import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import app.browser.BrowserLauncher
import com.google.android.material.snackbar.Snackbar
import com.dorvodex.android.R
import com.dorvodex.android.features.appreview.presentation.AppReviewDialog
import com.dorvodex.android.features.auth.presentation.AuthInterimDialogFragmentCompose
import com.dorvodex.android.features.countryselector.presentation.CountrySelectorActivity
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Screen
import dagger.hilt.android.AndroidEntryPoint
import effect.EffectHandler
import app.extensions.formatResourceArray
import java.time.Clock
import javax.inject.Inject
import navigation.BackNavigable
import app.searchresults.screen.SearchResultsScreen
import theme.AppTheme

/**
 * Hilt injects the lateinit fields below; reading one before injection throws
 * UninitializedPropertyAccessException.
 */
@AndroidEntryPoint
class SearchResultsFragment : Hilt_SearchResultsFragment(), BackNavigable {

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var browserLauncher: BrowserLauncher

    @Inject
    lateinit var clock: Clock

    /**
     * The view model is scoped to this fragment, so it survives configuration changes, and the
     * Compose screen and the event handler share the same instance.
     */
    private val viewModel: NewSearchResultsViewModel by viewModels()

    /**
     * Remembers the last review dialog shown, so a repeated ShowAppReviewEvent does not stack a
     * second copy.
     */
    private var reviewDialog: AppReviewDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Ties disposal of the composition to the fragment's view lifecycle, so it is torn down
        // when the view is destroyed rather than when it leaves the window.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
        setContent {
            AppTheme {
                // Forwards each event from navigationEvents to handleEvent, passing the view
                // lifecycle so handling follows the fragment's view rather than the fragment
                // itself.
                EffectHandler(viewLifecycleOwner.lifecycle, viewModel.navigationEvents) { event ->
                    handleEvent(event)
                }
                SearchResultsScreen(
                    viewModel,
                    viewModel.listState,
                    viewModel.viewState,
                    clock = clock,
                ) {
                    // The screen's back callback goes through goBack, the same method exposed
                    // through BackNavigable, so both paths only reset filters.
                    goBack()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from job details or the country selector counts as a
        // new screen view.
        analytics.trackScreenView()
    }

    companion object {

        /**
         * Stores the inputs under the key "searchInputs"; anything reading these arguments must
         * use the same key.
         */
        fun newInstance(initialState: SearchInputs): SearchResultsFragment {
            return SearchResultsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("searchInputs", initialState)
                }
            }
        }
    }

    /**
     * Back does not pop the fragment here; it only clears the active filters in the view model.
     */
    override fun goBack() {
        viewModel.resetFilters()
    }

    /**
     * Always claims back handling, so every back press routed through BackNavigable reaches
     * goBack.
     */
    override fun handlesBack(): Boolean = true

    /**
     * Passes new search inputs to [viewModel].
     */
    fun updateSearch(searchInputs: SearchInputs) {
        // Replaces the current value outright, so if several updates arrive quickly, the last one
        // wins.
        viewModel.searchInputsState.value = searchInputs
    }

    /**
     * Registered in a property initializer so the launcher exists before the fragment starts, as
     * registerForActivityResult requires. Its result also marks the permission flow as completed.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onPermissionResult(isGranted)
        }

    /**
     * Makes the same permission request as the launcher above, but its result handler never calls
     * markPNPermissionCompleted.
     */
    private val notificationRationaleLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onRationaleResult(isGranted)
        }

    /**
     * Yields the chosen site id, or null when no id comes back.
     */
    private val countrySelectorLauncher =
        registerForActivityResult(CountrySelectorActivity.CountrySelectorContract()) { selectedSiteId ->
            onCountrySelected(selectedSiteId)
        }

    private fun onCountrySelected(selectedSiteId: String?) {
        // A null result leaves the current site unchanged.
        if (selectedSiteId != null) {
            viewModel.setSiteId(selectedSiteId)
        }
    }

    private fun onRationaleResult(isGranted: Boolean) {
        // A denial is ignored: neither the view model nor analytics hears about it.
        if (isGranted) {
            viewModel.onNotificationPermissionRequested()
            analytics.trackNotificationPermissionGranted()
        }
    }

    private fun onPermissionResult(isGranted: Boolean) {
        // Marked completed whether the user granted or denied, so the flow ends either way.
        viewModel.markPNPermissionCompleted()
        if (isGranted) {
            viewModel.onNotificationPermissionRequested()
            analytics.trackNotificationPermissionGranted()
        }
    }

    private fun handleEvent(event: SearchResultsEvent) {
        when (event) {
            is SearchResultsEvent.Authenticate -> {
                AuthInterimDialogFragmentCompose
                    .newInstance(reason = event.reason, screen = Screen.SearchResults).show(
                        parentFragmentManager,
                        AuthInterimDialogFragmentCompose::class.java.name
                    )
            }

            SearchResultsEvent.CloseScreenEvent -> {
                // Finishes the whole host activity, not just this fragment.
                requireActivity().finish()
            }

            is SearchResultsEvent.OpenSearchForm -> {
                (requireActivity() as SearchActivity).launchSearchForm(event.isCompose)
            }

            // Like OpenSearchForm, this casts the host to SearchActivity, so these events throw
            // ClassCastException unless the fragment is hosted there.
            SearchResultsEvent.ShowRefineSearchEvent -> {
                (requireActivity() as SearchActivity).showRefineSearch()
            }

            is SearchResultsEvent.ShowSiteChangedSnackbar -> {
                // Shows the new country's name, taken from its nameRes, in a long snackbar after
                // the site changes.
                Snackbar.make(
                    requireView(),
                    requireContext().formatResourceArray(R.string.notification_list_header, event.country.nameRes),
                    Snackbar.LENGTH_LONG
                ).show()
            }

            SearchResultsEvent.ShowAppReviewEvent -> {
                // Creates a dialog only when none has been shown yet or the previous one is no
                // longer added. For example, a second event that arrives while the first dialog is
                // still open is dropped.
                if (reviewDialog == null || reviewDialog?.isAdded == false) {
                    AppReviewDialog().apply {
                        reviewDialog = this
                    }.also {
                        it.show(parentFragmentManager, "FeedbackDialog")
                    }
                }
            }

            is SearchResultsEvent.ShowJobDetails -> {
                // The site id and source page are read from the search inputs carried by the
                // event, not from the view model's current state.
                JobDetailActivity.startFromJob(
                    context = requireContext(),
                    siteId = event.fromSearch.searchParams.siteId,
                    job = event.job,
                    restartIfRunning = false,
                    jobTrackingParams = event.trackingParams,
                    inputs = event.fromSearch,
                    sourcePage = event.fromSearch.searchContext.sourcePage,
                    launchedFrom = Screen.SearchResults
                )
            }

            SearchResultsEvent.ShowFeedbackEvent -> {
                // The saved search is now a job alert, as the search graph's JobAlertEntryPoint says
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.job_alert_saved_title)
                    .setMessage(R.string.job_alert_saved_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }

            // Produces no UI action.
            SearchResultsEvent.IgnoreEvent -> {
            }

            is SearchResultsEvent.ShowPushNotificationPermissionDialog -> {
                // Example: with isFromRationale false and the system asking for a rationale, the
                // view model shows its own dialog. With isFromRationale true, or when no rationale
                // is needed, the system request is launched directly.
                val showRationale = !event.isFromRationale &&
                        shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                if (showRationale) {
                    viewModel.showPNPermissionDialog(event.isFromSaveSearch)
                } else {
                    // Only the save-search flow marks the permission flow as completed on result
                    if (event.isFromSaveSearch) {
                        notificationPermissionLauncher.launch(
                            Manifest.permission.POST_NOTIFICATIONS
                        )
                    } else {
                        notificationRationaleLauncher.launch(
                            Manifest.permission.POST_NOTIFICATIONS
                        )
                    }
                }
            }

            // requireView throws if the fragment's view no longer exists when this event arrives.
            SearchResultsEvent.ShowSaveJobErrorEvent ->
                Snackbar.make(requireView(), R.string.search_save_job_error, Snackbar.LENGTH_SHORT).show()

            SearchResultsEvent.ShowCountrySelectorEvent -> {
                // Opens the selector with all countries; the picked site id comes back through
                // countrySelectorLauncher to onCountrySelected.
                countrySelectorLauncher.launch(CountrySelectorActivity.CountrySelectorContract.FilterBy.ALL)
            }
        }
    }
}
