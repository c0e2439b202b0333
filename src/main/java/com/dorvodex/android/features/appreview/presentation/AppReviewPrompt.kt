/*
 * Shows a three-button Compose AlertDialog whose buttons only forward the choice to
 * AppReviewChannelViewModel: positive and negative become submitRating calls, later becomes
 * postponeReview for Screen.AppReview. The view model answers through its events flow, which
 * EffectHandler delivers under the given lifecycle. The dialog keeps no visibility state, so it
 * stays shown until the caller reacts to onDismiss.
 */
package com.dorvodex.android.features.appreview.presentation

import analytics.ReviewReason
import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.Screen
import effect.EffectHandler
import rating.Rating
import review.ReviewHandler

/**
 * The app review prompt of the Compose screens: the same answers as the dialog fragment. A result
 * closes it, and an accepted one goes on to Google Play's review flow; a dismissal is a cancel.
 */
@Composable
fun AppReviewDialog(activity: Activity, lifecycle: Lifecycle, onDismiss: () -> Unit) {
    // hiltViewModel() scopes the view model to the nearest ViewModelStoreOwner, so recompositions
    // reuse one instance and one events flow.
    val viewModel: AppReviewChannelViewModel = hiltViewModel()
    EffectHandler(lifecycle, viewModel.events) { result ->
        onDismiss()
        // onDismiss runs first so the dialog closes whatever the result; only Accepted builds a
        // ReviewHandler over the activity and view model.
        if (result == ReviewResult.Accepted) ReviewHandler(activity, viewModel).show()
    }
    val appName = stringResource(R.string.app_name)
    AlertDialog(
        onDismissRequest = {
            viewModel.promptReview(ReviewReason.Cancelled, Screen.AppReview)
            onDismiss()
        },
        text = { Text(stringResource(R.string.app_review_description, appName)) },
        confirmButton = {
            TextButton(onClick = { viewModel.submitRating(Rating.Positive) }) {
                Text(stringResource(R.string.app_review_positive))
            }
        },
        dismissButton = {
            Column {
                TextButton(onClick = { viewModel.submitRating(Rating.Negative) }) {
                    Text(stringResource(R.string.app_review_negative))
                }
                TextButton(onClick = { viewModel.postponeReview(Screen.AppReview) }) {
                    Text(stringResource(R.string.app_review_later))
                }
            }
        },
    )
}
