/*
 * Hosts the search feature's Compose navigation graph: SearchGraph opens a NavHost at the
 * destination the caller picks, and buildNavGraph registers the form and results screens plus four
 * dialogs, each drawn by a route composable. Routes get their view models from Hilt and take the
 * activity, lifecycle, auth providers, clock and analytics from the shared SearchGraphContext.
 * Results-screen events flow from the view model's navigationEvents through EffectHandler into
 * handleEffect, which turns each one into a navigation call, a snackbar, an activity launch or a
 * permission request. Refine-dialog events go through handleRefineResult, which swaps the dialog
 * for a fresh results screen.
 */
package com.dorvodex.android.features.searchresults.presentation

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.dorvodex.android.R
import com.dorvodex.android.features.appreview.presentation.AppReviewDialog
import com.dorvodex.android.features.auth.presentation.AuthInterimConfig
import com.dorvodex.android.features.auth.presentation.AuthenticationDialogScreen
import com.dorvodex.android.features.countryselector.presentation.CountrySelectorActivity
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.searchrefine.presentation.RefineSearchScreen
import com.dorvodex.android.features.searchrefine.presentation.SearchRefineViewModel
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import effect.EffectHandler
import graph.JobAlertEntryPoint
import search.ui.SearchGraphContext
import keyboard.hideKeyboard
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import navigation.SerializableNavType
import app.searchresults.screen.NewSearchResultsScreen as SearchResults
import searchformui.render as SearchForm
import search.ui.SearchViewModel as SearchFormViewModel
import theme.AppTheme

/**
 * The caller's destination becomes the start destination, so the graph can open on the form, the
 * results or a dialog.
 */
@Composable
internal fun SearchGraph(graphContext: SearchGraphContext, destination: SearchDestinations) {
    // One remembered controller owns the back stack for every route registered below, so they all
    // navigate within the same stack.
    val navHostController = rememberNavController()
    val onNavGraphBuilder: NavGraphBuilder.() -> Unit = {
        buildNavGraph(navHostController, graphContext, this)
    }
    NavHost(
        navController = navHostController,
        startDestination = destination,
        builder = onNavGraphBuilder,
    )
}

private fun buildNavGraph(
    navHostController: NavHostController,
    graphContext: SearchGraphContext,
    navGraphBuilder: NavGraphBuilder,
) {
    // The form route gets the back stack entry because it decodes its own isCompose argument from
    // it.
    navGraphBuilder.composable<SearchDestinations.SearchFormScreen> { backStackEntry ->
        SearchFormRoute(navHostController, graphContext, backStackEntry)
    }

    // SearchInputs is a custom class, so type-safe navigation needs this NavType, built from its
    // kotlinx serializer, to put it into and read it back from the route.
    navGraphBuilder.composable<SearchDestinations.SearchResultsScreen>(
        typeMap = mapOf(typeOf<SearchInputs>() to SerializableNavType(SearchInputs.serializer())),
    ) {
        SearchResultsRoute(navHostController, graphContext)
    }

    // Turning off the platform default width lets the refine dialog's content set its own width
    // instead of the standard dialog width.
    navGraphBuilder.dialog<SearchDestinations.RefineSearchScreen>(
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
        content = {
            RefineSearchRoute(navHostController, graphContext)
        }
    )

    // Default properties keep the platform dialog width for the job alert dialog.
    navGraphBuilder.dialog<SearchDestinations.JobAlertDialog>(
        dialogProperties = DialogProperties(),
        content = {
            JobAlertRoute(navController = navHostController)
        }
    )

    navGraphBuilder.dialog<SearchDestinations.AppRatingDialog>(
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
        content = { AppRatingRoute(graphContext, navHostController) }
    )

    // Same serializer mapping as for the results screen, here for the AuthInterimConfig argument.
    navGraphBuilder.dialog<SearchDestinations.AuthenticationDialog>(
        typeMap = mapOf(typeOf<AuthInterimConfig>() to SerializableNavType(AuthInterimConfig.serializer())),
        dialogProperties = DialogProperties(usePlatformDefaultWidth = false),
        content = { backStackEntry ->
            AuthenticationRoute(
                graphContext,
                navHostController,
                backStackEntry
            )
        }
    )
}

@Composable
private fun SearchFormRoute(
    navController: NavHostController,
    graphContext: SearchGraphContext,
    backStackEntry: NavBackStackEntry
) {
    val args = backStackEntry.toRoute<SearchDestinations.SearchFormScreen>()
    // Inside a NavHost the view model is scoped to this back stack entry, so it is cleared once
    // the form entry is popped.
    val viewModel = hiltViewModel<SearchFormViewModel>()
    AppTheme {
        SearchForm(
            viewModel.state,
            viewModel.effects,
            { searchInputs ->
                // Results replace the whole back stack up to the graph's start
                navController.navigate(SearchDestinations.SearchResultsScreen(searchInputs)) {
                    // Example: started at Results and then opened the form, the stack is Results,
                    // Form; submitting leaves only the new Results, dropping the old results entry
                    // and its view model.
                    popUpTo(navController.graph.startDestinationId) { inclusive = true }
                }
            },
            {
                // Both close paths hide the keyboard first so it does not stay open after the form
                // goes away.
                hideKeyboard(graphContext.activity)
                // isCompose picks the exit: with it set, back returns to the previous entry in
                // this graph; without it, the whole activity is closed.
                if (args.isCompose) {
                    navController.navigateUp()
                } else {
                    graphContext.activity.finish()
                }
            }
        )
    }
}

@Composable
private fun SearchResultsRoute(
    navController: NavHostController,
    graphContext: SearchGraphContext,
) {
    val viewModel = hiltViewModel<NewSearchResultsViewModel>()
    val scope = rememberCoroutineScope()
    // The same remembered host is handed to handleEffect and to the screen, so snackbars raised by
    // events show in the screen's own host.
    val snackBarHostState = remember { SnackbarHostState() }

    // Launchers must be registered during composition, before any event can launch them; this
    // direct-request launcher reacts only to a grant and ignores a denial.
    val launcherRequestPermission =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { isAllowed ->
            if (isAllowed) {
                viewModel.onNotificationPermissionRequested()
                graphContext.searchAnalyticsHandler.trackNotificationPermissionGranted()
            }
        }
    // Request started after the rationale; the view model hears of every result
    val launcherShowRationale =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { isAllowed ->
            viewModel.markPNPermissionCompleted()
            if (isAllowed) {
                viewModel.onNotificationPermissionRequested()
                graphContext.searchAnalyticsHandler.trackNotificationPermissionGranted()
            }
        }
    val launcherPickCountry =
        rememberLauncherForActivityResult(contract = CountrySelectorActivity.CountrySelectorContract()) { country ->
            if (country != null) {
                viewModel.setSiteId(country)
            }
        }

    AppTheme {
        // handleEffect is a plain function that cannot remember state, so the scope, snackbar host
        // and all three launchers are passed in from here.
        EffectHandler(graphContext.lifecycle, viewModel.navigationEvents) { effect ->
            handleEffect(
                effect,
                graphContext,
                navController,
                scope,
                snackBarHostState,
                viewModel,
                launcherRequestPermission,
                launcherShowRationale,
                launcherPickCountry
            )
        }

        SearchResults(
            viewModel,
            viewModel.listState,
            viewModel.viewState,
            graphContext.clock,
            snackBarHostState
        ) {
            // The results screen's close callback finishes the activity rather than popping the
            // back stack.
            graphContext.activity.finish()
        }
    }
}

@Composable
private fun AuthenticationRoute(
    graphContext: SearchGraphContext,
    navController: NavHostController,
    backStackEntry: NavBackStackEntry,
) {
    val args = backStackEntry.toRoute<SearchDestinations.AuthenticationDialog>()

    AuthenticationDialogScreen(
        graphContext.activity,
        graphContext.lifecycle,
        graphContext.facebookAuthProvider,
        graphContext.googleAuthProvider,
        graphContext.chromeTabManager,
        args.authInterimConfig
    ) {
        // Closing the sign-in dialog pops it, returning to the entry beneath it.
        navController.navigateUp()
    }
}

@Composable
private fun RefineSearchRoute(
    navController: NavHostController,
    graphContext: SearchGraphContext,
) {
    val viewModel = hiltViewModel<SearchRefineViewModel>()
    AppTheme {
        // Refine events are handled outside the screen so the dialog never navigates directly.
        EffectHandler(graphContext.lifecycle, viewModel.events) { action ->
            handleRefineResult(action, navController)
        }
        RefineSearchScreen(viewModel.viewState)
    }
}

@Composable
private fun JobAlertRoute(
    navController: NavHostController
) {
    JobAlertEntryPoint {
        // The job alert dialog removes itself from the stack when it closes.
        navController.navigateUp()
    }
}

@Composable
private fun AppRatingRoute(
    graphContext: SearchGraphContext,
    navController: NavHostController
) {
    // The review dialog likewise pops itself once finished.
    AppReviewDialog(graphContext.activity, graphContext.lifecycle) {
        navController.navigateUp()
    }
}

/**
 * Maps the two refine actions onto the shared controller; the when covers both RefineAction cases.
 */
private fun handleRefineResult(action: SearchRefineViewModel.RefineAction, navController: NavController) {
    when (action) {
        is SearchRefineViewModel.RefineAction.RefineSearch -> {
            // Refined params are wrapped in new SearchInputs tagged with the Facet source page,
            // which is later passed to job details as the source.
            val screen = SearchDestinations.SearchResultsScreen(
                searchInputs = SearchInputs(
                    searchParams = action.searchParams,
                    searchContext = SearchContext(
                        sourcePage = SourcePage.Facet
                    )
                )
            )
            navController.navigate(screen) {
                // Example: stack Results(old), Refine becomes Results(old), Results(new), so back
                // from the refined results returns to the earlier results.
                popUpTo(SearchDestinations.RefineSearchScreen) { inclusive = true }
            }
        }
        SearchRefineViewModel.RefineAction.GoBack -> {
            // Going back pops only the refine dialog.
            navController.popBackStack()
        }
    }
}

/**
 * Each case covers one results event; navigation targets are pushed on top of the results screen,
 * while job details and the country picker start separate activities.
 */
private fun handleEffect(
    effect: SearchResultsEvent,
    graphContext: SearchGraphContext,
    navController: NavHostController,
    scope: CoroutineScope,
    snackBarHostState: SnackbarHostState,
    viewModel: NewSearchResultsViewModel,
    launcherRequestPermission: ActivityResultLauncher<String>,
    launcherShowRationale: ActivityResultLauncher<String>,
    launcherPickCountry: ActivityResultLauncher<CountrySelectorActivity.CountrySelectorContract.FilterBy>
) {
    when (effect) {
        is SearchResultsEvent.Authenticate -> {
            val screen = SearchDestinations.AuthenticationDialog(
                authInterimConfig = AuthInterimConfig(
                    Screen.SearchResults,
                    effect.reason,
                    false,
                )
            )
            navController.navigate(screen)
        }
        SearchResultsEvent.CloseScreenEvent -> {
            graphContext.activity.finish()
        }

        is SearchResultsEvent.OpenSearchForm -> {
            // Forwarding isCompose tells SearchFormRoute whether closing the form should navigate
            // up or finish the activity.
            val screen = SearchDestinations.SearchFormScreen(
                isCompose = effect.isCompose
            )
            navController.navigate(screen)
        }
        is SearchResultsEvent.ShowRefineSearchEvent -> {
            val screen = SearchDestinations.RefineSearchScreen
            navController.navigate(screen)
        }
        is SearchResultsEvent.ShowSiteChangedSnackbar -> {
            // The country's name resource is resolved first and then formatted into the
            // site-changed message.
            val currentLocationText = graphContext.activity.getString(effect.country.nameRes)
            val text = graphContext.activity.getString(R.string.msg_site_changed, currentLocationText)
            // showSnackbar suspends until the snackbar is dismissed, so it runs in the route's
            // remembered scope, which is cancelled when the route leaves composition.
            scope.launch {
                snackBarHostState.showSnackbar(
                    message = text,
                    actionLabel = null,
                    duration = SnackbarDuration.Long,
                )
            }
        }

        SearchResultsEvent.ShowAppReviewEvent -> {
            val screen = SearchDestinations.AppRatingDialog
            navController.navigate(screen)
        }

        SearchResultsEvent.ShowCountrySelectorEvent -> {
            // The picker is opened with the ALL filter; its result comes back through
            // launcherPickCountry to setSiteId.
            launcherPickCountry.launch(CountrySelectorActivity.CountrySelectorContract.FilterBy.ALL)
        }

        SearchResultsEvent.ShowFeedbackEvent -> {
            val screen = SearchDestinations.JobAlertDialog
            navController.navigate(screen)
        }
        // Explicitly does nothing so the when stays exhaustive.
        SearchResultsEvent.IgnoreEvent -> {}

        SearchResultsEvent.ShowSaveJobErrorEvent -> {
            val text = graphContext.activity.getString(R.string.search_save_job_error)
            scope.launch { snackBarHostState.showSnackbar(message = text, actionLabel = null, duration = SnackbarDuration.Short) }
        }

        is SearchResultsEvent.ShowJobDetails -> {
            // The site id, search inputs and source page all come from fromSearch, so the detail
            // screen reflects the search that listed the job.
            JobDetailActivity.startFromJob(
                graphContext.activity,
                effect.fromSearch.searchParams.siteId,
                effect.job,
                false,
                effect.trackingParams,
                effect.fromSearch,
                effect.fromSearch.searchContext.sourcePage,
                Screen.SearchResults,
            )
        }
        is SearchResultsEvent.ShowPushNotificationPermissionDialog -> {
            // Example: isFromRationale false and the system says a rationale is due, so the view
            // model shows its own dialog; with isFromRationale true on API 33 or higher the system
            // request launches; below API 33 nothing happens, since POST_NOTIFICATIONS is only a
            // runtime permission from Android 13.
            if (!effect.isFromRationale &&
                graphContext.activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
            ) {
                viewModel.showPNPermissionDialog(effect.isFromSaveSearch)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Save-search requests use the launcher that also calls markPNPermissionCompleted;
                // other requests only react to a grant.
                if (effect.isFromSaveSearch) {
                    launcherShowRationale.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    launcherRequestPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }
}
