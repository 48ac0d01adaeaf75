/*
 * Implements many callback interfaces in one class, with kind choosing what each method does. A
 * kind only matters for the interface method it is called through, and any unmatched kind falls to
 * that method's else branch. The mapping branches check whether a cursor is empty, turn
 * WorkSpecRow lists into WorkInfoEntry objects with their next run time, and validate an IdResult.
 * The other branches hand their argument to library calls or cast it.
 */
package app.callbacks

import app.arch.MapFunction
import app.checks.NullChecks
import app.common.Utils
import app.components.DependencyContainer
import app.datatransport.PayloadTransformer
import app.events.ErrorConsumer
import app.futures.PeriodInfo
import app.futures.WorkData
import app.futures.WorkInfoEntry
import app.futures.WorkState
import app.installations.IdResult
import app.observable.IterableSource
import app.protobuf.ProtoCollection
import app.protobuf.ProtoContainer
import app.protobuf.ProtoMessage
import app.registrar.InstanceFactory
import app.signals.CancelHandle
import app.sqlite.QueryFunction
import app.util.functional.ValueAction
import app.util.functional.ValueConsumer
import app.util.functional.ValueMapper
import app.util.functional.ValuePredicate
import app.workdb.ScheduleCalculator
import app.workdb.WorkSpecRow

import android.database.Cursor
import android.text.TextUtils

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReceiver

import java.util.HashSet
import java.util.Locale
import java.util.UUID

class MultiCallback(@JvmField val kind: Int) :
    InstanceFactory,
    QueryFunction,
    CancelHandle,
    OnFailureListener,
    PayloadTransformer,
    Continuation<Any?, Any?>,
    SFMCSdkReadyListener,
    MapFunction,
    OnSuccessListener<Any?>,
    OnCompleteListener<Any?>,
    ErrorConsumer,
    ValueConsumer,
    ValueAction,
    ValueMapper,
    ValuePredicate {

    /**
     * Kind 0 calls TransportRegistrar.b and every other kind calls TransportRegistrar.a, both with
     * the same container.
     */
    override fun create(container: DependencyContainer): Any? =
        when (kind) {
            0 -> TransportRegistrar.b(container)
            else -> TransportRegistrar.a(container)
        }

    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): Any? =
        when (kind) {
            // True when the cursor has at least one row, so an empty result gives false.
            2 -> (value as Cursor).count > 0
            5 -> DataTransportCrashlyticsReportSender.a(value as CrashlyticsReport)
            8 -> (value as MessagingClientEventExtension).toByteArray()
            // A null list maps to null; otherwise each row becomes one WorkInfoEntry, in the same
            // order.
            11 ->
                (value as List<WorkSpecRow>?)?.map { workSpec ->
                    val progress = workSpec.progress.getOrElse(0) { WorkData.EMPTY }

                    WorkInfoEntry(
                        UUID.fromString(workSpec.id),
                        workSpec.state,
                        HashSet(workSpec.tags),
                        workSpec.output,
                        progress,
                        workSpec.runAttemptCount,
                        workSpec.generation,
                        workSpec.constraints,
                        workSpec.initialDelay,
                        if (workSpec.intervalDuration != 0L) {
                            PeriodInfo(workSpec.intervalDuration, workSpec.flexDuration)
                        } else {
                            null
                        },
                        if (workSpec.state == WorkState.ENQUEUED) {
                            ScheduleCalculator.nextRunTime(
                                workSpec.state == WorkState.ENQUEUED && workSpec.runAttemptCount > 0,
                                workSpec.runAttemptCount,
                                workSpec.backoffPolicy,
                                workSpec.backoffDelayDuration,
                                workSpec.lastEnqueueTime,
                                workSpec.periodCount,
                                workSpec.intervalDuration != 0L,
                                workSpec.initialDelay,
                                workSpec.flexDuration,
                                workSpec.intervalDuration,
                                workSpec.nextScheduleTimeOverride
                            )
                        } else {
                            Long.MAX_VALUE
                        },
                        workSpec.stopReason
                    )
                }

            18 -> (value as ProtoCollection).elements()
            // requireNonNull runs before the list is wrapped and reports a null list with the
            // message "source is null".
            19 -> (value as List<Any?>).let { list ->
                NullChecks.requireNonNull(list, "source is null")
                IterableSource(list, 1)
            }
            else -> (value as ProtoContainer).contents()
        }

    /**
     * Kind 24 negates a Boolean. Every other kind requires an IdResult whose id and token value
     * are both non-empty, with TextUtils.isEmpty treating null and "" alike.
     */
    override fun test(value: Any?): Boolean {
        when (kind) {
            24 -> {
                return !(value as Boolean)
            }

            else -> {
                val result = value as IdResult
                return !TextUtils.isEmpty(result.id) && !TextUtils.isEmpty(result.token.value)
            }
        }
    }

    /**
     * Kind 6 passes the task unchanged to FcmBroadcastProcessor.d, and every other kind to
     * FcmBroadcastProcessor.c.
     */
    override fun then(task: Task<Any?>): Any? =
        when (kind) {
            6 -> FcmBroadcastProcessor.d(task)
            else -> FcmBroadcastProcessor.c(task)
        }

    override fun ready(sdk: SFMCSdk) {
        when (kind) {
            9 -> SFMCSdkReceiver.a(sdk)
            else -> SFMCSdkReceiver.b(sdk)
        }
    }

    /**
     * Each branch casts t to the type its kind expects, so a value of another type throws
     * ClassCastException.
     */
    override fun accept(t: Any?) {
        when (kind) {
            15 -> t as Throwable
            21 -> (t as String).let { token -> Utils.logDebug() }
            23 -> (t as Boolean).let { value -> Utils.logVerbose() }
            26 -> (t as ProtoMessage).let { proto ->
                val locale = Locale.US
                proto.items().size
                Utils.logVerbose()
            }
            27 -> (t as Throwable).message
            else -> (t as Throwable).message
        }
    }

    override fun cancel() = Unit
    override fun run() {
        when (kind) {
            16 -> Utils.logDebug()
            17 -> Utils.logDebug()
            else -> Utils.logDebug()
        }
    }
    /**
     * The result is cast to String for every kind, so a non-String result throws
     * ClassCastException.
     */
    override fun onSuccess(result: Any?) {
        (result as String).let { token -> Utils.logVerbose() }
    }

    override fun onFailure(e: Exception) {
        FirebaseCrashlytics.a(e)
    }

    /**
     * The token is requested from FirebaseMessaging only when the finished task succeeded; a
     * failed or cancelled task does nothing here.
     */
    override fun onComplete(task: Task<Any?>) {
        if (task.isSuccessful) {
            FirebaseMessaging.getInstance().token
        }
    }}
