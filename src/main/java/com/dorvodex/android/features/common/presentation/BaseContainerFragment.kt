/*
 * Hosts a stack of child fragments in one container view, using the child fragment manager. On a
 * fresh start it installs a root fragment. push adds back-stack entries tagged with the fragment's
 * class name, and popChildFragment and popToRoot unwind them. Back presses go first to the topmost
 * child if it is a BackHandler that can handle back; otherwise one entry is popped. Resume
 * tracking reports Screen.Container, passing a flag that this class only ever holds as false.
 */
package com.dorvodex.android.features.common.presentation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import navigation.BackHandler
import com.dorvodex.android.analytics.behaviour.ScreenViewTracking
import com.dorvodex.android.ng.domain.Screen
import kotlin.reflect.KClass
import ui.app.ScreenProvider

internal abstract class BaseContainerFragment(
    private val containerId: Int
) : Fragment(), BackHandler, ScreenProvider {

    private val screen = Screen.Container

    private var trackingEnabled = false

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on a fresh start: after recreation the child fragment manager restores the previous
        // children, and a new root would replace them.
        if (savedInstanceState == null) {
            setRootFragment(createRootFragment())
        }
        onContainerReady(savedInstanceState)
    }

    protected abstract fun createRootFragment(): Fragment

    protected abstract fun onContainerReady(savedInstanceState: Bundle?)

    override fun onResume() {
        super.onResume()
        ScreenViewTracking.trackScreenView(this, getScreen(), trackingEnabled)
    }

    override fun getScreen() = screen

    protected fun setRootFragment(fragment: Fragment) {
        val fm = childFragmentManager
        // The pop and the replace are both queued, so the pop runs first. The replace is not added
        // to the back stack, so the root itself can never be popped.
        popToRoot(false)
        val transaction = fm.beginTransaction()
        transaction.replace(containerId, fragment, fragment.javaClass.name)
        transaction.commit()
    }

    final override fun onBackPressed() {
        val topChild = getTopChildFragment()
        // Delegates only when the child says it can handle back; a child that is not a BackHandler
        // counts as unable.
        if (topChild != null && topChild.canHandleBack()) {
            topChild.onBackPressed()
        } else {
            popChildFragment()
        }
    }

    /**
     * For example, with an empty back stack and a top child that is not a BackHandler, this
     * returns false, so the host handles back itself.
     */
    final override fun canHandleBack(): Boolean =
        childFragmentManager.backStackEntryCount > 0 || getTopChildFragment()?.canHandleBack() == true

    fun popToRoot(animated: Boolean = true) {
        val fm = childFragmentManager
        // Skipped once state is saved, because popping then would throw IllegalStateException.
        if (fm.backStackEntryCount > 0 && !fm.isStateSaved) {
            // Popping inclusively to the first entry removes every pushed entry and leaves the
            // root from setRootFragment.
            val rootEntry = fm.getBackStackEntryAt(0)
            if (animated) {
                fm.popBackStackImmediate(rootEntry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } else {
                fm.popBackStack(rootEntry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }
    }

    fun popChildFragment() {
        val fm = childFragmentManager
        if (fm.backStackEntryCount > 0 && !fm.isStateSaved) {
            fm.popBackStack()
        }
    }

    // The flag chooses between replacing and adding; the entry always goes to the back stack
    fun push(fragment: Fragment, replace: Boolean = true) {
        val fm = childFragmentManager
        // The class name is both the tag and the back-stack name, which is what hasFragment looks
        // up. Two fragments of the same class share a tag.
        val key = fragment.javaClass.name
        val transaction = fm.beginTransaction()
            .let {
                if (replace) {
                    it.replace(containerId, fragment, key)
                } else {
                    it.add(containerId, fragment, key)
                }
            }
            .addToBackStack(key)
        transaction.commit()
    }

    fun hasFragment(fragmentClass: KClass<*>): Boolean = childFragmentManager.findFragmentByTag(fragmentClass.java.name) != null

    /**
     * Treats the last fragment in the list as topmost; null if there are no children or it is not
     * a BackHandler.
     */
    private fun getTopChildFragment() = childFragmentManager.fragments.lastOrNull() as? BackHandler
}
