/*
 * Read-only delegate that returns the stored string or, when it is missing or blank, calls
 * generator, stores the result and returns it, so a non-null string always comes back.
 */
package app.session

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class StringPrefDelegate(
    private val key: String,
    private val generator: () -> String,
    private val prefs: () -> SharedPreferences
) : ReadOnlyProperty<Any, String?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): String? {
        var stringValue = prefs().getString(key, null) ?: ""
        if (stringValue.isBlank()) {
            stringValue = generator()
            prefs().edit {
                putString(key, stringValue)
            }
        }
        return stringValue
    }
}
