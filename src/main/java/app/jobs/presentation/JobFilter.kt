package app.jobs.presentation

/**
 * The applied jobs a filter chip shows: all, those waiting for the user's video answer, or those
 * whose answer was sent.
 */
enum class JobFilter {
    AllJobs,
    PendingAction,
    ResponseSubmitted,
}
