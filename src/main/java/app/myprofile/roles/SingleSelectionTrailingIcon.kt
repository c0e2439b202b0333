/*
 * Draws the grey clear icon for the selection field, sized by a weight inside the Row scope it is
 * built with.
 */
package app.myprofile.roles

import com.dorvodex.android.R

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

class SingleSelectionTrailingIcon (private val rowScope: RowScope){
    @Composable
    fun DrawIcon(){
        // Entering the stored RowScope makes the weight modifier available to the icon.
        with(rowScope){
            Icon(
                painter = painterResource(R.drawable.baseline_clear_24),
                contentDescription = null,
                modifier = Modifier.weight(0.1f),
                tint = MaterialTheme.colors.onSurface.copy(alpha = 0.54f)
            )
        }
    }
}
