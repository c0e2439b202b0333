package errors

import android.content.Context
import com.dorvodex.android.R
import com.dorvodex.android.domain.NetworkError
import com.google.gson.JsonParser
import java.io.IOException
import retrofit2.HttpException

/**
 * The message a screen shows for a failed call: no connection, the reason the API gave, or a
 * generic one.
 */
object ErrorMessageMapper {

    /**
     * IOException and NetworkError mean no connection. An HTTP refusal with no readable reason
     * falls back to the generic message.
     */
    fun toMessage(error: Throwable, context: Context): String = when (error) {
        is IOException, is NetworkError -> context.getString(R.string.error_network)
        is HttpException -> apiReason(error) ?: context.getString(R.string.unknown_error)
        else -> context.getString(R.string.unknown_error)
    }

    /** The API answers a refused call with `{"errors": [{"detail": reason}]}`. */
    private fun apiReason(error: HttpException): String? = runCatching {
        // Any failure gives null: a missing body, text that is not JSON, an empty errors array, or
        // no detail field.
        val body = JsonParser.parseString(error.response()?.errorBody()?.string()).asJsonObject
        body.getAsJsonArray("errors")[0].asJsonObject.get("detail").asString
    }.getOrNull()
}
