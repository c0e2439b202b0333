/*
 * Joins with a dot, skipping an empty side: "a","b" gives "a.b"; "","b" gives "b".
 */
package app.extensions

fun String.joinWithDot(name: String): String {
    return when {
        this.isEmpty() -> name
        name.isEmpty() -> this
        else -> "$this.$name"
    }
}
