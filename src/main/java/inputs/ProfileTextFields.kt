/*
 * Builds the profile's one-line and multi-line text fields on a FeedbackSection, whose header
 * supplies the value and the error and whose body receives edits and focus changes. Both public
 * functions pass fixed settings to FeedbackField. FeedbackField keeps a local copy of the text so
 * that typing shows at once, and restarts that copy whenever the section's value changes. The
 * multi-line field has no length cap and no icon, is never read-only, and is at least 120 dp tall.
 */
package inputs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import components.FeedbackSection

/**
 * A labelled one-line field over [section]: it reports edits and focus changes and shows the
 * section's error under it. What is typed shows at once, even while the owner has not taken it;
 * a new value from the owner replaces it. [maxLength] caps the text.
 */
@Composable
fun ProfileTextField(
    modifier: Modifier,
    label: String,
    section: FeedbackSection,
    readOnly: Boolean,
    imeAction: ImeAction,
    maxLength: Int = Int.MAX_VALUE,
    keyboardType: KeyboardType = KeyboardType.Text,
    onImeAction: () -> Unit = {},
    leadingIcon: (@Composable () -> Unit)? = null,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.Sentences,
) {
    FeedbackField(modifier, label, section, readOnly, true, imeAction, maxLength, keyboardType, onImeAction, leadingIcon, capitalization)
}

/** A labelled field of several lines over [section]. */
@Composable
fun ProfileMultilineTextField(
    modifier: Modifier,
    label: String,
    section: FeedbackSection,
    imeAction: ImeAction,
    onImeAction: () -> Unit = {},
    capitalization: KeyboardCapitalization = KeyboardCapitalization.Sentences,
) {
    FeedbackField(
        modifier.heightIn(min = 120.dp), label, section, false, false, imeAction, Int.MAX_VALUE, KeyboardType.Text,
        onImeAction, null, capitalization,
    )
}

@Composable
private fun FeedbackField(
    modifier: Modifier,
    label: String,
    section: FeedbackSection,
    readOnly: Boolean,
    singleLine: Boolean,
    imeAction: ImeAction,
    maxLength: Int,
    keyboardType: KeyboardType,
    onImeAction: () -> Unit,
    leadingIcon: (@Composable () -> Unit)?,
    capitalization: KeyboardCapitalization,
) {
    val value = section.header.value
    // Keyed on value: a new value from the section replaces the local text and puts the cursor
    // after its last character, so "Sydney" gets the cursor at 6. While value stays the same,
    // edits live only here.
    var text by remember(value) { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    var focused by remember { mutableStateOf(false) }
    val error = section.header.error
    Column(Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = text,
            onValueChange = {
                if (it.text.length <= maxLength) {
                    // Reached only when the new text fits maxLength. Longer input, such as a paste
                    // that would make 31 characters under a cap of 30, is dropped whole, and the
                    // field keeps its old text.
                    text = it
                    // Compares with the section's value, not with the previous local text. A move
                    // of the cursor or the selection leaves the text unchanged and reports
                    // nothing.
                    if (it.text != value) section.body.onValueChanged(it.text)
                }
            },
            modifier = modifier.fillMaxWidth().onFocusChanged {
                // focused holds the last state, so each gain and each loss of focus is reported
                // once, not on every focus event.
                if (it.isFocused && !focused) section.body.onFocused()
                if (!it.isFocused && focused) section.body.onFocusLost()
                focused = it.isFocused
            },
            readOnly = readOnly,
            label = { Text(label) },
            leadingIcon = leadingIcon,
            isError = error != null,
            singleLine = singleLine,
            keyboardOptions = KeyboardOptions(capitalization, keyboardType = keyboardType, imeAction = imeAction),
            keyboardActions = KeyboardActions(onAny = { onImeAction() }),
        )
        // error is a string resource id; null means no message and no error outline.
        if (error != null) {
            Text(stringResource(error), color = MaterialTheme.colors.error, style = MaterialTheme.typography.caption)
        }
    }
}
