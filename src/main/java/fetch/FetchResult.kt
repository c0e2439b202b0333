package fetch

/**
 * One step of a fetch: loading, the fetched data, or the error that ended it.
 */
sealed class FetchResult<out T> {

    /**
     * The fetched data, or null while loading and after an error.
     */
    open val data: T?
        get() = null

    /**
     * Not a data class, so two Loading instances are never equal.
     */
    class Loading<out T> : FetchResult<T>()

    data class ContentInput<out T>(override val data: T) : FetchResult<T>()

    /**
     * data stays null here; the cause is kept in error.
     */
    data class ErrorInput<out T>(val error: Throwable) : FetchResult<T>()
}
