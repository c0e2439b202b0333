/*
 * Map to null: whitespace-only strings are blank, but not empty.
 */
package app.extensions

fun String.nullIfBlank(): String? {
    return if (isBlank()) null else this
}

fun String.nullIfEmpty(): String? {
    return if (isEmpty()) null else this
}
