/*
 * Relays an incoming broadcast to the other receivers in this app that the package manager reports
 * for the Play Store install-referrer action. onReceive drops a null intent. onReceiveIntent
 * queries the receivers for that action and keeps those that are neither this class nor in another
 * package. relayBroadcast then creates each one by reflection and calls its onReceive directly
 * with the same context and intent.
 */
package com.dorvodex.android.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import timber.log.Timber

class JoraInstallListener : BroadcastReceiver() {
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
            .filter { receiverInfo -> isNotMe(receiverInfo) && isInSamePackage(receiverInfo, packageName) }
            .forEach { receiverInfo -> relayBroadcast(receiverInfo, context, intent) }
    }

    private fun relayBroadcast(receiverInfo: ResolveInfo, context: Context, intent: Intent) {
        Timber.i("Relay intent to ${receiverInfo.activityInfo.name}")
        @Suppress("TooGenericExceptionCaught")
        try {
            // This needs a public no-argument constructor. Any exception is logged and caught, so
            // one failing receiver does not stop the relay to the rest.
            val receiver = Class.forName(receiverInfo.activityInfo.name).newInstance() as BroadcastReceiver
            receiver.onReceive(context, intent)
        } catch (e: Exception) {
            Timber.e(e, "Error on relay to ${receiverInfo.activityInfo.name}: \n$e")
            Timber.e(e)
        }
    }

    /**
     * Leaving this class out of the list stops it from relaying to itself over and over.
     */
    private fun isNotMe(receiverInfo: ResolveInfo) = receiverInfo.activityInfo.name != JoraInstallListener::class.java.name

    private fun isInSamePackage(receiverInfo: ResolveInfo, packageName: String) =
        receiverInfo.activityInfo.packageName == packageName
}
