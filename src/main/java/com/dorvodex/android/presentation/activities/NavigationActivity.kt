/*
 * Hosts the bottom-tab screen: it builds a TabNavigator over the bottom navigation view and a
 * MainNavigator on top of it, then passes each incoming intent (at creation and in onNewIntent)
 * through the deep-link resolver. Per-tab fragment SavedState lives in containerStates, which
 * TabNavigator reads and writes through the TabStateStore methods below. onSaveInstanceState
 * copies that map into the Bundle, and onCreate copies it back and sets restoringContainerState.
 * The navigation view-model state decides whether the EvleRen tab is shown and whether the MyJobs
 * badge appears. The event bus is registered only between onStart and onStop.
 */
package com.dorvodex.android.presentation.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment.SavedState
import app.browser.BrowserLauncher
import app.jobs.presentation.SourcePageViewModel
import app.navigation.BottomNavigationTab
import app.navigation.TabNavigator
import app.navigation.TabNavigator.TabStateStore
import navigation.BackHandler
import com.dorvodex.android.R
import com.dorvodex.android.analytics.BranchTracker
import com.dorvodex.android.analytics.FirebaseTracker
import com.dorvodex.android.analytics.behaviour.eventbuilder.JobDetailEventBuilder
import com.dorvodex.android.features.onboarding.presentation.OnBoardingActivity
import events.EventBus
import events.ScreenName
import events.postToScreen
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import features.AppConfig
import app.features.FeatureManager
import deeplink.DeepLinkAnalyticsHandler
import deeplink.DeepLinkResolver
import timber.log.Timber
import databinding.ActivityNavigationBinding
import navigation.MainNavigator
import navigation2.NavigationViewModel
import navigation2.NavigationViewState
import navigationdi.NavigationComponent

class NavigationActivity : BaseActivity(), TabStateStore {

  private val mainViewModel: SourcePageViewModel by viewModels()
  private val navigationViewModel: NavigationViewModel by viewModels()

  lateinit var binding: ActivityNavigationBinding

  private lateinit var bottomNavigationManager: TabNavigator
  private lateinit var deepLinkInteractor: MainNavigator
  /**
   * Keyed by whatever keys TabNavigator supplies; it outlives activity recreation only because
   * onSaveInstanceState writes each entry into the Bundle under its own key.
   */
  private val containerStates = mutableMapOf<String, SavedState>()

  /**
   * Set to true only in onCreate when saved container keys were found, and reported to
   * TabNavigator by hasSavedState; nothing in this class sets it back to false.
   */
  var restoringContainerState = false
  private var hasDeepLink = false

  @Inject
  lateinit var eventBus: EventBus
  @Inject
  lateinit var appConfig: AppConfig
  @Inject
  lateinit var deepLinkResolver: DeepLinkResolver
  @Inject
  lateinit var chromeTabManager: BrowserLauncher
  @Inject
  lateinit var jobDetailEventBuilder: JobDetailEventBuilder
  @Inject
  lateinit var branchTracker: BranchTracker
  @Inject
  lateinit var deepLinkAnalyticsHandler: DeepLinkAnalyticsHandler
  @Inject
  lateinit var firebaseTracker: FirebaseTracker

  @Inject lateinit var featureManager: FeatureManager

  private var injected = false

  /**
   * The flag turns repeated calls into no-ops, so the component injects this instance at most
   * once.
   */
  override fun inject() {
    if (!injected) {
      injected = true
      (generatedComponent() as NavigationComponent).injectNavigationActivity(this)
    }
  }

  override fun saveFragmentState(key: String, state: SavedState) {
    containerStates[key] = state
  }

  override fun restoreFragmentState(key: String) = containerStates[key]

  override fun clearFragmentState(key: String) {
    containerStates.remove(key)
  }

  override fun hasSavedState() = restoringContainerState

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    mainViewModel.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * Only the first visible fragment is asked; if it is not a BackHandler, or its canHandleBack
   * returns false, the default activity back handling runs instead.
   */
  override fun onBackPressed() {
    (supportFragmentManager.fragments.firstOrNull { it.isVisible } as? BackHandler)
        ?.takeIf { it.canHandleBack() }?.run {
        onBackPressed()
      } ?: super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivityNavigationBinding.inflate(layoutInflater)
    setContentView(binding.root)

    // Restoring needs both a Bundle and the key list written by onSaveInstanceState; each listed
    // key's parcelable is read back into containerStates, and keys with no stored value are
    // skipped.
    val containerStateKeys = savedInstanceState?.getStringArrayList("containerStateKeys")
    if (savedInstanceState != null && containerStateKeys != null) {
      restoringContainerState = true
      containerStateKeys.forEach { key ->
        savedInstanceState.getParcelable<SavedState?>(key)?.let { saveFragmentState(key, it) }
      }
    } else {
      // Default selection for the case that there's no saved state
      binding.navigation.selectedItemId = R.id.search
    }

    // Built after the saved states are loaded, so containerStates and restoringContainerState are
    // already filled when this store is handed over. The platform-matching flag is read once from
    // the current view-model value, and a null state counts as false.
    bottomNavigationManager =
        TabNavigator(
            binding.navigation,
            supportFragmentManager,
            this,
            navigationViewModel::onItemClick,
            navigationViewModel.state.value?.showPlatformMatching == true,
        )

    deepLinkInteractor =
        MainNavigator(
            bottomNavigationManager,
            this,
            mainViewModel,
            chromeTabManager,
            eventBus,
            firebaseTracker,
            jobDetailEventBuilder,
            deepLinkAnalyticsHandler,
            featureManager,
        )

    intent?.let { hasDeepLink = isDeepLinkIntent(it) }
    // Wrapping renderViewState makes this observer compare equal to any other wrapper around the
    // same function reference.
    navigationViewModel.state.observe(
        this,
        ObserverFunctionWrapper(
            ::renderViewState,
        ),
    )

    processIntent(intent)
  }

  override fun onDestroy() {
    // Subscriptions held by MainNavigator are released before the activity is torn down.
    deepLinkInteractor.clearSubscriptions()
    super.onDestroy()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Replacing the stored intent makes later reads of intent, such as the log in onStart, see
    // this one rather than the launch intent.
    setIntent(intent)
    hasDeepLink = isDeepLinkIntent(intent)
    processIntent(intent)
  }

  override fun onResume() {
    super.onResume()
    navigationViewModel.restartReminderCollection()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // The key list is stored alongside the states so onCreate can find them again; for example,
    // keys "a" and "b" yield Bundle entries a, b and containerStateKeys = [a, b].
    val containerStateKeys = arrayListOf<String>()
    containerStates.entries.forEach { (key, state) ->
      containerStateKeys.add(key)
      outState.putParcelable(key, state)
    }
    outState.putStringArrayList("containerStateKeys", containerStateKeys)
  }

  override fun onStart() {
    super.onStart()
    // Paired with unregister in onStop, so bus events reach this activity only while it is
    // started.
    eventBus.register()

    // show branch info
    Timber.tag("BranchListener").i(intent.data?.toString())
  }

  override fun onStop() {
    eventBus.unregister()
    super.onStop()
  }

  /**
   * Blocks the calling thread until the resolver finishes, then posts each resolved event, in
   * order, to the NavigationActivity screen; a null intent does nothing.
   */
  private fun processIntent(intent: Intent?) = intent?.let {
    runBlocking { deepLinkResolver.resolve(it) }
        .forEach { event ->
          event.postToScreen(ScreenName(NavigationActivity::class))
        }

    // The extra defaults to false, so only intents that explicitly carry it, such as those built
    // by start, open onboarding on top of this screen.
    if (it.getBooleanExtra(SHOW_ONBOARDING_ARG, false)) {
      startActivity(Intent(this, OnBoardingActivity::class.java))
    }
  }

  /**
   * Returns null only when the intent has neither data nor a "url" string extra.
   */
  private fun extractDeepLinkUri(intent: Intent): Uri? {
    // First try to get URI from intent.data (standard deep links)
    val uriFromData = intent.data
    if (uriFromData != null) {
      return uriFromData
    }

    // If no intent.data, fall back to a URL string in the extras
    return intent.extras?.getString("url")?.let { Uri.parse(it) }
  }

  private fun isDeepLinkIntent(intent: Intent): Boolean {
    return extractDeepLinkUri(intent) != null
  }

  /**
   * Both tab decisions are applied again for every emitted state, so a later state can undo what
   * an earlier one showed.
   */
  private fun renderViewState(viewState: NavigationViewState) {
    if (viewState.showEvleRen) {
      bottomNavigationManager.showTabItem(BottomNavigationTab.EvleRen)
    } else {
      bottomNavigationManager.hideTabItem(BottomNavigationTab.EvleRen)
    }
    // An active state shows the MyJobs badge, without a number; any other state removes it.
    if (viewState.isActive) {
      bottomNavigationManager.setTabBadge(BottomNavigationTab.MyJobs, null)
    } else {
      binding.navigation.removeBadge(BottomNavigationTab.MyJobs.menuItemId)
    }
  }

  companion object {

    const val SHOW_ONBOARDING_ARG = "show_onboarding_arg"

    /**
     * Every launch through here requests onboarding, so processIntent will open OnBoardingActivity
     * as soon as this activity is created.
     */
    fun start(context: Context) {
      Intent(context, NavigationActivity::class.java).apply {
        putExtra(SHOW_ONBOARDING_ARG, true)
        context.startActivity(this)
      }
    }
  }
}
