/*
 * Keeps each site's queries in private shared preferences as one newline-joined string under the
 * site id; adding reads the list back, rewrites it and saves asynchronously.
 */
package queries

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The local jobs queries saved on each site, the latest last. */
class QueryDataStore @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences("evleren_queries", Context.MODE_PRIVATE)

    fun getQueries(siteId: String): List<String> =
        preferences.getString(siteId, null)?.split(SEPARATOR).orEmpty()

    fun addQuery(siteId: String, query: String) {
        // Removing then appending moves a repeated query to the end: [a, b] plus a gives [b, a].
        preferences.edit().putString(siteId, (getQueries(siteId) - query + query).joinToString(SEPARATOR)).apply()
    }

    private companion object {
        const val SEPARATOR = "\n"
    }
}
