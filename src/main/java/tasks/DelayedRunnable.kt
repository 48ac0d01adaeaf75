package tasks

import android.util.Log
import app.storage.KinesisLogger
import com.amazonaws.AmazonClientException
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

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
            4 -> {
                val logger = first as KinesisLogger
                val json = second as String
                try {
                    // The bytes use the platform default charset. Failures in saving or submitting
                    // are only logged, and the record is not retried here.
                    logger.recorder.saveRecord(json.toByteArray(Charset.defaultCharset()), "bl_reading_stats")
                    logger.recorder.submitAllRecords()
                } catch (e: AmazonClientException) {
                    Log.w("DelayedRunnable", e.message, e)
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
                    Log.w("DelayedRunnable", e.message, e)
                    result[0] = false
                }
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
            // The other kinds were lambdas of WorkManager, Firebase, Compose, the marketing-cloud SDK
            // and viewer screens merged into this class; those libraries and screens run that work
            // themselves, and nothing here is built with those kinds.
        }
    }
}
