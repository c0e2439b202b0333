/*
 * A confirmation dialog that cannot be cancelled, shown when the selected country differs from the
 * detected one. It asks whether to switch and sends the answer to the activity-scoped
 * ConsentViewModel. showDialog puts both countries into the arguments, and onCreateDialog reads
 * them back to build the message and the button actions.
 */
package com.dorvodex.android.features.countryselector.presentation

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import com.dorvodex.android.R
import com.dorvodex.android.features.splash.presentation.ConsentViewModel
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.presentation.activities.invokeIfStateNotSaved
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CountryConfirmationDialog : Hilt_CountryConfirmationDialog() {

    /**
     * Scoped to the activity, so the answer reaches the same ViewModel instance the activity uses.
     */
    private val viewModel by activityViewModels<ConsentViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back and outside touches do not dismiss it, so the user must pick one of the two
        // buttons.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read from arguments so the values survive recreation. A missing argument bundle or
        // country makes these lines throw.
        val selectedCountry = requireArguments().getSerializable(SELECTED_COUNTRY) as Country
        val detectedCountry = requireArguments().getSerializable(DETECTED_COUNTRY) as Country

        // The selected country's name fills the first placeholder and the detected country's name
        // fills the second.
        val messageText = getString(
            R.string.web_country_mismatch_message_text,
            getString(selectedCountry.nameRes),
            getString(detectedCountry.nameRes)
        )

        // With a theme of 0, AlertDialog resolves its theme from the context's alertDialogTheme
        // attribute.
        return AlertDialog.Builder(requireActivity(), 0)
            .setMessage(messageText)
            .setPositiveButton(getString(R.string.yes_button)) { _, _ ->
                viewModel.onSwitchCountryConfirmed(detectedCountry)
                dismiss()
            }
            .setNegativeButton(getString(R.string.no_button)) { _, _ ->
                viewModel.onSwitchCountryDeclined()
                dismiss()
            }
            .create()
    }

    companion object {
        private const val SELECTED_COUNTRY = "selected_country"
        private const val DETECTED_COUNTRY = "detected_country"

        fun showDialog(activity: FragmentActivity, selectedCountry: Country, detectedCountry: Country): CountryConfirmationDialog? {
            // The nullable result comes from invokeIfStateNotSaved. When it runs this block, the
            // dialog is built, shown and returned.
            return activity.invokeIfStateNotSaved {
                CountryConfirmationDialog().apply {
                    arguments = Bundle().apply {
                        putSerializable(SELECTED_COUNTRY, selectedCountry)
                        putSerializable(DETECTED_COUNTRY, detectedCountry)
                    }
                }.also {
                    // The class name is used as the fragment tag.
                    it.show(activity.supportFragmentManager, CountryConfirmationDialog::class.java.name)
                }
            }
        }
    }
}
