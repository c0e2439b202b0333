/*
 * Drawer flags that NavigationViewModel copies and publishes; each defaults to false.
 */
package navigation2

data class NavigationViewState(
    val isActive: Boolean = false,
    val showEvleRen: Boolean = false,
    val showPlatformMatching: Boolean = false,
)
