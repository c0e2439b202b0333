package com.dorvodex.android.ng.utils

object Exceptions {
    /** A call that needs a signed-in user was made while nobody is signed in. */
    class UserNotAuthenticatedException : IllegalStateException("No user is signed in")
}
