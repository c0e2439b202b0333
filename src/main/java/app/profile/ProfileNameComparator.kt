/*
 * Orders Country values by name in natural String order.
 */
package app.profile

import app.model.Country
import java.util.Comparator

class ProfileNameComparator : Comparator<Country> {
  override fun compare(o1: Country, o2: Country) = compareValues(
    o1.name, o2.name
  )
}
