package mapper

import androidx.paging.PagingData
import androidx.paging.map
import app.jobs.SearchResultItem
import app.myjobs.screen.JobCardData.OneClickApply
import com.dorvodex.android.features.onplatform.presentation.OnPlatformViewModel
import com.dorvodex.android.ng.domain.Job
import javax.inject.Inject
import joblist.JobListStateMapperFactory
import onplatform.MatchedJobCard
import onplatform.OnPlatformViewState
import store.UserParamStore

/**
 * The on-platform screen's states: the matches as cards whose actions go to the view model, and
 * the prompts shown signed out or without a profile.
 */
class ViewStateMapper @Inject constructor(
    mapperFactory: JobListStateMapperFactory,
    private val userParamStore: UserParamStore,
) {
    /**
     * One card mapper built at construction and shared by every match.
     */
    private val cardMapper = mapperFactory.create(isListType = false)

    /**
     * Each match as a card with what the user last did with the job; every card offers apply, busy
     * while [savingJobs] marks its job.
     */
    fun mapMatches(viewModel: OnPlatformViewModel, jobs: PagingData<SearchResultItem>, savingJobs: Map<String, Boolean>): PagingData<Any> =
        jobs.map { item ->
            val job = Job(item.job.content, userParamStore.get(item.job.id))
            // The card's apply state is replaced: it is busy only while savingJobs maps the id to
            // true, so a missing id is not busy. Applied comes from the user param read from the
            // store when the page is mapped.
            MatchedJobCard(
                jobCard = cardMapper.toUiModel(job, withEngagement = false)
                    .copy(apply = OneClickApply(isLoading = savingJobs[job.id] == true, isApplied = job.userParam.isApplied)),
                onSave = { viewModel.toggleJobSaved(job.id) },
                onApply = { viewModel.onApplyClicked(job.id, item.trackingParams) },
                onOpen = { viewModel.openApplication(job.id, item.trackingParams) },
                onCopyLink = { viewModel.copyExternalUrl(job) },
            )
        }

    /**
     * Signed out: both buttons go straight to the view model's handlers.
     */
    fun mapUnauthenticated(viewModel: OnPlatformViewModel): OnPlatformViewState =
        OnPlatformViewState.SignUpOrSignIn(onSignUpClicked = viewModel::onSignUpClicked, onSignInClicked = viewModel::onSignInClicked)

    /**
     * Signed in without a profile: the one action starts profile creation.
     */
    fun mapNoProfile(viewModel: OnPlatformViewModel): OnPlatformViewState =
        OnPlatformViewState.CreateProfile(onCreateProfileClick = viewModel::onCreateProfileClick)
}
