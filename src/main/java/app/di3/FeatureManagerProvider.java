/*
 * Builds the FeatureManager by having RepositoryModule combine a RemoteConfigManager and a
 * FenceManager, then returns that result through ProvisionChecks.checkProvided.
 */
package app.di3;

import config.RemoteConfigManager;
import app.features.FeatureManager;
import fence.FenceManager;
import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class FeatureManagerProvider implements ProviderFactory {

    public static FeatureManager provideFeatureManager(RepositoryModule module, RemoteConfigManager rcManager, FenceManager fenceManager) {
        return ProvisionChecks.checkProvided(
                module.provideFeatureManager(rcManager, fenceManager)
        );
    }

}
