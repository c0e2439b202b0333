/*
 * Pairs an industry id and name with a role id and name.
 */
package app.profile

data class IndustryRoleData(
    val industryId: String,
    val industryName: String,
    val roleId: String,
    val roleName: String
)
