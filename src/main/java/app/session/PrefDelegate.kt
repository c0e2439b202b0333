/*
 * Property delegate that reads through the supplied getter on every access, with no caching, and
 * writes through the setter inside a SharedPreferences edit, which applies asynchronously by
 * default.
 */
package app.session

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefDelegate<T : Any>(
    private val key: String,
    private val defaultValue: T,
    private val prefs: () -> SharedPreferences,
    private val getter: (SharedPreferences, String, T) -> T,
    private val setter: (editor: SharedPreferences.Editor, key: String, value: T) -> Unit
) : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        return getter(prefs(), key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        prefs().edit {
            setter(this, key, value)
        }
    }
}
