package tasks

import activity.BackDispatcher
import activity.LifecycleActivity
import activitylog.ActivityLogException
import activitylog.BookReadingActivityLogEntity
import android.app.job.JobParameters
import android.app.job.JobService
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.LongSparseArray
import android.view.ViewGroup
import androidx.lifecycle.r_2
import cache.ValueCache
import com.amazonaws.AmazonClientException
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.salesforce.marketingcloud.push.RichFeaturePreloader
import com.salesforce.marketingcloud.sfmcsdk.components.cache.CacheManager
import com.salesforce.marketingcloud.sfmcsdk.components.cache.ImageCacheApi
import com.salesforce.marketingcloud.sfmcsdk.components.messenger.EventMessenger
import com.salesforce.marketingcloud.sfmcsdk.components.messenger.SdkEvent
import components.DeferredProvider
import components.LazyProviderSet
import composition.LifecycleComposition
import concurrent.TaskResult
import concurrent.ThreadSettings
import diagnostics.Tracer
import dialogs.MessageAction
import app.dispatch3.ResultDispatcher
import fonts.TypefaceCallback
import futures.PendingResult
import inject.ValueProvider
import jp.co.welvimex.android.epubviewer.app.AbstractEpubViewerActivity
import logging.DebugLog
import messages.Message
import messaging.MessageReceiver
import observers.LifecycleObserverAdapter
import records.ReadingActivityRecord
import registration.ActivityRegistrationCallback
import androidx.work.impl.constraints.trackers.ConstraintTracker
import scheduling.WorkScheduler
import stats.ReadingStatsRecorder
import app.storage.KinesisLogger
import viewer.ViewerErrorCallback
import app.workdb.CollectionsUtil
import work.CompletionListener
import work.WorkProcessor
import work.WorkToken
import workmodel.WorkKey
import workmodel.WorkLauncher
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.Callable

/**
 * Runs one deferred action chosen by [kind], applied to [first] and [second].
 */
class DelayedRunnable : Runnable {
    /**
     * kind chooses both the action and the types first and second are cast to. A mismatched pair
     * throws ClassCastException only when run() executes.
     */
    @JvmField
    val kind: Int
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * The arguments come in reverse order (second, first, kind). SerialExecutor uses this form
     * with kind 21.
     */
    constructor(second: Any?, first: Runnable?, kind: Int) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    override fun run() {
        when (kind) {
            0 -> {
                // scheduleNext sits in finally, so the executor moves on to its next queued task
                // even if the command throws.
                val command = first as Runnable
                val executor = second as SerialExecutor
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            1 -> (first as TypefaceCallback).onTypefaceReady(second as Typeface)
            2 -> (first as MessageReceiver).receive(second as Message)
            3 -> {
                val composition = first as LifecycleComposition
                val lifecycle = second as r_2
                // A disposed composition is never attached to the lifecycle.
                if (!composition.disposed) {
                    composition.attachedLifecycle = lifecycle
                    lifecycle.a(composition)
                }
            }
            4 -> {
                val logger = first as KinesisLogger
                val json = second as String
                try {
                    // The bytes use the platform default charset. Failures in saving or submitting
                    // are only logged, and the record is not retried here.
                    logger.recorder.saveRecord(json.toByteArray(Charset.defaultCharset()), "bl_reading_stats")
                    logger.recorder.submitAllRecords()
                } catch (e: AmazonClientException) {
                    e.message
                    DebugLog.log()
                }
            }
            5 -> {
                val provider = first as DeferredProvider
                val delegate = second as ValueProvider
                // A second provide throws, so only the first delegate is ever installed.
                if (provider.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The pending handler is swapped out and the delegate stored under the provider
                // lock. The handler itself runs after the lock is released.
                val handler = synchronized(provider) {
                    val pending = provider.handler
                    provider.handler = null
                    provider.delegate = delegate
                    pending
                }
                handler.handle(delegate)
            }
            6 -> {
                val set = first as LazyProviderSet
                val provider = second as ValueProvider
                synchronized(set) {
                    // Until values exists, providers are queued. After that, each new provider is
                    // resolved right away while the set lock is held.
                    if (set.values == null) {
                        set.providers.add(provider)
                    } else {
                        set.values.add(provider.get())
                    }
                }
            }
            7 -> {
                val settings = second as ThreadSettings
                val task = first as Runnable
                // The priority and StrictMode policy are applied to the current thread and never
                // restored. Later work on that thread inherits them.
                Process.setThreadPriority(settings.priority)
                val policy = settings.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                task.run()
            }
            8 -> {
                val callable = first as Callable<*>
                val result: PendingResult = (second as ActivityRegistrationCallback).result as TaskResult
                try {
                    // Any Exception from call() fails the result. Errors are not caught.
                    result.complete(callable.call())
                } catch (e: Exception) {
                    result.fail(e)
                }
            }
            9 -> {
                val processor = first as WorkProcessor
                val key = second as WorkKey
                // Listeners are called while processor.lock is held, each with false as the second
                // argument.
                synchronized(processor.lock) {
                    val listeners = processor.listeners
                    val size = listeners.size
                    var index = 0
                    while (index < size) {
                        val listener = listeners[index]
                        index++
                        (listener as CompletionListener).onCompleted(key, false)
                    }
                }
            }
            10 -> {
                val service: JobService = first as JobInfoSchedulerService
                val params = second as JobParameters
                // false asks the scheduler not to reschedule this job.
                service.jobFinished(params, false)
            }
            11 -> {
                val scheduler = first as WorkScheduler
                val token = second as WorkToken
                (scheduler.launcher as WorkLauncher).stopWork(token, 3)
            }
            12 -> {
                val activity = first as LifecycleActivity
                val dispatcher = second as BackDispatcher
                activity.getLifecycle().a(LifecycleObserverAdapter(1, dispatcher, activity))
            }
            13 -> UserMetadata.b(first as UserMetadata, second as List<Nothing>)
            14 -> RichFeaturePreloader.a(first as RichFeaturePreloader, second as List<Nothing>)
            15 -> com.salesforce.marketingcloud.pushfeature.push.RichFeaturePreloader.a(
                first as List<Nothing>,
                second as com.salesforce.marketingcloud.pushfeature.push.RichFeaturePreloader
            )
            16 -> CacheManager.e(first as ImageCacheApi.CacheType, second as CacheManager)
            17 -> EventMessenger.h(first as EventMessenger, second as SdkEvent)
            18 -> {
                val dispatchers = first as List<*>
                val holder = second as ConstraintTracker<*>
                // Every dispatcher receives the same holder.state.
                for (dispatcher in dispatchers) {
                    (dispatcher as ResultDispatcher).onConstraintChanged(holder.state)
                }
            }
            19 -> {
                val file = first as File
                val result = second as BooleanArray
                try {
                    // This probes whether the file can be created. An existing file also gives
                    // true, and that file is then deleted.
                    file.createNewFile()
                    file.delete()
                    result[0] = true
                } catch (e: IOException) {
                    DebugLog.log()
                    result[0] = false
                }
            }
            20 -> {
                val action = first as MessageAction
                val text = second as String
                action.host.showMessage(text, false)
            }
            21 -> {
                val executor = second as SerialExecutor
                val command = first as Runnable
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            22 -> AbstractEpubViewerActivity.D(first as AbstractEpubViewerActivity, second as ViewGroup)
            23 -> {
                val callback = first as ViewerErrorCallback
                val message = second as String
                val controller = callback.viewer
                // exiting is set before returnToShelfWithError runs.
                controller.exiting = true
                controller.returnToShelfWithError(0, message)
            }
            24 -> {
                val recorder = first as ReadingStatsRecorder
                val record = second as ReadingActivityRecord
                // An ActivityLogException while building or inserting the entity drops the record.
                // The timestamp is read as epoch milliseconds by Date.
                try {
                    record.toString()
                    Tracer.trace()
                    val bookReadingActivityLogEntity = BookReadingActivityLogEntity(
                        record.contentId(),
                        record.sessionId(),
                        record.position(),
                        Date(record.timestamp()),
                        record.eventType(),
                        record.duration()
                    )
                    recorder.dao.insert(bookReadingActivityLogEntity)
                } catch (e: ActivityLogException) {
                    e.message
                }
            }
            else -> CollectionsUtil.fill(first as ValueCache, second as LongSparseArray<*>)
        }
    }
}
