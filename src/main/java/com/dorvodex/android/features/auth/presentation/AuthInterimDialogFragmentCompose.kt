/*
 * Hosts AuthenticationDialogScreen in a DialogFragment that carries its own Hilt wiring: it holds
 * a FragmentComponentManager, injects its fields once on attach through AuthDialogComponent, and
 * routes view-model creation through DefaultViewModelFactories. newInstance puts an
 * AuthInterimConfig into the arguments; onCreateView reads it back and hands it, the injected
 * providers and launcher, and dismiss as the close callback to the composable.
 */
package com.dorvodex.android.features.auth.presentation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.auth.FacebookAuthProvider
import app.auth.GoogleAuthProvider
import app.browser.BrowserLauncher
import auth.RequestAuthInterimEvent
import authdi.AuthDialogComponent
import com.dorvodex.android.ng.domain.Screen
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import javax.inject.Inject

/**
 * The interim sign-in prompt as a dialog over the screen that asked for sign-in.
 */
class AuthInterimDialogFragmentCompose : DialogFragment(), GeneratedComponentManagerHolder {

    @Inject
    lateinit var facebookAuthProvider: FacebookAuthProvider

    @Inject
    lateinit var googleAuthProvider: GoogleAuthProvider

    @Inject
    lateinit var chromeTabManager: BrowserLauncher

    /**
     * Lazy so the manager is first used in onAttach, after super.onAttach; Hilt's
     * FragmentComponentManager needs the fragment attached to a host before it can create the
     * component.
     */
    private val componentManager by lazy { FragmentComponentManager(this) }

    /**
     * Keeps a fragment that is attached again from being injected a second time; the fields keep
     * their first values.
     */
    private var injected = false

    override fun componentManager(): FragmentComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            (generatedComponent() as AuthDialogComponent).injectAuthInterimDialogFragmentCompose(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // The !! makes a missing or wrongly typed argument throw; newInstance sets it, so a
            // fragment created any other way fails here.
            val config = BundleCompat.getParcelable(requireArguments(), AuthInterimConfig.KEY, AuthInterimConfig::class.java)!!
            setContent {
                AuthenticationDialogScreen(
                    requireActivity(),
                    viewLifecycleOwner.lifecycle,
                    facebookAuthProvider,
                    googleAuthProvider,
                    chromeTabManager,
                    config,
                    ::dismiss,
                )
            }
        }

    companion object {
        fun newInstance(screen: Screen, reason: RequestAuthInterimEvent.AuthReason): AuthInterimDialogFragmentCompose =
            AuthInterimDialogFragmentCompose().apply {
                // isFullScreen false marks the dialog form of the prompt.
                arguments = bundleOf(AuthInterimConfig.KEY to AuthInterimConfig(screen, reason, false))
            }
    }
}
