/*
 * Produces a ResultAdapter.Factory from ApiModule with no other inputs, returning it through
 * ProvisionChecks.checkProvided.
 */
package app.di3;

import api.ResultAdapter;
import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class ResultAdapterFactoryProvider implements ProviderFactory {

        public static ResultAdapter.Factory provideResultAdapterFactory(ApiModule module) {
            return ProvisionChecks.checkProvided(
                    module.provideResultAdapterFactory()
            );
        }

}
