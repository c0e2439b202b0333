/*
 * Shows a header above either a paged list of fresh jobs and recent searches or a
 * country-not-supported screen, chosen by state.countrySupport. For supported countries,
 * FreshJobPaginatedView collects the paging flow and uses the refresh load state to pick a loading
 * indicator, an error view, an empty view or the list. The list keys each row by its position plus
 * a card type and remembers an impression tracker built from the same list state. The empty view
 * shows an optional job count with its digits in bold, plus an image, a message and an error block
 * when the auth state is a message.
 */
package app.home.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.dorvodex.android.R
import app.auth.ErrorState
import components.ErrorView
import components.LoadingIndicator
import app.jobs.presentation.AppliedJobCard as ErrorAction
import app.obronix.AuthViewState
import app.obronix.StateType
import app.impressions.ImpressionDispatcher
import app.impressions.ImpressionTracker
import app.layout.HeaderLayout
import app.myjobs.screen.JobCard
import app.text.getQuantityStringWithZero
import app.theme.iconTint
import app.theme.secondaryStyle
import app.tracking.CardType
import kotlinx.coroutines.flow.Flow
import search.state.CountrySupport
import search.state.FreshJobViewState
import search.state.SearchListItem
import java.time.Clock

/*-------------------------------- Layout --------------------------------*/

@Composable
private fun FreshJobPaginatedView(
    pagedFlow: Flow<PagingData<SearchListItem>>,
    state: FreshJobViewState,
    paddingValues: PaddingValues,
    authViewState: AuthViewState,
    clock: Clock,
    errorAction: ErrorAction?,
    impressionDispatcher: ImpressionDispatcher
) {
    val jobItems = pagedFlow.collectAsLazyPagingItems()
    // Only the refresh state is checked here, so append or prepend loading and errors never
    // replace a list that is already shown; the else branch is the finished (not loading) refresh.
    when (val refreshState = jobItems.loadState.refresh) {
        is LoadState.Loading -> LoadingIndicator()
        is LoadState.Error -> ErrorView(state.onError(refreshState.error, errorAction))
        else -> {
            // The item count is checked only after refresh has left Loading and Error, so the
            // empty view does not flash while the first page is still loading.
            if (jobItems.itemCount == 0) {
                ObroNixEmptyView(paddingValues, authViewState)
            } else {
                ObroNixView(paddingValues, clock, impressionDispatcher, jobItems)
            }
        }
    }
}

/**
 * Draws a centred column inside the scaffold padding: an optional count line on top, then content
 * that depends on the auth state.
 */
@Composable
private fun ObroNixEmptyView(paddingValues: PaddingValues, authViewState: AuthViewState) {
    Column(
        modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // When count is null no count line is drawn. The count is passed once as an Int to choose
        // the plural form and once as the format argument. Any whitespace-separated token made
        // only of digits is bolded, so in "12 new jobs" only "12" is styled, while a token like
        // "12," stays plain because the whole token must match.
        authViewState.count?.let {
            Text(
                text = buildMatchingAnnotatedString(
                    LocalContext.current.resources.getQuantityStringWithZero(
                        R.string.fresh_jobs_count,
                        R.plurals.fresh_jobs_count,
                        it.toInt(),
                        it
                    ),
                    toMatch = "\\d+"
                        .toRegex(),
                    matchStyle = SpanStyle(
                        color = MaterialTheme.colors.onBackground,
                        fontWeight = FontWeight.Bold
                    )
                ),
                modifier = Modifier
                    .padding(top = 8.dp),
                style = MaterialTheme.typography.subtitle2
            )
        }
        // Unauthenticated adds nothing below the count line.
        when (val authState = authViewState.state) {
            StateType.Unauthenticated -> {
            }

            is StateType.Message -> {
                // This inner column fills the width so the image, text and error block are centred
                // across the screen.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_no_data),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(MaterialTheme.colors.iconTint)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.message_no_jobs),
                        modifier = Modifier.padding(horizontal = 8.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.h4.secondaryStyle
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The title and message come straight from the Message state.
                    ErrorState(
                        title = authState.title,
                        message = authState.message,
                    )
                }
            }
        }
    }
}

/**
 * Draws the paged items in a LazyColumn and creates an impression tracker tied to that column's
 * scroll state.
 */
@Composable
fun ObroNixView(
    paddingValues: PaddingValues,
    clock: Clock,
    impressionDispatcher: ImpressionDispatcher,
    lazyPagingItems: LazyPagingItems<SearchListItem>
) {
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Created again only when the list state or the coroutine scope changes
    remember(listState, coroutineScope) {
        // Only listState and coroutineScope are remember keys, so a new lazyPagingItems,
        // impressionDispatcher or clock passed in later does not rebuild the tracker; the
        // instances captured first stay in use.
        ImpressionTracker(0, lazyPagingItems, impressionDispatcher, listState, clock, coroutineScope)
    }
    LazyColumn(
        modifier = Modifier.padding(paddingValues),
        state = listState
    ) {
        // Reading lazyPagingItems[index] in the key lambda uses the paging get call, which also
        // signals access and can trigger a page load. A null placeholder is not a FreshJobItem, so
        // it gets the NoImpressionCard id and its key changes once it loads; for example, row 3
        // holding a job gets "3" followed by CardType.JobCard.id. Placeholders draw nothing.
        items(
            count = lazyPagingItems.itemCount,
            // Key is the position followed by the card type
            key = { index ->
                "$index${
                if (lazyPagingItems[index] is SearchListItem.FreshJobItem) {
                    CardType.JobCard.id
                } else {
                    CardType.NoImpressionCard.id
                }
                }"
            }
        ) { index ->
            lazyPagingItems[index]?.let { FreshJobItemView(it) }
        }
    }
}

@Composable
private fun FreshJobItemView(item: SearchListItem) {
    // Picks the composable for each list item type. The two header types differ only in their
    // string and top padding (8.dp for recent searches, 16.dp for fresh jobs).
    when (item) {
        is SearchListItem.FreshJobItem -> {
            // The item's long-press callback goes to JobCard's onPress, and its tap callback goes
            // to doOnLoadJobDetail.
            JobCard(
                data = item.data,
                toggleSaveJob = item.onSaveJob,
                doOnLoadJobDetail = item.onJobCardTap,
                onPress = item.onLongPress
            )
        }
        SearchListItem.RecentSearchHeader -> {
            SectionHeader(
                modifier = Modifier.padding(start = 24.dp, top = 8.dp, bottom = 8.dp),
                textRes = R.string.recent_searches
            )
        }

        is SearchListItem.RecentSearchItem -> {
            RecentSearchItemView(item)
        }
        SearchListItem.ObroNixHeader ->{
            SectionHeader(
                modifier = Modifier.padding(start = 24.dp, top = 16.dp, bottom = 8.dp),
                textRes = R.string.referrals_centre_fresh_jobs
            )
        }

    }
}

/**
 * Only the supported-country branch receives the scaffold padding. The unsupported branch gets the
 * CountrySupport value itself, so it can read its data.
 */
@Composable
fun ObroNixScreen(
    state: FreshJobViewState,
    authViewState: AuthViewState,
    errorAction: ErrorAction?,
    clock: Clock,
    impressionDispatcher: ImpressionDispatcher,
    pagedFlow: Flow<PagingData<SearchListItem>>
) = Scaffold(
    content = { paddingValues ->
        HeaderLayout(
            header = {
                ObroNixHeaderView(state.onSearchTap)
            },
            content = {
                when (state.countrySupport) {
                    CountrySupport.SupportedCountry -> {
                        FreshJobPaginatedView(
                            pagedFlow,
                            state,
                            paddingValues,
                            authViewState,
                            clock,
                            errorAction,
                            impressionDispatcher
                        )
                    }
                    is CountrySupport.UnsupportedCountry ->
                        CountryNotSupportedScreen(state.countrySupport)
                }
            }
        )
    }
)

/**
 * Splits description on runs of whitespace, styles each token that wholly matches toMatch, and
 * rejoins the tokens with single spaces. For example, "Found  7\njobs" becomes "Found 7 jobs" with
 * "7" styled, so tabs, newlines and repeated spaces collapse. A leading space produces an empty
 * first token, which is kept as a leading space.
 */
@Composable
fun buildMatchingAnnotatedString(
    description: String,
    toMatch: Regex,
    matchStyle: SpanStyle
): AnnotatedString =
    with(description.split("\\s+".toRegex())) {
        AnnotatedString.Builder().apply {
            forEachIndexed { i, token ->
                if (toMatch.matches(token)) {
                    withStyle(matchStyle) {
                        append(token)
                    }
                } else {
                    append(token)
                }
                // lastIndex belongs to the token list from with, so no space is added after the
                // final token.
                if (i != lastIndex) append(" ")
            }
        }
    }.toAnnotatedString()
