package app.common

import app.jobs.presentation.AppliedJobCard
import components.ErrorState

/** Maps a failure, with the page the screen was opened for, to the error the screen shows. */
typealias BiCallback = (Throwable, AppliedJobCard?) -> ErrorState
