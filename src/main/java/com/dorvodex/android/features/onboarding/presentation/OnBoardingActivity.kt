/*
 * Runs onboarding as a three-page pager that only code can move: the account page, then keywords,
 * then location. Each page's view model emits screen actions, and EffectHandler turns them into
 * page moves, focus changes, the auth screen or the end of onboarding. The country selector's
 * result goes to both the keyword and the location view models. Onboarding ends either by skip,
 * which just finishes, or by complete, which starts a search with the chosen keyword and address
 * and then finishes.
 */
package com.dorvodex.android.features.onboarding.presentation

import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import auth.RequestAuthInterimEvent
import com.dorvodex.android.features.auth.presentation.AuthenticationActivityCompose
import com.dorvodex.android.features.countryselector.presentation.CountrySelectorActivity.CountrySelectorContract
import com.dorvodex.android.features.common.domain.model.SearchParams
import com.dorvodex.android.features.searchresults.domain.model.SearchInputs
import com.dorvodex.android.features.searchresults.presentation.NewSearchActivity
import com.dorvodex.android.features.searchresults.presentation.SearchActivity
import com.dorvodex.android.ng.domain.Country
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SearchContext
import com.dorvodex.android.ng.domain.SourcePage
import com.dorvodex.android.presentation.activities.BaseActivity
import effect.EffectHandler
import emptystate.MessageBanner
import event.AuthEvent
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import navigation.ScreenAction
import onboarding.KeywordSearchViewModel
import onboarding.LocationSearchViewModel
import onboarding.OnboardingAccountViewModel
import onboarding.OnboardingStepViewModel
import theme.PdpaSurface
import uistate.OnboardingAccountState

/**
 * Onboarding on a first start: the account page, then the job keywords and the location to search
 * in. Choosing the location completes onboarding.
 */
class OnBoardingActivity : BaseActivity() {

    /**
     * Scoped to the activity, so they and their state outlive recomposition and configuration
     * changes.
     */
    private val stepViewModel: OnboardingStepViewModel by viewModels()
    private val accountViewModel: OnboardingAccountViewModel by viewModels()
    private val keywordViewModel: KeywordSearchViewModel by viewModels()
    private val locationViewModel: LocationSearchViewModel by viewModels()

    private val countrySelector = registerForActivityResult(CountrySelectorContract()) { siteId ->
        val country = siteId?.let { Country.forSiteId(it) } ?: return@registerForActivityResult
        keywordViewModel.onCountrySelected(country)
        locationViewModel.onCountrySelected(country)
        stepViewModel.showCountrySnackBar(country)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PdpaSurface(isDashboardPage = false) { OnBoardingPager() }
        }
    }

    override fun onResume() {
        super.onResume()
        stepViewModel.trackScreenOpened(javaClass.simpleName)
    }

    @Composable
    private fun OnBoardingPager() {
        val pagerState = rememberPagerState { PAGE_COUNT }
        val scope = rememberCoroutineScope()
        val focusManager = LocalFocusManager.current
        fun goTo(page: Int) = scope.launch { pagerState.animateScrollToPage(page) }

        LaunchedEffect(pagerState) {
            // settledPage changes only once a page move has finished. drop(1) skips the value the
            // flow gives at the start, so only real moves are reported and tracked.
            snapshotFlow { pagerState.settledPage }.drop(1).collect {
                stepViewModel.onPageChanged(it)
                stepViewModel.trackCurrentScreen()
            }
        }
        // A Back action moves to the page left of the current one.
        EffectHandler(lifecycle, stepViewModel.actions) { if (it == ScreenAction.Back) goTo(pagerState.currentPage - 1) }
        // Close on the keyword page is its way forward, to the location page.
        EffectHandler(lifecycle, keywordViewModel.actions) {
            when (it) {
                ScreenAction.Clear -> focusManager.clearFocus()
                ScreenAction.Close -> goTo(LOCATION_PAGE)
                else -> {}
            }
        }
        EffectHandler(lifecycle, locationViewModel.actions) {
            when (it) {
                // Close on the location page returns to the keywords. FeatureAvailable ends
                // onboarding, and its flag chooses the search screen.
                ScreenAction.Close -> goTo(KEYWORD_PAGE)
                is ScreenAction.FeatureAvailable -> complete(it.isAvailable)
                else -> {}
            }
        }
        EffectHandler(lifecycle, accountViewModel.authOptionsFlow) {
            // Only SignIn asks for sign-in; any other auth event opens sign-up.
            val reason = if (it == AuthEvent.SignIn) RequestAuthInterimEvent.AuthReason.SignIn else RequestAuthInterimEvent.AuthReason.SignUp
            startActivity(AuthenticationActivityCompose.createIntent(this, Screen.OnBoardingAccount, reason))
        }
        // Back from signing in on the account page goes on to the keywords.
        val accountState = accountViewModel.state
        var wasSignedOut by remember { mutableStateOf(false) }
        // Advances only on a change from SignedOut to Ready seen in this composition. For example,
        // SignedOut then Ready shows the success banner and moves to the keywords, while a state
        // that starts as Ready does nothing.
        LaunchedEffect(accountState) {
            if (accountState is OnboardingAccountState.SignedOut) {
                wasSignedOut = true
            } else if (accountState is OnboardingAccountState.Ready && wasSignedOut) {
                wasSignedOut = false
                stepViewModel.showSuccessSnackBar()
                goTo(KEYWORD_PAGE)
            }
        }
        // Back is always reported to the step view model, but only the account page closes the
        // activity. On later pages the page stays until an action moves it.
        BackHandler {
            stepViewModel.onBackClicked()
            if (pagerState.currentPage == ACCOUNT_PAGE) finish()
        }

        Box(Modifier.fillMaxSize()) {
            // User swipes are off, so the page changes only through goTo.
            HorizontalPager(pagerState, Modifier.fillMaxSize(), userScrollEnabled = false) { page ->
                when (page) {
                    ACCOUNT_PAGE -> AccountPage(accountState) {
                        // Continuing without a ready account counts as a skip; either way, the
                        // keywords page comes next.
                        if (accountState !is OnboardingAccountState.Ready) accountViewModel.onSkipClicked()
                        goTo(KEYWORD_PAGE)
                    }
                    KEYWORD_PAGE -> KeywordPage(keywordViewModel, ::changeCountry, stepViewModel::onBackClicked, ::skip)
                    else -> LocationPage(locationViewModel, ::changeCountry, locationViewModel::emitBackAction, ::skip)
                }
            }
            // The banner is drawn over the pager, at the bottom centre.
            stepViewModel.snackBar?.let { MessageBanner(it, Modifier.align(Alignment.BottomCenter).padding(16.dp)) }
        }
    }

    private fun changeCountry() {
        countrySelector.launch(CountrySelectorContract.FilterBy.ALL)
    }

    /**
     * Leaves onboarding without a search; unlike complete, it does not call completeOnboarding.
     */
    private fun skip() {
        stepViewModel.trackSkip()
        finish()
    }

    /** The location is chosen: the search runs, on the Compose search when [isNewSearch], and onboarding is done. */
    private fun complete(isNewSearch: Boolean) {
        // Tracking and completing come before the search starts, and finish closes onboarding so
        // that back does not return to it.
        locationViewModel.trackSearchStarted()
        locationViewModel.completeOnboarding()
        val inputs = SearchInputs(
            SearchParams(keywords = keywordViewModel.keyword, location = locationViewModel.address),
            SearchContext(SourcePage.SearchForm)
        )
        startActivity(if (isNewSearch) NewSearchActivity.intentForInputs(this, inputs) else SearchActivity.intentForInputs(this, inputs))
        finish()
    }

    private companion object {
        /**
         * The page indices follow the pager order and must stay below PAGE_COUNT.
         */
        const val PAGE_COUNT = 3
        const val ACCOUNT_PAGE = 0
        const val KEYWORD_PAGE = 1
        const val LOCATION_PAGE = 2
    }
}
