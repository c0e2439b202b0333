/*
 * Renders a group of selectable options as outlined buttons that wrap across lines.
 * selectableIdItems turns each SelectableId's string resource into a SelectableItem,
 * selectableItems lays those items out with 8dp gaps, and categorySelectionBodyItem draws one
 * button whose border, fill, text color and check icon all follow its selected flag. Selection
 * state stays with the caller, and clicks are only passed through to each item's onClick.
 */
package app.myprofile.roles

import com.dorvodex.android.R

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.selectedColor
import theme.unselectedColor

@Composable
fun categorySelectionBodyItem(
    description: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Both states keep the same 0.5dp border width, so only its color changes between selected and
    // unselected.
    val border = if (selected) {
        BorderStroke(0.5.dp, MaterialTheme.colorScheme.selectedColor)
    } else {
        BorderStroke(0.5.dp, MaterialTheme.colorScheme.unselectedColor)
    }
    val containerColor = if (selected) {
        MaterialTheme.colorScheme.secondaryContainer
    } else {
        MaterialTheme.colorScheme.surface
    }

    OutlinedButton(
        onClick = onClick,
        shape = RoundedCornerShape(4.dp),
        border = border,
        colors = ButtonDefaults.outlinedButtonColors(containerColor = containerColor),
        contentPadding = PaddingValues(8.dp)
    ) {
        // The check icon and its spacer appear only when selected, so a selected button is 26dp
        // wider (18dp icon plus 8dp spacer) than an unselected one with the same text.
        if (selected) {
            Icon(
                painter = painterResource(R.drawable.filled_check_circle),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.selectedColor
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
            text = description,
            color = if (selected) {
                MaterialTheme.colorScheme.selectedColor
            } else {
                MaterialTheme.colorScheme.unselectedColor
            },
            style = MaterialTheme.typography.labelLarge
        )
    }
}

@Composable
fun selectableIdItems(group: List<SelectableId>) {
    // Labels are resolved with stringResource during composition, so they follow the current
    // locale, and the items keep the input list's order.
    selectableItems(
        group = group.map {
            SelectableItem(
                label = stringResource(it.labelRes),
                selected = it.selected,
                onClick = it.onClick
            )
        }
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun selectableItems(group: List<SelectableItem>) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each item becomes one button, and FlowRow moves buttons onto a new line when the row's
        // width is used up, keeping 8dp gaps in both directions.
        group.forEach { item ->
            categorySelectionBodyItem(
                description = item.label,
                selected = item.selected,
                onClick = item.onClick
            )
        }
    }
}
