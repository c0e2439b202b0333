/*
 * Orders IndustryRoleData entries by roleName in natural, case-sensitive String order.
 */
package app.profile

import java.util.Comparator

class IndustryNameComparator : Comparator<IndustryRoleData> {
  override fun compare(o1: IndustryRoleData, o2: IndustryRoleData) = compareValues(
    o1.roleName,
    o2.roleName
  )
}
