// Stand-in for Firebase Crashlytics, a crash-report back end that no registry here serves. It keeps
// the user id the app sets, so reports made from here on would name that user, and the non-fatal
// exceptions the app records.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private String userId = "";
    private final List<Throwable> recorded = new ArrayList<>();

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

    /**
     * A null is kept here, unlike Crashlytics, which ignores it.
     */
    public synchronized void recordException(Throwable throwable) {
        recorded.add(throwable);
    }

    public synchronized List<Throwable> recordedExceptions() {
        return new ArrayList<>(recorded);
    }
}
