package navigation

/**
 * A fragment that handles back itself before its host does.
 */
interface BackHandler {
    /**
     * True when this fragment takes the back press instead of its host.
     */
    fun canHandleBack(): Boolean

    fun onBackPressed()
}
