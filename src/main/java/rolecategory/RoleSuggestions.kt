/*
 * Wraps role suggestions, each with an id, name, selection flag, selection callback and an
 * optional IntRange.
 */
package rolecategory

data class RoleSuggestions(val roles: List<RoleSuggestion>) {
    data class RoleSuggestion(
        val id: String,
        val name: String,
        val isSelected: Boolean,
        val onSelection: () -> Unit,
        val matchingRange: IntRange? = null
    )
}
