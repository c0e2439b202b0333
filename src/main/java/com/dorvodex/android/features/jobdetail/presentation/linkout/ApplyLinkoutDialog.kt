/*
 * Shows an alert before the apply link opens, with the link as its message and a "save search"
 * checkbox. Continue hands the checkbox value to the job detail view model, which does the
 * link-out. Cancel just dismisses.
 */
package com.dorvodex.android.features.jobdetail.presentation.linkout

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import app.jobdetail.JobDetailViewModel
import com.dorvodex.android.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Before the apply link opens on the employer's site: names the link and offers to save the
 * search too.
 */
class ApplyLinkoutDialog : DialogFragment() {
    /**
     * Scoped to the activity, so it is the same view model the job detail screen uses.
     */
    private val viewModel: JobDetailViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built in code and read only when Continue is tapped, so unchecking it before then is
        // honoured.
        val saveSearch = CheckBox(requireContext()).apply { setText(R.string.apply_linkout_save_search) }
        // The message is the raw URL from the arguments; newInstance must have set it, or
        // requireArguments throws.
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.apply_linkout_title)
            .setMessage(requireArguments().getString(KEY_URL))
            .setView(saveSearch)
            .setPositiveButton(R.string.continue1) { _, _ -> viewModel.handleLinkout(saveSearch.isChecked) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val KEY_URL = "apply_url"

        /**
         * Arguments keep the URL across recreation, unlike a constructor parameter.
         */
        fun newInstance(applyUrl: String) = ApplyLinkoutDialog().apply { arguments = bundleOf(KEY_URL to applyUrl) }
    }
}
