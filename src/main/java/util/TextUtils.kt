package util

/** The number of characters a person sees: code points, so an emoji counts once. */
fun countCharacters(text: String): Int = text.codePointCount(0, text.length)

/** Adds [item] when missing, removes it when present. */
fun <T> MutableSet<T>.toggle(item: T) {
    // remove returns false when the item is absent, so one lookup decides both branches.
    if (!remove(item)) add(item)
}
