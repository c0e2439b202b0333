package navigation

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * A navigation argument of a type kotlinx-serialization knows: it travels in the route as JSON. In
 * the arguments bundle a Parcelable value is kept as itself, so a destination's view model reads it
 * from its saved state as an activity's extra would give it; any other value is kept as JSON.
 */
class SerializableNavType<T : Any>(private val serializer: KSerializer<T>) : NavType<T>(isNullableAllowed = false) {
    /**
     * A String in the bundle is read as JSON; any other value, such as a Parcelable put by put, is
     * cast as it is.
     */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun get(bundle: Bundle, key: String): T? = when (val value = bundle.get(key)) {
        is String -> parseValue(value)
        else -> value as T?
    }

    override fun parseValue(value: String): T = Json.decodeFromString(serializer, value)

    /**
     * A Parcelable is kept as is, so it can be read back as an activity extra would be.
     */
    override fun put(bundle: Bundle, key: String, value: T) =
        if (value is Parcelable) bundle.putParcelable(key, value) else bundle.putString(key, Json.encodeToString(serializer, value))

    /**
     * The JSON is URI-encoded, as its quotes and braces cannot go raw in a route.
     */
    override fun serializeAsValue(value: T): String = Uri.encode(Json.encodeToString(serializer, value))
}
