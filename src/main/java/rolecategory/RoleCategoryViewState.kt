/*
 * Holds the role picker's suggestions, multi-select flag, optional error resource id and
 * callbacks.
 */
package rolecategory

data class RoleCategoryViewState(
    val onDismiss: () -> Unit,
    val onDone: () -> Unit,
    val onRoleTextChange: (String?) -> Unit,
    val roleSuggestions: RoleSuggestions,
    val isMultiSelect: Boolean,
    val errorMessageResId: Int? = null
)
