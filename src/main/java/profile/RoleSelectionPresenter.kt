package profile

/** What the role picker's user does. */
interface RoleSelectionPresenter {
    fun onSearchQueryChanged(text: String)

    fun onDoneClicked()

    fun onDismiss()

    /**
     * A role is always given with the industry it was picked under.
     */
    fun onRoleClicked(roleId: String, industryId: String)
}
