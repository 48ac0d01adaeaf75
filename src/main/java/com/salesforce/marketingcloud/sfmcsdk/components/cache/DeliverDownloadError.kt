/*
 * Reports a failed download or decode as an error whose message names the image URL.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Delivers download/decode failure error.
 */
internal class DeliverDownloadError(
    private val callback: ImageCacheApi.ImageCallback?,
    private val imageUrl: String
) : () -> Unit {
    override fun invoke() {
        // A new Exception is built on each invoke, with no underlying cause attached.
        callback?.onError(Exception("Failed to download/decode bitmap for $imageUrl"))
    }
}
