/*
 * List section that can put a header item at position 0, shifting every list item down by one.
 */
package app.sections

class HeaderSection(
  private var header: SectionItem?,
  items: List<SectionItem> = listOf(),
  private val keepHeader: Boolean = false,
  enabled: Boolean = true
) : ListSection(items, enabled) {

  /**
   * With keepHeader false, an empty list hides the header as well, so itemCount drops to 0.
   */
  val hasVisibleHeader get() = header != null && (keepHeader || items.isNotEmpty())

  override val itemCount get() = when {
    !isEnabled -> 0
    hasVisibleHeader -> items.size + 1
    else -> items.size
  }

  override fun getItem(position: Int) = when {
    hasVisibleHeader -> when (position) {
      0 -> checkNotNull(header)
      else -> items[position - 1]
    }
    else -> items[position]
  }
}
