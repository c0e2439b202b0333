/*
 * Base for bottom-sheet dialog fragments that use a view binding. The subclass inflates the
 * binding, and the base holds it only between onCreateView and onDestroyView. The sheet opens
 * fully expanded, and a screen view for the subclass's screen is recorded on every resume.
 */
package com.dorvodex.android.features.common.presentation

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.ng.domain.Screen

internal abstract class BaseBottomSheetDialog<T : ViewBinding> : BottomSheetDialogFragment() {

    /**
     * Null outside the view's lifetime, so the fragment does not keep a destroyed view hierarchy
     * alive.
     */
    private var binding: T? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflateBinding(inflater, container)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): T

    override fun onResume() {
        super.onResume()
        ScreenViewTracking.trackScreenView(this, getScreen())
    }

    /**
     * Final so every subclass gets the same dialog setup; theme passes this fragment's theme
     * through to the dialog.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), theme).apply {
            dismissWithAnimation = true
            // Opens at full height instead of stopping at the peek height first.
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    /**
     * Throws IllegalArgumentException if called before onCreateView or after onDestroyView.
     */
    protected fun getBinding(): T = requireNotNull(binding)

    abstract fun getScreen(): Screen
}
