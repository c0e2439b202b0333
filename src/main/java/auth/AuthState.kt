package auth

import events.Event

/** The user's sign-in state, posted to a screen when it changed while the screen was away. */
sealed class AuthState : Event {
    /**
     * A data object gives equality by type and a toString of its name.
     */
    data object SignedIn : AuthState()

    data object SignedOut : AuthState()
}
