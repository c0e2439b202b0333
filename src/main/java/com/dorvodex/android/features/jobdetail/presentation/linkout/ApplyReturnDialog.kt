/*
 * Shows an alert on return from the employer's site that lets the user save the job through the
 * shared job detail view model; Cancel only dismisses.
 */
package com.dorvodex.android.features.jobdetail.presentation.linkout

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.jobdetail.JobDetailViewModel
import com.dorvodex.android.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Back from the employer's site: offers to save the job, so that it can be found again.
 */
class ApplyReturnDialog : DialogFragment() {
    /**
     * Shares the host activity's job detail view model, so the save applies to the job shown
     * there.
     */
    private val viewModel: JobDetailViewModel by activityViewModels()

    /**
     * Only the positive button reaches the view model; dismissing by any other way does nothing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.apply_return_title)
            .setMessage(R.string.apply_return_message)
            .setPositiveButton(R.string.save) { _, _ -> viewModel.onSaveJobAfterPrompt() }
            .setNegativeButton(R.string.cancel, null)
            .create()
}
