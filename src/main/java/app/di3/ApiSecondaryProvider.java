/*
 * Gets the secondary ApiClient from ApiModule by passing the DataFormat, RemoteClient and
 * Environment straight through, then returns the result after ProvisionChecks.checkProvided.
 */
package app.di3;

import api.ApiClient;
import feature.Environment;
import format.DataFormat;
import inject.ProviderFactory;
import inject.ProvisionChecks;
import remote.RemoteClient;

public abstract class ApiSecondaryProvider implements ProviderFactory {

    public static ApiClient provideApiSecondary(ApiModule module, DataFormat composite, RemoteClient remote, Environment config) {
        return ProvisionChecks.checkProvided(
                module.provideApiSecondary(composite, remote, config)
        );
    }

}
