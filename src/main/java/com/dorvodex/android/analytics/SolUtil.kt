package com.dorvodex.android.analytics

/**
 * SOL's name for the partner the app was installed through.
 */
object SolUtil {
    /**
     * Partner "x" gives "android_app_x"; null or blank gives "android_app" alone.
     */
    private const val PARTNER_PREFIX = "android_app"

    /** Installs with no known partner all count as the app's own. */
    fun buildPartnerId(partnerSource: String?): String =
        if (partnerSource.isNullOrBlank()) PARTNER_PREFIX else "${PARTNER_PREFIX}_$partnerSource"
}
