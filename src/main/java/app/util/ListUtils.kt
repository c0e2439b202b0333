/*
 * Gives a list's first element, or the default when the list is empty or that element is null.
 */
package app.util

object ListUtils {
    fun <T> firstOrDefault(list: List<T>, default: T): T = list.firstOrNull() ?: default
}
