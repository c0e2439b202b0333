package app.jobs.presentation

/**
 * Which My Jobs tabs show a badge for something new.
 */
data class ReminderState(val savedJobs: Boolean, val appliedJobs: Boolean)
