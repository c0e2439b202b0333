package app.screen

import android.content.Intent
import events.Event

enum class PermissionStatus { Granted, Denied, Unknown }

/** An activity result, posted to the screen's own bus. */
class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?) : Event

/** A permission request's answer, posted to the screen's own bus. */
class PermissionResultEvent(
    val requestCode: Int,
    val permissions: Array<out String>,
    val grantResults: IntArray,
) : Event
