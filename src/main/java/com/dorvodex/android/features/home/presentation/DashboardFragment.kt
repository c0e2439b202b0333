/*
 * Hosts the home dashboard as a Compose screen inside a fragment and turns view-model output into
 * platform actions. The screen reads state from two fragment-scoped view models and one
 * activity-scoped session view model. Three streams drive control: session events refresh the
 * search state, jobs effects start social or in-app sign-in or open links, and home events open
 * job details, search screens, an auth dialog or the country picker. The activity-result launchers
 * are fields, so they are registered before the fragment is created, as the result API requires.
 */
package com.dorvodex.android.features.home.presentation

import app.jobs.presentation.SourcePageViewModel
import theme.PdpaSurface
import app.obronix.JobsViewModel
import app.obronix.ObroNixViewModel
import auth.RequestAuthInterimEvent
import search.state.SearchEvent as FreshJobNavEvent
import app.home.ui.ObroNixScreen
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.events.FireSearchEvent
import com.dorvodex.android.features.auth.presentation.AuthInterimDialogFragmentCompose
import com.dorvodex.android.features.auth.presentation.AuthenticationActivityCompose
import com.dorvodex.android.features.countryselector.presentation.CountrySelectorActivity
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.ng.domain.ContextedSearchParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import dagger.hilt.android.AndroidEntryPoint
import event.AuthEvent
import kotlinx.coroutines.launch
import app.browser.BrowserLauncher
import app.auth.FacebookAuthProvider
import app.auth.GoogleAuthProvider
import java.time.Clock
import javax.inject.Inject

@AndroidEntryPoint
class DashboardFragment : Hilt_DashboardFragment() {

    // Reloads the feed once a country has been picked.
    private val countrySelectorLauncher = registerForActivityResult(
        CountrySelectorActivity.CountrySelectorContract(),
    ) {
        refreshFeed(it)
    }

    /**
     * Opens the URL of each OpenUrl effect in a custom tab.
     */
    @Inject
    lateinit var chromeTabManager: BrowserLauncher

    /**
     * Not read here; it is only passed through to the Compose screen.
     */
    @Inject
    lateinit var clock: Clock

    /**
     * Starts Google sign-in through googleSignInLauncher and receives the result in
     * handleGoogleResult.
     */
    @Inject
    lateinit var googleAuthProvider: GoogleAuthProvider

    @Inject
    lateinit var facebookAuthProvider: FacebookAuthProvider

    /**
     * viewModels() ties this and jobsViewModel to this fragment, so they are rebuilt whenever the
     * fragment is.
     */
    private val homeViewModel: ObroNixViewModel by viewModels()
    private val jobsViewModel: JobsViewModel by viewModels()
    /**
     * activityViewModels() shares this instance with the host activity, so its page and events
     * outlive this fragment.
     */
    private val sessionViewModel: SourcePageViewModel by activityViewModels()

    /**
     * The same Screen.Home value tags every activity and dialog launched from this fragment.
     */
    override val screen: Screen = Screen.Home

    private val googleSignInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        handleGoogleResult(it)
    }

    /**
     * Used for SignUp effects so the result returns to onSignUpResult, whereas SignIn uses a plain
     * startActivity.
     */
    private val signUpLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onSignUpResult(it)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // Disposing with the view lifecycle rather than the fragment stops the composition
                // from outliving the view while the fragment sits on the back stack.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
                PdpaSurface(isDarkTheme = false) {
                    // Holders and flows are passed rather than snapshot values, so the screen
                    // collects them itself; homeViewModel also serves as the impression
                    // dispatcher.
                    ObroNixScreen(
                        state = homeViewModel.viewState,
                        authViewState = jobsViewModel.jobCardState,
                        errorAction = sessionViewModel.page,
                        clock = clock,
                        impressionDispatcher = homeViewModel,
                        pagedFlow = homeViewModel.combinedState,
                    )
                }
            }
        }
    }

    private fun refreshFeed(country: String?) {
        // Passing true forces the refresh; the picked country is not forwarded.
        homeViewModel.updateSearchState(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the search, job detail and auth activities,
        // so the feed picks up the session's current page.
        homeViewModel.updateSearchState(pushNotificationEvent = sessionViewModel.page)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModels()
    }

    private fun observeViewModels() {
        // repeatOnLifecycle cancels collection below STARTED and restarts it on each return, so
        // session events are applied only while the screen is visible.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                sessionViewModel.events.collect { pageViewParams ->
                    homeViewModel.updateSearchState(true, pageViewParams)
                }
            }
        }

        // Collects on the view lifecycle, like the navigation observer below, so a recreated view
        // replaces the collectors of the destroyed one instead of adding to them.
        viewLifecycleOwner.lifecycleScope.launch {
            jobsViewModel.effects
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { event ->
                    handleEffect(event)
                }
        }

        // LiveData bound to viewLifecycleOwner delivers events only while the view is at least
        // STARTED and drops the observer when the view is destroyed.
        homeViewModel.events.observe(viewLifecycleOwner) {
            performNavigation(it)
        }
    }

    private fun handleGoogleResult(result: ActivityResult) {
        // Forwards the raw result unchanged; this fragment never inspects the result code.
        googleAuthProvider.handleResult(result)
    }

    private fun onSignUpResult(result: ActivityResult) {}


    /**
     * Maps one-off auth effects from the jobs view model to actions; any other AuthEvent falls
     * into the else branch and is ignored.
     */
    private fun handleEffect(event: AuthEvent) {
        when (event) {
            AuthEvent.FacebookSignIn -> {
                facebookAuthProvider.signIn()
            }
            AuthEvent.GoogleSignIn -> {
                // Relies on the launcher registered above, so the Google result comes back to
                // handleGoogleResult.
                googleAuthProvider.signIn(googleSignInLauncher)
            }
            is AuthEvent.OpenUrl -> {
                chromeTabManager.openInCustomTabs(event.url)
            }
            is AuthEvent.SignIn -> {
                // The result of this activity is not observed; the refresh in onResume runs when
                // the user returns.
                startActivity(
                    AuthenticationActivityCompose.createIntent(
                        requireContext(), Screen.Home,
                        RequestAuthInterimEvent.AuthReason.SignIn
                    )
                )
            }
            is AuthEvent.SignUp -> {
                signUpLauncher.launch(
                    AuthenticationActivityCompose.createIntent(
                        requireContext(), Screen.Home,
                        RequestAuthInterimEvent.AuthReason.SignUp
                    )
                )
            }
            else -> {}
        }
    }

    private fun performNavigation(event: FreshJobNavEvent) {
        when (event) {
            is FreshJobNavEvent.OpenJobDetail -> {
                JobDetailActivity.start(
                    context = requireContext(),
                    jobId = event.jobId,
                    src = event.jobLink,
                    siteId = event.siteId,
                    restartIfRunning = false,
                    sourcePage = SourcePage.ObroNix,
                    launchedFrom = Screen.Home,
                    jobTrackingParams = event.trackingParams,
                )
            }

            is FreshJobNavEvent.ExecuteSearch -> {
                // Wraps the event's parameters in a RecentSearchOnHome search context before
                // either search activity receives them.
                val fireSearchEvent = FireSearchEvent(
                    ContextedSearchParams(
                        event.searchParams,
                        context = SearchContext(SourcePage.RecentSearchOnHome)
                    )
                )
                // isNewSearch picks between the two search activities, and both receive the same
                // event.
                if (event.isNewSearch) {
                    startActivity(
                        NewSearchActivity.intentForEvent(
                            requireContext(), fireSearchEvent
                        )
                    )
                } else {
                    startActivity(
                        SearchActivity.intentForEvent(
                            requireContext(), fireSearchEvent
                        )
                    )
                }
            }

            is FreshJobNavEvent.OpenAutocompleteForm -> {
                // This makes the same choice as ExecuteSearch, but opens the search screen with no
                // query, tagged only with Screen.Home.
                if (event.isNewSearch) {
                    startActivity(NewSearchActivity.intentForScreen(requireContext(), Screen.Home))
                } else {
                    startActivity(SearchActivity.intentForScreen(requireContext(), Screen.Home))
                }
            }

            is FreshJobNavEvent.Authenticate -> {
                // The class name is used as the tag, so the dialog can be looked up under that tag
                // in parentFragmentManager.
                AuthInterimDialogFragmentCompose.newInstance(Screen.Home, event.reason)
                    .show(
                        parentFragmentManager,
                        AuthInterimDialogFragmentCompose::class.java.name
                    )
            }

            FreshJobNavEvent.Dismiss -> {
                // Opens the country picker with no filter; the result comes back through
                // countrySelectorLauncher and refreshes the feed.
                countrySelectorLauncher.launch(CountrySelectorActivity.CountrySelectorContract.FilterBy.ALL)
            }
        }
    }
}
