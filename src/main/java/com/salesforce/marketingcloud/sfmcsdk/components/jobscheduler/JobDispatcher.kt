package com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Dispatches [JobConfig] jobs to the configured [JobScheduler] and provides shared execution tracking for SDK modules.
 */
class JobDispatcher internal constructor(
  private val context: Context,
  private val scheduler: JobScheduler,
  private val jobRunner: JobRunner,
) {

    /**
     * Creates a dispatcher with default scheduling and job execution behavior.
     *
     * @param context Context whose application context is used for scheduling.
     */
    constructor(context: Context) : this(context.applicationContext, SFMCJobScheduler(), JobRunner.DefaultRunner())

    /**
     * Creates a dispatcher with a custom scheduler and default job execution behavior.
     *
     * @param context Context whose application context is used for scheduling.
     * @param scheduler Scheduler implementation used to schedule jobs.
     */
    constructor(context: Context, scheduler: JobScheduler) : this(context.applicationContext, scheduler, JobRunner.DefaultRunner())

    companion object {
        private const val TAG = "JobDispatcher"
        private const val RETRY_DELAY_MS = 1000L
        @Volatile
        private var instance: JobDispatcher? = null

        /**
         * Returns the process-wide dispatcher instance used by SFMC job scheduling.
         *
         * @param context Context used to initialize the singleton when needed.
         * @return The shared [JobDispatcher].
         */
        @JvmStatic
        fun getSharedInstance(context: Context): JobDispatcher {
            // Double-checked locking on the volatile field; only the first caller's context
            // creates the instance, and later contexts are ignored.
            return instance ?: synchronized(this) {
                instance ?: JobDispatcher(context).also {
                  instance = it
                }
            }
        }
    }

    /**
     * Guarded by synchronizing on itself; every read and write is done inside that lock.
     */
    private val pendingJobs: MutableList<JobConfig> = mutableListOf()
    private val runningJobs = ConcurrentHashMap<UUID, JobExecutionContext>()
    private val cancelledJobs = ConcurrentHashMap<String, AtomicBoolean>() // Track cancelled jobs by job key

    // Retries the pending queue and schedules another retry if that fails.
    private val retryPendingRunnable = Runnable {
        try {
            dispatchPending()
        } catch (e: Exception) {
            SdkLogger.Unified.e(TAG, e) { "Failed to dispatch pending jobs. Retrying..." }
            // The retry reschedules itself only when dispatchPending throws; failures of single
            // jobs are caught inside it and do not trigger another retry.
            schedulePending()
        }
    }

    /**
     * Dispatches all jobs waiting in the pending queue to the scheduler.
     *
     * Cancelled jobs are removed from the queue and are not scheduled.
     */
    private fun dispatchPending() {
        synchronized(pendingJobs) {
            // Iterates over a copy because entries are removed from pendingJobs inside the loop;
            // removing from the list being iterated would throw ConcurrentModificationException.
            pendingJobs.toList().forEach { jobInfo ->
                val jobKey = getUniqueJobName(jobInfo)
                val isJobCancelled = cancelledJobs[jobKey]?.get() == true

                if (isJobCancelled) {
                    SdkLogger.Unified.d(TAG) { "Removing cancelled job from pending queue: $jobInfo" }
                    pendingJobs.remove(jobInfo)
                    // The marker is consumed here so the same key can be queued again later
                    // without being dropped.
                    cancelledJobs.remove(jobKey)
                } else {
                    try {
                        scheduler.schedule(context, jobInfo)
                        pendingJobs.remove(jobInfo)
                        SdkLogger.Unified.d(TAG) { "Successfully dispatched pending job: $jobInfo" }
                    } catch (e: Exception) {
                        // A failed job stays in the queue for the next flush; the exception is not
                        // rethrown, so the remaining jobs are still tried.
                        SdkLogger.Unified.e(TAG) { "Failed to schedule pending job $jobInfo : ${e.message}" }
                    }
                }
            }
        }
    }

    /**
     * Creates the module-scoped identifier used to track queued and running work.
     *
     * @param jobInfo Job metadata whose module and job identifiers define the tracking key.
     * @return The tracking key in `moduleName:jobId` format.
     */
    private fun getUniqueJobName(jobInfo: JobConfig): String =
        "${jobInfo.moduleName}:${jobInfo.jobId}"

    /**
     * Schedules a delayed retry to flush the pending queue after a dispatch failure.
     */
    private fun schedulePending() {
        // The retry runs on the main looper, so dispatchPending and its scheduler calls run on the
        // main thread there.
        val handler = Handler(Looper.getMainLooper())
        // Removing the earlier post keeps at most one retry waiting, so repeated failures reset
        // the one-second delay instead of stacking retries.
        handler.removeCallbacks(retryPendingRunnable)
        handler.postDelayed(retryPendingRunnable, RETRY_DELAY_MS)
    }

    /**
     * Clears all cancellation markers tracked by this dispatcher.
     */
    internal fun clearCancelledJobs() {
        cancelledJobs.clear()
        SdkLogger.Unified.d(TAG) { "Cleared all cancelled job states" }
    }

    /**
     * Schedules a [JobConfig] for background execution using the configured job scheduler.
     *
     * If the scheduling attempt fails, the job is retained in the pending queue and a retry is
     * scheduled after a short delay.
     *
     * @param jobConfig Job to schedule.
     * @return The identifier returned by the scheduler when scheduling succeeds, otherwise `null`.
     */
    fun dispatch(jobConfig: JobConfig): JobIdentifier? {
        return try {
            // Older queued jobs are flushed first so they are handed to the scheduler ahead of
            // this one.
            dispatchPending()
            scheduler.schedule(context, jobConfig)
        } catch (e: Exception) {
            SdkLogger.Unified.e(TAG) {"Scheduler failed to schedule job $jobConfig : ${e.message}"}
            synchronized(pendingJobs) {
                // On failure the job is queued and null is returned; the queued job is scheduled
                // later by the retry, not by this call.
                pendingJobs.add(jobConfig)
            }
            schedulePending()
            null
        }
    }

    /**
     * Returns the current number of jobs waiting in the in-memory pending queue.
     */
    val pendingJobCount: Int
        get() = synchronized(pendingJobs) { pendingJobs.size }

    /**
     * Returns the current number of jobs currently tracked as running by this dispatcher.
     */
    val runningJobCount: Int
        get() = runningJobs.size

    /**
     * Marks a job as cancelled, marks matching running jobs as cancelled, and removes it from the pending queue.
     *
     * @param jobConfig Job metadata to match against queued and running work.
     * @param workId Work identifier associated with the cancellation event.
     */
    internal fun onJobCancelled(jobConfig: JobConfig, workId: UUID) {
        SdkLogger.Unified.d(TAG) { "Job cancellation requested: $jobConfig with workId: $workId" }

        val jobKey = getUniqueJobName(jobConfig)
        // The marker is set before running and pending entries are handled, so an onStartJob that
        // has not yet checked it will report CANCELLED.
        cancelledJobs[jobKey] = AtomicBoolean(true)

        // Find and mark matching running jobs as cancelled
        val matchingRunningJobs = runningJobs.values.filter {
            // Matches on module and job id, not on workId, so every running execution of that job
            // is flagged.
            it.jobConfig.moduleName == jobConfig.moduleName &&
                it.jobConfig.jobId == jobConfig.jobId
        }

        matchingRunningJobs.forEach { executionContext ->
            executionContext.isCancelled.set(true)
            SdkLogger.Unified.d(TAG) { "Marked running job as cancelled: ${executionContext.jobConfig}" }
        }

        // Remove matching jobs from pending queue
        synchronized(pendingJobs) {
            val wasRemoved = pendingJobs.removeAll {
                it.moduleName == jobConfig.moduleName && it.jobId == jobConfig.jobId
            }
            if (wasRemoved) {
                SdkLogger.Unified.d(TAG) { "Removed cancelled job from pending queue: $jobConfig" }
            }
        }

        SdkLogger.Unified.d(TAG) { "Job cancellation handling completed: $jobConfig" }
    }

    /**
     * Tracks job startup, includes the job in execution, and reports the final [JobResult].
     *
     * If cancellation is observed before completion, this reports [JobResult.CANCELLED] instead
     * of the runner callback result.
     *
     * @param jobInfo Job metadata being executed by the runner.
     * @param callback Callback that receives the final job result.
     */
    internal fun onStartJob(jobInfo: JobConfig, callback: Consumer<JobResult>) {
        SdkLogger.Unified.d(TAG) { "Starting job execution: $jobInfo" }

        val executionId = UUID.randomUUID()
        val executionContext = JobExecutionContext(jobInfo)

        runningJobs[executionId] = executionContext

        // Check if job was already cancelled before execution
        val jobKey = getUniqueJobName(jobInfo)
        // The marker is checked only after the entry is added to runningJobs, so a cancellation
        // arriving in between either sets the marker seen here or flags this running entry; the
        // job is not left running unflagged.
        if (cancelledJobs[jobKey]?.get() == true) {
            SdkLogger.Unified.w(TAG) { "Job was cancelled before execution: $jobInfo" }
            runningJobs.remove(executionId)
            cancelledJobs.remove(jobKey)
            callback.accept(JobResult.CANCELLED)
            return
        }

        // Cancellation seen after start is read from this execution's own flag, which
        // onJobCancelled sets for every running entry with the same module and job id; the
        // runner's result is then replaced by CANCELLED.
        jobRunner.run(jobInfo) { result ->
            // Check if job was cancelled during execution
            if (executionContext.isCancelled.get()) {
                SdkLogger.Unified.w(TAG) { "Job result ignored due to cancellation: $jobInfo, result: $result" }
                callback.accept(JobResult.CANCELLED)
            } else {
                SdkLogger.Unified.d(TAG) { "Job finished. Job info: $jobInfo, result: $result" }
                callback.accept(result)
            }

            // Clean up tracking
            runningJobs.remove(executionId)
            // The cancellation marker is dropped once the job finishes, so a later dispatch of the
            // same module and job id is not treated as cancelled.
            cancelledJobs.remove(jobKey)
        }
    }

    /**
     * Tracks execution state for a running job.
     */
    data class JobExecutionContext(
        val jobConfig: JobConfig,
        val isCancelled: AtomicBoolean = AtomicBoolean(false),
    )
}
