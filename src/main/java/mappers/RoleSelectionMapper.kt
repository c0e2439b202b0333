package mappers

import app.profile.IndustryRoleData
import com.dorvodex.android.R
import javax.inject.Inject
import profile.RoleSelectionPresenter
import profile.SelectedRole
import rolecategory.RoleCategoryViewState
import rolecategory.RoleSuggestions

/**
 * The role picker's state: the roles listed, which are chosen, the part of each name that matches
 * the query, and the warning once the cap is hit. A single choice names the role's industry too.
 */
class RoleSelectionMapper @Inject constructor() {
    /**
     * Nothing chosen, no roles, an empty query, single choice and no warning.
     */
    fun initialState(presenter: RoleSelectionPresenter) = map(presenter, emptyList(), emptyList(), "", false, false)

    /**
     * matching turns multi-select on and drops the industry from each name. A role counts as
     * chosen only when role and industry both match.
     */
    fun map(
        presenter: RoleSelectionPresenter,
        selected: List<SelectedRole>,
        roles: List<IndustryRoleData>,
        query: String,
        matching: Boolean,
        limitWarning: Boolean,
    ) = RoleCategoryViewState(
        onDismiss = presenter::onDismiss,
        onDone = presenter::onDoneClicked,
        onRoleTextChange = { presenter.onSearchQueryChanged(it.orEmpty()) },
        roleSuggestions = RoleSuggestions(
            roles.map { role ->
                val start = role.roleName.indexOf(query, ignoreCase = true)
                // The range is the first case-insensitive match in roleName: "dev" in "Web
                // Developer" gives 4 until 7. An empty query or no match gives null. With the
                // industry appended, the range still points into the name at its start.
                RoleSuggestions.RoleSuggestion(
                    id = role.roleId,
                    name = if (matching) role.roleName else "${role.roleName} (${role.industryName})",
                    isSelected = selected.any { it.roleId == role.roleId && it.industryId == role.industryId },
                    onSelection = { presenter.onRoleClicked(role.roleId, role.industryId) },
                    matchingRange = if (query.isNotEmpty() && start >= 0) start until start + query.length else null,
                )
            }
        ),
        isMultiSelect = matching,
        errorMessageResId = if (limitWarning) R.string.role_categories_limit else null,
    )
}
