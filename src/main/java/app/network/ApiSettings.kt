package app.network

/**
 * Where the job site's API lives. The system property `dorvodex.api.url` overrides the default,
 * so runs and tests can point the app at another server.
 */
object ApiSettings {
    /**
     * Ends in a slash, so relative paths resolve under the version path instead of replacing it.
     */
    private const val DEFAULT_BASE_URL = "https://api.jobsearch.example/v1/"
    private const val DEFAULT_LOCATION_URL = "https://places.location.example/"

    /**
     * Read on every access, so a property set while running applies to later calls.
     */
    val baseUrl: String
        get() = System.getProperty("dorvodex.api.url") ?: DEFAULT_BASE_URL

    /** Where the location service that finds addresses lives; `dorvodex.location.url` overrides it. */
    val locationBaseUrl: String
        get() = System.getProperty("dorvodex.location.url") ?: DEFAULT_LOCATION_URL
}
