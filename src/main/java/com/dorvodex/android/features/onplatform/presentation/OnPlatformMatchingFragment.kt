/*
 * Shows the on-platform matching Compose view inside a fragment and turns the view model's
 * navigation events into activity launches. The ComposeView draws OnPlatformMatchingView from
 * OnPlatformViewModel's view state, empty-state message and error mapper, and the same view model
 * acts as the impression dispatcher. Events are collected only while the view lifecycle is at
 * least STARTED, and onResume records a screen view for the view model's screen. Injection goes
 * through OnPlatformMatchingComponent, reached by casting generatedComponent(), and runs at most
 * once per instance.
 */
package com.dorvodex.android.features.onplatform.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import auth.RequestAuthInterimEvent.AuthReason
import com.dorvodex.android.analytics.behaviour.trackScreenView
import com.dorvodex.android.features.auth.presentation.AuthenticationActivityCompose
import com.dorvodex.android.features.common.presentation.BaseFragment
import com.dorvodex.android.features.jobdetail.presentation.JobDetailActivity
import com.dorvodex.android.features.myprofile.presentation.CreateEditProfileActivity
import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import java.time.Clock
import kotlinx.coroutines.launch
import onplatform.OnPlatformMatchingView
import theme.PdpaSurface

/** Injects the on-platform matching tab; the fragment component extends it. */
interface OnPlatformMatchingComponent {
    fun injectOnPlatformMatchingFragment(fragment: OnPlatformMatchingFragment)
}

/**
 * The jobs tab when on-platform matching is on: the jobs matched to the signed-in user's profile,
 * paged, with one-tap apply, save and copy link; signed out it asks to log in or create an
 * account, and without a profile to create one.
 */
class OnPlatformMatchingFragment : BaseFragment() {

    /**
     * Set on the first inject() call, so later calls skip the component lookup and injection.
     */
    private var injected = false

    /**
     * Scoped to this fragment and created on first access, so each recreated view reads the same
     * instance.
     */
    private val viewModel: OnPlatformViewModel by viewModels()

    /**
     * The cast throws ClassCastException if the component does not implement
     * OnPlatformMatchingComponent.
     */
    override fun inject() {
        if (!injected) {
            injected = true
            (generatedComponent() as OnPlatformMatchingComponent).injectOnPlatformMatchingFragment(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposes the composition when the view lifecycle is destroyed rather than on window
            // detach, so each view from onCreateView keeps its own composition until that view
            // ends.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
            setContent {
                PdpaSurface(isDashboardPage = false) {
                    // getViewState() and getMessage() are read while composing, and a fresh
                    // system-zone Clock is passed each time this content recomposes.
                    OnPlatformMatchingView(
                        viewState = viewModel.getViewState(),
                        impressionDispatcher = viewModel,
                        onPlatformEmptyStateConfig = viewModel.getMessage(),
                        clock = Clock.systemDefaultZone(),
                        onError = viewModel::mapToErrorState,
                    )
                }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Launched in the view lifecycle scope and restarted by repeatOnLifecycle, so collection
        // stops below STARTED and no activity is launched while the fragment is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getEventFlow().collect(::onEvent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from any activity launched below records another
        // screen view.
        trackScreenView(javaClass, viewModel.getScreen())
    }

    /**
     * Events are handled only while the view is started, and the fragment is attached then, so
     * requireContext returns a context here.
     */
    private fun onEvent(event: NavigationEvent) {
        val context = requireContext()
        when (event) {
            // Sign-in and sign-up use the same intent factory and differ only in the AuthReason
            // passed.
            NavigationEvent.NavigateToSignIn ->
                startActivity(AuthenticationActivityCompose.createIntent(context, viewModel.getScreen(), AuthReason.SignIn))
            NavigationEvent.NavigateToSignUp ->
                startActivity(AuthenticationActivityCompose.createIntent(context, viewModel.getScreen(), AuthReason.SignUp))
            is NavigationEvent.NavigateToCreateProfile -> startActivity(
                CreateEditProfileActivity.EditResultContract()
                    .createIntent(context, CreateEditProfileActivity.Args(source = SourcePage.OnPlatformMatches, isNewProfile = true)),
            )
            is NavigationEvent.NavigateToSearch -> startActivity(
                if (event.isNewSearch) NewSearchActivity.intentForScreen(context, viewModel.getScreen())
                else SearchActivity.intentForScreen(context, viewModel.getScreen())
            )
            is NavigationEvent.OpenJobDetails -> JobDetailActivity.start(
                context, event.jobId, event.jobLink, event.siteId, false, SourcePage.OnPlatformMatches,
                viewModel.getScreen(), event.searchInput, event.trackingParams
            )
        }
    }
}
