/*
 * Has AppModule supply SharedPreferences from the Application, returning the result after
 * ProvisionChecks.checkProvided.
 */
package app.di3;

import android.app.Application;
import android.content.SharedPreferences;

import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class SharedPreferencesProvider implements ProviderFactory {

    public static SharedPreferences provideSharedPreferences(AppModule module, Application application) {
        return ProvisionChecks.checkProvided(
                module.provideSharedPreferences(application)
        );
    }

}
