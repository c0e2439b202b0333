package com.dorvodex.android.domain

import androidx.annotation.StringRes
import com.dorvodex.android.R
import retrofit2.HttpException
import java.io.IOException
import java.net.HttpURLConnection

/**
 * The errors the app tells apart when it shows a failure.
 */
sealed class JoraException(message: String?, cause: Throwable?) : Exception(message, cause)

/**
 * The server could not be reached.
 */
class NetworkError(cause: Throwable? = null) : JoraException(cause?.message, cause)

/**
 * The server has no such resource (HTTP 404); [msgId] is the message to show.
 */
class ResourceNotFoundError(
    @StringRes val msgId: Int = R.string.error_generic,
    cause: Throwable? = null
) : JoraException(cause?.message, cause)

/**
 * Any other failure; [msgId] is the message to show.
 */
class UnrecoverableError(
    message: String? = null,
    @StringRes val msgId: Int = R.string.error_generic,
    cause: Throwable? = null
) : JoraException(message ?: cause?.message, cause)

/**
 * An error already mapped stays as it is.
 */
fun Throwable.mapToErrorType(): JoraException = when (this) {
    is JoraException -> this
    is IOException -> NetworkError(this)
    is HttpException ->
        if (code() == HttpURLConnection.HTTP_NOT_FOUND) ResourceNotFoundError(cause = this)
        else UnrecoverableError(cause = this)
    else -> UnrecoverableError(cause = this)
}
