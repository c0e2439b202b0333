/*
 * Yields the map's values in ascending order of their integer keys.
 */
package app.extensions

fun <V> Map<Int, V>.sortedValues(): Sequence<V> {
    return asSequence().sortedBy { e -> e.key }.map { it.value }
}
