/*
 * Builds log text for a failed network request from the URL plus the response's status code and
 * message.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

import com.salesforce.marketingcloud.sfmcsdk.components.http.StreamingResponse

/**
 * Failure message when network request fails.
 */
internal class NetworkRequestFailedMessage(
    private val imageUrl: String,
    private val streamingResponse: StreamingResponse
) : () -> String {
    override fun invoke(): String {
        // Both values are read from streamingResponse.response each time this is invoked, not when
        // the object is created.
        return "Network request failed for $imageUrl: ${streamingResponse.response.code} - ${streamingResponse.response.message}"
    }
}
