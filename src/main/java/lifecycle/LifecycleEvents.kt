/*
 * Registers a lifecycle observer for as long as the composable stays in composition and forwards
 * only resume events to the latest callback.
 */
package lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Runs [onResume] each time the screen's lifecycle resumes while this is composed. */
@Composable
fun LifecycleEvents(onResume: () -> Unit) {
    val owner = LocalLifecycleOwner.current
    // Lets the observer call the newest onResume without registering again when the lambda
    // changes.
    val current = rememberUpdatedState(onResume)
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) current.value() }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }
}
