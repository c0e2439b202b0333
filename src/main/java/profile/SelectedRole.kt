package profile

/**
 * A role the user picked, with the industry it was picked under.
 */
data class SelectedRole(val roleId: String, val industryId: String)
