// Stand-in for Firebase Crashlytics, a crash-report back end that no registry here serves. It keeps
// the user id the app sets, so reports made from here on would name that user.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized String userId() {
        return userId;
    }
}
