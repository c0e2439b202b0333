package navigationevents

import android.net.Uri
import events.Event

/** A link the app does not handle itself, to open in a Custom Tab. */
data class OpenInChromeTabEvent(val uri: Uri) : Event

/** Asks the shell to show its home tab. */
object ShowHomeEvent : Event
