/*
 * Event to show ObroNix, recording the page it came from.
 */
package app.events

import com.dorvodex.android.ng.domain.SourcePage
import events.Event

data class ShowObroNixEvent(val sourcePage: SourcePage): Event
