/*
 * Hosts the delete-account Compose screen inside a fragment and connects it to its view model. The
 * view is a ComposeView rendering the screen inside PdpaSurface. Each resume records a screen
 * view, and the view model's CloseScreen effect is turned into a back press.
 */
package com.dorvodex.android.features.deleteaccount.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.features.common.presentation.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import screens.DeleteAccountScreen
import theme.PdpaSurface
import ui.app.ScreenProvider

@AndroidEntryPoint
class DeleteAccountFragment : BaseFragment(), ScreenProvider {

    /**
     * The view model is scoped to this fragment, so it survives configuration changes.
     */
    private val viewModel by viewModels<DeleteAccountViewModel>()

    override fun getScreen(): Screen = Screen.DeleteAccount

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Ties the composition to the view lifecycle rather than the fragment, so it is
            // disposed when the view is destroyed, for example when the fragment goes onto the
            // back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            setContent {
                PdpaSurface {
                    DeleteAccountScreen(viewModel)
                }
            }
        }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen records another screen view.
        ScreenViewTracking.trackScreenView(this, Screen.DeleteAccount, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // effects are not handled with no view.
        viewModel.effects.observe(viewLifecycleOwner) { effect ->
            when (effect) {
                DeleteAccountViewModel.Effect.CloseScreen -> requireActivity().onBackPressed()
            }
        }
    }
}
