/*
 * Describes how one module's background job should be scheduled: its constraints, backoff,
 * retries, conflict handling and extra values. The nested Builder fills in defaults (connected
 * network, cancellable, exponential backoff from one minute, zero retries, REPLACE) and checks
 * names before build returns the immutable config. toData flattens a config into a WorkManager
 * Data, and fromData rebuilds one through the same Builder, so the Builder's checks run again on
 * read. Constraints are never written to Data, so fromData always restores a connected-network
 * requirement, and extras come back as String values parsed from the map's toString text.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler

import androidx.annotation.IntDef
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger

data class JobConfig(
    val moduleName: String,
    val jobId: String?,
    val constraints: Constraints,
    val isCancellable: Boolean,
    val initialBackOff: Long,
    val backoffPolicy: BackoffPolicy,
    val tag: String?,
    val retry: Int,
    val conflictStrategy: Int,
    val extras: Map<String, Any>?
) {

    /**
     * Both constructor arguments are checked in init, so a blank moduleName or jobId fails when
     * the Builder is created, not at build.
     */
    class Builder(private var moduleName: String, private var jobId: String? = null) {

        private var isCancellable: Boolean
        private var initialBackOff: Long
        private var backoffPolicy: BackoffPolicy
        private var tag: String? = null
        private var retry = 0
        /**
         * Zero equals REPLACE, so an unset conflict strategy means replace.
         */
        private var conflictStrategy: Int = 0
        private var constraints: Constraints
        private var extras: Map<String, Any>? = null

        init {
            require(moduleName.trim().isNotEmpty()) { "moduleName must not be empty or blank if provided" }
            // A null jobId passes because the elvis yields true; only a non-null blank jobId is
            // rejected.
            require(jobId?.trim()?.isNotEmpty() ?: true) { "jobId must not be empty or blank if provided" }

            constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            isCancellable = true
            initialBackOff = DEFAULT_INITIAL_BACKOFF_IN_MS
            backoffPolicy = BackoffPolicy.EXPONENTIAL
        }

        /**
         * Sets the moduleName for the retriable work.
         * @throws IllegalArgumentException if the moduleName is empty or blank
         */
        fun moduleName(moduleName: String): Builder {
            require(moduleName.trim().isNotEmpty()) { "moduleName cannot be empty or blank" }
            this.moduleName = moduleName
            return this
        }

        /**
         * Sets the jobId for the work.
         * @throws IllegalArgumentException if the jobId is (non-null) and empty or blank
         */
        fun jobId(jobId: String?): Builder {
            require(jobId?.trim()?.isNotEmpty() ?: true) { "jobId cannot be empty or blank when provided" }
            this.jobId = jobId
            return this
        }

        /**
         * Sets the tag for the work.  If no tag is supplied the [moduleName] is used.
         */
        fun tag(tag: String?): Builder {
            // The fallback reads moduleName as it is at this call, so a later moduleName call does
            // not change the tag; if tag is never called, the built tag stays null.
            this.tag = tag ?: moduleName
            return this
        }

        /**
         * Sets the [Constraints] for the work. If none are supplied a network connection is required.
         */
        fun constraints(constraints: Constraints?): Builder {
            this.constraints = constraints ?: Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            return this
        }

        /**
         * Sets the amount of retries work should attempt.
         * @throws IllegalArgumentException if [retry] is less than 0.
         */
        fun retry(retry: Int): Builder {
            require(retry >= 0) { "retry count cannot be negative" }
            this.retry = retry
            return this
        }

        fun isCancellable(isCancellable: Boolean): Builder {
            this.isCancellable = isCancellable
            return this
        }

        /**
         * {@see WorkRequest.BackoffPolicy}
         */
        fun backoffPolicy(policy: BackoffPolicy?): Builder {
            this.backoffPolicy = policy ?: BackoffPolicy.EXPONENTIAL
            return this
        }

        /**
         * {@see WorkRequest.initialBackOff}
         */
        fun initialBackOff(ms: Long?): Builder {
            this.initialBackOff = ms ?: DEFAULT_INITIAL_BACKOFF_IN_MS
            return this
        }

        /**
         * The IntDef has source retention and only guides callers at compile time; any Int is
         * stored here unchecked.
         */
        fun conflictStrategy(@ConflictStrategy conflictStrategy: Int): Builder {
            this.conflictStrategy = conflictStrategy
            return this
        }

        fun extras(extras: Map<String, Any>?): Builder {
            this.extras = extras
            return this
        }

        /**
         * No further checks run here, so jobId, tag and extras may all be null in the result.
         */
        fun build(): JobConfig {
            return JobConfig(
                moduleName,
                jobId,
                constraints,
                isCancellable,
                initialBackOff,
                backoffPolicy,
                tag,
                retry,
                conflictStrategy,
                extras
            )
        }
    }

    enum class BackoffPolicy {
        NONE, LINEAR, EXPONENTIAL
    }

    @IntDef(
        REPLACE,
        APPEND,
        KEEP
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class ConflictStrategy

    companion object {
        private const val TAG = "JobConfig"
        /**
         * 60 * 1000 = 60000 ms, one minute.
         */
        private const val DEFAULT_INITIAL_BACKOFF_IN_MS = 60 * 1000L

        /**
         * The new stored JobConfig replaces the existing JobConfig stored for the same JobId
         */
        const val REPLACE = 0x00

        /**
         * The new stored JobConfig is APPENDED to the existing JobConfig chain.
         */
        const val APPEND = 0x01

        /**
         * New JobConfig is ignored if a Job already exists for the provided JobId
         */
        const val KEEP = 0x02

        private const val KEY_MODULE_NAME = "moduleName"
        private const val KEY_JOB_ID = "jobId"
        private const val KEY_IS_CANCELLABLE = "isCancellable"
        private const val KEY_INITIAL_BACKOFF = "initialBackOff"
        private const val KEY_BACKOFF_POLICY = "backoffPolicy"
        private const val KEY_TAG = "tag"
        private const val KEY_RETRY = "retry"
        private const val KEY_CONFLICT_STRATEGY = "conflictStrategy"
        private const val KEY_EXTRAS = "extras"

        /**
         * The enum is stored by name and extras by toString, so extra values lose their types;
         * null jobId, tag or extras are put as null entries.
         */
        fun toData(config: JobConfig): Data {
            return Data.Builder()
                .put(KEY_MODULE_NAME, config.moduleName)
                .put(KEY_JOB_ID, config.jobId)
                .put(KEY_IS_CANCELLABLE, config.isCancellable)
                .put(KEY_INITIAL_BACKOFF, config.initialBackOff)
                .put(KEY_BACKOFF_POLICY, config.backoffPolicy.name)
                .put(KEY_TAG, config.tag)
                .put(KEY_RETRY, config.retry)
                .put(KEY_CONFLICT_STRATEGY, config.conflictStrategy)
                .put(KEY_EXTRAS, config.extras?.toString())
                .build()
        }

        fun fromData(data: Data): JobConfig {
            // Since toData never stores constraints, every rebuilt config requires a connected
            // network whatever the saved config needed.
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            // A missing module name becomes the text "null" through Kotlin's nullable toString,
            // which passes the Builder's blank check.
            val builder = Builder(data.getString(KEY_MODULE_NAME).toString(), data.getString(KEY_JOB_ID))
                .isCancellable(data.getBoolean(KEY_IS_CANCELLABLE, true))
                .initialBackOff(data.getLong(KEY_INITIAL_BACKOFF, DEFAULT_INITIAL_BACKOFF_IN_MS))
                .backoffPolicy(BackoffPolicy.valueOf(data.getString(KEY_BACKOFF_POLICY) ?: "EXPONENTIAL"))
                .tag(data.getString(KEY_TAG))
                .retry(data.getInt(KEY_RETRY, 0))
                .conflictStrategy(data.getInt(KEY_CONFLICT_STRATEGY, REPLACE))
                .constraints(constraints)
                .extras(parseExtras(data.getString(KEY_EXTRAS)))

            return builder.build()
        }

        /**
         * Parses a String that was created with using the Map's toString function.
         * e.g. Map<String, Any>.toString()
         */
        private fun parseExtras(strExtras: String?): Map<String, Any>? {
            if (strExtras == null) {
                return null
            }

            return try {
                // Example: "{a=1, b=x}" loses its braces to "a=1, b=x", splits into "a=1" and "
                // b=x", and each entry splits on "=" into a to "1" and b to "x", so every value is
                // a String.
                strExtras.trim { it in "{}" }
                    .split(",")
                    .associate {
                        // An entry without "=" makes split[1] throw, which is caught below; for
                        // example "{}" trims to an empty string whose single entry has no "=", so
                        // an empty map parses to null. Text after a second "=" is dropped, and a
                        // comma inside a value splits the entry.
                        val split = it.trim().split("=")
                        split[0].trim() to split[1].trim()
                    }
            } catch (ex: Exception) {
                // Any parse failure logs only the exception message and discards all extras.
                SdkLogger.Unified.w(TAG) { ex.message.toString() }
                null
            }
        }
    }
}
