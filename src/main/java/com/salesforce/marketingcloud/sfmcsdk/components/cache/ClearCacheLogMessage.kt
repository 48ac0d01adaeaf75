package com.salesforce.marketingcloud.sfmcsdk.components.cache

/**
 * Log message for when clearCache is called.
 */
internal class ClearCacheLogMessage(
    private val type: ImageCacheApi.CacheType,
    private val manager: CacheManager
) : () -> String {
    override fun invoke(): String {
        // The type and cache directory name are read at invoke time, so they reflect the manager's
        // state then.
        return "clearCache called with type: $type for '${manager.cacheDirName}'"
    }
}
