package annotations

/**
 * Marks a value kept only for data sent by older versions of the app.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD)
annotation class Legacy
