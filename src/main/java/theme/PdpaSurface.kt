package theme

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvodex.android.features.privacy.pdpa.presentation.PdpaFragment
import com.dorvodex.android.features.splash.presentation.ConsentViewModel

/**
 * A screen's root: the app theme and its surface. On a dashboard page it also shows the PDPA
 * interstitial over the screen while the user's consent is needed.
 */
@Composable
fun PdpaSurface(
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    isDashboardPage: Boolean = true,
    content: @Composable () -> Unit,
) {
    AppTheme(isDarkTheme) {
        Surface(color = MaterialTheme.colorScheme.background, content = content)
    }
    // Outside the theme: the prompt draws nothing itself, it only adds a fragment.
    if (isDashboardPage) PdpaPrompt()
}

@Composable
private fun PdpaPrompt() {
    // With no FragmentActivity up the context chain, no prompt is shown.
    val activity = LocalContext.current.findActivity() ?: return
    // Scoped to the activity, so every screen of it shares one consent state.
    val consent: ConsentViewModel = viewModel(activity)
    if (consent.consentNeeded) {
        // Keyed on Unit: runs once while consent stays needed, not on every recomposition.
        LaunchedEffect(Unit) {
            // The interstitial itself is drawn on a PdpaSurface; it is shown once.
            val manager = activity.supportFragmentManager
            // Skipped when a fragment tagged with PdpaFragment's class name is there already, or
            // once state is saved, when committing a fragment transaction would throw.
            if (manager.findFragmentByTag(PdpaFragment::class.java.name) == null && !manager.isStateSaved) {
                PdpaFragment.getInstance(activity)
            }
        }
    }
}

/**
 * LocalContext may wrap the activity, so base contexts are followed until one is a
 * FragmentActivity.
 */
private tailrec fun Context.findActivity(): FragmentActivity? = when (this) {
    is FragmentActivity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
