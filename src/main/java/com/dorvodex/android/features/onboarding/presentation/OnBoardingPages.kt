/*
 * Compose pages for an onboarding flow: an account step driven by OnboardingAccountState, a
 * keyword step backed by KeywordSearchViewModel and a location step backed by
 * LocationSearchViewModel. Every page is drawn inside the private Page layout, a scrolling column
 * with an optional back and skip row on top, and shares the Title, CountryLine and Suggestion
 * helpers. Each page reads its view model or state object during composition and sends input
 * straight back through view-model methods or through callbacks carried in the state. Moving
 * between steps is left to the caller's lambdas; this code only invokes them.
 */
package com.dorvodex.android.features.onboarding.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import components.PrimaryButton
import components.SecondaryButton
import onboarding.KeywordSearchViewModel
import onboarding.LocationSearchViewModel
import suggestions.SuggestionItem
import theme.TextStyles
import uistate.KeywordSearchState
import uistate.OnboardingAccountState

/**
 * In SignedOut, sign-in and register come from the state and skip calls onNext. In Ready, the
 * button runs the state's onSkipClick before onNext, so the state's handler always runs before the
 * caller moves on.
 */
@Composable
internal fun AccountPage(state: OnboardingAccountState, onNext: () -> Unit) {
    // Passing null for both callbacks leaves the header row with no back or skip button, so this
    // step is left only through its own buttons.
    Page(null, null) {
        when (state) {
            // Idle draws no content, so only the empty header row shows until the state changes.
            OnboardingAccountState.Idle -> {}
            is OnboardingAccountState.SignedOut -> {
                Title(R.string.onboarding_account_title)
                Text(stringResource(R.string.onboarding_account_text))
                PrimaryButton(Modifier.fillMaxWidth(), state.onSignInClick) { Text(stringResource(R.string.common_logIn)) }
                SecondaryButton(Modifier.fillMaxWidth(), state.onRegisterClick) { Text(stringResource(R.string.common_createAccount)) }
                TextButton(onClick = onNext, Modifier.testTag("skip_account")) { Text(stringResource(R.string.skip)) }
            }
            is OnboardingAccountState.Ready -> {
                Title(R.string.onboarding_signed_in)
                PrimaryButton(Modifier.fillMaxWidth(), onClick = {
                    state.onSkipClick()
                    onNext()
                }) { Text(stringResource(R.string.continue1)) }
            }
        }
    }
}

/**
 * The text field shows viewModel.keyword and sends each edit to searchKeyword. The country line,
 * suggestions and popular keywords appear only when the search state is Ready; the title, field
 * and Next button are shown in every state.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun KeywordPage(viewModel: KeywordSearchViewModel, onChangeCountry: () -> Unit, onBack: () -> Unit, onSkip: () -> Unit) {
    Page(onBack, onSkip) {
        Title(R.string.onboarding_keyword_title)
        OutlinedTextField(
            value = viewModel.keyword,
            onValueChange = viewModel::searchKeyword,
            modifier = Modifier.fillMaxWidth().testTag("keyword"),
            label = { Text(stringResource(R.string.onboarding_keyword_label)) },
            singleLine = true,
        )
        // Copied into a local so the `is` check below can smart-cast it to Ready.
        val state = viewModel.searchState
        if (state is KeywordSearchState.Ready) {
            CountryLine(state.countryName, onChangeCountry)
            // The loading line is drawn above the current suggestions, so both can show at once.
            if (state.loading) Text(stringResource(R.string.onboarding_loading_suggestions))
            // Match rows are clickable and hand their own item back; NoMatches draws a plain,
            // non-clickable line.
            state.suggestions.forEach { item ->
                when (item) {
                    is SuggestionItem.Match -> Suggestion(item.text) { state.onSuggestionClick(item) }
                    SuggestionItem.NoMatches -> Text(stringResource(R.string.onboarding_no_suggestions))
                }
            }
            Text(viewModel.keywordText, style = TextStyles.titleStyle(MaterialTheme.typography.titleSmall))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The position passed on is the zero-based index in popularKeywords, so tapping
                // the third chip calls onKeywordClick(2, keyword).
                state.popularKeywords.forEachIndexed { position, keyword ->
                    SuggestionChip(onClick = { state.onKeywordClick(position, keyword) }, label = { Text(keyword) })
                }
            }
        }
        // Next does not depend on the search state and calls emitSearchAction even when no
        // suggestions are shown.
        PrimaryButton(Modifier.fillMaxWidth().testTag("next"), viewModel::emitSearchAction) { Text(stringResource(R.string.next)) }
    }
}

/**
 * Unlike the keyword page, this one reads viewModel.state in every case, so the country line
 * always shows. Field edits go to searchAddress, and suggestions are plain strings handed back
 * unchanged when tapped.
 */
@Composable
internal fun LocationPage(viewModel: LocationSearchViewModel, onChangeCountry: () -> Unit, onBack: () -> Unit, onSkip: () -> Unit) {
    Page(onBack, onSkip) {
        Title(R.string.onboarding_location_title)
        OutlinedTextField(
            value = viewModel.address,
            onValueChange = { viewModel.searchAddress(it) },
            modifier = Modifier.fillMaxWidth().testTag("location"),
            label = { Text(stringResource(R.string.onboarding_location_label)) },
            singleLine = true,
        )
        val state = viewModel.state
        CountryLine(state.countryName, onChangeCountry)
        if (state.loading) Text(stringResource(R.string.onboarding_loading_suggestions))
        state.suggestions.forEach { Suggestion(it) { state.onSuggestionClick(it) } }
        // Search sends the address the view model currently holds back through onAddressChanged,
        // so it re-runs the lookup for the text already typed.
        PrimaryButton(Modifier.fillMaxWidth().testTag("search"), { viewModel.onAddressChanged(viewModel.address) }) {
            Text(stringResource(R.string.onboarding_search))
        }
    }
}

/** A page with, when given, a back button and a skip button above its content. */
@Composable
private fun Page(onBack: (() -> Unit)?, onSkip: (() -> Unit)?, content: @Composable ColumnScope.() -> Unit) {
    // verticalScroll comes before padding, so the 16dp inset scrolls with the content. The content
    // runs in this same ColumnScope, so the 12dp gap applies between the header row and each child
    // the page adds.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            onBack?.let {
                IconButton(onClick = it) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.auth_back))
                }
            }
            // The weighted spacer pushes skip to the right edge whether or not a back button is
            // present.
            Spacer(Modifier.weight(1f))
            onSkip?.let { TextButton(onClick = it) { Text(stringResource(R.string.skip)) } }
        }
        content()
    }
}

/**
 * Takes a string resource id and draws it in the headlineSmall-based title style.
 */
@Composable
private fun Title(text: Int) {
    Text(stringResource(text), style = TextStyles.titleStyle(MaterialTheme.typography.headlineSmall))
}

@Composable
private fun CountryLine(countryName: Int?, onChangeCountry: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        countryName?.let { Text(stringResource(it), Modifier.weight(1f)) }
        TextButton(onClick = onChangeCountry) { Text(stringResource(R.string.onboarding_change_country)) }
    }
}

/**
 * The padding comes after clickable, so the 8dp above and below the text is part of the touch area
 * across the full width.
 */
@Composable
private fun Suggestion(text: String, onClick: () -> Unit) {
    Text(text, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp))
}
