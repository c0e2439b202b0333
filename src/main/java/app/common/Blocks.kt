package app.common

/** A callback with no argument. */
typealias Block = () -> Unit

/** A callback with one argument. */
typealias Function1Block = (Any?) -> Unit
