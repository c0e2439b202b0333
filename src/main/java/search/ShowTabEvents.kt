package search

import events.Event

/** Asks the shell to show My Jobs on its applied jobs. */
object ShowAppliedJobsEvent : Event

/** Asks the shell to show My Jobs on its saved jobs. */
object ShowSavedJobsEvent : Event

/** Asks the shell to open onboarding. */
object ShowOnboardingEvent : Event
