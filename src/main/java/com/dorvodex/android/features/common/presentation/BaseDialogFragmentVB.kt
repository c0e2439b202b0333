/*
 * Base for dialog fragments whose content comes from a view binding made by the subclass in
 * onCreateViewBinding. The binding is stored when the view is created and dropped when it is
 * destroyed, so binding works only in between. Each resume reports the subclass's screen for
 * tracking. The fragment's own component manager backs Hilt's view-model factory, so view models
 * get their dependencies.
 */
package com.dorvodex.android.features.common.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.ng.domain.Screen
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Base of dialogs shown from a view binding: the binding lives from onCreateView to onDestroyView,
 * each resume reports a screen view, and the fragment's component serves Hilt's view-model factory.
 */
abstract class BaseDialogFragmentVB<VB : ViewBinding> : DialogFragment(), GeneratedComponentManagerHolder {

    private val componentManager by lazy { FragmentComponentManager(this) }

    /**
     * Null before onCreateView and after onDestroyView; binding throws in those windows.
     */
    private var viewBinding: VB? = null

    /** Throws outside the view's lifetime. */
    protected val binding: VB
        get() = requireNotNull(viewBinding)

    /**
     * Reported on every resume, so a dialog shown, covered and resumed again counts more than
     * once.
     */
    abstract val screen: Screen

    abstract fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    final override fun componentManager(): FragmentComponentManager = componentManager

    final override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the default factory so Hilt-injected view models can be created with the fragment's
     * component.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    /**
     * Stores the binding before returning its root, so binding is usable from onViewCreated on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        onCreateViewBinding(inflater, container).also { viewBinding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super lets the view be released while the dialog fragment itself lives
        // on.
        viewBinding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs after super.onResume(), so the screen is reported only once the fragment is
        // resumed.
        ScreenViewTracking.trackScreenView(this, screen)
    }
}
