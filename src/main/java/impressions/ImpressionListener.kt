package impressions

/**
 * Receives what a list has shown: the 1-based index of the last visible item, the (position, job
 * id) pairs seen, and how many items the list holds.
 */
interface ImpressionListener {
    /**
     * The index is 1-based. With three items shown from the top, it is 3.
     */
    fun dispatchImpressions(lastVisibleItemIndex1Based: Long, attributes: List<Pair<Int, String>>, totalItemCount: Int)
}
