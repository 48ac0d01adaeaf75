// Stand-in for the marketing-cloud SDK's NetworkManager (the SDK is not served by any public
// registry): runs a request over HttpURLConnection and hands back the tree's StreamingResponse.
// It sits here beside StreamingResponse, which is still pending; it belongs in stubs/java once
// StreamingResponse is built.
package com.salesforce.marketingcloud.sfmcsdk.components.http

import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs one request over HttpURLConnection and wraps the status and the open connection in a
 * StreamingResponse.
 */
class NetworkManager {
    /** Blocking; the caller closes the returned response. */
    fun executeSyncStream(request: Request): StreamingResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.requestMethod = request.method
        // Reading responseCode sends the request and blocks until the status line arrives; a
        // missing message becomes an empty string.
        val response = Response(connection.responseCode, connection.responseMessage ?: "")
        // The connection stays open in both branches, because it passes to the response, which the
        // caller closes.
        return if (response.isSuccessful) {
            StreamingResponse.success(request.name, response, connection)
        } else {
            StreamingResponse.error(request.name, response, connection)
        }
    }
}
