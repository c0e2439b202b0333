/*
 * Compose views for the on-platform tab's states: the list of matched job cards drawn from paged
 * items, and two prompts, for signed-out and profile-less users, that share one centred layout.
 * The list reports the cards on screen to an impression listener and draws each paged item that is
 * a MatchedJobCard. It also shows the empty-state config's message as a snackbar. Every action is
 * a callback carried by the view state or the card, so the views hold only layout.
 */
package onplatform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import app.myjobs.screen.JobCard
import app.myjobs.screen.JobCardData
import com.dorvodex.android.R
import components.PrimaryButton
import components.SecondaryButton
import emptystate.EmptyStateConfig
import emptystate.EmptyStateSnackbarHost
import impressions.ImpressionListener
import java.time.Clock
import kotlinx.coroutines.flow.distinctUntilChanged

/** A matched job's card and what its actions do. */
data class MatchedJobCard(
    val jobCard: JobCardData,
    val onSave: () -> Unit,
    val onApply: () -> Unit,
    val onOpen: () -> Unit,
    val onCopyLink: () -> Unit,
)

/**
 * The matches, a page at a time, under a prompt to complete the profile where it is incomplete;
 * with none, a way to search. The last message shows as a snackbar.
 */
@Composable
fun OnPlatformContentView(
    viewState: OnPlatformViewState.OnPlatformMatching,
    pagedCandidates: LazyPagingItems<Any>,
    clock: Clock,
    impressionDispatcher: ImpressionListener,
    emptyStateConfig: EmptyStateConfig?,
) = Box(Modifier.fillMaxSize()) {
    val listState = rememberLazyListState()
    /**
     * The effect restarts when the paging items object changes. Only items keyed by a String are
     * reported, each as its list index paired with that key. The header and any card whose key
     * fell back to its index carry other key types, so they are left out.
     */
    LaunchedEffect(listState, pagedCandidates) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.mapNotNull { item -> (item.key as? String)?.let { item.index to it } } }
            .distinctUntilChanged()
            .collect { seen ->
                if (seen.isNotEmpty()) {
                    // The last visible item's index is sent as the position reached, along with
                    // the visible pairs and the loaded count. distinctUntilChanged stops frames
                    // that show the same cards from reporting again.
                    impressionDispatcher.dispatchImpressions(seen.last().first.toLong(), seen, pagedCandidates.itemCount)
                }
            }
    }
    LazyColumn(Modifier.fillMaxSize(), listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.onplatform_title), style = MaterialTheme.typography.titleLarge)
                // The profile prompt and the no-matches prompt both sit in the header, so both can
                // show at once.
                if (!viewState.isProfileComplete) {
                    Text(stringResource(R.string.feedback_title_apply_not_possible))
                    SecondaryButton(onClick = viewState.onClickOpenProfile) { Text(stringResource(R.string.onplatform_complete_profile)) }
                }
                // itemCount is also 0 before the first page arrives, so the no-matches text can
                // show until it loads.
                if (pagedCandidates.itemCount == 0) {
                    Text(stringResource(R.string.onplatform_no_matches))
                    PrimaryButton(onClick = viewState.onClickSearch) { Text(stringResource(R.string.onboarding_search)) }
                }
            }
        }
        // The header is item 0, so a card's index counts from 1.
        items(pagedCandidates.itemCount, key = { index -> (pagedCandidates.peek(index) as? MatchedJobCard)?.jobCard?.id ?: index }) { index ->
            val match = pagedCandidates[index] as? MatchedJobCard ?: return@items
            Column {
                JobCard(data = match.jobCard, toggleSaveJob = match.onSave, doOnLoadJobDetail = match.onOpen, onApply = match.onApply)
                TextButton(onClick = match.onCopyLink, modifier = Modifier.padding(horizontal = 8.dp)) {
                    Text(stringResource(R.string.dialog_copy_url_title))
                }
            }
        }
    }
    /**
     * The host state is remembered across recompositions. The effect runs again only for a new
     * config, so each config's message shows once.
     */
    val hostState = remember { SnackbarHostState() }
    val message = emptyStateConfig?.snackbarContent
    LaunchedEffect(emptyStateConfig) {
        if (message != null) hostState.showSnackbar(message)
    }
    Box(Modifier.align(Alignment.BottomCenter)) {
        // With no config the host falls back to the Success kind.
        EmptyStateSnackbarHost(emptyStateConfig?.kind ?: EmptyStateConfig.EmptyStateKind.Success, hostState)
    }
}

/** Signed in without a profile: an invitation to create one. */
@Composable
fun OnPlatformCreateProfileView(viewState: OnPlatformViewState.CreateProfile) = Prompt(stringResource(R.string.onplatform_no_profile)) {
    // The prompt's only action opens profile creation through the view state's callback.
    PrimaryButton(onClick = viewState.onCreateProfileClick, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.create_profile)) }
}

/** Signed out: matches need an account. */
@Composable
fun SignUpScreen(viewState: OnPlatformViewState.SignUpOrSignIn) = Prompt(stringResource(R.string.onplatform_sign_in)) {
    // Sign up comes first as the primary button, with log in below it as the secondary one.
    PrimaryButton(onClick = viewState.onSignUpClicked, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.common_createAccount)) }
    SecondaryButton(onClick = viewState.onSignInClicked, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.common_logIn)) }
}

/**
 * Centres the text and the given buttons on the whole screen, 12dp apart. The buttons come in as
 * composable content, so each prompt supplies its own.
 */
@Composable
private fun Prompt(text: String, actions: @Composable () -> Unit) = Column(
    Modifier.fillMaxSize().padding(24.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    Text(text, style = MaterialTheme.typography.titleMedium)
    actions()
}
