package screen

/**
 * A view model told when its screen is shown and left.
 */
interface ScreenLifecycle {
    /**
     * Called when the screen is shown; paired with [onStop].
     */
    fun onStart()

    fun onStop()
}
