package searchevents

import events.Event

/** Asks the recent searches to be loaded again. */
object RecentSearchesEvent : Event
