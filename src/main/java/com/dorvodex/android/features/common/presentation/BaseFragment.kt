package com.dorvodex.android.features.common.presentation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Base of the app's fragments: it holds the fragment's component, so Hilt's view-model factory
 * creates the fragment's view models, and calls inject() on attach.
 */
abstract class BaseFragment : Fragment(), GeneratedComponentManagerHolder {

    /**
     * Built on first use and only once, under the default synchronized lazy.
     */
    private val componentManager by lazy { FragmentComponentManager(this) }

    /** Subclasses inject their fields here; it may run more than once, so they guard it. */
    protected open fun inject() {}

    final override fun componentManager(): FragmentComponentManager = componentManager

    final override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps the default factory so that view models injected by Hilt can be created for this
     * fragment.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after super.onAttach so the fragment has its host when the component is built, and
        // fields are set before onCreate.
        inject()
    }
}
