package navigation

/**
 * A screen that takes back itself: [goBack] does it, [handlesBack] says whether it does.
 */
interface BackNavigable {
    fun goBack()

    /**
     * True when goBack should handle back here.
     */
    fun handlesBack(): Boolean
}
