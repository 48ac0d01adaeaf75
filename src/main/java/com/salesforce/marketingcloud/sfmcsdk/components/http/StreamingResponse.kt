package com.salesforce.marketingcloud.sfmcsdk.components.http

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection

/**
 * Response object that contains access to the [InputStream] of a [java.net.HttpURLConnection] request.
 *
 * **NOTE:** when using this object, it's crucial to call `.close()` to close network resources/connections
 * held open during a streaming request.
 */
class StreamingResponse(
    val requestName: String,
    val response: Response,
    private val inputStream: InputStream?,
    private val closeAction: (() -> Unit)?
) : Closeable {

    /**
     * Closes any open resources binded to the request.
     */
    override fun close() {
        // Each step is guarded on its own so a failure closing the stream never skips the close
        // action that releases the connection.
        try {
            inputStream?.close()
        } catch (ignored: Exception) {
            // no op
        }
        // Runs even when the stream was null, so error responses still release their connection.
        try {
            closeAction?.invoke()
        } catch (ignored: Exception) {
            // no op
        }
    }

    /**
     * The [InputStream] of the request. The default value will be null.
     */
    fun stream(): InputStream? = inputStream

    /**
     * Both factories wire the close action to disconnect, so callers must close every response
     * they get, not only successful ones.
     */
    companion object {

        /**
         * Creates a successful [StreamingResponse] by building it from a [Response].
         *
         * @param requestName
         * The name of the request.
         * @param response
         * The [Response] object of the request.
         * @param connection
         * [HttpURLConnection] object. This object should have an open state.
         */
        fun success(requestName: String, response: Response, connection: HttpURLConnection) =
            StreamingResponse(
                requestName,
                response,
                try {
                    // HttpURLConnection throws IOException here for error status codes; the error
                    // body is then read from errorStream instead.
                    connection.inputStream
                } catch (ioException: IOException) {
                    // If the error stream also fails, the response carries a null stream but still
                    // disconnects on close.
                    try {
                        connection.errorStream
                    } catch (e: Exception) {
                        // A null stream here means callers must null-check stream() even on a
                        // success response.
                        null
                    }
                },
                closeAction = { connection.disconnect() }
            )

        /**
         * Creates an error [StreamingResponse] that holds a `null` [InputStream].
         *
         * @param requestName
         * The name of the request.
         * @param response
         * The [Response] object of the request.
         * @param connection
         * [HttpURLConnection] object. This object can have a closed state.
         */
        fun error(requestName: String, response: Response, connection: HttpURLConnection?) =
            StreamingResponse(requestName, response, null, closeAction = { connection?.disconnect() })
    }
}
