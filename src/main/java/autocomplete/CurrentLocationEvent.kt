package autocomplete

import events.Event

/** Asks for the device's current location to be put in the location field. */
object CurrentLocationEvent : Event
