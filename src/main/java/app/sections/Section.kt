/*
 * Base for a block of adapter rows: it reports its row count and the item at each local position,
 * and asks its manager to refresh when it changes.
 */
package app.sections

abstract class Section(enabled: Boolean) {

  private lateinit var _sectionManager: SectionManager

  val sectionManager: SectionManager
    get() = _sectionManager

  open var isEnabled = enabled
    set(value) {
      if (field != value) {
        field = value
        notifyChanged()
      }
    }

  abstract val itemCount: Int

  abstract fun getItem(position: Int): SectionItem

  /**
   * Calling this before attach throws, because the lateinit manager is still unset.
   */
  fun notifyChanged() {
    sectionManager.refreshAdapter()
  }

  internal fun attach(sectionManager: SectionManager) {
    // A section belongs to at most one manager; attaching it again throws.
    if (::_sectionManager.isInitialized) {
      throw IllegalStateException("Section has been bound to a section manager")
    }
    _sectionManager = sectionManager
  }
}
