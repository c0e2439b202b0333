package textutils

/** Where [part] first occurs in this text, or null when it does not. */
fun String.highlight(part: String, ignoreCase: Boolean = false): IntRange? {
    val start = indexOf(part, ignoreCase = ignoreCase)
    // An empty [part] gives null, though indexOf finds it at 0.
    return if (start < 0 || part.isEmpty()) null else start until start + part.length
}
