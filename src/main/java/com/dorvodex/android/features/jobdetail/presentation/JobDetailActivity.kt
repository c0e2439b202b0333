/*
 * Hosts the job detail screen in Compose and turns one-off effects from the view models into
 * Android actions: dialogs, activity launches, sharing, custom tabs and sheet navigation. onCreate
 * builds a navigator whose modal bottom sheet holds the aggregated feedback form above the job
 * detail screen. Two effect handlers listen, one to the activity's JobDetailViewModel and one to
 * the shared view model that the sheet also reads. A feedback prompt from the job detail model
 * opens the sheet, and effects from the shared model close it. Results come back through
 * onActivityResult, which forwards them to SourcePageViewModel, and through the profile apply
 * launcher, which reloads the job.
 */
package com.dorvodex.android.features.jobdetail.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.navigation.BottomSheetNavigator
import androidx.compose.material.navigation.ModalBottomSheetLayout
import androidx.compose.material.navigation.bottomSheet
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.core.app.ShareCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dorvodex.android.R
import com.dorvodex.android.analytics.behaviour.trackScreenView
import com.dorvodex.android.features.auth.presentation.AuthInterimDialogFragmentCompose
import com.dorvodex.android.features.jobdetail.presentation.linkout.ApplyLinkoutDialog
import com.dorvodex.android.features.jobdetail.presentation.linkout.ApplyReturnDialog
import com.dorvodex.android.features.profileapply.presentation.ProfileApplyActivity
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.ng.domain.Job
import com.dorvodex.android.ng.domain.JobTrackingParams
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import app.jobdetail.JobDetailArguments
import app.jobdetail.JobDetailViewModel
import app.jobs.presentation.SourcePageViewModel
import app.jobdetail.JobDetailSharedViewModel
import app.browser.BrowserLauncher
import effect.EffectHandler
import jobdetaileffect.AggregatedFeedbackEffect
import state.JobDetailEffect
import jobdetaildi.JobDetailComponent
import jobdetailui.AggregatedFeedbackSheet
import jobdetailui.JobDetailScreen
import profile.apply.ApplyParams as ProfileApplyInput
import com.dorvodex.android.ng.domain.SearchContext
import theme.PdpaSurface
import tracking.JobDetailScrollTracker
import com.dorvodex.android.presentation.activities.BaseActivity
import javax.inject.Inject

class JobDetailActivity : BaseActivity() {

    /**
     * Both are activity-scoped and created lazily on first access. onResume, the effect handlers
     * and the graph therefore all work with the same instance.
     */
    private val jobDetailViewModel: JobDetailViewModel by viewModels()
    private val sheetViewModel: SourcePageViewModel by viewModels()

    /**
     * Set by inject() and read only when an OpenUri effect arrives.
     */
    @Inject
    lateinit var chromeTabManager: BrowserLauncher

    /**
     * Keeps injection to one pass per activity instance.
     */
    private var injected = false

    /**
     * The flag is set before the component call, so a repeated inject() returns without injecting
     * again. The cast throws a ClassCastException if the generated component is not a
     * JobDetailComponent.
     */
    override fun inject() {
        if (!injected) {
            injected = true
            (generatedComponent() as JobDetailComponent).injectJobDetailActivity(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first. Then every result this activity receives goes to SourcePageViewModel
        // unfiltered, whatever its request code.
        sheetViewModel.onActivityResult(requestCode, resultCode, data)
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PdpaSurface {
                // This is requested above the NavHost, so its owner is the activity. The effect
                // handler and the sheet destination therefore share one instance and one state.
                val sharedViewModel: JobDetailSharedViewModel = hiltViewModel()
                // Together these settings make the sheet open straight to full height, with no
                // half-expanded stop on the way up or down.
                val sheetState = rememberModalBottomSheetState(
                    initialValue = ModalBottomSheetValue.Expanded,
                    skipHalfExpanded = true,
                )
                // remember keeps a single navigator across recompositions. A fresh one would no
                // longer match the nav controller built on it in the next line.
                val bottomSheetNavigator = remember { BottomSheetNavigator(sheetState) }
                val navController = rememberNavController(bottomSheetNavigator)

                JobDetailEffectHandler(sharedViewModel, navController)
                AggregatedFeedbackEffectHandler(navController, sharedViewModel)
                JobDetailsGraph(
                    bottomSheetNavigator = bottomSheetNavigator,
                    navController = navController,
                    sharedViewModel = sharedViewModel,
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from the link-out or the apply screen. One
        // viewing of a job can therefore log several opens.
        jobDetailViewModel.trackJobOpen()
        // Back from the employer's site: the feedback sheet or the save prompt the link-out left.
        jobDetailViewModel.runPendingSearchAction()
        trackScreenView(JobDetailActivity::class.java, Screen.JobDetail, true)
    }

    @Composable
    private fun AggregatedFeedbackEffectHandler(
        navController: NavHostController,
        sharedViewModel: JobDetailSharedViewModel,
    ) {
        EffectHandler(lifecycle, sharedViewModel.effects) { effect: AggregatedFeedbackEffect ->
            when (effect) {
                // Popping removes the sheet destination, which reveals the job detail screen
                // beneath it.
                AggregatedFeedbackEffect.Dismiss -> navController.popBackStack()
                AggregatedFeedbackEffect.Submitted -> {
                    navController.popBackStack()
                    // The success message is requested only after the pop, so it appears on the
                    // job detail screen rather than behind the sheet.
                    jobDetailViewModel.showSuccessMessage()
                }
            }
        }
    }

    @Composable
    private fun JobDetailEffectHandler(
        sharedViewModel: JobDetailSharedViewModel,
        navController: NavHostController,
    ) {
        EffectHandler(lifecycle, jobDetailViewModel.getEventFlow()) { effect: JobDetailEffect ->
            when (effect) {
                is JobDetailEffect.ApplyLink ->
                    ApplyLinkoutDialog.newInstance(effect.applyLink)
                        .show(supportFragmentManager, ApplyLinkoutDialog::class.java.name)

                // Despite its name, this effect shows the apply-return dialog and leaves the
                // screen open. Each fragment dialog uses its class name as its tag.
                JobDetailEffect.Dismiss ->
                    ApplyReturnDialog().show(supportFragmentManager, ApplyReturnDialog::class.java.name)

                JobDetailEffect.FeedbackPrompt -> {
                    // The shared model is told first, so its state is prepared before the sheet
                    // composes and starts collecting it.
                    sharedViewModel.onAggregatedFeedbackOpened()
                    navController.navigate(JobDetailsDestination.AggregatedFeedback.route)
                }

                // Routing Back through the dispatcher lets any registered back callbacks run
                // before the default behaviour finishes the activity.
                JobDetailEffect.Back -> onBackPressedDispatcher.onBackPressed()

                is JobDetailEffect.OpenUri -> chromeTabManager.openInCustomTabs(effect.uri)

                is JobDetailEffect.SearchParamsChanged -> {
                    // The new search is tagged with the related-search-on-job-detail source page,
                    // whichever activity then receives it.
                    val launchParams = SearchInputs(effect.searchParams, SearchContext(SourcePage.RelatedSearchOnJobDetail))
                    // For example, a related search with shouldReopenSearchFilters set to true
                    // goes to NewSearchActivity with the filters reopened. When the flag is false,
                    // it goes straight to SearchActivity.
                    if (effect.shouldReopenSearchFilters) {
                        startActivity(NewSearchActivity.intentForInputs(this, launchParams))
                    } else {
                        startActivity(SearchActivity.intentForInputs(this, launchParams))
                    }
                    // Finishing removes the job detail screen, so Back from the search results
                    // does not land here again.
                    finish()
                }

                is JobDetailEffect.RequestAuth ->
                    AuthInterimDialogFragmentCompose.newInstance(Screen.JobDetail, effect.reason)
                        .show(supportFragmentManager, AuthInterimDialogFragmentCompose::class.java.name)

                is JobDetailEffect.ShareJob ->
                    ShareCompat.IntentBuilder(this)
                        .setChooserTitle(R.string.share_job_chooser_title)
                        .setSubject(effect.subject)
                        .setText(effect.text)
                        .setType("text/plain")
                        .startChooser()

                is JobDetailEffect.Apply ->
                    profileApplyLauncher.launch(
                        ProfileApplyInput(
                            effect.jobId,
                            effect.jobTitle,
                            effect.companyName,
                            effect.location,
                            effect.isQuickApply,
                            jobDetailViewModel.jobDetailParams.siteId,
                            effect.sourcePage,
                            false, // the apply screen loads and checks the profile itself
                            effect.trackingParams,
                            effect.searchInputs,
                        )
                    )

                // Nothing in the app asks to search for similar jobs.
                is JobDetailEffect.SearchSimilarJobs -> Unit
            }
        }
    }

    @Composable
    private fun JobDetailsGraph(
        bottomSheetNavigator: BottomSheetNavigator,
        navController: NavHostController,
        sharedViewModel: JobDetailSharedViewModel,
    ) {
        // The sheet's top corners are rounded to 16dp. The NavHost sits inside the layout so that
        // bottomSheet destinations render in this sheet.
        ModalBottomSheetLayout(
            bottomSheetNavigator = bottomSheetNavigator,
            sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        ) {
            NavHost(
                navController = navController,
                startDestination = JobDetailsDestination.JobDetails,
            ) {
                // The job detail screen is the start destination. onListStateReady builds a scroll
                // tracker from the screen's list state, clock and scope, together with the view
                // model and its view state.
                composable<JobDetailsDestination.JobDetails> {
                    JobDetailScreen(
                        onBackClick = jobDetailViewModel::goBack,
                        onShareClick = jobDetailViewModel::shareJobDetail,
                        onReportClick = jobDetailViewModel::reportJob,
                        onApplyClick = { jobDetailViewModel.onApplyClicked() },
                        onSaveClick = jobDetailViewModel::onSaveJobClicked,
                        onRelatedSearchClick = { jobDetailViewModel.onSearchParamsChanged(it) },
                        onListStateReady = { lazyListState, clock, scope ->
                            JobDetailScrollTracker(
                                jobDetailViewModel,
                                lazyListState,
                                clock,
                                scope,
                                jobDetailViewModel.getViewState(),
                            )
                        },
                        viewState = jobDetailViewModel.getViewState(),
                    )
                }
                // This string route must match the one navigated to in the FeedbackPrompt branch.
                // Changing either one alone leaves the sheet unreachable.
                bottomSheet(JobDetailsDestination.AggregatedFeedback.route) {
                    // Limit the sheet to 90% of the screen height
                    val maxHeight = LocalConfiguration.current.screenHeightDp.dp * 0.9f
                    // For example, a screen 800dp tall gives a maximum of 720dp. A shorter sheet
                    // keeps its natural height, because heightIn sets only an upper bound.
                    Surface(modifier = Modifier.heightIn(max = maxHeight)) {
                        // collectAsState recomposes the sheet each time the shared model emits a
                        // new state.
                        val state by sharedViewModel.state.collectAsState()
                        AggregatedFeedbackSheet(state)
                    }
                }
            }
        }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, as
     * activity-result registration requires. A null result means no profile apply came back, so
     * only a successful apply reloads the job, which then shows it as applied.
     */
    private val profileApplyLauncher = registerForActivityResult(ProfileApplyActivity.ApplyContract()) {
        // For example, a cancelled apply returns null, leaves the loaded job untouched and makes
        // no network reload.
        if (it != null) {
            jobDetailViewModel.retryLoadJobDetails()
        }
    }

    companion object {
        fun startFromJob(
            context: Context,
            siteId: String,
            job: Job,
            restartIfRunning: Boolean,
            jobTrackingParams: JobTrackingParams?,
            inputs: SearchInputs?,
            sourcePage: SourcePage,
            launchedFrom: Screen,
        ) {
            // Maps a Job onto start(), using the job's id and content source. The flags are
            // left at their default.
            JobDetailActivity.start(
                context,
                job.id,
                job.content.boostToken,
                siteId,
                restartIfRunning,
                sourcePage,
                launchedFrom,
                inputs,
                jobTrackingParams,
            )
        }

        /**
         * restartIfRunning is only stored in the arguments, for the activity to read. With the
         * default REORDER_TO_FRONT, a running instance is brought forward and receives the intent
         * through onNewIntent rather than onCreate. Passing flags replaces that default instead of
         * adding to it.
         */
        fun start(
            context: Context,
            jobId: String,
            src: String?,
            siteId: String,
            restartIfRunning: Boolean,
            sourcePage: SourcePage,
            launchedFrom: Screen,
            inputs: SearchInputs? = null,
            jobTrackingParams: JobTrackingParams? = null,
            flags: Int = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        ) {
            val intent = Intent(context, JobDetailActivity::class.java)
            intent.addFlags(flags)
            // The whole argument set travels under this one extra key, so whatever reads it must
            // use the same key.
            intent.putExtra(
                "job_description",
                JobDetailArguments(
                    jobId,
                    src,
                    siteId,
                    sourcePage,
                    launchedFrom,
                    inputs,
                    jobTrackingParams,
                    restartIfRunning,
                )
            )
            // Callers may pass any Context. No FLAG_ACTIVITY_NEW_TASK is added here unless the
            // caller supplies it in flags.
            context.startActivity(intent)
        }
    }
}
