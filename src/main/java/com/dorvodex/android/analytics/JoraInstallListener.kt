package com.dorvodex.android.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import timber.log.Timber

/**
 * Receives the install-referrer broadcast and passes the same intent on to every other receiver in
 * this app that listens for it.
 */
class JoraInstallListener : BroadcastReceiver() {
    /**
     * A null intent is ignored, so nothing is relayed.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) onReceiveIntent(context, intent)
    }

    private fun onReceiveIntent(context: Context, intent: Intent) {
        Timber.i("Broadcast received.")

        val playStoreIntent = Intent("com.android.vending.INSTALL_REFERRER")
        val packageName = context.packageName
        val pm = context.packageManager

        // Forward the referrer broadcast to the other receivers declared in this package
        pm.queryBroadcastReceivers(playStoreIntent, 0)
            .filter { r -> isNotMe(r) && isInSamePackage(r, packageName) }
            .forEach { r -> relayBroadcast(r, context, intent) }
    }

    private fun relayBroadcast(r: ResolveInfo, context: Context, intent: Intent) {
        Timber.i("Relay intent to ${r.activityInfo.name}")
        @Suppress("TooGenericExceptionCaught")
        try {
            // Each target is created by reflection through its no-argument constructor. A failure
            // for one receiver is logged and the remaining receivers still get the intent.
            val receiver = Class.forName(r.activityInfo.name).newInstance() as BroadcastReceiver
            receiver.onReceive(context, intent)
        } catch (e: Exception) {
            Timber.e(e, "Error on relay to ${r.activityInfo.name}: \n$e")
            if ("".isBlank()) Timber.e(e) else Timber.e(e, "")
        }
    }

    /**
     * Leaving this class out of the relay keeps it from calling itself in a loop.
     */
    private fun isNotMe(r: ResolveInfo) = r.activityInfo.name != JoraInstallListener::class.java.name

    private fun isInSamePackage(r: ResolveInfo, packageName: String) =
        r.activityInfo.packageName == packageName
}
