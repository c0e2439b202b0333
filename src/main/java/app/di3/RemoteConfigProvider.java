/*
 * Obtains FirebaseRemoteConfig from FirebaseModule for the given FirebaseApp, returning the
 * module's result after ProvisionChecks.checkProvided.
 */
package app.di3;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class RemoteConfigProvider implements ProviderFactory {

    public static FirebaseRemoteConfig provideRemoteConfig(FirebaseModule module, FirebaseApp app) {
        return ProvisionChecks.checkProvided(
                module.provideRemoteConfig(app)
        );
    }

}
