/*
 * Backs a property with a JSON string in SharedPreferences, decoding it on first read and keeping
 * the result in memory so later reads skip storage and parsing. Writes update the memory copy and
 * the stored string together, and clearCache drops both, so the next read falls back to
 * defaultValue.
 */
package app.session

import kotlinx.serialization.json.Json
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.serialization.KSerializer
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate for JSON-encoded values in [SharedPreferences].
 * Reads/writes the value by name [key], or gets the [defaultValue].
 */
@Suppress("UNCHECKED_CAST")
class JsonPrefDelegate<T : Any>(
    private val key: String,
    private val defaultValue: T,
    private val json: () -> Json,
    private val serializer: KSerializer<T>,
    private val prefs: () -> SharedPreferences,
) : ReadWriteProperty<Any, T> {

    @Volatile
    private lateinit var value: T
    @Volatile
    private var cached = false // to prevent multiple reads

    /**
     * A stored string that fails to decode yields defaultValue instead of throwing.
     */
    private fun decode(encoded: String): T =
        runCatching {
            json().decodeFromString(serializer, encoded)
        }.getOrElse { defaultValue }

    private fun encode(value: T): String = json().encodeToString(serializer, value)

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        // The unlocked check serves reads that are already cached, and the second check under the
        // lock stops two threads from loading at once.
        if (cached) return value
        return synchronized(this) {
            if (cached) return@synchronized value
            val nativeValue = prefs().getString(key, null)
            val value = if (nativeValue == null) defaultValue else decode(nativeValue)
            this.value = value
            cached = true
            return@synchronized value
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = synchronized(this) {
        this.value = value
        cached = true
        prefs().edit {
            putString(key, encode(value))
        }
    }

    fun clearCache() {
        synchronized(this) {
            // After this, getValue finds no stored key and returns defaultValue.
            cached = false
            prefs().edit {
                remove(key)
            }
        }
    }

}
