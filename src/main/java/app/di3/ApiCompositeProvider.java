/*
 * Static factory for the composite ApiClient: it hands the remote client, the environment and both
 * maps to ApiModule.provideApiComposite in that order, then returns the result via
 * ProvisionChecks.checkProvided.
 */
package app.di3;

import api.ApiClient;
import feature.Environment;
import inject.ProviderFactory;
import inject.ProvisionChecks;
import remote.RemoteClient;
import java.util.Map;

public abstract class ApiCompositeProvider implements ProviderFactory {

    public static ApiClient provideApiComposite(ApiModule module, RemoteClient remoteConfig, Environment environment, Map terms1, Map terms2) {
        return ProvisionChecks.checkProvided(
                module.provideApiComposite(remoteConfig, environment, terms1, terms2)
        );
    }

}
