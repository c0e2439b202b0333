/*
 * Provides fixed composable lambdas for the slots of a role-category sheet, stored as properties
 * so callers pass them straight into slot parameters. Each private object wraps one piece of UI,
 * and the matching public val calls into it. For scoped slots, `with(...)` brings the object's
 * member extension into scope, and the receiver (LazyItemScope or RowScope) comes from whoever
 * invokes the slot. The last slot renders RoleCategoriesView with three hardcoded suggestions and
 * callbacks that do nothing. No state is shared between slots, and the lambdas are created once,
 * when the object is first accessed.
 */
package app.myprofile.roles

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.titleTextColor
import rolecategory.RoleCategoryViewState
import rolecategory.RoleSuggestions
import rolecategory.RoleSuggestions.RoleSuggestion
import com.dorvodex.android.R
import com.dorvodex.android.features.myprofile.presentation.DialogStartDestination
import kotlin.collections.listOf

object RoleCategoriesSingletons {
    private object LeadingIconContent {
        @Composable
        fun content() {
            // A null contentDescription marks the icon as decorative, so accessibility services do
            // not announce it.
            Icon(
                painter = painterResource(id = R.drawable.icon_story),
                contentDescription = null,
            )
        }
    }

    /**
     * Held in a val, so every read returns the same lambda instance rather than building a new
     * one.
     */
    val leadingIconSlot: @Composable () -> Unit = @Composable { LeadingIconContent.content() }

    private object TitleContent {
        @Composable
        fun LazyItemScope.content() {
            Text(
                text = stringResource(id = R.string.bs_select_role_category_title),
                color = MaterialTheme.colorScheme.titleTextColor,
                style = MaterialTheme.typography.headlineSmall,
            )
        }
    }

    /**
     * The lambda has a LazyItemScope receiver, so it can only be invoked from inside a lazy list
     * item; `with` exposes the member extension that needs that receiver.
     */
    val titleSlot: @Composable (LazyItemScope.() -> Unit) = @Composable { with(TitleContent) { content() } }

    private object SpacerContent {
        @Composable
        fun LazyItemScope.content() {
            Spacer(
                modifier = Modifier
                    .height(80.dp),
            )
        }
    }

    val spacerSlot: @Composable (LazyItemScope.() -> Unit) = @Composable { with(SpacerContent) { content() } }

    private object ButtonLabelContent {
        @Composable
        fun RowScope.content() {
            Text(
                text = stringResource(id = R.string.bs_select_role_category_continue),
            )
        }
    }

    /**
     * The RowScope receiver ties this label to Row-based content slots, such as a button's content
     * lambda.
     */
    val buttonLabelSlot: @Composable (RowScope.() -> Unit) = @Composable { with(ButtonLabelContent) { content() } }

    private object TrailingIconContent {
        @Composable
        fun content() {
            // Also decorative, with no content description.
            Icon(
                painter = painterResource(id = R.drawable.icon_subtract),
                contentDescription = null,
            )
        }
    }

    val trailingIconSlot: @Composable () -> Unit = @Composable { TrailingIconContent.content() }

    private object DialogContent {
        @Composable
        fun content() {
            // Only the first of the three suggestions starts selected, although the sheet allows
            // multiple selections.
            val roleSuggestions = listOf(
                RoleSuggestion(id = "1", name = "Software Engineer", isSelected = true, onSelection = ::onSoftwareEngineerClick),
                RoleSuggestion(id = "2", name = "Product Manager", isSelected = false, onSelection = ::onProductManagerClick),
                RoleSuggestion(id = "3", name = "Data Scientist", isSelected = false, onSelection = ::onDataScientistClick),
            )

            // Every callback here is a no-op and the sheet is in multi-select mode, so taps and typing never
            // change what is drawn.
            val viewState = RoleCategoryViewState(
                onDismiss = ::onCancel,
                onDone = ::onConfirm,
                onRoleTextChange = ::ignoreText,
                roleSuggestions = RoleSuggestions(roles = roleSuggestions),
                isMultiSelect = true,
            )

            // The start destination is fixed to CreateEditProfile, so this slot never shows the
            // sheet for any other destination.
            RoleCategoriesView(
                viewState = viewState,
                startDestination = DialogStartDestination.CreateEditProfile,
            )
        }

        /**
         * `::onSoftwareEngineerClick` above resolves to this member of DialogContent, bound to the
         * object, so no instance has to be supplied.
         */
        private fun onSoftwareEngineerClick() {
        }

        private fun onProductManagerClick() {
        }

        private fun onDataScientistClick() {
        }

        private fun onCancel() {
        }

        private fun onConfirm() {
        }

        /**
         * Takes a nullable String and discards it, so any text typed into the sheet is dropped.
         */
        private fun ignoreText(text: String?) {
        }
    }

    /**
     * The suggestion list and view state are created inside the composable without `remember`, so
     * each recomposition of this slot builds them again.
     */
    val dialogContentSlot: @Composable () -> Unit = @Composable { DialogContent.content() }
}
