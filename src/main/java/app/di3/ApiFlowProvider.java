/*
 * Obtains the flow ApiClient from ApiModule using the DataFormat, RemoteClient and Environment,
 * and returns whatever ProvisionChecks.checkProvided yields for the module's result.
 */
package app.di3;

import api.ApiClient;
import feature.Environment;
import format.DataFormat;
import inject.ProviderFactory;
import inject.ProvisionChecks;
import remote.RemoteClient;

public abstract class ApiFlowProvider implements ProviderFactory {

    public static ApiClient provideApiFlow(ApiModule module, DataFormat composite, RemoteClient remote, Environment config) {
        return ProvisionChecks.checkProvided(
                module.provideApiFlow(composite, remote, config)
        );
    }

}
