// Stand-in for the marketing-cloud SDK's default JobScheduler (the SDK is not served by any public
// registry): hands each job to WorkManager as an SFMCWorker request carrying the job's data.
package com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules each JobConfig as one WorkManager request run by SFMCWorker, carrying the config's
 * data, constraints, tag and backoff.
 */
internal class SFMCJobScheduler : JobScheduler {
    override fun schedule(context: Context, jobConfig: JobConfig): JobIdentifier {
        val builder = OneTimeWorkRequest.Builder(SFMCWorker::class.java)
            .setInputData(JobConfig.toData(jobConfig))
            .setConstraints(jobConfig.constraints)
        jobConfig.tag?.let { builder.addTag(it) }
        when (jobConfig.backoffPolicy) {
            JobConfig.BackoffPolicy.LINEAR -> builder.setBackoffCriteria(BackoffPolicy.LINEAR, jobConfig.initialBackOff, TimeUnit.MILLISECONDS)
            JobConfig.BackoffPolicy.EXPONENTIAL -> builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, jobConfig.initialBackOff, TimeUnit.MILLISECONDS)
            // NONE sets no criteria, which leaves WorkManager's default backoff.
            JobConfig.BackoffPolicy.NONE -> {}
        }
        val request = builder.build()
        // Any strategy other than APPEND or KEEP, unknown ones included, replaces the queued work.
        val policy = when (jobConfig.conflictStrategy) {
            JobConfig.APPEND -> ExistingWorkPolicy.APPEND
            JobConfig.KEEP -> ExistingWorkPolicy.KEEP
            else -> ExistingWorkPolicy.REPLACE
        }
        // The name is unique per module and job, e.g. module "push" with job 3 gives "push:3", so
        // scheduling it again meets the policy instead of running beside it.
        WorkManager.getInstance(context).enqueueUniqueWork("${jobConfig.moduleName}:${jobConfig.jobId}", policy, request)
        // Under KEEP with work of that name pending, this id names a request that WorkManager
        // dropped.
        return JobIdentifier(request.id)
    }
}
