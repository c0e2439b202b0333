/*
 * Hosts the home tab's fragment stack, whose root is a dashboard fragment, and remembers whether
 * the user was signed in when the container last checked. onContainerReady seeds that flag from
 * saved state, or from the current preferences if none was saved. onResume compares the flag with
 * the preferences, and on a change syncAuthState updates it and posts a signed-in or signed-out
 * event to the Home destination. The flag is written to the instance state so that a recreated
 * container compares against the last seen value.
 */
package com.dorvodex.android.features.home.presentation

import auth.AuthState
import navigation.Destination
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorvodex.android.R
import com.dorvodex.android.features.common.presentation.BaseContainerFragment
import databinding.HomeFragmentContainerBinding
import events.Event
import events.EventBus
import events.ScreenName
import events.postToDestination
import app.session.AppPreferences

internal class HomeFragmentContainer : BaseContainerFragment(R.id.rootHomeFragment) {

    private var wasAuthenticated = false

    private var _binding: HomeFragmentContainerBinding? = null

    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!

    // ----- OVERRIDDEN METHODS -----

    override fun createRootFragment(): Fragment = DashboardFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = HomeFragmentContainerBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onContainerReady(savedInstanceState: Bundle?) {
        // The current preference value is used both when there is no bundle and when the bundle
        // lacks the key.
        wasAuthenticated = savedInstanceState?.getBoolean(
            SaveStates.IS_USER_AUTHENTICATED,
            AppPreferences.current().isAuthenticated
        ) ?: AppPreferences.current().isAuthenticated
    }

    override fun onResume() {
        super.onResume()
        // For example, a user signed out at creation who signs in elsewhere gives false != true on
        // return, so one sync runs; later resumes see equal values and post nothing.
        if (wasAuthenticated != AppPreferences.current().isAuthenticated) {
            syncAuthState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SaveStates.IS_USER_AUTHENTICATED, wasAuthenticated)
    }

    // ----- PRIVATE METHODS -----

    private fun syncAuthState() {
        // The flag is updated before posting so the same change is not posted again on the next
        // resume.
        wasAuthenticated = AppPreferences.current().isAuthenticated
        val authState = if (wasAuthenticated) AuthState.SignedIn else
            AuthState.SignedOut

        val destination = Destination.Home
        val screenName = ScreenName(destination)
        // Auth states still pending for the Home screen are dropped before the current one is
        // posted.
        EventBus.removeMatchingPending(screenName, AuthStateMatcher)
        authState.postToDestination(destination)
    }

    // ----- PRIVATE MEMBERS -----

    private object SaveStates {
        const val IS_USER_AUTHENTICATED = "isUserAuthenticated"
    }

    /**
     * Matches every AuthState event, whether signed in or signed out.
     */
    private object AuthStateMatcher : (Event) -> Boolean {
        override fun invoke(event: Event): Boolean = event is AuthState
    }

}
