/*
 * Runs SDK jobs under WorkManager: startWork decodes a JobConfig from the input data, passes it to
 * the shared JobDispatcher, and turns the dispatcher's JobResult callback into a WorkManager
 * Result through a CallbackToFutureAdapter future. onStopped shares the isStopped flag and
 * currentJobConfig with startWork, so a stop before dispatch or before the callback yields a
 * failure, and cancellable jobs are also reported to the dispatcher.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import java.util.concurrent.atomic.AtomicBoolean
import androidx.concurrent.futures.CallbackToFutureAdapter

internal class SFMCWorker(private val context: Context, workerParams: WorkerParameters) :
    ListenableWorker(context, workerParams) {

    companion object {
        const val TAG = "SFMCWorker"
    }

    private var currentJobConfig: JobConfig? = null

    /**
     * Atomic so that the flag set in onStopped is seen by startWork and by the dispatcher
     * callback, whichever thread they run on.
     */
    private val isStopped = AtomicBoolean(false)

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture<Result> { completer ->
            val jobConfig = JobConfig.fromData(getInputData())
            currentJobConfig = jobConfig
            val currentWorkId = getId()

            SdkLogger.Unified.d(TAG) { "Starting job: $jobConfig with workId: $currentWorkId" }

            // A stop that lands before dispatch fails the future without running the job; the null
            // return is only the future's debug label.
            if (isStopped.get()) {
                SdkLogger.Unified.w(TAG) { "Job cancelled before execution: $jobConfig" }
                completer.set(Result.Failure())
                return@getFuture null
            }

            // Any stop between dispatch and this callback overrides the dispatcher's result, so
            // WorkManager records a failure rather than success or retry.
            JobDispatcher.getSharedInstance(context).onStartJob(jobConfig) { result ->
                if (isStopped.get()) {
                    SdkLogger.Unified.w(TAG) { "Job result ignored due to cancellation: $jobConfig with result: $result" }
                    completer.set(Result.Failure())
                } else {
                    SdkLogger.Unified.d(TAG) { "Job completed: $jobConfig with result: $result" }
                    when (result) {
                        JobResult.SUCCESS -> completer.set(Result.Success())
                        JobResult.FAILURE, JobResult.CANCELLED -> completer.set(Result.Failure())
                        JobResult.RETRY -> completer.set(Result.Retry())
                        else -> {}
                    }
                }
            }
            "$TAG-$currentWorkId"
        }
    }

    override fun onStopped() {
        isStopped.set(true)
        val jobConfig = currentJobConfig
        val currentWorkId = getId()

        SdkLogger.Unified.d(TAG) { "Worker stopped/cancelled for job: $jobConfig with workId: $currentWorkId" }

        if (jobConfig != null) {
            // Only cancellable jobs are reported with the work id; either way, a result arriving
            // after the stop still fails the future.
            if (jobConfig.isCancellable) {
                SdkLogger.Unified.d(TAG) { "Notifying JobDispatcher of job cancellation: $jobConfig" }
                JobDispatcher.getSharedInstance(context).onJobCancelled(jobConfig, currentWorkId)
            } else {
                SdkLogger.Unified.w(TAG) { "Job marked as non-cancellable, continuing execution: $jobConfig" }
            }
        }

        currentJobConfig = null

        SdkLogger.Unified.d(TAG) { "Worker cleanup completed for workId: $currentWorkId" }
    }
}
