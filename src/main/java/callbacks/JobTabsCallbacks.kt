package callbacks

/**
 * Told when the shown My Jobs tab comes into view and leaves it.
 */
interface JobTabsCallbacks {
    fun onShown()

    /**
     * The counterpart of onShown, for when the tab leaves view.
     */
    fun onHidden()
}
