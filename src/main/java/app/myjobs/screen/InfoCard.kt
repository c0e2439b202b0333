/*
 * Renders a success-kind status banner that shows the text of one string resource, underlined and
 * colored over the range that highlight returns for a second resource, matched ignoring case. The
 * same range is used both to add the style and to filter taps, so onClick fires only on the
 * characters that look highlighted. The banner has 24dp padding on each side, 8dp below and none
 * on top.
 */
package app.myjobs.screen

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import banner.StatusBanner
import banner.StatusKind
import textutils.highlight
import theme.bodyTextColor
import theme.highlightTextColor

@Composable
fun InfoCard(
    @StringRes text: Int,
    @StringRes boldText: Int,
    onClick: () -> Unit
) {
    val displayText = stringResource(id = text)
    val boldString = stringResource(id = boldText)
    // When highlight returns null, the text shows with no styling and taps never call onClick.
    val boldRange = displayText.highlight(boldString, ignoreCase = true)

    StatusBanner(
        Modifier.padding(
            start = 24.dp,
            top = 0.dp,
            end = 24.dp,
            bottom = 8.dp
        ),
        kind = StatusKind.Success,
        content = {
            ClickableText(
                text = buildAnnotatedString {
                    append(displayText)
                    if (boldRange != null) {
                        // addStyle treats its end as exclusive, so the end passed is one past
                        // endInclusive: for a range 4..8, characters 4 to 8 are styled.
                        addStyle(
                            SpanStyle(
                                color = MaterialTheme.colorScheme.highlightTextColor,
                                textDecoration = TextDecoration.Underline
                            ),
                            start = boldRange.start,
                            end = boldRange.endInclusive + 1
                        )
                    }
                },
                style = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.bodyTextColor),
                onClick = { offset ->
                    // Only taps on the highlighted part trigger the action
                    if (boldRange != null && offset in boldRange) {
                        // The tap check uses the inclusive range, the same characters as styled.
                        onClick()
                    }
                })
        }
    )
}
