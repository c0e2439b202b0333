/*
 * Obtains FirebaseCrashlytics from FirebaseModule for the given FirebaseApp and returns the
 * module's result through ProvisionChecks.checkProvided.
 */
package app.di3;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class CrashlyticsProvider implements ProviderFactory {

    public static FirebaseCrashlytics provideCrashlytics(FirebaseModule module, FirebaseApp app) {
        return ProvisionChecks.checkProvided(
                module.provideCrashlytics(app)
        );
    }

}
