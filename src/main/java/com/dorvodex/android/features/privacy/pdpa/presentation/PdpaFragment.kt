/*
 * Shows the PDPA consent interstitial as a full-screen dialog that cannot be cancelled, rendered
 * with Compose. The composition obtains a PdpaInterstitialViewModel and passes its effects to
 * handleEffect. OpenUrl opens the link through BrowserLauncher. Dismiss, which that model emits
 * only once both checkboxes are checked, informs the activity-scoped ConsentViewModel and closes
 * the dialog. A screen view is tracked on every resume.
 */
package com.dorvodex.android.features.privacy.pdpa.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewmodel.compose.viewModel
import app.browser.BrowserLauncher
import com.dorvodex.android.R
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.features.splash.presentation.ConsentViewModel
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.presentation.activities.invokeIfStateNotSaved
import dagger.hilt.android.AndroidEntryPoint
import effect.EffectHandler
import interstitial.PdpaInterstitial
import javax.inject.Inject
import theme.PdpaSurface

@AndroidEntryPoint
class PdpaFragment : Hilt_PdpaFragment() {

    @Inject lateinit var chromeTabManager: BrowserLauncher

    private val viewModel by activityViewModels<ConsentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_AppTheme_Fullscreen)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle, so it is torn
            // down with the view rather than when the view detaches from its window.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner)
            )
            setContent {
                // Obtained inside the composition from the local ViewModel store owner, unlike
                // ConsentViewModel, which is scoped to the activity.
                val model: PdpaInterstitialViewModel = viewModel()
                EffectHandler(
                    lifecycle = viewLifecycleOwner.lifecycle,
                    flow = model.effects,
                ) { effect -> handleEffect(effect) }
                PdpaSurface { PdpaInterstitial(model) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        with(ScreenViewTracking) { trackScreenView(Screen.PdpaConsent) }
    }

    private fun handleEffect(effect: PdpaInterstitialViewModel.Effect) {
        // Exhaustive over the sealed Effect class, so a new effect type fails to compile until it
        // is handled here.
        when (effect) {
            is PdpaInterstitialViewModel.Effect.OpenUrl -> chromeTabManager.openUrlString(effect.url)
            PdpaInterstitialViewModel.Effect.Dismiss -> {
                // ConsentViewModel is informed before the dialog closes.
                viewModel.onDismiss()
                dismiss()
            }
        }
    }

    companion object {
        fun getInstance(activity: FragmentActivity): PdpaFragment {
            // As in the GDPR dialog, the class name is the tag, and the shown instance is cast
            // back to PdpaFragment.
            val tag = PdpaFragment::class.java.name
            return activity.invokeIfStateNotSaved {
                val fragment = PdpaFragment()
                fragment.show(activity.supportFragmentManager, tag)
                fragment
            } as PdpaFragment
        }
    }
}
