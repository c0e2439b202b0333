/*
 * Hosts the alerts tab in a Compose view and turns the view model's one-off effects into activity
 * launches. The view model's viewState is passed to AlertsScreen. Its effects LiveData is observed
 * for the life of the view. Each effect opens sign-in, sign-up, a search with given inputs, or the
 * search form, in either the new or the legacy search activity.
 */
package com.dorvodex.android.features.quanoza.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import auth.RequestAuthInterimEvent.AuthReason
import com.dorvodex.android.features.auth.presentation.AuthenticationActivityCompose
import com.dorvodex.android.features.common.presentation.BaseFragment
import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.ng.domain.Screen
import theme.PdpaSurface

/**
 * The alerts tab: the signed-in user's saved searches.
 */
class AlertsFragment : BaseFragment() {

    private val viewModel: AlertsViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposing with the view lifecycle rather than the fragment's frees the composition
            // when the view is torn down, such as on a back-stack replace, even though the
            // fragment itself lives on.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            setContent {
                PdpaSurface(isDashboardPage = false) {
                    AlertsScreen(viewModel.viewState)
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed. It also
        // avoids stacking a second observer when the view is recreated and this runs again.
        viewModel.effects.observe(viewLifecycleOwner, ::onEffect)
    }

    private fun onEffect(effect: AlertsViewModel.Effect) {
        when (effect) {
            // Sign-in and sign-up open the same authentication activity, and only the AuthReason
            // passed differs.
            AlertsViewModel.Effect.SignIn -> signIn(AuthReason.SignIn)
            AlertsViewModel.Effect.SignUp -> signIn(AuthReason.SignUp)
            is AlertsViewModel.Effect.ExecuteSearch -> startActivity(
                if (effect.isNewSearch) NewSearchActivity.intentForInputs(requireContext(), effect.searchInputs)
                else SearchActivity.intentForInputs(requireContext(), effect.searchInputs)
            )
            is AlertsViewModel.Effect.ShowSearchForm -> startActivity(
                if (effect.isNewSearch) NewSearchActivity.intentForScreen(requireContext(), Screen.Container)
                else SearchActivity.intentForScreen(requireContext(), Screen.Container)
            )
        }
    }

    // The alerts tab has no screen of its own: the shell's container asks
    private fun signIn(reason: AuthReason) {
        // Screen.Container is passed as the screen the authentication is for, together with the
        // reason that onEffect chose.
        startActivity(AuthenticationActivityCompose.createIntent(requireContext(), Screen.Container, reason))
    }
}
