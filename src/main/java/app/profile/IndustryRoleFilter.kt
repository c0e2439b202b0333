/*
 * Flattens filtered industries into one list of industry-role rows and sorts it. With
 * excludeDeprecated, deprecated roles are dropped, repeated role ids are collapsed and the "other"
 * role goes last; otherwise every row is kept and ordered by role name.
 */
package app.profile

import javax.inject.Inject

class IndustryRoleFilter @Inject constructor() {
  fun filterRoles(
    filteredIndustries: FilteredIndustries, excludeDeprecated: Boolean
  ): List<IndustryRoleData> {
    val data: MutableList<IndustryRoleData> = mutableListOf()
    for (industry in filteredIndustries.industries) {
      for (role in industry.roles) {
        if (role.deprecated && excludeDeprecated) continue
        data.add(
          IndustryRoleData(
            industry.id, industry.displayName, role.id, role.displayName
          )
        )
      }
    }
    return if (excludeDeprecated) {
      // Keeps the first row for each roleId, so a role listed under two industries shows only
      // once.
      val deduped = data.distinctBy { it.roleId }
      deduped.sortedWith { o1, o2 -> compareRoles(o1, o2) }
    } else data.sortedWith(IndustryNameComparator())
  }

  // "other" always sorts last, the rest by name ignoring case
  private fun compareRoles(
    o1: IndustryRoleData, o2: IndustryRoleData
  ) = when {
    o1.roleId == "other" -> 1
    o2.roleId == "other" -> -1
    else -> o1.roleName.compareTo(o2.roleName, ignoreCase = true)
  }
}
