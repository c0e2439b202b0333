/*
 * Inflates the app review layout and keeps its root and four views, each found by id once at
 * inflation so callers skip repeated lookups.
 */
package com.dorvodex.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorvodex.android.R

/** View binding of layout/fragment_app_review. */
class FragmentAppReviewBinding private constructor(
    private val rootView: View,
    val description: TextView,
    val positiveButton: Button,
    val negativeButton: Button,
    val rateUsButton: Button,
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAppReviewBinding {
            // With attachToParent false the view gets the parent's layout params but stays out of
            // the parent until the caller adds it.
            val root = inflater.inflate(R.layout.fragment_app_review, parent, attachToParent)
            // Views are looked up in the inflated root by their layout ids.
            return FragmentAppReviewBinding(
                root,
                root.findViewById(R.id.description),
                root.findViewById(R.id.positiveButton),
                root.findViewById(R.id.negativeButton),
                root.findViewById(R.id.rateUsButton),
            )
        }
    }
}
