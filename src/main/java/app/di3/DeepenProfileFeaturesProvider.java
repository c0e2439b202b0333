/*
 * Static factory that has RepositoryModule derive DeepenProfileFeatures from the FeatureManager,
 * returning the result after ProvisionChecks.checkProvided.
 */
package app.di3;

import app.features.FeatureManager;
import inject.ProviderFactory;
import inject.ProvisionChecks;
import profile.DeepenProfileFeatures;

public abstract class DeepenProfileFeaturesProvider implements ProviderFactory {

    public static DeepenProfileFeatures provideDeepenProfileFeatures(RepositoryModule module, FeatureManager featureManager) {
        return ProvisionChecks.checkProvided(
                module.provideDeepenProfileFeatures(featureManager)
        );
    }

}
