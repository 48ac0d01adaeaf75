package com.salesforce.marketingcloud.pushfeature

/**
 * Status of the PushFeature module initialization process.
 *
 * This class encapsulates the detailed status of the initialization process,
 * including any errors that occurred.
 *
 * @property status The initialization status (SUCCESS, COMPLETED_WITH_DEGRADED_FUNCTIONALITY, or FAILED)
 * @property unrecoverableException Exception that prevented successful completion of the PushFeature module initialization, if present.
 * @property pushManagerError Whether an error occurred in the push manager.
 * @property initializedComponents List of successfully initialized components
 * @property isUsable Whether push functionality is usable despite any issues (by default status != FAILED)
 */
class PushFeatureInitializationStatus internal constructor(
    val status: Status,
    val unrecoverableException: Throwable?,
    val pushManagerError: Boolean,
    val initializedComponents: List<String>,
    val isUsable: Boolean = status != Status.FAILED
) {
    /**
     * Builder-style initialization status creation
     */
    internal class Builder {
        private var unrecoverableException: Throwable? = null
        private var pushManagerError: Boolean = false
        private val initializedComponents = mutableListOf<String>()

        /**
         * A later call replaces an earlier exception, so only the last one is reported.
         */
        fun unrecoverableException(throwable: Throwable) {
            unrecoverableException = throwable
        }

        fun pushManagerError(pushManagerError: Boolean) {
            this.pushManagerError = pushManagerError
        }

        /**
         * Duplicates are kept; the list keeps the order in which components were added.
         */
        fun addInitializedComponent(componentName: String) {
            initializedComponents.add(componentName)
        }

        /**
         * Only an unrecoverable exception stops initialization; a push manager error still lets it
         * go on.
         */
        fun canContinue(): Boolean {
            return unrecoverableException == null
        }

        fun build(): PushFeatureInitializationStatus {
            // An unrecoverable exception outranks a push manager error: both set gives FAILED,
            // only the push manager error gives COMPLETED_WITH_DEGRADED_FUNCTIONALITY.
            val status =
                if (canContinue()) {
                    if (pushManagerError) {
                        Status.COMPLETED_WITH_DEGRADED_FUNCTIONALITY
                    } else {
                        Status.SUCCESS
                    }
                } else {
                    Status.FAILED
                }

            // The component list is copied, so components added to this builder afterwards do not
            // change a status already built.
            return PushFeatureInitializationStatus(
                status = status,
                unrecoverableException = unrecoverableException,
                pushManagerError = pushManagerError,
                initializedComponents = listOf(*initializedComponents.toTypedArray())
            )
        }
    }

    override fun toString(): String {
        return "PushFeatureInitializationStatus(status=$status, unrecoverableException=$unrecoverableException, " +
            "pushManagerError=$pushManagerError, initializedComponents=$initializedComponents, isUsable=$isUsable)"
    }

    companion object {
        internal fun builder(): Builder {
            return Builder()
        }
    }

    /**
     * Initialization status enum
     */
    enum class Status {
        /** All components initialized successfully */
        SUCCESS,

        /** Initialization completed but some functionality may be limited */
        COMPLETED_WITH_DEGRADED_FUNCTIONALITY,

        /** Initialization failed due to unrecoverable errors */
        FAILED
    }
}
