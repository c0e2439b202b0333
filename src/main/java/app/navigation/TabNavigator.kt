/*
 * Drives a bottom navigation bar so that each menu item shows one fragment in the main container,
 * tagged by its class name. Selecting an item reports the id through the callback and then builds
 * that tab's fragment. Reselecting an item drops its stored state and sends an attached container
 * back to its first screen. Before a new tab fragment replaces the current one, the state of each
 * known tab fragment goes into the TabStateStore and is handed to the next instance of that class.
 * Public methods show, hide, badge or select items and open particular screens inside the jobs and
 * profile tabs.
 */
package app.navigation

import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorvodex.android.R
import com.dorvodex.android.features.common.presentation.BaseContainerFragment
import com.dorvodex.android.features.home.presentation.HomeFragmentContainer
import com.dorvodex.android.features.evleren.presentation.EvleRenFragment
import com.dorvodex.android.features.myjobs.presentation.MyJobsFragment
import com.dorvodex.android.features.onplatform.presentation.OnPlatformMatchingFragment
import com.dorvodex.android.features.quanoza.presentation.AlertsFragment
import com.dorvodex.android.presentation.myprofile.MyProfileFragmentContainer
import app.events.OpenProfileEvent
import jobs.JobsTab
import androidx.core.view.children

class TabNavigator(
    private val navigationView: BottomNavigationView,
    private val fragmentManager: FragmentManager,
    private val stateStore: TabStateStore,
    private val onTabSelected: (Int) -> Unit,
    private val useOnPlatform: Boolean
) {

  /**
   * Keys are fragment class names. hasSavedState decides whether construction adds the first tab
   * fragment.
   */
  interface TabStateStore {
    fun hasSavedState(): Boolean
    fun saveFragmentState(name: String, state: Fragment.SavedState)
    fun restoreFragmentState(name: String): Fragment.SavedState?
    fun clearFragmentState(name: String)
  }

  init {
    // A null tint list lets the item icons keep their own colours instead of being tinted by the
    // bar.
    navigationView.itemIconTintList = null
    navigationView.setOnItemSelectedListener { onTabSelected(it) }
    navigationView.setOnItemReselectedListener { onTabReselected(it) }

    // Only a fresh start adds the fragment for the currently selected item; with saved state
    // nothing is added here.
    if (!stateStore.hasSavedState()) {
      addTabFragment(navigationView.selectedItemId)
    }
  }

  /**
   * These are the class names whose fragments have their state saved before a replace. Both
   * jobs-tab classes are listed because classForTab picks one of them by useOnPlatform.
   */
  private val fragmentNames = HomeFragmentContainer::class.java
          .name
          .run {
            arrayOf(
                    this,
                    EvleRenFragment::class.java.name,
                    OnPlatformMatchingFragment::class.java.name,
                    MyJobsFragment::class.java.name,
                    AlertsFragment::class.java.name,
                    MyProfileFragmentContainer::class.java.name
            )
          }
          .toHashSet()

  /**
   * Maps a menu item id to its fragment class; the jobs item gives OnPlatformMatchingFragment when
   * useOnPlatform is set, and any other unknown id throws.
   */
  private fun classForTab(tabId: Int): Class<out Fragment> =
          when(tabId) {
            R.id.navigation_home -> HomeFragmentContainer::class.java
            R.id.navigation_jobs -> if(useOnPlatform) OnPlatformMatchingFragment::class.java else EvleRenFragment::class.java
            R.id.navigation_saved_jobs -> MyJobsFragment::class.java
            R.id.navigation_saved_alerts -> AlertsFragment::class.java
            R.id.navigation_profile -> MyProfileFragmentContainer::class.java
            else -> throw IllegalArgumentException("Invalid tabId")
          }

  private fun onTabReselected(item: MenuItem) {
    showTab(item.itemId)
  }

  /**
   * Returning true lets the bar mark the item as selected.
   */
  private fun onTabSelected(item: MenuItem): Boolean {
    onTabSelected.invoke(item.itemId)
    addTabFragment(item.itemId)
    return true
  }

  private fun selectItemById(tabId: Int) {
    navigationView.selectedItemId = tabId
  }

  /**
   * Any stored state for the tab is dropped, so the tab starts fresh the next time it is built. An
   * attached container goes back to its first screen. Otherwise selecting the item triggers the normal
   * selection path.
   */
  private fun showTab(tabId: Int) {
    val name = classForTab(tabId).name
    val fragment = fragmentManager.findFragmentByTag(name) as? BaseContainerFragment
    stateStore.clearFragmentState(name)
    if (fragment != null) {
      fragment.popToRoot()
    } else if (navigationView.selectedItemId != tabId) {
      navigationView.setSelectedItemId(tabId)
    }
  }

  private fun addTabFragment(tabId: Int) {
    val fragmentClass = classForTab(tabId)
    val name = fragmentClass.name
    // A fragment already attached under this tag means the tab is showing, so it is not rebuilt
    // and no state is saved.
    if (fragmentManager.findFragmentByTag(name) != null) {
      return
    }

    val fragment = fragmentClass.newInstance()
    // The initial saved state has to be set before the fragment is added; a null from the store
    // means the fragment starts fresh.
    fragment!!.setInitialSavedState(stateStore.restoreFragmentState(name))

    // Keep the state of every known tab fragment before it is replaced
    for (tabFragment in fragmentManager.fragments) {
      val tabName = tabFragment.javaClass.name
      if (fragmentNames!!.contains(tabName)) {
        val savedInstanceState = fragmentManager.saveFragmentInstanceState(tabFragment)
        if (savedInstanceState != null)
          stateStore.saveFragmentState(tabName, savedInstanceState)
      }
    }
    val transaction = fragmentManager.beginTransaction()

    // replace removes the fragments already in the container, which is why their state is saved in
    // the loop above first.
    transaction.replace(R.id.main_fragment_container, fragment, name)

    transaction.commit()
  }

  /**
   * Makes every menu item whose id matches the tab visible; a tab with no matching item changes
   * nothing.
   */
  fun showTabItem(tab: BottomNavigationTab) {
    navigationView.menu
            .children
            .filter { item -> item.itemId == tab.menuItemId }
            .forEach { item -> item.apply { isVisible = true } }
  }

  fun selectTab(tab: BottomNavigationTab) {
    selectItemById(tab.menuItemId)
  }

  fun hideTabItem(tab: BottomNavigationTab) {
    navigationView.menu
            .children
            .filter { item -> item.itemId == tab.menuItemId }
            .forEach { item -> item.apply { isVisible = false } }
    // If the hidden item is the selected one, the home tab is shown in its place.
    if (navigationView.selectedItemId == tab.menuItemId) {
      showHome()
    }
  }

  /**
   * The fragment is looked up by its class-name tag after showTab; when none is found, the
   * applied-jobs tab is not selected.
   */
  fun showAppliedJobs() {
    showTab(R.id.navigation_saved_jobs)
    (fragmentManager.findFragmentByTag(MyJobsFragment::class.java.name) as? MyJobsFragment).apply {
      this?.selectTab(JobsTab.AppliedJobs)
    }
  }

  /**
   * A count such as 3 shows the number 3 on the badge, while a null count clears the number and
   * leaves the badge visible as a plain dot.
   */
  fun setTabBadge(tab: BottomNavigationTab, count: Int?) {
    val badge = navigationView.getOrCreateBadge(tab.menuItemId)
    badge.isVisible = true
    count?.let { badge.number = it } ?: badge.clearNumber()
  }

  fun showHome() {
    showTab(R.id.navigation_home)
  }

  /**
   * After showTab, the profile container is opened on the event's source page, but only if it is
   * found under its tag.
   */
  fun showProfile(event: OpenProfileEvent) {
    showTab(R.id.navigation_profile)
    (fragmentManager.findFragmentByTag(MyProfileFragmentContainer::class.java.name) as? MyProfileFragmentContainer).apply {
      this?.openProfile(event.sourcePage)
    }
  }

  fun showSavedJobs() {
    showTab(R.id.navigation_saved_jobs)
    (fragmentManager.findFragmentByTag(MyJobsFragment::class.java.name) as? MyJobsFragment).apply {
      this?.selectTab(JobsTab.SavedJobs)
    }
  }
}
