package com.salesforce.marketingcloud.sfmcsdk.components.cache

import java.io.File

/**
 * Failure message when creating cache directory fails.
 */
internal class CreateCacheDirFailureMessage(
    private val directory: File
) : () -> String {
    override fun invoke(): String {
        // Reads the path only when the message is built, so a log call that never invokes this
        // never pays for absolutePath.
        return "Failed to create cache directory: ${directory.absolutePath}"
    }
}
