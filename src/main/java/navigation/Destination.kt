package navigation

/**
 * Screens events can be posted to by name before they exist.
 */
enum class Destination {
    /**
     * The home screen.
     */
    Home,
}
