package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Delivers cache miss error for DISK_ONLY policy.
 */
internal class DiskOnlyMissError(
    private val callback: ImageCacheApi.ImageCallback?,
    private val imageUrl: String
) : () -> Unit {
    override fun invoke() {
        // Under DISK_ONLY a disk miss is reported, not retried over the network; a null callback
        // drops it.
        callback?.onError(Exception("Cache miss with DISK_ONLY policy for $imageUrl"))
    }
}
