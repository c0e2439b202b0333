/*
 * Shows the role selection screen in a fragment through Compose, passing ViewProfileViewModel's
 * role state and action flow to RoleSelectionScreen, pushing the device locale to the view model,
 * and tracking a screen view on each resume.
 */
package com.dorvodex.android.features.myprofile.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.dorvodex.android.analytics.behaviour.trackScreenView
import com.dorvodex.android.ng.domain.Screen
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import profile.ViewProfileViewModel
import screens.RoleSelectionScreen
import theme.PdpaSurface
import tracking.ScreenAware

@AndroidEntryPoint
class ViewProfileFragment : Hilt_ViewProfileFragment(), ScreenAware {

    override val screen = Screen.ViewProfile

    private val viewModel: ViewProfileViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Composition is disposed with the fragment's view, not the fragment itself, so it
            // does not outlive a view destroyed while the fragment sits on the back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            setContent {
                PdpaSurface {
                    // Keyed on the locale, so the view model is updated again only when a
                    // recomposition reads a different default.
                    LaunchedEffect(Locale.getDefault()) {
                        viewModel.setLocale(Locale.getDefault())
                    }
                    RoleSelectionScreen(
                        roleSelectionState = viewModel.roleSelectionState,
                        actionsFlow = viewModel.roleSelectionActions,
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        trackScreenView(ViewProfileFragment::class.java, screen, true)
    }
}
