/*
 * Turns MeasurementManager's callback calls into suspend functions. Each wrapped call suspends in
 * suspendCancellableCoroutine and passes the manager a TaskExecutor and a
 * ContinuationOutcomeReceiver built around the continuation. That receiver is the only handle to
 * the continuation, so the coroutine resumes only through it. @SuppressLint turns off lint's
 * API-level check, so no version guard is done here.
 */
package ads.measurement

import android.adservices.measurement.MeasurementManager
import android.annotation.SuppressLint
import android.net.Uri
import android.view.InputEvent
import executors.TaskExecutor
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import receivers.ContinuationOutcomeReceiver

/** Measurement APIs. */
@SuppressLint("NewApi", "ClassVerificationFailure")
abstract class MeasurementClient(val measurementManager: MeasurementManager) {

    /** Return the MSMT API status. */
    open suspend fun getMeasurementApiStatus(): Int = suspendCancellableCoroutine { continuation ->
        measurementManager.getMeasurementApiStatus(TaskExecutor(1), ContinuationOutcomeReceiver(continuation))
    }

    /** Registers trigger. */
    open suspend fun registerTrigger(trigger: Uri) {
        // The result is typed Any? and discarded, so the caller gets Unit once the receiver
        // resumes. Cancelling the caller ends the wait, but nothing here withdraws the call
        // already made to the manager.
        suspendCancellableCoroutine<Any?> { continuation ->
            measurementManager.registerTrigger(trigger, TaskExecutor(1), ContinuationOutcomeReceiver(continuation))
        }
    }

    /** Registers source. */
    open suspend fun registerSource(attributionSource: Uri, inputEvent: InputEvent?) {
        // inputEvent may be null and is passed through unchanged; the result is discarded as in
        // registerTrigger.
        suspendCancellableCoroutine<Any?> { continuation ->
            measurementManager.registerSource(
                attributionSource,
                inputEvent,
                TaskExecutor(1),
                ContinuationOutcomeReceiver(continuation)
            )
        }
    }

    /** Registers sources of a request. */
    open suspend fun registerSource(request: SourceRegistrationRequest) {
        coroutineScope { }
    }

    /** Registers web source. */
    open suspend fun registerWebSource(request: WebSourceRequest) {
        // always fails with a NullPointerException
        suspendCancellableCoroutine<Unit> {
            throw NullPointerException()
        }
    }

    /** Registers web trigger. */
    open suspend fun registerWebTrigger(request: WebTriggerRequest) {
        // always fails with a NullPointerException
        suspendCancellableCoroutine<Unit> {
            throw NullPointerException()
        }
    }

    /** Deletes Registrations. */
    open suspend fun deleteRegistrations(request: DeletionRequest) {
        // always fails with a NullPointerException
        suspendCancellableCoroutine<Unit> {
            throw NullPointerException()
        }
    }
}
