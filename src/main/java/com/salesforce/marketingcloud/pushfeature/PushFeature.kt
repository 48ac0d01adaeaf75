/*
 * Holds the push module as one process-wide instance and manages its startup, readiness and
 * teardown. init() starts a background thread that runs executeInit under SDK_LOCK. executeInit
 * builds the instance, runs initialize() to create the storage manager, the notification component
 * and the push manager, and sets isReady from the resulting status. It then either delivers the
 * queued requestSdk handlers or leaves them queued until notifyReady, completes the initialization
 * listeners, and wakes any getInstance callers blocked on SDK_LOCK. On failure it tears down the
 * partial instance and drops the pending requests; tearDown() resets all of this shared state so
 * that init can run again.
 */
package com.salesforce.marketingcloud.pushfeature

import android.content.Context
import android.os.Looper
import com.salesforce.marketingcloud.pushfeature.config.PushFeatureConfig
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationComponent
import com.salesforce.marketingcloud.pushfeature.notifications.NotificationManager
import com.salesforce.marketingcloud.pushfeature.push.PushManager
import com.salesforce.marketingcloud.pushfeature.push.PushMessageManager
import com.salesforce.marketingcloud.pushfeature.storage.PushStorageManager
import com.salesforce.marketingcloud.sfmcsdk.InitializationState
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkComponents
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobConfig
import com.salesforce.marketingcloud.sfmcsdk.components.jobscheduler.JobResult
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

/**
 * Push Feature
 * 
 * Implemented as a singleton with a private constructor.
 * 
 * Access the push feature via:
 * - PushFeature.init(context, config, sdkComponents, listener)
 * - PushFeature.requestSdk(listener)
 * - PushFeature.getInstance()
 */
public class PushFeature private constructor(
        val config: PushFeatureConfig,
        private val context: Context,
        private val sdkComponents: SFMCSdkComponents
) : ModuleInterface {

    // region Companion Object (Singleton Management)

    public companion object {
        private const val TAG = "PushFeature"
        private const val INIT_CONFIG_PREFS = "PushFeaturePrefs"
        private const val INIT_CONFIG_KEY = "InitConfig"

        // Singleton state
        @Volatile private lateinit var instance: PushFeature
        /**
         * Both flags are written under SDK_LOCK but read without it by getInstance, isReady() and
         * isInitializing(), so volatile makes those unlocked reads see current values.
         */
        @Volatile private var isInitializing = false
        @Volatile private var isReady = false
        /**
         * Guards the init flags and the instance assignment, and is the monitor that getInstance
         * waits on until executeInit calls notifyAll.
         */
        private val SDK_LOCK = Object()
        /**
         * Filled by init under SDK_LOCK and drained once per initialization by
         * notifyInitializationListeners, which synchronizes on the list itself.
         */
        private val initializationListeners = mutableListOf<InitializationListener>()
        /**
         * Written on every init call, even one that is ignored because init is already running or
         * done, and cleared by tearDown.
         */
        private val configRef = AtomicReference<PushFeatureConfig>()

        // Global SDK instance tracking
        private val SDK_INSTANCE_REQUESTS = mutableListOf<WhenReadyHandler>()
        /**
         * While true, requestSdk stores handlers in SDK_INSTANCE_REQUESTS; once false, they are
         * delivered immediately. It starts true and is set false by notifyReady, or by executeInit
         * when SFMCSdk is already READY.
         */
        @Volatile private var queueSdkRequests = true

        /**
         * Initialize PushFeature
         * 
         * @param context Application context
         * @param config Push feature configuration
         * @param sdkComponents SDK components
         * @param listener Optional listener for initialization completion
         */
        @JvmStatic
        public fun init(
            context: Context,
            config: PushFeatureConfig,
            sdkComponents: SFMCSdkComponents,
            listener: InitializationListener? = null
        ) {
            SdkLogger.Push.d(TAG) { "~~ $TAG v1.0.0 init() ~~" }
            configRef.set(config)
            synchronized(SDK_LOCK) {
                // A repeated call never starts a second initialization; only when already ready is
                // the given listener completed at once, with a status built here rather than the
                // stored one.
                if (isReady || isInitializing) {
                    SdkLogger.Push.d(TAG) {
                        "$TAG is already ${if (isReady) "initialized" else "initializing"}"
                    }
                    if (isReady && listener != null) {
                        listener.complete(PushFeatureInitializationStatus.builder().build())
                    }
                } else {
                    SdkLogger.Push.d(TAG) { "Starting PushFeature initialization" }
                    // The flags are set before the thread starts, so a getInstance call made
                    // meanwhile waits instead of throwing.
                    isReady = false
                    isInitializing = true
                    queueSdkRequests = true

                    // This listener is completed later by notifyInitializationListeners, with
                    // either the real status or an error status.
                    listener?.let { initializationListeners.add(it) }

                    // Run initialization on a named background thread
                    Thread {
                        val originalThreadName = Thread.currentThread().name
                        // The thread is renamed only for logging; the finally block restores the
                        // name even if executeInit throws.
                        Thread.currentThread().name = "PushFeature_init"

                        try {
                            SdkLogger.Push.d(TAG) { "Starting init thread" }
                            executeInit(context, config, sdkComponents)
                        } finally {
                            Thread.currentThread().name = originalThreadName
                            SdkLogger.Push.d(TAG) { "~~ $TAG v1.0.0 init complete ~~" }
                        }
                    }.start()
                }
            }
        }

        /**
         * Get the PushFeature instance
         * 
         * @return PushFeature instance
         * @throws IllegalStateException if not initialized
         */
        @JvmStatic
        public fun getInstance(): PushFeature {
            // This check runs outside the lock and throws when init was never called, when the
            // last init failed, or after tearDown.
            if (!isInitializing && !isReady) {
                throw IllegalStateException("PushFeature#init must be called before calling PushFeature#getInstance")
            } else {
                synchronized(SDK_LOCK) {
                    if (!isReady) {
                        // The condition is rechecked after every wakeup because wait() can return
                        // spuriously; the loop ends once executeInit clears isInitializing and
                        // calls notifyAll.
                        while (!isReady && isInitializing) {
                            try {
                                SDK_LOCK.wait()
                            } catch (e: InterruptedException) {
                                // The interrupt status is restored before throwing so that callers
                                // further up can still observe the interruption.
                                Thread.currentThread().interrupt()
                                throw IllegalStateException("Interrupted while waiting for PushFeature initialization")
                            }
                        }
                    }

                    return instance
                }
            }
        }

        /**
         * Request SDK instance when ready
         * 
         * @param listener Listener to call when SDK is ready
         */
        @JvmStatic
        public fun requestSdk(listener: WhenReadyListener) {
            requestSdk(null, listener)
        }

        /**
         * Request SDK instance when ready with optional looper
         * 
         * @param looper Optional looper to call listener on
         * @param listener Listener to call when SDK is ready
         */
        @JvmStatic
        public fun requestSdk(looper: Looper?, listener: WhenReadyListener) {
            // The instance is read when execute runs, not when the request is made. Listener
            // exceptions are logged here so that one failing listener does not stop the delivery
            // loop in notifySdkRequesters.
            val handler = object : WhenReadyHandler(looper, listener) {
                override fun execute(listener: WhenReadyListener) {
                    try {
                        // Return the PushFeature instance directly
                        listener.ready(instance)
                    } catch (e: Exception) {
                        SdkLogger.Push.e(TAG, e) { "Error occurred in ${listener.javaClass.name}" }
                    }
                }
            }

            // Checking the flag and adding the handler under the list's lock keeps a request from
            // being added after the queue has been drained.
            synchronized(SDK_INSTANCE_REQUESTS) {
                if (queueSdkRequests) {
                    SDK_INSTANCE_REQUESTS.add(handler)
                } else {
                    handler.deliverSdk()
                }
            }
        }

        /**
         * Mark SDK as ready and notify listeners
         */
        public fun notifyReady() {
            // The flag is cleared before queued handlers are delivered. Requests made afterwards
            // go straight to deliverSdk instead of being added to a list that is about to be
            // cleared. Until PushFeature itself is ready, requests stay queued and executeInit
            // delivers them once it finishes.
            if (!isReady) return
            queueSdkRequests = false
            // Passing false makes notifySdkRequesters deliver and clear every handler that is
            // still queued.
            notifySdkRequesters(false)
        }

        /**
         * Check if SDK is initializing
         * 
         * @return true if initializing
         */
        @JvmStatic
        public fun isInitializing(): Boolean = isInitializing

        /**
         * Check if SDK is ready
         * 
         * @return true if ready
         */
        @JvmStatic
        public fun isReady(): Boolean = isReady

        /**
         * Unregister a WhenReadyListener
         * 
         * @param listener Listener to unregister
         */
        @JvmStatic
        public fun unregisterWhenReadyListener(listener: WhenReadyListener) {
            synchronized(SDK_INSTANCE_REQUESTS) {
                // Removal compares listeners with equals and only affects handlers still waiting
                // in the queue; handlers already delivered are not touched.
                SDK_INSTANCE_REQUESTS.removeAll { it.listener == listener }
            }
        }

        // region Private Initialization Methods

        private fun notifyInitializationListeners(status: PushFeatureInitializationStatus) {
            // Each listener is called while the list's lock is held, then the list is cleared, so
            // each registration is completed at most once.
            synchronized(initializationListeners) {
                initializationListeners.forEach { listener ->
                    try {
                        listener.complete(status)
                    } catch (e: Exception) {
                        SdkLogger.Push.e(TAG, e) { "Error in initialization listener" }
                    }
                }
                initializationListeners.clear()
            }
        }

        /**
         * With queued = true nothing happens and the handlers stay queued for notifyReady; with
         * false they are delivered in insertion order and then removed.
         */
        private fun notifySdkRequesters(queued: Boolean) {
            synchronized(SDK_INSTANCE_REQUESTS) {
                if (!queued) {
                    SdkLogger.Push.d(TAG) { "Delivering queued SDK requests to ${SDK_INSTANCE_REQUESTS.size} listeners" }

                    if (!SDK_INSTANCE_REQUESTS.isEmpty()) {
                        SDK_INSTANCE_REQUESTS.forEach { it.deliverSdk() }
                        SDK_INSTANCE_REQUESTS.clear()
                    }
                }
            }
        }

        /**
         * This is the only place that creates the instance, and it runs entirely under SDK_LOCK,
         * so getInstance waiters stay blocked until every flag and listener update below is done.
         */
        @JvmStatic
        private fun executeInit(
            context: Context,
            config: PushFeatureConfig,
            components: SFMCSdkComponents
        ) {
            SdkLogger.Push.d(TAG) { "executeInit $config" }
            synchronized(SDK_LOCK) {
                try {
                    // Store reference to application context
                    val appContext = context.applicationContext

                    // The instance is assigned before initialize() runs, so on the failure path
                    // below internalTearDown can still reach the partly built components.
                    instance = PushFeature(
                            config = config,
                            context = appContext,
                            sdkComponents = components
                    )

                    // Initialize all components - each component does its own discovery
                    val status = instance.initialize()
                    SdkLogger.Push.d(TAG) { "$TAG init finished with status: $status" }

                    // Only status.isUsable decides readiness, and isInitializing is cleared in the
                    // same step, so waiting getInstance callers see the final state.
                    isReady = status.isUsable
                    isInitializing = false

                    if (isReady) {
                        SdkLogger.Push.d(TAG) { "$TAG is ready" }
                        // Set whether to queue SDK requests based on initialization state
                        queueSdkRequests = SFMCSdk.getInitializationState() != InitializationState.READY

                        // Notify SDK requesters
                        notifySdkRequesters(queueSdkRequests)

                        // Notify initialization listeners
                        notifyInitializationListeners(status)
                    } else {
                        // Tear down any partially-initialized components
                        instance.internalTearDown()
                        SdkLogger.Push.e(TAG) { "$TAG initialization failed" }
                        // Clear any pending requests
                        synchronized(SDK_INSTANCE_REQUESTS) {
                            SDK_INSTANCE_REQUESTS.clear()
                        }
                        // Listeners receive the unusable status, so they hear about the failure
                        // even though the instance has been torn down.
                        notifyInitializationListeners(status)
                    }
                } catch (e: Exception) {
                    // This is reached when something outside initialize() throws, such as the
                    // constructor or internalTearDown; initialize() catches its own exceptions and
                    // returns them as a status.
                    SdkLogger.Push.e(TAG, e) { "Error during ${TAG} initialization" }

                    isReady = false
                    isInitializing = false

                    // Clear any pending requests
                    synchronized(SDK_INSTANCE_REQUESTS) {
                        SDK_INSTANCE_REQUESTS.clear()
                    }

                    // The exception is wrapped as unrecoverable so that listeners get a status
                    // instead of the exception itself.
                    val errorStatus = PushFeatureInitializationStatus.builder()
                            .apply { unrecoverableException(e) }
                            .build()

                    notifyInitializationListeners(errorStatus)
                }

                // Notify all threads waiting for initialization
                SDK_LOCK.notifyAll()
            }
        }

        /**
         * The current instance is torn down if one was ever assigned, and the flags are reset so
         * that getInstance throws and the next init starts from scratch. Queueing is re-enabled so
         * that later requestSdk calls wait for the next initialization.
         */
        @JvmStatic
        internal fun tearDown() {
            synchronized(SDK_LOCK) {
                if (::instance.isInitialized) {
                    instance.internalTearDown()
                }

                isReady = false
                isInitializing = false
                configRef.set(null)

                synchronized(initializationListeners) {
                    initializationListeners.clear()
                }

                synchronized(SDK_INSTANCE_REQUESTS) {
                    SDK_INSTANCE_REQUESTS.clear()
                }

                queueSdkRequests = true
            }
        }
    }

    // region Instance Properties

    private lateinit var storageManager: PushStorageManager
    private lateinit var notificationManager: NotificationComponent
    /**
     * This field is nullable, unlike the lateinit managers; internalTearDown sets it back to null,
     * after which getPushMessageManager and the token job fail.
     */
    private var pushManager: PushManager? = null
    /**
     * Components are kept in creation order, notification component first and then push manager;
     * internalTearDown walks this list in reverse.
     */
    private val components = mutableListOf<PushFeatureModuleComponent>()
    /**
     * This is a one-way flag: once set, this instance refuses to initialize or run jobs, and a
     * fresh init builds a new instance instead.
     */
    private val isTornDown = AtomicBoolean(false)
    /**
     * Holds the status returned by initialize() for this instance and is cleared on teardown.
     */
    private val initializationStatusRef = AtomicReference<PushFeatureInitializationStatus>()

    // endregion

    // region Public API

    /**
     * Storage manager for push feature data (internal module access only).
     */
    internal fun getStorageManager(): PushStorageManager = storageManager

    fun getInitializationStatus(): PushFeatureInitializationStatus? {
        return initializationStatusRef.get()
    }

    public fun getNotificationManager(): NotificationManager {
        // The check uses the global ready flag, not this instance's teardown flag.
        if (!PushFeature.isReady()) {
            throw IllegalStateException("PushFeature is not ready")
        }
        return notificationManager
    }

    /**
     * Push message manager for push token management
     * 
     * @throws IllegalStateException if PushMessageManager is not available
     */
    fun getPushMessageManager(): PushMessageManager {
        if (!PushFeature.isReady()) {
            throw IllegalStateException("PushFeature is not ready")
        }
        return pushManager
            ?: throw IllegalStateException("getPushMessageManager is not initialized")
    }

    fun isTornDown(): Boolean = isTornDown.get()

    /**
     * Builds a diagnostic snapshot of this module. Each component's state is added inside
     * runCatching, so a component that throws is only logged and is left out of the JSON.
     */
    override fun getState(): JSONObject = JSONObject().apply {
        put("moduleName", "PushFeature")
        put("version", "1.0.0")
        put("initializationStatus", initializationStatusRef.get()?.toString() ?: "UNKNOWN")
        put("isReady", isReady())
        put("isInitializing", isInitializing())
        put("isTornDown", isTornDown.get())

        // Collect component states based on actual components created
        components.forEach { component ->
            runCatching { put(component.componentName(), component.componentState()) }
                .onFailure { e ->
                    SdkLogger.Push.e(TAG, e) { "Failed to create component state for ${component.componentName()}" }
                }
        }

        // Add storage manager status
        storageManager.let { put("storageManager", "Initialized") }

        // Add config info
        put("config", config.toString())
    }

    /**
     * Only the PUSH_TOKEN_REFRESH job is handled here; any other job ID, a torn-down instance, a
     * missing push manager or a thrown exception each yield FAILURE.
     */
    public override fun onPerformJob(sdk: SFMCSdk, jobConfig: JobConfig): JobResult {
        if (isTornDown.get()) {
            SdkLogger.Push.w("PushFeature") { "PushFeature is torn down, cannot perform job" }
            return JobResult.FAILURE
        }

        return try {
            SdkLogger.Push.d("PushFeature") { "Performing job: ${jobConfig.jobId}" }

            when (val jobId = jobConfig.jobId) {
                "PUSH_TOKEN_REFRESH" -> {
                    // The result of refreshToken is returned as is; the elvis operator only covers
                    // the case where pushManager is null.
                    pushManager?.refreshToken() ?: JobResult.FAILURE
                }
                else -> {
                    SdkLogger.Push.w("PushFeature") { "Unknown job : $jobId" }
                    JobResult.FAILURE
                }
            }
        } catch (e: Exception) {
            SdkLogger.Push.e("PushFeature", e) { "Error performing job: ${jobConfig.jobId}" }
            JobResult.FAILURE
        }
    }

    // endregion

    // region Private Initialization

    /**
     * Initialize all components
     * Each component does its own discovery and initialization
     * @return Initialization status with success/failure details
     */
    private fun initialize(): PushFeatureInitializationStatus {
        // A torn-down instance never re-initializes; it reports an unrecoverable status instead.
        if (isTornDown.get()) {
            return PushFeatureInitializationStatus.builder()
                .apply { unrecoverableException(IllegalStateException("PushFeature is torn down")) }
                .build()
        }

        return try {
            SdkLogger.Push.d(TAG) { "Initializing PushFeature components" }

            val builder = PushFeatureInitializationStatus.builder()

            // Initialize storage manager
            storageManager = PushStorageManager.create(sdkComponents)
            SdkLogger.Push.d(TAG) { "PushStorageManager initialized" }
            // The storage manager is recorded as initialized directly, because it is not a
            // component and gets no init call.
            builder.addInitializedComponent("PushStorageManager")

            // Initialize NotificationComponent
            notificationManager = NotificationComponent.create(
                context = context,
                config = config,
                sdkComponents = sdkComponents,
                storageManager = storageManager
            )
            // The notification component is registered before the push manager is created, because
            // PushManager.create receives it as a dependency.
            components.add(notificationManager)

            // Initialize PushManager
            pushManager = PushManager.create(
                context = context,
                config = config,
                sdkComponents = sdkComponents,
                storageManager = storageManager,
                notificationManager = notificationManager
            )
            pushManager?.let {
                components.add(it)
            }

            // All components share the same status builder, and a name is added only after that
            // component's init returns. If any create or init call throws, the catch below
            // replaces the whole status with an unrecoverable one, even though earlier components
            // already ran.
            components.forEach { component ->
                SdkLogger.Push.d(TAG) { "init called for ${component.componentName()}" }
                component.init(builder)
                builder.addInitializedComponent(component.componentName())
            }

            val status = builder.build()
            // The status is stored before it is returned, so getInitializationStatus and getState
            // can report it.
            initializationStatusRef.set(status)

            SdkLogger.Push.d(TAG) { "PushFeature components initialized successfully" }

            status

        } catch (e: Exception) {
            SdkLogger.Push.e(TAG, e) { "Failed to initialize PushFeature components" }

            val status = PushFeatureInitializationStatus.builder()
                .apply { unrecoverableException(e) }
                .build()

            // The failure status is stored as well, so this instance reports the error afterwards.
            initializationStatusRef.set(status)
            status
        }
    }

    // endregion

    // region Teardown

    internal fun internalTearDown() {
        // compareAndSet lets only the first caller run the teardown; any later call does nothing.
        if (isTornDown.compareAndSet(false, true)) {
            SdkLogger.Push.d(TAG) { "Tearing down PushFeature" }

            // Tear down each component in reverse order of initialization.
            // Failures here are logged and do not abort the teardown loop.
            for (i in components.indices.reversed()) {
                // Each component's teardown runs inside runCatching, so one component that throws
                // does not stop the ones before it in the list from being torn down.
                runCatching { components[i].tearDown(false) }
                    .onFailure { e ->
                        SdkLogger.Push.e(TAG, e) { "Error encountered tearing down component ${components[i].componentName()}" }
                    }
            }

            // After the list is cleared, getState lists no component states.
            components.clear()
            pushManager = null
            initializationStatusRef.set(null)
        }
    }

    // endregion
}
