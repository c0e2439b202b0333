/*
 * Obtains FirebaseMessaging from FirebaseModule for the given FirebaseApp, returning it through
 * ProvisionChecks.checkProvided.
 */
package app.di3;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class MessagingProvider implements ProviderFactory {

    public static FirebaseMessaging provideMessaging(FirebaseModule module, FirebaseApp app) {
        return ProvisionChecks.checkProvided(
                module.provideMessaging(app)
        );
    }

}
