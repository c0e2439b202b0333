package logging

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports a state the app should never be in to Crashlytics, without crashing.
 */
object CrashReport {
    fun report(message: String, details: String) {
        // Recorded as non-fatal, with a message such as "message: details".
        FirebaseCrashlytics.getInstance().recordException(IllegalStateException("$message: $details"))
    }
}
