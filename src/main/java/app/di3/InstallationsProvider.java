/*
 * Obtains FirebaseInstallations from FirebaseModule for the given FirebaseApp and returns the
 * module's result through ProvisionChecks.checkProvided.
 */
package app.di3;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;

import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class InstallationsProvider implements ProviderFactory {

    public static FirebaseInstallations provideInstallations(FirebaseModule module, FirebaseApp app) {
        return ProvisionChecks.checkProvided(
                module.provideInstallations(app)
        );
    }

}
