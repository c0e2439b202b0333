package effect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Collects a view model's effects while the lifecycle is at least started, and hands each one to
 * onEffect.
 */
@Composable
fun <T> EffectHandler(lifecycle: Lifecycle, flow: Flow<T>, onEffect: (T) -> Unit) {
    // Keeps the latest onEffect without restarting the collection when the caller passes a new
    // lambda on recomposition.
    val handler by rememberUpdatedState(onEffect)
    LaunchedEffect(lifecycle, flow) {
        // Collection stops below STARTED and starts again on return. What was emitted in between
        // depends on the flow.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            flow.collect { handler(it) }
        }
    }
}
