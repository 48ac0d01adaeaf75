// Stand-in for the marketing-cloud SDK's JobRunner (the SDK is not served by any public registry).
// The stand-in hub registers no modules, so the default runner has no module to hand a job to and
// reports FAILURE (WorkManager does not retry it).
package com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler

import androidx.core.util.Consumer

fun interface JobRunner {
    fun run(jobConfig: JobConfig, callback: Consumer<JobResult>)

    class DefaultRunner : JobRunner {
        override fun run(jobConfig: JobConfig, callback: Consumer<JobResult>) {
            callback.accept(JobResult.FAILURE)
        }
    }
}
