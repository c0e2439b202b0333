/*
 * Renders a full-screen legend of application statuses: a close button and a title, then a
 * scrollable column that shows a badge and an explanation for each status in a fixed order. Each
 * time the current lifecycle owner resumes, a screen view is tracked unless isHelpShown is true,
 * and by default it is true only in inspection mode. doOnResume registers a lifecycle observer
 * inside a DisposableEffect keyed on the owner. The LifecycleObserverDisposable it returns removes
 * that same observer when the effect is disposed.
 */
package app.myjobs.screen

import com.dorvodex.android.R

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorvodex.android.analytics.behaviour.trackScreenView
import com.dorvodex.android.features.myjobs.presentation.HelpActivity
import com.dorvodex.android.ng.domain.ApplicationStatus
import com.dorvodex.android.ng.domain.Screen

@Composable
fun LegendDescription(status: ApplicationStatus, labelId: Int) {
    Spacer(modifier = Modifier.height(24.dp))

    // requireNotNull throws IllegalArgumentException when toViewState gives null, so any status
    // passed here must map to a badge or composition fails.
    val badgeViewState = requireNotNull(status.toViewState()) { "Cannot render badge for status: $status" }
    ApplyStatusView(model = badgeViewState)

    Spacer(modifier = Modifier.height(20.dp))

    Text(stringResource(id = labelId), style = MaterialTheme.typography.body1)
}

@Composable
fun StatusesScreen(
    onClose: () -> Unit,
    isHelpShown: Boolean = LocalInspectionMode.current,
) {
    // Fires on every ON_RESUME, so returning to this screen from the background records another
    // screen view.
    doOnResume { trackHelpScreen(isHelpShown) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        ) {
            IconButton(
                onClick = onClose
            ) {
                Icon(Icons.Default.Close, contentDescription = null)
            }

            Spacer(modifier = Modifier.height(40.dp))

            Text(stringResource(id = R.string.status_title), modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.h5)

            Spacer(modifier = Modifier.height(16.dp))

            Column(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                Spacer(modifier = Modifier.height(16.dp))

                // The your_applications string is inserted as a format argument into
                // status_description.
                Text(
                    stringResource(R.string.status_description, stringResource(R.string.your_applications)),
                    style = MaterialTheme.typography.body1
                )

                // Each status listed here must produce a non-null view state, or LegendDescription
                // throws.
                LegendDescription(status = ApplicationStatus.Submitted, labelId = R.string.status_submited_description)
                LegendDescription(status = ApplicationStatus.Reviewed, labelId = R.string.status_reviewed_description)
                LegendDescription(status = ApplicationStatus.Shortlisted, labelId = R.string.status_shortlisted_description)
                LegendDescription(status = ApplicationStatus.Contacted, labelId = R.string.status_contacted_description)
                LegendDescription(status = ApplicationStatus.ScheduledInterview, labelId = R.string.status_scheduled_interview_description)
                LegendDescription(status = ApplicationStatus.Successful, labelId = R.string.status_successful_description)
                LegendDescription(status = ApplicationStatus.Unsuccessful, labelId = R.string.status_unsuccessful_description)
                LegendDescription(status = ApplicationStatus.Closed, labelId = R.string.status_closed_description)

                Spacer(modifier = Modifier.height(24.dp))

                Text(stringResource(id = R.string.if_more_info), style = MaterialTheme.typography.body1)
            }
        }
    }
}

/**
 * With isHelpShown false, as in the running app by default, the view is tracked; with true nothing
 * happens.
 */
private fun trackHelpScreen(isHelpShown: Boolean) {
    if (!isHelpShown) {
        trackScreenView(HelpActivity::class.java, Screen.ApplicationStatusHelp)
    }
}

@Composable
private fun doOnResume(
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    block: () -> Unit
) {
    // Keyed on lifecycleOwner, so a new owner disposes the old observer and registers a fresh one.
    // The block captured at that point is the one used until the owner changes.
    DisposableEffect(lifecycleOwner) {
        lifecycleOwner.observeLifecycleResume(block)
    }
}

private fun LifecycleOwner.observeLifecycleResume(
    block: () -> Unit
): LifecycleObserverDisposable {
    // The observer receives every lifecycle event, and onLifecycleEvent passes only ON_RESUME
    // through to block.
    val lifecycleEventObserver =
        LifecycleEventObserver { _, event -> onLifecycleEvent(block, event) }
    // A newly added observer is brought up to the owner's current state, so an owner that has
    // already resumed runs block right away.
    lifecycle.addObserver(lifecycleEventObserver)
    // Returning this object as the effect result ties removal of this exact observer instance to
    // disposal.
    return LifecycleObserverDisposable(this, lifecycleEventObserver)
}

private fun onLifecycleEvent(block: () -> Unit, event: Lifecycle.Event) {
    if (event == Lifecycle.Event.ON_RESUME) block()
}
