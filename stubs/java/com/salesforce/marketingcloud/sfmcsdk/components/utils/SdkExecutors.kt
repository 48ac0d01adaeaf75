// Stand-in for the marketing-cloud SDK's SdkExecutors (the SDK is not served by any public
// registry): one background thread for disk work and a small pool for network work.
package com.salesforce.marketingcloud.sfmcsdk.components.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SdkExecutors(
    val diskIO: ExecutorService = Executors.newSingleThreadExecutor(),
    val networkIO: ExecutorService = Executors.newFixedThreadPool(3)
)
