// Stand-in for the marketing-cloud SDK's SdkExecutors (the SDK is not served by any public
// registry): one background thread for disk work and a small pool for network work; namedRunnable
// runs a block on one of them under a thread name.
package com.salesforce.marketingcloud.sfmcsdk.components.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SdkExecutors(
    val diskIO: ExecutorService = Executors.newSingleThreadExecutor(),
    val networkIO: ExecutorService = Executors.newFixedThreadPool(3)
)

fun ExecutorService.namedRunnable(name: String, block: () -> Unit) = execute {
    val thread = Thread.currentThread()
    val oldName = thread.name
    thread.name = name
    try {
        block()
    } finally {
        thread.name = oldName
    }
}
