/*
 * Identifies a screen by a text name, built from a string, a class's simple name or a
 * destination's name.
 */
package events

import kotlin.reflect.KClass
import navigation.Destination

data class ScreenName(val textName: String) {
    companion object {
        private val DEFAULT = ScreenName("<Default>")
        val default
            get() = DEFAULT

        /**
         * Any::class maps to the default name.
         */
        private fun simpleNameOf(klass: KClass<*>): String =
            if (klass == Any::class) "<Default>" else klass.java.simpleName
    }

    constructor(klass: KClass<*>) : this(simpleNameOf(klass))
    constructor(destination: Destination) : this(destination.name)
}
