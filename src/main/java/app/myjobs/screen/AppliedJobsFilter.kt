/*
 * Shows a filter label followed by an outlined pill button with the current filter's title;
 * tapping the button opens a dropdown listing every option in the view state. Whether the menu is
 * open is local UI state held with remember, so it survives recomposition but resets when the
 * composable leaves the composition. Picking an item calls that filter's onSelectFilter and then
 * closes the menu. The choice is not stored here: the button label changes only when a new
 * AppliedFiltersViewState with a different currentSelection is passed in.
 */
package app.myjobs.screen

import com.dorvodex.android.R

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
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
import androidx.compose.ui.unit.dp
import theme.dropdownItem
import theme.textPrimary

@Composable
fun AppliedJobsFilter(viewState: AppliedFiltersViewState) {
    // Only the button opens the menu; dismissing it or choosing an item sets this back to false.
    var isExpanded by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.myjobs_library_filter_label),
            color = MaterialTheme.colors.textPrimary,
            style = MaterialTheme.typography.body1
        )
        Spacer(modifier = Modifier.width(18.dp))
        OutlinedButton(
            onClick = { isExpanded = true },
            shape = RoundedCornerShape(24.dp),
            border = ButtonDefaults.outlinedBorder.copy(width = 1.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = MaterialTheme.colors.surface
            )
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // currentSelection must be a valid string resource id, because stringResource
                // throws for an unknown id.
                Text(
                    text = stringResource(id = viewState.currentSelection),
                    color = MaterialTheme.colors.textPrimary,
                    style = MaterialTheme.typography.body1
                )
                Spacer(modifier = Modifier.width(6.dp))
                Image(
                    painter = painterResource(R.drawable.ic_chevron_end),
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    colorFilter = ColorFilter.tint(MaterialTheme.colors.textPrimary)
                )
            }
        }
        // The menu shows the surface colour with 8dp rounded corners behind its items, matching
        // the button's background.
        DropdownMenu(
            modifier = Modifier.background(
                color = MaterialTheme.colors.surface,
                shape = RoundedCornerShape(8.dp)
            ),
            expanded = isExpanded,
            onDismissRequest = { isExpanded = false }) {
            // Each item's title is resolved on every recomposition while the menu is shown. A
            // count of 3 with showCount true produces "<title> (3)"; with showCount false the
            // count is ignored and only the title appears.
            viewState.allFilters.forEach { filter ->
                val title =
                    stringResource(id = filter.title) + if (filter.showCount) " (${filter.count})" else ""
                // onSelectFilter runs before the menu closes, within the same click.
                DropdownMenuItem(
                    onClick = {
                        filter.onSelectFilter()
                        isExpanded = false
                    }
                ) {
                    Text(title,
                        color = MaterialTheme.colors.textPrimary,
                        style = MaterialTheme.typography.dropdownItem)
                }
            }
        }
    }
}
