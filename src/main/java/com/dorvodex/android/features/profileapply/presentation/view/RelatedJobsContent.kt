/*
 * Draws the part of the apply flow that follows a sent application, chosen by
 * RelatedJobsViewState: a loading indicator, a 0 to 10 score question, a free-text feedback form,
 * or the list of related jobs. Every action leaves through the caller's callbacks or the callbacks
 * inside each AppliedJobCardState; the only local state is the feedback text being typed. Job
 * cards choose between an applied label, an applying label and an apply button from the card
 * state.
 */
package com.dorvodex.android.features.profileapply.presentation.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.jobs.AppliedJobCardState
import com.dorvodex.android.R
import components.LoadingIndicator
import components.PrimaryButton
import theme.TextStyles
import viewstate.RelatedJobsViewState

/**
 * What follows a sent application: the survey (a score, then why), then the jobs like the one
 * applied for, with a way back to the search.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RelatedJobsContent(
    state: RelatedJobsViewState,
    onScoreClick: (Int) -> Unit,
    onSubmitFeedback: (String) -> Unit,
    onDismissFeedback: () -> Unit,
    onBackToSearch: () -> Unit,
) {
    val typography = MaterialTheme.typography
    when (state) {
        RelatedJobsViewState.Loading -> LoadingIndicator()
        // Eleven buttons, scores 0 to 10 inclusive, wrapped across lines by FlowRow. Skip here
        // uses the same dismiss callback as the feedback form.
        RelatedJobsViewState.NpsSurvey -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.nps_question), style = TextStyles.titleStyle(typography.titleMedium))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                (0..10).forEach { score -> OutlinedButton(onClick = { onScoreClick(score) }) { Text("$score") } }
            }
            TextButton(onClick = onDismissFeedback) { Text(stringResource(R.string.skip)) }
        }
        RelatedJobsViewState.Feedback -> Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // rememberSaveable keeps typed text across configuration changes while the Feedback
            // state shows; it starts empty again after this branch leaves composition.
            var feedback by rememberSaveable { mutableStateOf("") }
            Text(stringResource(R.string.nps_feedback_question), style = TextStyles.titleStyle(typography.titleMedium))
            OutlinedTextField(value = feedback, onValueChange = { feedback = it }, modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.job_feedback_summary_label)) })
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismissFeedback) { Text(stringResource(R.string.skip)) }
                // Sends the text as it stands, which may be empty.
                PrimaryButton(onClick = { onSubmitFeedback(feedback) }) { Text(stringResource(R.string.job_feedback_submit)) }
            }
        }
        is RelatedJobsViewState.Jobs -> LazyColumn(Modifier.padding(horizontal = 16.dp)) {
            item {
                Column(Modifier.padding(vertical = 16.dp)) {
                    Text(stringResource(R.string.feedback_title_applied_successfully), style = TextStyles.titleStyle(typography.titleLarge))
                    // The thanks line appears only after the survey has been handled.
                    if (state.isNpsHandled) Text(stringResource(R.string.job_feedback_thanks), style = typography.bodyMedium)
                    // An empty job list swaps the heading for the empty message, but the
                    // back-to-search button still shows.
                    Text(
                        stringResource(if (state.jobs.isEmpty()) R.string.related_jobs_empty else R.string.related_jobs_title),
                        Modifier.padding(top = 16.dp),
                        style = typography.titleMedium,
                    )
                }
            }
            items(state.jobs) { card -> RelatedJobCard(card) }
            item {
                TextButton(onClick = onBackToSearch) { Text(stringResource(R.string.back_to_search)) }
            }
        }
    }
}

@Composable
private fun RelatedJobCard(card: AppliedJobCardState) {
    // Tapping anywhere on the card opens the job's details.
    Card(onClick = card.onViewDetails, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(card.jobTitle, style = TextStyles.titleStyle(MaterialTheme.typography.titleMedium))
            Text(card.advertisementTitle, style = MaterialTheme.typography.bodyMedium)
            Text(card.locationTitle, style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = card.onToggleSave) {
                    // The save button's label follows isSaved and is also the toggle.
                    Text(stringResource(if (card.isSaved) R.string.job_detail_saved else R.string.save))
                }
                when {
                    // Applied wins over loading: a card with applyStatus set and isApplyLoading
                    // true shows applied. If neither holds and onApply is null, no apply control
                    // is drawn.
                    card.applyStatus != null -> Text(stringResource(R.string.job_detail_apply_button_state_applied), Modifier.padding(12.dp))
                    card.isApplyLoading -> Text(stringResource(R.string.applying), Modifier.padding(12.dp))
                    else -> card.onApply?.let { onApply ->
                        PrimaryButton(onClick = onApply) { Text(stringResource(R.string.common_one_click_apply)) }
                    }
                }
            }
        }
    }
}
