/*
 * Saves and restores Bundle state under a key, with a composite that passes one call on to several
 * savers. The composite joins the incoming key with its own key through joinWithDot and hands the
 * result to each component, so nested composites build up a key path.
 */
package app.screen

import android.os.Bundle
import app.extensions.joinWithDot

interface InstanceStateSaver {

    fun saveInstanceState(key: String, outState: Bundle)

    fun restoreInstanceState(key: String, instanceState: Bundle)

    class CompositeInstanceStateSaver(
        private val key: String,
        private val components: Sequence<InstanceStateSaver>
    ) : InstanceStateSaver {

        // Keeps only the elements that are InstanceStateSaver. The sequence is lazy, so the filter
        // runs again on each save or restore and sees elements added to the iterable later.
        constructor(key: String, components: Iterable<*>) :
                this(key = key, components = components.asSequence().filterIsInstance<InstanceStateSaver>())

        constructor(key: String, vararg components: InstanceStateSaver) : this(key, components.asIterable())

        override fun restoreInstanceState(key: String, instanceState: Bundle) {
            components.forEach { it.restoreInstanceState(key = key.joinWithDot(name = this.key), instanceState) }
        }

        override fun saveInstanceState(key: String, outState: Bundle) {
            components.forEach { it.saveInstanceState(key = key.joinWithDot(name = this.key), outState) }
        }
    }
}
