/*
 * Builds the FirebaseAnalytics instance by asking FirebaseModule for it with the FirebaseApp and
 * Application, then returns that result after passing it through ProvisionChecks.checkProvided.
 */
package app.di3;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class AnalyticsProvider implements ProviderFactory {

    public static FirebaseAnalytics provideAnalytics(FirebaseModule module, FirebaseApp app, Application application) {
        return ProvisionChecks.checkProvided(
                module.provideAnalytics(app, application)
        );
    }

}
