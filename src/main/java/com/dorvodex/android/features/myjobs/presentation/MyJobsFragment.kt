/*
 * Hosts the My Jobs Compose screen in a fragment and turns the actions its view models emit into
 * activity launches. onCreateView builds the screen from the tab and reminder view models.
 * onViewCreated starts the reminders and collects the action streams while the view is at least
 * started. onAction sends each action to the status legend, to sign-in or sign-up, or to the video
 * answer screen. Which applied-jobs view model is listened to follows the tab view model's video
 * screening flag.
 */
package com.dorvodex.android.features.myjobs.presentation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.jobs.presentation.ApplicationAction
import app.jobs.presentation.AppliedJobsViewModel
import app.jobs.presentation.AppliedJobsViewModel2
import app.jobs.presentation.JobTabsViewModel
import app.jobs.presentation.RemindersViewModel
import app.jobs.presentation.SavedJobsViewModel
import app.myjobs.screen.MyJobsScreenView
import auth.RequestAuthInterimEvent.AuthReason
import com.dorvodex.android.features.auth.presentation.AuthenticationActivityCompose
import com.dorvodex.android.features.common.presentation.BaseFragment
import com.dorvodex.android.features.video.VideoRecordingResponseActivity
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import jobs.JobsTab
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import theme.PdpaSurface

/**
 * The My Jobs tab: the saved jobs and the applied jobs, each with its badge of what is new.
 */
class MyJobsFragment : BaseFragment() {

    /**
     * Scoped to this fragment by viewModels(), so they live as long as the fragment and survive
     * its view being recreated.
     */
    private val jobTabsViewModel: JobTabsViewModel by viewModels()
    private val remindersViewModel: RemindersViewModel by viewModels()

    // The lists' view models are the ones the screen's pages get, as both come from this fragment
    private val savedJobsViewModel: SavedJobsViewModel by viewModels()
    private val appliedJobsViewModel: AppliedJobsViewModel by viewModels()
    private val appliedJobsViewModel2: AppliedJobsViewModel2 by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposes the composition when the view's lifecycle ends rather than the fragment's,
            // so a fragment that outlives its view does not keep the old screen alive.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            setContent {
                PdpaSurface(isDashboardPage = false) {
                    MyJobsScreenView(
                        remindersViewModel = remindersViewModel,
                        paddingValues = PaddingValues(),
                        jobsTabsViewModel = jobTabsViewModel,
                    )
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        remindersViewModel.observeReminders()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors run only between onStart and onStop, and each return to started begins
            // them anew, so no action is handled while the screen is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { jobTabsViewModel.events.collect(::onAction) }
                launch { savedJobsViewModel.events.collect(::onAction) }
                // The applied page shows the list with video screening while its flag is on
                launch {
                    // collectLatest cancels the collection of the previous list's events whenever
                    // the flag changes, so only one applied list's actions reach onAction at a
                    // time. For example, true then false ends the collection of
                    // appliedJobsViewModel and starts that of appliedJobsViewModel2.
                    jobTabsViewModel.videoScreeningEnabled.collectLatest { withVideo ->
                        (if (withVideo) appliedJobsViewModel.getEvents() else appliedJobsViewModel2.events).collect(::onAction)
                    }
                }
            }
        }
    }

    /** Shows [tab], as the shell asks when it opens the saved or the applied jobs. */
    fun selectTab(tab: JobsTab) {
        jobTabsViewModel.switchTab(tab)
    }

    private fun onAction(action: ApplicationAction) {
        // Actions not listed fall to the else branch and do nothing here.
        when (action) {
            ApplicationAction.ShowHelp -> startActivity(Intent(requireContext(), HelpActivity::class.java))
            ApplicationAction.SignIn -> signIn(AuthReason.SignIn)
            ApplicationAction.SignUp -> signIn(AuthReason.SignUp)
            is ApplicationAction.JobResponseAction -> startActivity(
                VideoRecordingResponseActivity.createIntent(requireContext(), action.jobId, action.jobTitle, action.companyName),
            )
            else -> Unit
        }
    }

    private fun signIn(reason: AuthReason) {
        // Only the saved jobs source page maps to the saved jobs screen; every other source page
        // is reported as the applied jobs screen.
        val screen = if (jobTabsViewModel.sourcePage == SourcePage.SavedJobs) Screen.SavedJobs else Screen.AppliedJobs
        startActivity(AuthenticationActivityCompose.createIntent(requireContext(), screen, reason))
    }
}
