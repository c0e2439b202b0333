/*
 * Gets a String that AppModule derives from AppPreferences, returned through
 * ProvisionChecks.checkProvided.
 */
package app.di3;

import inject.ProviderFactory;
import inject.ProvisionChecks;
import app.session.AppPreferences;

public abstract class StringProvider implements ProviderFactory {

    public static String provideString(AppModule module, AppPreferences appPreferences) {
        return ProvisionChecks.checkProvided(
                module.provideString(appPreferences)
        );
    }

}
