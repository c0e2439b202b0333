/*
 * Shows the local jobs tab, choosing what to draw from three Compose states. hasSavedQuery comes
 * from navigation events, wizard is set by the location step's actions through openCategories, and
 * cards come from matched jobs that evleRen delivers, mapped by cardMapper. The matches list is
 * the source that saving, hiding and opening act on, and cards are rebuilt from it after each
 * change. The main collections run only while the view is at least STARTED.
 */
package com.dorvodex.android.features.evleren.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.MutableCreationExtras
import app.evleren.autocomplete.AutocompleteItem
import app.evleren.ui.AutocompleteViewModel
import app.evleren.ui.EvleRenViewModel
import app.evleren.ui.LocationWizardViewModel
import app.evleren.ui.NavigationEventsViewModel
import app.evleren.ui.NavigationStep
import app.evleren.ui.ResultsEvent
import app.evleren.ui.SaveOutcome
import app.evleren.ui.SearchRoute
import app.evleren.view.CategoriesStep
import app.evleren.view.JobCardState
import app.evleren.view.JobMatchScreen
import app.evleren.view.LocationStep
import app.jobs.UserRepository
import app.jobs.list.JobListEventDispatcher
import auth.RequestAuthInterimEvent.AuthReason
import com.dorvodex.android.features.auth.presentation.AuthenticationActivityCompose
import com.dorvodex.android.features.common.presentation.BaseFragment
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import fetch.FetchResult
import javax.inject.Inject
import joblist.JobListStateMapperFactory
import kotlinx.coroutines.launch
import savedjobs.UpdateJobSaved
import store.UserParamStore
import theme.PdpaSurface

/** Injects the local jobs tab; the fragment component extends it. */
interface EvleRenComponent {
    /**
     * inject() casts the fragment's component to this interface, so that component has to
     * implement it.
     */
    fun injectEvleRenFragment(fragment: EvleRenFragment)
}

/**
 * The local jobs tab. Until the user has picked a location and the kinds of work wanted there, it
 * shows that wizard (location with suggestions, then categories); after that, the newest jobs
 * matching those selections, which can be saved, and a way back to the wizard.
 */
class EvleRenFragment : BaseFragment(), JobListEventDispatcher {

    @Inject
    lateinit var mapperFactory: JobListStateMapperFactory

    @Inject
    lateinit var updateJobSaved: UpdateJobSaved

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var userParamStore: UserParamStore

    /**
     * BaseFragment's inject() can run more than once; this flag keeps injection to the first call.
     */
    private var injected = false

    private val navigationEvents: NavigationEventsViewModel by viewModels()
    private val evleRen: EvleRenViewModel by viewModels()
    private val autocomplete: AutocompleteViewModel by viewModels()

    /**
     * Lazy because mapperFactory is set only at attach; the mapper is made on first use after
     * that.
     */
    private val cardMapper by lazy { mapperFactory.create(isListType = false) }

    /** Null until the store has told whether a query is saved. */
    private var hasSavedQuery by mutableStateOf<Boolean?>(null)

    /** The wizard's second step, once a location is picked. */
    private var wizard by mutableStateOf<LocationWizardViewModel?>(null)
    /**
     * Plain field, not Compose state: the UI reads only cards, which are reassigned whenever
     * matches changes.
     */
    private var matches: List<Job> = emptyList()
    private var cards by mutableStateOf<List<JobCardState>>(emptyList())

    override fun inject() {
        if (!injected) {
            injected = true
            (generatedComponent() as EvleRenComponent).injectEvleRenFragment(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // The composition is disposed with the view lifecycle, not the fragment's, so it does
            // not outlive its view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            setContent {
                PdpaSurface(isDashboardPage = false) {
                    // A local copy of the delegated property lets the branch below use it as
                    // non-null.
                    val wizard = wizard
                    // A saved query wins over the wizard. While the store has not answered,
                    // nothing is drawn. Without a saved query, the categories step shows if a
                    // location was picked, otherwise the location step.
                    when {
                        hasSavedQuery == true -> JobMatchScreen(evleRen.state, cards)
                        hasSavedQuery == null -> Unit
                        wizard != null -> CategoriesStep(
                            state = wizard.getState(),
                            onSelect = wizard::setCategorySelected,
                            onApply = { wizard.applyLocation(wizard.getState().location) },
                            onBack = wizard::dismiss,
                            onSearch = wizard::checkSearchNavigation,
                        )
                        else -> LocationStep(autocomplete.getState(), { autocomplete.searchLocations(it) }) {
                            autocomplete.onSuggestionSelected(AutocompleteItem.AutocompleteSelection(it))
                        }
                    }
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Each collection stops when the view goes below STARTED and restarts from scratch
            // when it comes back.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    navigationEvents.events.collect {
                        // Any outcome other than Saved sets false, which shows the wizard again;
                        // every event also closes the categories step.
                        hasSavedQuery = it == SaveOutcome.Saved
                        wizard = null
                    }
                }
                launch { autocomplete.getActions().collect(::onStep) }
                launch { evleRen.navigation.collect(::onResults) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        evleRen.logScreenView()
    }

    override fun onPause() {
        evleRen.logScreenExit()
        super.onPause()
    }

    private fun onStep(step: NavigationStep) {
        when (step) {
            is NavigationStep.NavigateToNextStep -> openCategories(step.location)
            // Back and Dismiss both drop the categories step, which returns the UI to the location
            // step.
            NavigationStep.Back, NavigationStep.Dismiss -> wizard = null
        }
    }

    /** The categories step's view model, one per location, with the location as its argument. */
    private fun openCategories(location: String) {
        // The location goes in as default arguments, so the view model can read it from its saved
        // state.
        val extras = MutableCreationExtras(defaultViewModelCreationExtras).apply {
            set(DEFAULT_ARGS_KEY, bundleOf(WIZARD_USER_LOCATION to location))
        }
        // Keyed by the location string: picking the same location again reuses its view model from
        // the fragment's store, while another location gets a new one.
        val categories = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, extras)[location, LocationWizardViewModel::class.java]
        wizard = categories
        // This collector lives until the view is destroyed, not only while started; an Idle route
        // closes the step.
        viewLifecycleOwner.lifecycleScope.launch {
            categories.getActions().collect { route -> if (route == SearchRoute.Idle) wizard = null }
        }
    }

    private fun onResults(event: ResultsEvent) {
        if (event is ResultsEvent.LoadMatchingJobs) {
            matches = event.jobListItems.map { it.job }
            // The previous cards are passed with the new jobs, and this fragment handles the card
            // events.
            cards = cardMapper.mapJobsToState(cards, matches, this)
        }
    }

    override fun saveJob(jobId: String) {
        // A signed-out user is sent to authentication with the SaveJob reason, and nothing is
        // saved.
        if (!userRepository.isLoggedIn()) {
            startActivity(AuthenticationActivityCompose.createIntent(requireContext(), Screen.EvleRenMatches, AuthReason.SaveJob))
            return
        }
        // An id not in the current matches is ignored.
        val job = matches.firstOrNull { it.id == jobId } ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // Asks for the opposite of the job's current saved flag, so each call toggles it.
            updateJobSaved.update(jobId, userRepository.getSiteId(), null, !job.userParam.isSaved).collect { result ->
                if (result is FetchResult.ContentInput) {
                    // On a ContentInput result, every match is rebuilt with its user params from
                    // the store, not only the toggled one, and the cards follow.
                    matches = matches.map { Job(it.content, userParamStore.get(it.id)) }
                    cards = cardMapper.mapJobsToState(cards, matches, this@EvleRenFragment)
                }
            }
        }
    }

    override fun hideJob(jobId: String) {
        // Hiding only removes the job from this list; no request is made.
        matches = matches.filterNot { it.id == jobId }
        cards = cardMapper.mapJobsToState(cards, matches, this)
    }

    /** The cards offer no one-click apply (see cardMapper). */
    override fun applyJob(jobId: String) = Unit

    /**
     * Opens the detail with this site, the LocalJobMatches source and the EvleRenMatches screen.
     */
    override fun openJob(job: Job) = JobDetailActivity.startFromJob(
        requireContext(), userRepository.getSiteId(), job, false, null, null, SourcePage.LocalJobMatches, Screen.EvleRenMatches,
    )

    private companion object {
        const val WIZARD_USER_LOCATION = "WIZARD_USER_LOCATION"
    }
}
