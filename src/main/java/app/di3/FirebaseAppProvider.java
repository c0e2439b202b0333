/*
 * Produces the FirebaseApp from the Application via FirebaseModule; this is the type the other
 * Firebase providers here take as input.
 */
package app.di3;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class FirebaseAppProvider implements ProviderFactory {

    public static FirebaseApp provideFirebaseApp(FirebaseModule module, Application application) {
        return ProvisionChecks.checkProvided(
                module.provideFirebaseApp(application)
        );
    }

}
