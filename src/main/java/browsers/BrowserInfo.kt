package browsers

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable

/**
 * An installed browser: the activity that opens web links, whether its package serves Custom Tabs,
 * and whether the system opens links with it by default.
 */
data class BrowserInfo(
    private val info: ResolveInfo,
    val supportsCustomTabs: Boolean,
    val isDefault: Boolean,
) {
    /**
     * Both names come from the resolved activity that handles web links.
     */
    val packageName: String get() = info.activityInfo.packageName

    val activityName: String get() = info.activityInfo.name

    /**
     * Label and icon are loaded through the PackageManager on every call, and nothing is cached.
     */
    fun loadLabel(manager: PackageManager): CharSequence = info.loadLabel(manager)

    fun loadIcon(manager: PackageManager): Drawable = info.loadIcon(manager)
}
