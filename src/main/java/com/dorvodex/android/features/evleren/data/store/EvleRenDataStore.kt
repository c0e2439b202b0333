/*
 * Keeps one saved query, made of a query, a calculated query and its source, in a private
 * SharedPreferences file. It mirrors that query in a StateFlow, seeded from disk when the
 * singleton is created. save and clear write to disk in the background and update the flow at
 * once, so observers see the change without waiting for the write.
 */
package com.dorvodex.android.features.evleren.data.store

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The local jobs query the user set up, kept across starts; null until one is saved. */
@Singleton
class EvleRenDataStore @Inject constructor(@ApplicationContext context: Context) {
    data class Data(val query: String, val calculatedQuery: String, val querySource: String)

    private val preferences = context.getSharedPreferences("evleren", Context.MODE_PRIVATE)
    /**
     * Seeded synchronously on construction, so the first collector already gets the stored value
     * or null.
     */
    private val data = MutableStateFlow(read())

    private fun read(): Data? {
        /**
         * The query key decides presence; without it the whole entry is null even if the other
         * keys exist.
         */
        val query = preferences.getString(QUERY, null) ?: return null
        /**
         * A missing calculated query or source reads as an empty string, never null.
         */
        return Data(query, preferences.getString(CALCULATED_QUERY, "")!!, preferences.getString(QUERY_SOURCE, "")!!)
    }

    fun save(query: String, calculatedQuery: String, querySource: String) {
        preferences.edit()
            .putString(QUERY, query)
            .putString(CALCULATED_QUERY, calculatedQuery)
            .putString(QUERY_SOURCE, querySource)
            .apply()
        // The flow is a StateFlow, so saving a triple equal to the current one emits nothing new.
        data.value = Data(query, calculatedQuery, querySource)
    }

    fun observe(): Flow<Data?> = data

    fun clear() {
        // clear() empties the whole "evleren" file, not only these three keys.
        preferences.edit().clear().apply()
        data.value = null
    }

    private companion object {
        const val QUERY = "query"
        const val CALCULATED_QUERY = "calculated_query"
        const val QUERY_SOURCE = "query_source"
    }
}
