/*
 * Static factory for the map ApiClient; the environment comes last here, matching the argument
 * order of ApiModule.provideApiMap, and the module's result is returned via
 * ProvisionChecks.checkProvided.
 */
package app.di3;

import api.ApiClient;
import feature.Environment;
import inject.ProviderFactory;
import inject.ProvisionChecks;
import remote.RemoteClient;
import java.util.Map;

public abstract class ApiMapProvider implements ProviderFactory {

    public static ApiClient provideApiMap(ApiModule module, RemoteClient remoteConfig, Map terms1, Map terms2, Environment environment) {
        return ProvisionChecks.checkProvided(
                module.provideApiMap(remoteConfig, terms1, terms2, environment)
        );
    }

}
