package app.events

import events.Event

/** Fixed events a list row publishes when tapped; NONE is one that nothing handles. */
enum class ViewEvents : Event { NONE }
