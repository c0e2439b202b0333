/*
 * Has AppModule turn a JobRequest into a Job, returning the result after
 * ProvisionChecks.checkProvided.
 */
package app.di3;

import inject.ProviderFactory;
import inject.ProvisionChecks;
import session.Job;
import session.JobRequest;

public abstract class JobProvider implements ProviderFactory {

    public static Job provideJob(AppModule module, JobRequest request) {
        return ProvisionChecks.checkProvided(
                module.provideJob(request)
        );
    }

}
