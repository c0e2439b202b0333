/*
 * Draws a row of previous and next page buttons from a PageLinks value, which is imported here
 * under the alias PaginationState. Each button appears only when its callback is non-null, and
 * pressing it invokes that callback.
 */
package app.searchresults.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import components.SecondaryButton
import com.dorvodex.android.features.searchresults.presentation.SearchResultsState.PaginationState.PageLinks as PaginationState

@Composable
fun Pagination(pagination: PaginationState) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted spacer takes all free width and pushes the buttons to the row's end, and
        // spacedBy also adds 8 dp after it. If both callbacks are null, only the spacer remains,
        // so the row shows no buttons but keeps its padding.
        Spacer(modifier = Modifier.weight(1f))
        if (pagination.previous != null) {
            SecondaryButton(
                onClick = { pagination.previous() }
            ) {
                // Both arrow icons have a null content description, so the buttons get no spoken
                // label from them.
                Icon(imageVector = Icons.Filled.KeyboardArrowLeft, contentDescription = null)
            }
        }
        // With previous null and next set, only the right-arrow button shows, at the row's end.
        if (pagination.next != null) {
            SecondaryButton(
                onClick = { pagination.next() }
            ) {
                Icon(imageVector = Icons.Filled.KeyboardArrowRight, contentDescription = null)
            }
        }
    }
}
