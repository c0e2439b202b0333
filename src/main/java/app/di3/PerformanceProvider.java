/*
 * Gets the PerformanceTracker from FirebaseModule for the given FirebaseApp and returns it through
 * ProvisionChecks.checkProvided.
 */
package app.di3;

import com.google.firebase.FirebaseApp;

import inject.ProviderFactory;
import inject.ProvisionChecks;
import performance.PerformanceTracker;

public abstract class PerformanceProvider implements ProviderFactory {

    public static PerformanceTracker providePerformance(FirebaseModule module, FirebaseApp app) {
        return ProvisionChecks.checkProvided(
                module.providePerformance(app)
        );
    }

}
