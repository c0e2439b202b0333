/*
 * Gets a Handler.Factory from ApiModule configured by the ConverterConfig, returning it after
 * ProvisionChecks.checkProvided.
 */
package app.di3;

import http2.Handler;
import converter.ConverterConfig;
import inject.ProviderFactory;
import inject.ProvisionChecks;

public abstract class HandlerFactoryProvider implements ProviderFactory {

    public static Handler.Factory provideHandlerFactory(ApiModule module, ConverterConfig config) {
        return ProvisionChecks.checkProvided(
                module.provideHandlerFactory(config)
        );
    }

}
