/*
 * Hosts a profile-based job apply flow in a Compose screen and turns the output of two view models
 * into navigation. Effects from the apply view model, actions from the related-jobs view model and
 * actions from that view model's job list delegate are each collected in their own coroutine and
 * routed to a handler that launches activities, sets a result or finishes. The create/edit profile
 * form opens through a registered result launcher whose result flows back into the apply view
 * model. ApplyContract starts this activity with apply params and reports success only when result
 * code 1 was set.
 */
package com.dorvodex.android.features.profileapply.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.browser.BrowserLauncher
import app.jobs.list.JobListEvents as JobCardEffects
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.myprofile.presentation.CreateEditProfileActivity
import state.ProfileEffect as ProfileApplyEffect
import com.dorvodex.android.features.profileapply.presentation.view.ProfileApplyScreen
import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import java.time.Clock
import com.dorvodex.android.presentation.activities.BaseActivity
import javax.inject.Inject
import kotlinx.coroutines.launch
import profile.apply.ApplyParams as ProfileApplyInput
import profile.apply.ProfileApplyViewModel
import profileapplydi.ProfileApplyComponent
import com.dorvodex.android.features.profileapply.presentation.ProfileApplyAction as SubmittedEffects
import com.dorvodex.android.features.profileapply.presentation.ProfileApplyViewModel as RelatedJobsViewModel
import theme.PdpaSurface
import tracking.ActivityTracker

/**
 * Activity wrapper for the profile apply flow.
 */
class ProfileApplyActivity : BaseActivity() {

    @Inject
    lateinit var chromeTabManager: BrowserLauncher

    private val applyViewModel by viewModels<ProfileApplyViewModel>()
    /**
     * Although its class shares the simple name ProfileApplyViewModel, this is a different type
     * from applyViewModel, imported under an alias; it supplies the post-apply actions, feedback
     * dismissal and the job list delegate.
     */
    private val relatedJobsViewModel by viewModels<RelatedJobsViewModel>()

    @Inject
    lateinit var clock: Clock

    companion object

    /**
     * Guards inject() so component injection runs at most once; clock and chromeTabManager stay
     * uninitialized until that first call.
     */
    private var injected = false

    override fun inject() {
        if (!injected) {
            injected = true
            (generatedComponent() as ProfileApplyComponent).injectProfileApplyActivity(this)
        }
    }

    // region Back-press handling

    private val backPressCallback = object : OnBackPressedCallback(true) {
        // The callback is enabled from construction, so system back always reaches the view model
        // instead of finishing the activity directly.
        override fun handleOnBackPressed() {
            applyViewModel.onBackPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val isApplyCompleted = applyViewModel.isApplyCompleted
        // finish() only schedules the close, so the rest of onCreate still runs: the callback is
        // added, content is set and the collectors start.
        if (isApplyCompleted) {
            // finish immediately if apply is already completed
            finish()
        }
        onBackPressedDispatcher.addCallback(backPressCallback)

        setContent {
            PdpaSurface {
                ProfileApplyScreen(
                    applyViewModel = applyViewModel,
                    relatedJobsViewModel = relatedJobsViewModel,
                    clock = clock,
                    navigateUp = { applyViewModel.onBackPress() },
                )
            }
        }

        // Each flow needs its own launch because collect suspends for as long as the flow stays
        // open; with CREATED, collection continues while the activity is stopped and ends only at
        // destruction.
        lifecycleScope.launch {
            repeatOnLifecycle(state = Lifecycle.State.CREATED) {
                relatedJobsViewModel.action.collect { action ->
                    submittedEffect(action = action)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state = Lifecycle.State.CREATED) {
                relatedJobsViewModel.jobListViewModelDelegate.actions.collect { effect ->
                    jobCardEffects(effect = effect)
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state = Lifecycle.State.CREATED) {
                applyViewModel.getEventsChannel().collect { effect ->
                    applyEffects(effect = effect)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, including the pause that comes before finishing.
        ActivityTracker.track(activity = this)
    }

    // endregion

    // region Context switching

    /**
     * Launches CreateEditProfileActivity and hands its result to the view model.
     */
    private val editProfileLauncher = registerForActivityResult(
        CreateEditProfileActivity.EditResultContract(),
    ) { result ->
        applyViewModel.onCreateEditResult(result = result)
    }

    private fun applyEffects(effect: ProfileApplyEffect) {
        when (effect) {
            is ProfileApplyEffect.ShowPage -> {
                // A non-null dialogConfig marks the form as creating a new profile; the country
                // code and source come straight from the effect.
                val args = CreateEditProfileActivity.Args(
                    countryCode = effect.countryCode,
                    source = effect.sourcePage,
                    isNewProfile = effect.dialogConfig != null,
                )
                // The form's result comes back through the editProfileLauncher callback, which
                // passes it to applyViewModel.onCreateEditResult.
                editProfileLauncher.launch(args)
            }

            // The form again, for the user's own country, after an edit left the profile incomplete.
            ProfileApplyEffect.OpenProfileEdit -> editProfileLauncher.launch(CreateEditProfileActivity.Args())

            is ProfileApplyEffect.OpenUrl -> chromeTabManager.openInCustomTabs(url = effect.uri)

            is ProfileApplyEffect.ApplySucceeded -> {
                // setResult does not close the screen; the activity stays open until an effect
                // such as CloseScreen or ContinueApply calls finish.
                val resultIntent = Intent().putExtra("RESULT_ARG_APPLIED_JOB_ID", effect.applyParams.jobId)
                // 1 is the success code that ApplyContract checks for
                setResult(1, resultIntent)
            }

            // Both effects simply close the screen; whatever result was set earlier is what the
            // caller receives.
            ProfileApplyEffect.CloseScreen, ProfileApplyEffect.ContinueApply -> finish()

            ProfileApplyEffect.DismissFeedback -> relatedJobsViewModel.dismissFeedback()
        }
    }

    private fun jobCardEffects(effect: JobCardEffects) {
        // Only a job opened from the list is acted on. Other job card effects are ignored in this screen.
        if (effect is JobCardEffects.OpenJob) {
            // The source page and screen are fixed to the suggested-jobs-after-apply context, and
            // FLAG_ACTIVITY_CLEAR_TOP is passed along with the card's own inputs and tracking
            // params.
            JobDetailActivity.start(
                this,
                effect.jobId,
                null,
                effect.siteId,
                false,
                SourcePage.SuggestedJobsApplySuccess,
                Screen.ApplySuccess,
                effect.inputs,
                effect.trackingParams,
                Intent.FLAG_ACTIVITY_CLEAR_TOP,
            )
        }
    }

    private fun submittedEffect(action: SubmittedEffects) {
        when (action) {
            is SubmittedEffects.BackToSearch -> {
                // The flag only chooses which search activity receives the same inputs;
                // searchInput must be non-null in both branches, or the !! throws
                // NullPointerException.
                if (action.isNewSearch) {
                    val intent = NewSearchActivity.intentForInputs(
                        context = this,
                        searchInputs = action.searchInput!!,
                    )
                    startActivity(intent)
                } else {
                    val intent = SearchActivity.intentForInputs(
                        context = this,
                        searchInputs = action.searchInput!!,
                    )
                    startActivity(intent)
                }
            }

            SubmittedEffects.FinishApply -> {
                finish()
            }
        }
    }
    // endregion

    // region Result contract

    /**
     * Activity result contract for launching ProfileApplyActivity.
     * Uses ProfileApplyInput directly.
     */
    class ApplyContract : ActivityResultContract<ProfileApplyInput, Unit?>() {
        override fun createIntent(context: Context, input: ProfileApplyInput): Intent {
            val intent = Intent(context, ProfileApplyActivity::class.java)
            // The input is stored under "job_apply_profile", so ProfileApplyInput must be a type
            // Intent.putExtra accepts.
            intent.putExtra("job_apply_profile", input)
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Unit? {
            // Only code 1, set by ApplySucceeded, counts as success. For example, RESULT_CANCELED
            // (0) after back without applying gives null, and so does RESULT_OK (-1).
            return if (resultCode == 1) {
                Unit
            } else {
                null
            }
        }
    }

    // endregion
}
