/*
 * Builds a two-tab screen of saved and applied jobs, where a tab row and a horizontal pager share
 * one PagerState, so a tap on a tab scrolls the pager and the pager's current page places the
 * indicator. Tab requests arriving through JobTabsViewModel.selectedTab scroll the pager and are
 * then cleared. While the lifecycle is resumed, an observer watches the current page and passes
 * each tab back to the view model. It also records a screen view and, after a delay, marks the tab
 * as viewed in RemindersViewModel. Reminder flags from that view model decide which tab titles
 * carry a badge.
 */
package app.myjobs.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Badge
import androidx.compose.material.BadgedBox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.dorvodex.android.R
import com.dorvodex.android.analytics.behaviour.trackScreenView
import com.dorvodex.android.features.myjobs.presentation.MyJobsFragment
import com.dorvodex.android.ng.domain.Screen
import app.jobs.presentation.JobTabsViewModel
import app.jobs.presentation.RemindersViewModel
import jobs.JobsTab
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@Composable
@OptIn(ExperimentalPagerApi::class)
fun MyJobsScreenView(
    lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
    remindersViewModel: RemindersViewModel = viewModel(),
    paddingValues: PaddingValues,
    jobsTabsViewModel: JobTabsViewModel = viewModel()
) {
    // One PagerState is shared by the tab row, the pager, the tab-request effect and the lifecycle
    // observer, so they all agree on the visible page.
    val pagerState = rememberPagerState()
    // The observer launches its collection in this composition-bound scope, so that work also ends
    // when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val selectedTab = jobsTabsViewModel.selectedTab
    val isVideoScreeningEnabled by jobsTabsViewModel.videoScreeningEnabled.collectAsState()

    // Keyed on selectedTab, so a repeated request for the same tab only runs again if the view
    // model first resets it via clearSelectedTab.
    LaunchedEffect(selectedTab) {
        if (selectedTab != null) {
            // The page jumps without animation, and the request is cleared only after the scroll
            // completes.
            pagerState.scrollToPage(tabIndexOf(selectedTab))
            jobsTabsViewModel.clearSelectedTab()
        }
    }

    // The title order must match tabIndexOf and tabFromOrdinal: index 0 is saved jobs and index 1
    // is applied jobs.
    val tabs = listOf(
        stringResource(R.string.saved_jobs),
        stringResource(R.string.applied_jobs)
    )

    // The observer is rebuilt if lifecycleOwner changes. An androidx Lifecycle replays events up
    // to its current state for a newly added observer, so an already resumed owner delivers
    // ON_RESUME at once.
    DisposableEffect(lifecycleOwner) {
        val observer = createTabObserver(coroutineScope, pagerState, remindersViewModel) { tab ->
            jobsTabsViewModel.selectTab(tab)
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    Column(modifier = Modifier.padding(paddingValues)) {
        TabHeader(
            pagerState,
            tabs,
            coroutineScope,
            remindersViewModel
        )
        // The page count comes from the titles, so pages are 0 and 1.
        HorizontalPager(
            count = tabs.size,
            modifier = Modifier.fillMaxSize(),
            state = pagerState
        ) { page ->
            MyJobPages(page, isVideoScreeningEnabled)
        }
    }
}

@Composable
@OptIn(ExperimentalPagerApi::class)
private fun TabHeader(
    pagerState: PagerState,
    tabs: List<String>,
    coroutineScope: CoroutineScope,
    remindersViewModel: RemindersViewModel
) {
    // Its savedJobs and appliedJobs flags decide whether each title is drawn with a badge.
    val tabState = remindersViewModel.reminderState.value
    // Holds one width per tab, starting at 0.dp, which is overwritten by each title's text layout
    // callback at that index.
    val tabWidths = remember { mutableStateListOf<Dp>().apply { tabs.forEach { add(0.dp) } } }
    val density = LocalDensity.current
    TabRow(
        selectedTabIndex = pagerState.currentPage,
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 48.dp),
        backgroundColor = MaterialTheme.colors.surface,
        indicator = { tabPositions ->
            TabRowDefaults.Indicator(
                modifier = Modifier
                    .tabIndicatorOffset(tabPositions[pagerState.currentPage])
                    .height(4.dp)
                    .padding(horizontal = 16.dp),
                color = MaterialTheme.colors.primary
            )
        },
        divider = {}
    ) {
        // A tap only animates the pager; the resulting page change reaches the view model through
        // the observer's snapshotFlow, not from here.
        tabs.forEachIndexed { index, title ->
            Tab(
                selected = pagerState.currentPage == index,
                onClick = {
                    coroutineScope.launch { pagerState.animateScrollToPage(index) }
                },
                text = {
                    when (index) {
                        // This when has no else branch, so an index above 1 would render a tab
                        // with no text.
                        0 -> CompositeTabTitle(title, tabWidths, index, density, tabState.savedJobs)
                        1 -> CompositeTabTitle(title, tabWidths, index, density, tabState.appliedJobs)
                    }
                }
            )
        }
    }
}

@Composable
private fun MyJobPages(page: Int, isVideoScreeningEnabled: Boolean) {
    Column(modifier = Modifier.fillMaxSize()) {
        when (tabFromOrdinal(page)) {
            JobsTab.SavedJobs -> {
                // viewModel() resolves against the current ViewModelStoreOwner, so under the same
                // owner this is the same instance the screen already uses.
                SavedScreenView(viewModel<JobTabsViewModel>())
            }

            JobsTab.AppliedJobs -> {
                // The collected videoScreeningEnabled flag chooses which applied-jobs view is
                // shown.
                if (isVideoScreeningEnabled) AppliedScreenVideoStreamingView(
                    viewModel<JobTabsViewModel>()
                ) else AppliedScreenView(
                    viewModel<JobTabsViewModel>()
                )
            }
        }
    }
}

// Follows the visible page while the lifecycle is resumed and stops on pause.
@OptIn(ExperimentalPagerApi::class)
private fun createTabObserver(
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    remindersViewModel: RemindersViewModel,
    onTabChanged: (JobsTab) -> Unit
): LifecycleEventObserver {
    // These job references live in the observer's closure and persist across lifecycle events for
    // this observer.
    var tabsJob: Job? = null
    var viewedJob: Job? = null
    return LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            // snapshotFlow emits the current page as soon as collection starts, so every resume
            // reports the visible tab and tracks a screen view again.
            tabsJob = coroutineScope.launch {
                snapshotFlow { pagerState.currentPage }
                    .map { page -> tabFromOrdinal(page) }
                    .onEach { viewedJob?.cancel() }
                    .collect { tab ->
                        onTabChanged(tab)
                        trackTabScreenView(tab)
                        // This is launched as a child of tabsJob, so cancelling tabsJob on pause
                        // also drops a mark that has not yet fired.
                        viewedJob = launch { markTabViewedAfterDelay(remindersViewModel, tab) }
                    }
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            // Pause only cancels the collection; the next ON_RESUME launches a new one.
            tabsJob?.cancel()
        }
    }
}

// Reports the tab as viewed once it has stayed visible for two seconds.
private suspend fun markTabViewedAfterDelay(remindersViewModel: RemindersViewModel, tab: JobsTab) {
    // The delay can be cancelled, and cancellation ends the function before onTabSelected is
    // called.
    delay(2000L)
    remindersViewModel.onTabSelected(tab)
}

/**
 * Both tabs report under MyJobsFragment, with the Screen value telling them apart.
 */
private fun trackTabScreenView(tab: JobsTab) {
    when (tab) {
        JobsTab.SavedJobs -> trackScreenView(MyJobsFragment::class.java, Screen.SavedJobs)
        JobsTab.AppliedJobs -> trackScreenView(MyJobsFragment::class.java, Screen.AppliedJobs)
    }
}

private fun tabIndexOf(tab: JobsTab): Int {
    return when (tab) {
        JobsTab.SavedJobs -> 0
        JobsTab.AppliedJobs -> 1
    }
}

/**
 * Any page other than 0 maps to AppliedJobs; for example, page 5 gives AppliedJobs.
 */
private fun tabFromOrdinal(page: Int): JobsTab {
    return when (page) {
        0 -> JobsTab.SavedJobs
        1 -> JobsTab.AppliedJobs
        else -> JobsTab.AppliedJobs
    }
}

/**
 * Writes the laid-out text width, converted from pixels to Dp, into tabWidths at its index; for
 * example, 180 px at density 2.0 becomes 90.dp.
 */
@Composable
private fun TabTitle(
    title: String,
    tabWidths: SnapshotStateList<Dp>,
    index: Int,
    density: Density
) {
    Text(
        text = title,
        onTextLayout = { textLayoutResult ->
            tabWidths[index] = with(density) { textLayoutResult.size.width.toDp() }
        },
        style = MaterialTheme.typography.button
    )
}

@Composable
private fun BadgedTabTitle(
    title: String,
    tabWidths: SnapshotStateList<Dp>,
    index: Int,
    density: Density
) {
    // A Badge with no content draws only a small dot beside the title.
    BadgedBox(badge = { Badge() }) {
        Text(
            text = title,
            onTextLayout = { textLayoutResult ->
                tabWidths[index] = with(density) { textLayoutResult.size.width.toDp() }
            },
            style = MaterialTheme.typography.button
        )
    }
}

@Composable
private fun CompositeTabTitle(
    title: String,
    tabWidths: SnapshotStateList<Dp>,
    index: Int,
    density: Density,
    isBadged: Boolean
) {
    // Both branches record the title width in the same way and differ only in the badge wrapper.
    if (isBadged) BadgedTabTitle(
        title,
        tabWidths,
        index,
        density
    ) else TabTitle(title, tabWidths, index, density)
}
