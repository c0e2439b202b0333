package app.evleren.view

import app.myjobs.screen.JobCardData

/**
 * A job card of a list with what its actions do; [onApply] is null where the list offers no
 * one-click apply.
 */
data class JobCardState(
    val jobCard: JobCardData,
    val onSave: () -> Unit,
    val onHide: () -> Unit,
    val onApply: (() -> Unit)?,
    val onOpen: () -> Unit,
)
