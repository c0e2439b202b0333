/*
 * Screen for applying to a job with the user's profile. The body follows the apply view model's
 * state: loading, an error with retry, the profile to send, submitting, and submitted. Snackbar
 * messages come from applyViewModel.snackBarMessage. Once the state is Submitted, the related-jobs
 * view model is started and its state drives RelatedJobsContent, and impressions are sent when a
 * non-empty job list arrives. RelatedJobsViewModel is an import alias for this feature's
 * ProfileApplyViewModel, a different class from profile.apply.ProfileApplyViewModel.
 */
package com.dorvodex.android.features.profileapply.presentation.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.analytics.ImpressionAttribute
import app.myprofile.roles.ProfileView
import app.myprofile.roles.ProfileViewState
import com.dorvodex.android.R
import com.dorvodex.android.analytics.impression.PositionType
import com.dorvodex.android.features.profileapply.presentation.ProfileApplyViewModel as RelatedJobsViewModel
import components.ErrorView
import components.LoadingIndicator
import components.PrimaryButton
import emptystate.EmptyStateConfig
import emptystate.EmptyStateSnackbarHost
import java.time.Clock
import profile.apply.ProfileApplyViewModel
import state.ProfileFields
import viewstate.RelatedJobsViewState

/**
 * Applying for a job with the profile: the job and the profile that goes with the application,
 * the apply button, then, once sent, the survey and the jobs like it ([relatedJobsViewModel]), whose
 * impressions are stamped with [clock].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileApplyScreen(
    applyViewModel: ProfileApplyViewModel,
    relatedJobsViewModel: RelatedJobsViewModel,
    clock: Clock,
    navigateUp: () -> Unit,
) {
    // Remembered so recompositions keep one host and do not drop a snackbar that is showing.
    val hostState = remember { SnackbarHostState() }
    val message = applyViewModel.snackBarMessage
    val text = message?.snackbarContent
    // Keyed on the message object, so a new message cancels the effect for the previous one.
    // showSnackbar suspends until the snackbar is dismissed, and only then does dismissCallback
    // run; a cancelled effect or a null text skips the callback.
    LaunchedEffect(message) {
        if (text != null) {
            hostState.showSnackbar(text)
            message.dismissCallback?.invoke()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.common_one_click_apply)) },
                navigationIcon = {
                    IconButton(onClick = navigateUp) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.cancel))
                    }
                },
            )
        },
        snackbarHost = { EmptyStateSnackbarHost(message?.kind ?: EmptyStateConfig.EmptyStateKind.Success, hostState) },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            when (val state = applyViewModel.viewState) {
                // Submitting shows the applying text above the loading indicator.
                ProfileFields.Loading -> LoadingIndicator()
                is ProfileFields.Error -> ErrorView(state.error, state.onRetry)
                is ProfileFields.Content -> ProfileToApplyWith(state, applyViewModel)
                ProfileFields.Submitting -> Column(Modifier.fillMaxSize()) {
                    Text(stringResource(R.string.applying), Modifier.padding(16.dp))
                    LoadingIndicator()
                }
                ProfileFields.Submitted -> {
                    // Keyed on Unit, so applyToJobs runs once each time the Submitted branch
                    // enters composition, not on every recomposition.
                    LaunchedEffect(Unit) { relatedJobsViewModel.applyToJobs() }
                    val related = relatedJobsViewModel.state
                    // Re-runs on each new related-jobs state but dispatches only for a Jobs state
                    // with at least one job, stamped with clock.millis() at that moment.
                    LaunchedEffect(related) {
                        if (related is RelatedJobsViewState.Jobs && related.jobs.isNotEmpty()) {
                            relatedJobsViewModel.dispatchImpressions(clock.millis(), impressions(related.jobs.size), 0)
                        }
                    }
                    // The survey, feedback and back-to-search actions go straight to the
                    // related-jobs view model.
                    RelatedJobsContent(
                        state = related,
                        onScoreClick = relatedJobsViewModel::setPendingScore,
                        onSubmitFeedback = relatedJobsViewModel::submitFeedback,
                        onDismissFeedback = relatedJobsViewModel::dismissFeedback,
                        onBackToSearch = relatedJobsViewModel::sendBackToSearch,
                    )
                }
            }
        }
    }
}

/** The job, the profile to send, and apply; an edit asks first whether to update the profile. */
@Composable
private fun ProfileToApplyWith(state: ProfileFields.Content, applyViewModel: ProfileApplyViewModel) {
    // Captured during composition because onOpenResumeClicked needs a Context, not just a click.
    val context = LocalContext.current
    Column(Modifier.fillMaxSize()) {
        Text(state.summary, Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
        // Weight 1 gives the profile the leftover height, so the buttons below stay at the bottom.
        Box(Modifier.weight(1f)) {
            ProfileView(ProfileViewState.Content(state.details), applyViewModel::resetProfileCompleted, applyViewModel::resetProfileCompleted)
        }
        // A complete profile gets the links and the apply button; otherwise the user is asked
        // about updating the profile and can cancel or continue to edit.
        if (state.isComplete) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
                TextButton(onClick = applyViewModel::onTermsOfServiceClicked) { Text(stringResource(R.string.auth_terms)) }
                TextButton(onClick = applyViewModel::onPrivacyPolicyClicked) { Text(stringResource(R.string.auth_privacy_policy)) }
                TextButton(onClick = { applyViewModel.onOpenResumeClicked(context) }) { Text(stringResource(R.string.report_ad_subject)) }
            }
            PrimaryButton(onClick = applyViewModel::onApplyClicked, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Text(stringResource(R.string.common_one_click_apply))
            }
        } else {
            Text(stringResource(R.string.profile_apply_update_question), Modifier.padding(16.dp))
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = applyViewModel::onCancelClicked) { Text(stringResource(R.string.cancel)) }
                PrimaryButton(onClick = applyViewModel::onContinueClicked) { Text(stringResource(R.string.profile_form_edit_title)) }
            }
        }
    }
}

/**
 * Builds one attribute per job, all on page 1, with 1-based positions. For three jobs, indices 0,
 * 1 and 2 become First, Middle and Last at positions 1 to 3. For one job, index 0 matches the
 * first branch, so it is First, not Last. A count of zero gives an empty list.
 */
private fun impressions(count: Int) = (0 until count).map { index ->
    val positionType = when (index) {
        0 -> PositionType.First
        count - 1 -> PositionType.Last
        else -> PositionType.Middle
    }
    ImpressionAttribute(index = index, positionType = positionType, position = index + 1, page = 1)
}
