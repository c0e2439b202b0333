/*
 * Produces the tertiary ApiClient: ApiModule builds it from the same DataFormat, RemoteClient and
 * Environment inputs, and ProvisionChecks.checkProvided is applied before returning.
 */
package app.di3;

import api.ApiClient;
import feature.Environment;
import format.DataFormat;
import inject.ProviderFactory;
import inject.ProvisionChecks;
import remote.RemoteClient;

public abstract class ApiTertiaryProvider implements ProviderFactory {

    public static ApiClient provideApiTertiary(ApiModule module, DataFormat composite, RemoteClient remote, Environment config) {
        return ProvisionChecks.checkProvided(
                module.provideApiTertiary(composite, remote, config)
        );
    }

}
