/*
 * Runs a Retrofit call on the given dispatcher and returns the body of a successful response. A
 * failure raised by the call, or a non-2xx response, is passed through mapToErrorType and thrown.
 */
package com.dorvodex.android.features.common.data.network

import com.dorvodex.android.domain.mapToErrorType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

suspend fun <T : Any> executeApiCall(
    dispatcher: CoroutineDispatcher,
    call: suspend () -> Response<T>
): T {
    // The !! throws NullPointerException when a successful response has no body. This happens
    // outside internalExecuteApiCall, so that error is not mapped.
    return internalExecuteApiCall(dispatcher, call)!!
}

suspend fun executeNoContentApiCall(
    dispatcher: CoroutineDispatcher,
    call: suspend () -> Response<Unit>
): Unit? {
    // A successful response with no body returns null here instead of throwing.
    return internalExecuteApiCall(dispatcher, call)
}

private suspend fun <T> internalExecuteApiCall(
    dispatcher: CoroutineDispatcher,
    call: suspend () -> Response<T>
): T? {
    return withContext(dispatcher) {
        val response = kotlin.runCatching {
            call()
        }.getOrElse {
            throw it.mapToErrorType()
        }

        kotlin.runCatching {
            if (response.isSuccessful) {
                response.body()
            } else {
                // The mapped error is caught by getOrElse below and passed through mapToErrorType
                // a second time before being thrown.
                throw HttpException(response).mapToErrorType()
            }
        }.getOrElse {
            throw it.mapToErrorType()
        }
    }
}
