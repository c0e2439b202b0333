/*
 * Builds a Compose picker screen for role categories: a header, a search field, a scrolling list
 * of role suggestions and a done bar pinned to the bottom. All data and callbacks come from
 * RoleCategoryViewState; the view itself keeps only the list scroll position and the search
 * field's text. Typed text goes out through onRoleTextChange, a row tap calls that suggestion's
 * onSelection, and the close and done buttons call onDismiss and onDone. Selection marks, match
 * highlights, errors and the selected count appear when a new view state arrives and the screen
 * recomposes.
 */
package app.myprofile.roles

import rolecategory.RoleCategoryViewState
import rolecategory.RoleSuggestions
import components.PrimaryButton
import theme.countLabel
import theme.selectionTint
import theme.toErrorStyle
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.features.myprofile.presentation.DialogStartDestination

@Composable
fun RoleCategoriesView(
    viewState: RoleCategoryViewState,
    startDestination: DialogStartDestination
) {
    // Remembered, so the scroll position survives the recompositions caused by each new batch of
    // suggestions.
    val listState = rememberLazyListState()

    // The Box stacks the column and the bottom bar, so the bar draws over the end of the list
    // rather than sitting below it.
    Box(
        modifier = Modifier
                .fillMaxSize()
    ) {
        Column(
            modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
        ) {
            Spacer(
                modifier = Modifier
                        .height(24.dp)
            )
            // Neither child has a weight, so Arrangement.Absolute.Right packs the title and the
            // close icon together at the right edge in both layout directions.
            Row(
                modifier = Modifier
                        .fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.Right,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = buildAnnotatedString {
                        // Used as an expression, this when must cover every value of
                        // DialogStartDestination, since there is no else branch.
                        val title = when (startDestination) {
                            DialogStartDestination.CreateEditProfile -> stringResource(id = R.string.role_categories_title_profile)
                            DialogStartDestination.WorkExperience -> stringResource(id = R.string.role_categories_title_experience)
                        }
                        append(title)
                        // addStyle takes an exclusive end, so 0 to title.length bolds exactly the
                        // title and nothing appended after it.
                        addStyle(SpanStyle(fontWeight = FontWeight.Bold), 0, title.length)
                        // in multi-select mode the title is followed by the number of selected roles
                        if (viewState.isMultiSelect) {
                            val selectionCount = viewState.roleSuggestions.roles.count { it.isSelected }
                            // For example, three roles with isSelected true give a selectionCount
                            // of 3, which is passed as the format argument; the two leading spaces
                            // separate it from the title.
                            val selected = "  " + stringResource(id = R.string.role_categories_selected, selectionCount)
                            append(selected)
                            // The range starts where the title ends and runs to the end of the
                            // text; a 10-character title and a 12-character count give 10 to 22.
                            addStyle(
                                SpanStyle(
                                    fontStyle = MaterialTheme.typography.countLabel.fontStyle,
                                    fontSize = MaterialTheme.typography.countLabel.fontSize
                                ),
                                title.length,
                                title.length + selected.length
                            )
                        }
                    },
                    style = MaterialTheme.typography.button
                )
                // Closing only reports to onDismiss; hiding the screen is left to whatever handles
                // that callback.
                IconButton(onClick = { viewState.onDismiss() }) {
                    Icon(imageVector = Icons.Filled.Close, contentDescription = null)
                }
            }

            Spacer(
                modifier = Modifier
                        .height(28.dp)
            )

            // role search form
            RoleSearchFormField(
                modifier = Modifier
                        .fillMaxWidth(),
                icon = R.drawable.ic_loupe,
                keyboardOptions = KeyboardOptions.Default.copy(
                    capitalization = KeyboardCapitalization.Sentences,
                    keyboardType = KeyboardType.Text
                ),
                keyboardActions = KeyboardActions.Default,
                onTextChanged = viewState.onRoleTextChange,
                errorOccurred = viewState.errorMessageResId != null
            )

            // error message, if any
            if (viewState.errorMessageResId != null) {
                Spacer(modifier = Modifier.height(8.dp))
                // The field's isError flag and this caption both depend on the same null check, so
                // they always show or hide together.
                Text(
                    text = stringResource(id = viewState.errorMessageResId),
                    style = MaterialTheme.typography.caption.toErrorStyle(),
                    color = MaterialTheme.colors.error
                )
            }

            LazyColumn(
                modifier = Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth(),
                state = listState
            ) {
                // Each role becomes its own item with no key, so items are identified by position.
                val roles = viewState.roleSuggestions.roles
                if (roles.isNotEmpty()) {
                    roles.forEach { roleSuggestion ->
                        item {
                            RoleCategoryRow(roleSuggestion = roleSuggestion)
                        }
                    }
                } else {
                    // With no suggestions, a single centred not-found message, 72dp down, replaces
                    // the rows.
                    item {
                        Column(
                            modifier = Modifier
                                    .fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Spacer(
                                modifier = Modifier.height(72.dp)
                            )
                            Text(stringResource(R.string.role_categories_not_found))
                        }
                    }
                }
                // keeps the last rows clear of the bottom bar
                item {
                    Spacer(modifier = Modifier.height(80.dp))
                }
            }
        }

        // bottom bar with the done button
        Surface(
            modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .sizeIn(maxHeight = 80.dp)
                    .fillMaxWidth()
        ) {
            // The modifier and onDone are passed by position. The Surface's 80dp height cap bounds
            // fillMaxSize, so the button fills at most 80dp less 16dp of padding on each side.
            PrimaryButton(
                Modifier
                        .defaultMinSize(minHeight = 48.dp)
                        .padding(16.dp)
                        .fillMaxSize(),
                viewState.onDone
            ) {
                Text(text = stringResource(R.string.role_categories_done))
            }
        }
    }
}

/**
 * The whole row is the tap target, and selecting only calls onSelection; the checkmark changes
 * only when a new isSelected value arrives.
 */
@Composable
fun RoleCategoryRow(
    roleSuggestion: RoleSuggestions.RoleSuggestion
) {
    Row(
        modifier = Modifier
                .fillMaxWidth()
                .clickable { roleSuggestion.onSelection() },
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (roleSuggestion.isSelected) {
            // Padding is applied after size, so the 8dp end gap comes out of the 24dp box, leaving
            // 16dp for the icon. Selected names are pushed right by the full 24dp.
            Image(
                painter = painterResource(id = R.drawable.ic_done),
                contentDescription = null,
                modifier = Modifier
                        .size(24.dp)
                        .padding(end = 8.dp),
                colorFilter = ColorFilter.tint(MaterialTheme.colors.selectionTint)
            )
        }
        Text(
            modifier = Modifier.padding(vertical = 12.dp),
            text = buildAnnotatedString {
                // matchingRange is treated as an inclusive IntRange while addStyle's end is
                // exclusive, hence last + 1. A range of 0..2 on "Designer" bolds "Des", and a null
                // range leaves the name plain.
                append(roleSuggestion.name)
                // bolds the part of the name that matches the query
                roleSuggestion.matchingRange?.let { matchingRange ->
                    addStyle(SpanStyle(fontWeight = FontWeight.Bold), matchingRange.first, matchingRange.last + 1)
                }
            },
            style = MaterialTheme.typography.button
        )
    }
    // The divider follows the Row in the calling scope, so inside a list item it lies beneath each
    // row.
    Divider(modifier = Modifier.padding(horizontal = 8.dp))
}

/**
 * Keeps its own text state and reports only the plain text to the caller, never the cursor or
 * selection.
 */
@Composable
fun RoleSearchFormField(
    modifier: Modifier = Modifier,
    icon: Int,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    errorOccurred: Boolean,
    onTextChanged: (query: String) -> Unit
) {
    // The value is held here and never read back from the caller. Wrapping it in TextFieldValue
    // keeps the cursor and selection across recompositions.
    var query by remember { mutableStateOf(TextFieldValue()) }

    // Local state is updated before the text is forwarded, so the field shows the keystroke even
    // before the caller's results come back.
    TextField(
        value = query,
        onValueChange = { newValue ->
            query = newValue
            onTextChanged(newValue.text)
        },
        modifier = modifier,
        trailingIcon = {
            if (query.text.isNotEmpty()) {
                // Clearing resets the local value and also reports an empty string, so the
                // caller's filter is reset along with the field.
                IconButton(onClick = {
                    query = TextFieldValue()
                    onTextChanged("")
                }) {
                    Icon(imageVector = Icons.Filled.Close, contentDescription = null)
                }
            }
            else {
                // With an empty query the supplied drawable shows as a plain, non-clickable icon
                // in place of the clear button.
                Icon(painter = painterResource(id = icon), contentDescription = null)
            }
        },
        isError = errorOccurred,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true
    )
}
