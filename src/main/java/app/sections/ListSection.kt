/*
 * Section backed by a plain list; assigning items refreshes the adapter, and a disabled section
 * reports no rows.
 */
package app.sections

open class ListSection(
  items: List<SectionItem> = listOf(),
  enabled: Boolean = true
) : Section(enabled) {

  override val itemCount get() = if (isEnabled) items.size else 0

  override fun getItem(position: Int) = items[position]

  var items = items
    set(value) {
      field = value
      notifyChanged()
    }
}
