package com.salesforce.marketingcloud.pushfeature.config

import android.content.Context
import com.salesforce.marketingcloud.pushfeature.PushFeature
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationManager.ShouldShowNotificationListener
import com.salesforce.marketingcloud.pushfeature.push.UrlHandler
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkComponents
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleReadyListener
import com.salesforce.marketingcloud.sfmcsdk.modules.pushfeature.PushFeatureModuleConfig

/**
 * Configuration class for the PushFeature module.
 *
 * This class uses the Builder pattern to provide a fluent API for configuring
 * the module.
 *
 * @property senderId Optional FCM sender ID; must not be blank if provided.
 * @property notificationCustomizationOptions Options for customizing the presentation of push notifications.
 * @property shouldShowNotificationListener Optional listener that provides control over whether a notification should be displayed.
 * @property urlHandler Optional custom URL handler for handling URLs from push notifications.
 */
public data class PushFeatureConfig(
    @JvmField val senderId: String?,
    @JvmField val notificationCustomizationOptions: NotificationCustomizationOptions,
    @JvmField val shouldShowNotificationListener: ShouldShowNotificationListener?,
    @JvmField val urlHandler: UrlHandler?
) : PushFeatureModuleConfig() {
    companion object {
        private const val TAG = "PushFeatureConfig"

        /**
         * Gets a Builder to create a PushFeatureConfig.
         *
         * Example usage:
         * ```
         * PushFeatureConfig.builder()
         *     .setSenderId("1234567890")
         *     .setNotificationCustomizationOptions(notificationOptions)
         *     .build()
         * ```
         *
         * @return A new Builder instance
         */
        @JvmStatic
        public fun builder(): Builder {
            return Builder()
        }
    }

    /**
     * Initialize the PushFeature module.
     *
     * This method validates the configuration and initializes the PushFeature module.
     *
     * @param context Android application context
     * @param components SFMC SDK components
     * @param listener Callback for when the module is ready or initialization fails
     */
    override fun init(
        context: Context,
        components: SFMCSdkComponents,
        listener: ModuleReadyListener
    ) {
        // Validation failures and exceptions thrown synchronously by PushFeature.init both end in
        // ready(null), so the caller is always answered even if the callback never runs.
        try {
            SdkLogger.Push.d(TAG) { "Initializing Push Feature Module with application ID: $moduleApplicationId" }

            // Validate configuration
            validateConfiguration()

            // Initialize the module
            PushFeature.init(
                context,
                this,
                components,
            ) { initStatus ->
                SdkLogger.Push.d(TAG) { "PushFeature initialization completed with status: $initStatus" }

                // Get the initialized component after PushFeature.init completes
                try {
                    // isUsable is false only for FAILED unless the constructor was given another
                    // value, so a degraded status still hands the instance to the listener.
                    if (initStatus.isUsable) {
                        val pushComponent = PushFeature.getInstance()
                        SdkLogger.Push.d(TAG) { "PushFeature module is ready" }
                        listener.ready(pushComponent)
                    } else {
                        // PushFeature initialization failed or resulted in unusable state
                        SdkLogger.Push.e(TAG) { "PushFeature initialization failed: ${initStatus.unrecoverableException?.message}" }
                        listener.ready(null)
                    }
                } catch (e: Exception) {
                    // If getInstance or the listener itself throws, ready(null) is called; after a
                    // throwing ready(pushComponent) the listener may be called twice.
                    SdkLogger.Push.e(TAG, e) { "Failed to get PushFeature instance after initialization" }
                    listener.ready(null)
                }
            }

            // The listener will be called from the PushFeature.init callback above
        } catch (e: Exception) {
            SdkLogger.Push.e(TAG, e) { "Failed to initialize Push Feature Module" }
            listener.ready(null)
        }
    }

    /**
     * Notify that the module is ready and all SDK components are initialized.
     *
     * This method should be called after the module and its dependent
     * components are fully initialized.
     */
    override fun notifyReady() {
        PushFeature.notifyReady()
    }

    /**
     * Validate the configuration settings.
     *
     * This method checks that required parameters are set and have valid values.
     *
     * @throws IllegalArgumentException if configuration is invalid
     */
    private fun validateConfiguration() {
        // Validate senderId if provided
        if (senderId != null && senderId.isBlank()) {
            // Only a blank value is rejected here; null means no sender ID and passes.
            throw IllegalArgumentException("senderId cannot be blank if provided")
        }

        SdkLogger.Push.d(TAG) { "Configuration validation passed" }
    }

    /**
     * Listeners and handlers have no value equality, so two configs are equal only when they share
     * the same instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushFeatureConfig) return false
        // Listeners and handlers are compared by identity
        return moduleApplicationId == other.moduleApplicationId &&
            senderId == other.senderId &&
            notificationCustomizationOptions == other.notificationCustomizationOptions &&
            shouldShowNotificationListener === other.shouldShowNotificationListener &&
            urlHandler === other.urlHandler
    }

    override fun hashCode(): Int {
        // moduleApplicationId takes part in equality and hashing, so configs with identical fields
        // but different application IDs are unequal.
        var result = moduleApplicationId.hashCode()
        result = 31 * result + (senderId?.hashCode() ?: 0)
        result = 31 * result + notificationCustomizationOptions.hashCode()
        // Uses the identity hash to stay consistent with the identity comparison in equals; a null
        // member adds 0.
        result = 31 * result + (shouldShowNotificationListener?.let { System.identityHashCode(it) } ?: 0)
        result = 31 * result + (urlHandler?.let { System.identityHashCode(it) } ?: 0)
        return result
    }

    /**
     * Returns a Builder initialized with this config's values.
     *
     * This method allows for creating a new config based on this one with some
     * values changed.
     *
     * @return A new Builder instance with this config's values
     */
    public fun toBuilder(): Builder {
        // The copy holds the same listener and handler instances, so a config built from it stays
        // equal to this one until a value is changed.
        return Builder(this)
    }

    /**
     * Builder for PushFeatureConfig.
     */
    public class Builder constructor() {
        private var senderId: String? = null

        /**
         * Starts null and is the only required field; build throws until it is set.
         */
        private var notificationCustomizationOptions: NotificationCustomizationOptions? = null

        private var shouldShowNotificationListener: ShouldShowNotificationListener? =
            null

        private var urlHandler: UrlHandler? = null

        /**
         * Constructor that initializes a [Builder] as a copy of the provided [PushFeatureConfig].
         *
         * @param config The PushFeatureConfig to copy values from
         */
        constructor(config: PushFeatureConfig) : this() {
            // Builder fields are shallow copies; notificationCustomizationOptions is shared, not
            // cloned.
            senderId = config.senderId

            notificationCustomizationOptions = config.notificationCustomizationOptions

            shouldShowNotificationListener =
                config.shouldShowNotificationListener

            urlHandler = config.urlHandler
        }

        /**
         * Creates a new [PushFeatureConfig] from the values in this builder.
         *
         * @return A new PushFeatureConfig with settings from this Builder
         * @throws IllegalStateException if required fields are missing or invalid
         */
        public fun build(): PushFeatureConfig {
            // Check for required fields
            val customizationOptions = notificationCustomizationOptions
                ?: throw IllegalStateException("notificationCustomizationOptions == null")

            // Validate senderId if provided
            senderId?.let {
                // The same blank check is repeated in validateConfiguration, but here it throws
                // IllegalStateException rather than IllegalArgumentException.
                check(it.isNotBlank()) { "The senderId cannot be empty if provided." }
            }

            return PushFeatureConfig(
                senderId,

                customizationOptions,

                shouldShowNotificationListener,

                urlHandler
            )
        }

        /**
         * Sets the notification customization options.
         *
         * These options define how notifications appear and behave.
         *
         * @param notificationCustomizationOptions The customization options
         * @return This Builder instance for method chaining
         */
        public fun setNotificationCustomizationOptions(
            notificationCustomizationOptions: NotificationCustomizationOptions
        ): Builder {
            this.notificationCustomizationOptions = notificationCustomizationOptions
            return this
        }

        /**
         * Sets the sender ID for push notifications.
         *
         * This ID is used to identify your app when sending push notifications.
         *
         * @param senderId The sender ID
         * @return This Builder instance for method chaining
         */
        public fun setSenderId(senderId: String?): Builder {
            // Passing null clears a sender ID set earlier, including one copied from an existing
            // config.
            this.senderId = senderId
            return this
        }

        /**
         * Sets a listener that determines whether a notification should be displayed.
         *
         * This listener allows for custom filtering of notifications.
         *
         * @param shouldShowNotificationListener The listener
         * @return This Builder instance for method chaining
         */
        public fun setShouldShowNotificationListener(
            shouldShowNotificationListener: ShouldShowNotificationListener?
        ): Builder {
            this.shouldShowNotificationListener = shouldShowNotificationListener
            return this
        }

        /**
         * Sets a handler for URLs in notifications.
         *
         * @param urlHandler The URL handler
         * @return This Builder instance for method chaining
         */
        public fun setUrlHandler(urlHandler: UrlHandler?): Builder {
            this.urlHandler = urlHandler
            return this
        }
    }
}
