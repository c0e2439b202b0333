/*
 * Builds the form for creating or editing a work experience entry from a single view-state object,
 * which supplies every value and callback, so the composables hold no form data of their own
 * beyond focus and scroll state. The screen stacks job title, a role picker, company, a
 * permanent-job checkbox, a start/end date pair, a summary and the action buttons in one
 * vertically scrolling column. The role picker is a custom outlined button whose border reflects
 * error, focus and selection. Edits flow back only through view-state callbacks, and the rendered
 * values come back from the next view state.
 */
package app.myprofile.roles

import com.dorvodex.android.R
import components.PrimaryButton

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.ContentAlpha
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import inputs.ProfileMultilineTextField
import inputs.ProfileTextField
import java.time.Instant
import theme.contentPrimary
import theme.emphasized

/**
 * Renders a label over a full-width outlined button that shows the current choice and, when one
 * exists, a clear button. Tapping the button first requests focus, which sets isFocused through
 * the shared interaction source and widens the border to 2dp, and then calls onButtonClick. The
 * isSelected flag, as the code uses it, switches the border to the error colour.
 */
@Composable
fun SingleSelectionField(
    label: Int,
    selectedItem: String,
    isSelected: Boolean,
    onClearSelection: () -> Unit,
    onButtonClick: () -> Unit,
) {
    val focusRequester = FocusRequester()
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    Text(
        text = stringResource(label),
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp),
        style = MaterialTheme.typography.body1.emphasized
    )
    // The button's built-in border is set to null so that the border modifier above can change
    // width and colour with focus and error state.
    OutlinedButton(
        onClick = {
            focusRequester.requestFocus()
            onButtonClick()
        },
        modifier = Modifier
            .focusRequester(focusRequester)
            .focusable(interactionSource = interactionSource)
            .fillMaxWidth()
            .sizeIn(minHeight = TextFieldDefaults.MinHeight, minWidth = TextFieldDefaults.MinWidth)
            .border(
                width = if (isFocused) 2.dp else 1.dp,
                // Error state wins over focus; focus is only highlighted once something is selected
                color = when {
                    isSelected -> MaterialTheme.colors.error.copy(alpha = ContentAlpha.high)
                    // Example: focused with an empty selectedItem and isSelected false falls to
                    // the else branch, giving a 2dp border in the faded onSurface colour.
                    isFocused && selectedItem.isNotEmpty() -> MaterialTheme.colors.primary.copy(alpha = ContentAlpha.high)
                    else -> MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.disabled)
                },
                shape = MaterialTheme.shapes.small
            ),
        border = null,
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = MaterialTheme.colors.surface,
            contentColor = MaterialTheme.colors.contentPrimary,
        )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 0.9 weight pairs with the trailing icon's 0.1 weight, so the text takes about
            // nine tenths of the row when the clear button is present.
            Text(
                text = selectedItem,
                modifier = Modifier
                    .weight(0.9f),
                style = MaterialTheme.typography.body1.emphasized
            )
            // The clear button appears only when there is a selection, so an empty field shows
            // just the blank text.
            if (selectedItem.isNotEmpty()) {
                // IconButton's content lambda has no receiver, so `this` here is the enclosing
                // Row's RowScope, which the icon needs in order to apply its weight.
                IconButton(
                    onClick = onClearSelection,
                    content = {
                        val trailingIcon = SingleSelectionTrailingIcon(rowScope = this)
                        trailingIcon.DrawIcon()
                    }
                )
            }
        }
    }
}


/**
 * Lays out the whole form and routes every user action to viewState; which bottom buttons appear
 * depends on isEditingExperience.
 */
@Composable
fun WorkExperienceScreen(
    viewState: CreateEditWorkExperienceViewState,
) {
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    val keyboardController: SoftwareKeyboardController? = LocalSoftwareKeyboardController.current
    // Remembered per focusManager so the same lambda is passed to each text field's IME action on
    // every recomposition; it moves focus to the next focusable field.
    val onMoveFocusNext = remember<() -> Unit>(focusManager) { { focusManager.moveFocus(FocusDirection.Next) } }
    // Attached to the job title field and released when Remove is tapped.
    val focusRequester = remember { FocusRequester() }
    // keyboardController may be null, in which case hiding the keyboard does nothing.
    val onHideKeyboard = remember<() -> Unit>(keyboardController) { { keyboardController?.hide() } }
    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(32.dp))
        ProfileTextField(
            Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester),
            stringResource(R.string.job_title),
            viewState.jobTitle,
            false,
            capitalization = KeyboardCapitalization.Words,
            imeAction = ImeAction.Next,
            onImeAction = onMoveFocusNext,
        )
        // The role picker slides in only once the job title has text and hides again if the title
        // is cleared.
        AnimatedVisibility(
            visible = viewState.jobTitle.header.value.isNotEmpty(),
        ) {
            Column(
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(modifier = Modifier.height(24.dp))
                // Keyed on viewState, so a new lambda is made only when a different view-state
                // instance arrives.
                val onSelectRole = remember(viewState) { { viewState.onSelectMatchingRoleClick() } }
                SingleSelectionField(
                    label = R.string.select_role,
                    selectedItem = viewState.selectedRole.text,
                    isSelected = viewState.selectedRoleErrorMessage != null,
                    onClearSelection = viewState.onClearRoleSelectionClick,
                    onButtonClick = onSelectRole,
                )
                // The error message is a string resource id, shown under the picker only while it
                // is non-null.
                if (viewState.selectedRoleErrorMessage != null) {
                    Text(
                        stringResource(viewState.selectedRoleErrorMessage),
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colors.error,
                        textAlign = TextAlign.Start,
                        style = MaterialTheme.typography.body2
                    )
                }
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
        ProfileTextField(
            Modifier
                .fillMaxWidth(),
            stringResource(R.string.company_name),
            viewState.companyName,
            false,
            capitalization = KeyboardCapitalization.Words,
            imeAction = ImeAction.Next,
            onImeAction = onMoveFocusNext,
        )
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = stringResource(R.string.employment_type),
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.body1.emphasized
        )
        Spacer(modifier = Modifier.height(20.dp))
        Row(
            modifier = Modifier.padding(4.dp),
        ) {
            // The checked state lives in viewState, so the box changes only after
            // onIsCurrentJobToggle leads to a new view state.
            Checkbox(
                checked = viewState.isCurrentJob,
                onCheckedChange = { viewState.onIsCurrentJobToggle(it) },
                modifier = Modifier
                    .height(24.dp)
                    .width(24.dp)
                    .padding(5.dp)
                    .clickable(onClick = {}),
            )
            Text(
                text = stringResource(R.string.permanent),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                style = MaterialTheme.typography.body2
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.current_job),
                modifier = Modifier.padding(end = 22.dp),
                style = MaterialTheme.typography.body1
            )
            // The start date cannot be later than the end date; with no end date, the limit is the
            // current moment.
            DatePickerField(
                modifier = Modifier.weight(1f),
                date = viewState.startExperienceDate,
                maxDate = viewState.endExperienceDate ?: Instant.now(),
                onDateChange = { viewState.onStartDateChange(it) },
            )
            // For a current job no end picker is shown; otherwise the end date's lower bound is
            // the start date, so the two pickers bound each other.
            if (!viewState.isCurrentJob) {
                Text(
                    text = stringResource(R.string.from_),
                    modifier = Modifier.padding(horizontal = 22.dp),
                    style = MaterialTheme.typography.body1
                )
                DatePickerField(
                    modifier = Modifier.weight(1f),
                    date = viewState.endExperienceDate,
                    minDate = viewState.startExperienceDate,
                    onDateChange = { viewState.onEndDateChange(it) },
                )
            }
        }
        // A single date error line covers both pickers and sits under the whole row.
        if (viewState.dateErrorMessage != null) {
            Text(
                text = stringResource(viewState.dateErrorMessage),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colors.error,
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.body2
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        ProfileMultilineTextField(
            Modifier
                .fillMaxWidth(),
            stringResource(R.string.work_summary),
            viewState.workSummary,
            ImeAction.Default,
            capitalization = KeyboardCapitalization.Words,
            onImeAction = onMoveFocusNext,
        )
        Spacer(modifier = Modifier.height(24.dp))
        // Create mode shows one Save button; edit mode shows Save wired to the edit callback plus
        // a Remove action.
        if (!viewState.isEditingExperience) {
            PrimaryButton(
                modifier = Modifier
                    .padding(horizontal = 24.dp, vertical = 14.dp)
                    .defaultMinSize(minWidth = 128.dp),
                onClick = {
                    focusManager.clearFocus()
                    viewState.onSaveExperienceClick()
                    onHideKeyboard()
                },
            ) {
                Text(stringResource(R.string.save))
            }
        } else {
            PrimaryButton(
                modifier = Modifier
                    .padding(horizontal = 24.dp, vertical = 14.dp)
                    .defaultMinSize(minWidth = 128.dp),
                onClick = {
                    focusManager.clearFocus()
                    viewState.onEditExperienceClick()
                    onHideKeyboard()
                },
            ) {
                Text(stringResource(R.string.save))
            }
            // Remove is styled text with a click handler rather than a button, coloured as an
            // error to mark it as destructive.
            Text(
                text = stringResource(R.string.remove),
                modifier = Modifier
                    .clickable {
                        viewState.onDeleteExperienceClick()
                        focusRequester.freeFocus()
                        onHideKeyboard()
                    }
                    .padding(horizontal = 24.dp, vertical = 14.dp)
                    .defaultMinSize(minWidth = 128.dp),
                color = MaterialTheme.colors.error,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body1
            )
        }
        Spacer(modifier = Modifier.height(32.dp))
    }
}
