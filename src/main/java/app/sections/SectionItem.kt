package app.sections

/**
 * One item of a sectioned list: its id, and the layout that shows it, which is its view type.
 */
interface SectionItem {
    val id: Int
    val layoutId: Int

    /**
     * Items with the same layout share a view type unless they override this.
     */
    fun viewType(): Int = layoutId
}
