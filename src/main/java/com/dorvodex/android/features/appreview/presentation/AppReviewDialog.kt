/*
 * Shows a dialog asking the user to rate the app and passes each choice to AppReviewViewModel.
 * Button taps and cancellation go to the view model, and its state LiveData sends a ReviewResult
 * back to navigate. navigate always dismisses the dialog and, on Accepted, also opens the
 * ReviewHandler prompt. The handler is built in onViewCreated from the activity and the view
 * model, so it exists before any observed result can arrive.
 */
package com.dorvodex.android.features.appreview.presentation

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.extensions.formatResourceArray
import com.dorvodex.android.R
import com.dorvodex.android.databinding.FragmentAppReviewBinding
import com.dorvodex.android.features.common.presentation.BaseDialogFragmentVB
import com.dorvodex.android.ng.domain.Screen
import dagger.hilt.android.AndroidEntryPoint
import analytics.ReviewReason
import rating.Rating
import review.ReviewHandler

@AndroidEntryPoint
class AppReviewDialog : BaseDialogFragmentVB<FragmentAppReviewBinding>() {

    private val viewModel: AppReviewViewModel by viewModels()

    override val screen = Screen.AppReview

    /**
     * Dismissal is requested before the review prompt is shown, so the prompt is not left behind
     * this dialog.
     */
    private fun navigate(navigation: ReviewResult) = when (navigation) {
        ReviewResult.Accepted -> {
            dismiss()
            showReviewPrompt()
        }

        ReviewResult.Dismissed -> {
            dismiss()
        }

    }

    private fun showReviewPrompt() {
        reviewHandler.show()
    }

    /**
     * Assigned only in onViewCreated; calling showReviewPrompt before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var reviewHandler: ReviewHandler

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        viewModel.promptReview(ReviewReason.Cancelled, Screen.AppReview)
    }

    override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAppReviewBinding {
        return FragmentAppReviewBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so navigate
        // never touches a dead view.
        viewModel.state.observe(viewLifecycleOwner, ::navigate)
        with(requireContext()) {
            binding.description.text = formatResourceArray(
                R.string.app_review_description,
                R.string.app_name
            )
            binding.positiveButton.setOnClickListener { viewModel.submitRating(Rating.Positive) }
            binding.negativeButton.setOnClickListener { viewModel.submitRating(Rating.Negative) }
            binding.rateUsButton.setOnClickListener { viewModel.postponeReview(Screen.AppReview) }

            reviewHandler = ReviewHandler(requireActivity(), viewModel)
        }
    }
}
