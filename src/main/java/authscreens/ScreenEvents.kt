package authscreens

/**
 * What a sign-in or sign-up screen reports about itself.
 */
interface ScreenEvents {
    fun trackScreenShown()

    fun trackScreenLeft()
}
