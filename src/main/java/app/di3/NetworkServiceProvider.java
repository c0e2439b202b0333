/*
 * Static factory that asks NetworkModule for a NetworkService built from the Application and
 * returns it after ProvisionChecks.checkProvided.
 */
package app.di3;

import android.app.Application;

import inject.ProviderFactory;
import inject.ProvisionChecks;
import network.NetworkService;

public abstract class NetworkServiceProvider implements ProviderFactory {

        public static NetworkService provideNetworkService(NetworkModule module, Application application) {
            return ProvisionChecks.checkProvided(
                    module.provideNetworkService(application)
            );
        }

}
