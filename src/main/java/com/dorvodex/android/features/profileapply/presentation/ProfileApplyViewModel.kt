/*
 * Drives the screen shown after an apply made with a profile, using the ApplyParams stored in the
 * SavedStateHandle. applyToJobs loads up to 20 jobs, choosing the matching-jobs or the
 * related-jobs source by a feature flag. It hands them to the job list delegate and then maps each
 * list the delegate emits into the Compose-backed state. While the NPS survey use case returns
 * true, the state is the survey instead. A score given through setPendingScore stays pending until
 * submitFeedback or dismissFeedback sends it. Navigation leaves through the action flow.
 */
package com.dorvodex.android.features.profileapply.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvodex.android.analytics.impression.JobListImpressionDispatcher
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import app.jobs.list.JobListViewModel2
import app.jobs.list.JobListItem
import app.jobs.SearchResultItem
import app.jobs.UserRepository
import profile.apply.ApplyParams
import javax.inject.Inject
import feedback.FeedbackSubmitter
import feedback.ShouldShowNpsSurveyUseCase
import relatedjobs.GetRelatedJobsUseCase
import relatedjobs.MatchingJobsUseCase
import mapper.RelatedJobsViewStateMapper
import viewstate.RelatedJobsViewState
import app.features.FeatureManager
import app.features.FeatureFlag

class ProfileApplyViewModel @Inject constructor(
    val jobListViewModelDelegate: JobListViewModel2,
    private val getRelatedJobs: GetRelatedJobsUseCase,
    private val getMatchingJobsUseCase: MatchingJobsUseCase,
    private val relatedJobsViewStateMapper: RelatedJobsViewStateMapper,
    private val shouldShowNpsSurvey: ShouldShowNpsSurveyUseCase,
    private val submitNpsFeedback: FeedbackSubmitter,
    private val userRepository: UserRepository,
    private val featureManager: FeatureManager,
    savedStateHandle: SavedStateHandle,
) : ViewModel(), JobListImpressionDispatcher {

    /**
     * Score waiting to be sent; null means nothing is pending, so each score is submitted at most
     * once by whichever of submitFeedback or dismissFeedback runs first.
     */
    private var pendingScore: Int? = null
    var state: RelatedJobsViewState by mutableStateOf<RelatedJobsViewState>(RelatedJobsViewState.Loading)
    /**
     * tryEmit never suspends here; a slow collector sees only the newest action because the older
     * buffered one is dropped, and with no active collector an emission is not kept.
     */
    val action = MutableSharedFlow<ProfileApplyAction>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private var relatedJobs: List<SearchResultItem> = emptyList()

    /**
     * Starts as the repository's country; init replaces it when params carry a resolvable country
     * code, and its siteId feeds the related-jobs query.
     */
    private var country: Country = userRepository.getCountry()

    /**
     * Construction throws IllegalArgumentException with this message when the saved state holds no
     * ApplyParams under this key.
     */
    private val params: ApplyParams = requireNotNull(
        savedStateHandle.get<ApplyParams>("job_apply_profile")
    ) { "Parameters must not be empty" }

    private val profileId = params.profileId
    private val locationId = params.locationId
    private val keywords = params.keywords
    private val searchInputs: SearchInputs = params.searchInputs

    init {
        // Re-runs the delegate's pending action whenever the observed user value changes
        viewModelScope.launch {
            userRepository
                .observeUserId()
                .filterNotNull()
                .distinctUntilChanged()
                .collect {
                    jobListViewModelDelegate.pendingActionRun()
                }
        }

        // An unknown code yields null and leaves the repository country in place.
        Country.Manager.forCountryCode(params.countryCode)?.let {
            country = it
        }
    }

    fun applyToJobs() {
        // Each call launches its own coroutine, which stays alive collecting jobItemsFlow until
        // viewModelScope is cancelled.
        viewModelScope.launch {
            val searchParams: SearchParams
            val sourcePage: SourcePage
            // The matching source returns only items, so its list is tagged with
            // SearchParams.empty(); the related source also returns the search inputs it used,
            // whose params are reused.
            if (featureManager.isEnabled(FeatureFlag.ON_PLATFORM_MATCHING_APPLY)) {
                sourcePage = SourcePage.ApplyMatches
                relatedJobs = getMatchingJobsUseCase.execute(limit = 20, page = sourcePage)
                searchParams = SearchParams.empty()
            } else {
                sourcePage = SourcePage.SuggestedJobsApplySuccess
                val searchResults = getRelatedJobs.execute(
                    profileId = profileId,
                    locationId = locationId,
                    keywords = keywords,
                    limit = 20,
                    page = sourcePage,
                    siteId = country.siteId
                )
                relatedJobs = searchResults.jobs
                searchParams = searchResults.searchInputs.searchParams
            }
            // Every item carries the same searchParams, alongside its own job and tracking params.
            val listItems = relatedJobs.map { searchResult ->
                JobListItem(
                    searchResult.job,
                    searchResult.trackingParams,
                    searchParams,
                )
            }
            // The delegate takes ownership of the list together with the ApplySuccess screen and
            // the chosen source page; state below is built from what the delegate emits, not from
            // listItems.
            jobListViewModelDelegate.bind(
                viewModelScope = viewModelScope,
                jobItems = listItems,
                sourcePage = sourcePage,
                screen = Screen.ApplySuccess,
            )

            // Collecting the job items never completes
            jobListViewModelDelegate.jobItemsFlow.collect { jobList ->
                val isNpsEnabled = shouldShowNpsSurvey.execute()
                state = if (isNpsEnabled) {
                    RelatedJobsViewState.NpsSurvey
                } else {
                    relatedJobsViewStateMapper.map(
                        jobList,
                        searchInputs,
                        params.pageSource()
                    )
                }
            }
        }
    }

    fun sendBackToSearch() {
        viewModelScope.launch {
            action.tryEmit(
                ProfileApplyAction.BackToSearch(
                    searchInput = searchInputs,
                    isNewSearch = featureManager.isEnabled(FeatureFlag.SEARCH_COMPOSE_NAVIGATION)
                )
            )
        }
    }


    fun dismissFeedback() {
        // The pending score is sent with empty feedback text, and FinishApply is emitted whether
        // or not a score was pending.
        pendingScore?.let {
            submitNpsFeedback.submitNpsFeedback(it, "")
            pendingScore = null
        }
        action.tryEmit(ProfileApplyAction.FinishApply)
    }

    /**
     * Stores the score given and switches the screen to the feedback form.
     */
    fun setPendingScore(score: Int) {
        pendingScore = score
        state = RelatedJobsViewState.Feedback
    }

    fun submitFeedback(feedback: String) {
        pendingScore?.let {
            // Cleared before sending, so a repeated call does nothing. The state is then rebuilt
            // at once from the delegate's current items with isNpsHandled set.
            pendingScore = null
            submitNpsFeedback.submitNpsFeedback(it, feedback)
            state = relatedJobsViewStateMapper.map(
                jobList = jobListViewModelDelegate.jobItems,
                searchInputs = searchInputs,
                source = params.pageSource(),
                isNpsHandled = true
            )
        }
    }

    /**
     * Impressions are forwarded unchanged to the delegate, which owns the bound list.
     */
    override fun dispatchImpressions(timestamp: Long, attributes: List<*>, offset: Int) {
        jobListViewModelDelegate.dispatchImpressions(timestamp, attributes, offset)
    }
}
