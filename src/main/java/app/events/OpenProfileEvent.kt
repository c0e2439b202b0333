/*
 * Event to open the profile, recording the page it came from.
 */
package app.events

import com.dorvodex.android.ng.domain.SourcePage
import events.Event

data class OpenProfileEvent(val sourcePage: SourcePage): Event
