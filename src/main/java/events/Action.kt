package events

/**
 * An event consumed by its key: [ActionEventSubscriber] hands it only to the consumers of that key.
 */
interface Action : Event {
    val key: Any?
}

/**
 * An action keyed by the value it carries.
 */
interface ActionEvent : Action {
    /**
     * The carried value is also the key, so actions with equal values go to the same consumers.
     */
    val action: Any?

    override val key: Any?
        get() = action
}
