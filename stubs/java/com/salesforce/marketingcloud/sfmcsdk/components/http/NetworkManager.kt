// Stand-in for the marketing-cloud SDK's NetworkManager (the SDK is not served by any public
// registry): runs a request over HttpURLConnection and hands back the open body stream.
package com.salesforce.marketingcloud.sfmcsdk.components.http

import java.io.Closeable
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class NetworkManager {
    /** Blocking; the caller closes the returned response. */
    fun executeSyncStream(request: Request): StreamingResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.requestMethod = request.method
        return StreamingResponse(connection, Response(connection.responseCode, connection.responseMessage ?: ""))
    }
}

class Response(val code: Int, val message: String) {
    val isSuccessful: Boolean
        get() = code in 200..299

    override fun toString() = "Response(code=$code, message=$message)"
}

class StreamingResponse(private val connection: HttpURLConnection, val response: Response) : Closeable {
    fun stream(): InputStream? = if (response.isSuccessful) connection.inputStream else null

    override fun close() {
        connection.disconnect()
    }
}
