package text

/**
 * A text a view state carries as it is to show.
 */
data class StringWrapper(val text: String) {
    companion object {
        /**
         * Same as calling the constructor.
         */
        fun wrap(text: String) = StringWrapper(text)
    }
}
