package com.salesforce.marketingcloud.sfmcsdk.components.messenger

import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.components.ComponentInitStatus
import com.salesforce.marketingcloud.sfmcsdk.components.SFMCSdkComponent
import com.salesforce.marketingcloud.sfmcsdk.components.events.Event
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EventMessenger(
    /** Executor for delivering events to callbacks. */
    private val eventDeliveryExecutor: ExecutorService
) : SFMCSdkComponent, EventMessengerApi {

    companion object {
        private const val TAG = "EventMessenger"

        @Volatile private var instance: EventMessenger? = null
        @Volatile private var sharedExecutor: ExecutorService? = null

        /**
         * @suppress
         */
        fun create(eventDeliveryExecutor: ExecutorService? = null): EventMessenger {
            // This fast path reads the volatile field without locking. When an instance already
            // exists, the eventDeliveryExecutor argument is ignored and the existing messenger
            // keeps its original executor.
            instance?.let<EventMessenger, Unit> {
                return it
            }

            // The second null check inside the lock stops two racing callers from each building a
            // messenger. Only the first one to enter stores its instance.
            return synchronized(this) {
                // Double-check locking for thread safety
                instance
                    ?: EventMessenger(eventDeliveryExecutor ?: getOrCreateSharedExecutor()).also {
                        instance = it
                    }
            }
        }

        /**
         * Gets or creates a shared executor for event delivery. This ensures only one executor
         * instance is created and reused.
         */
        private fun getOrCreateSharedExecutor(): ExecutorService {
            return sharedExecutor
                ?: synchronized(this) {
                    sharedExecutor
                        ?: Executors.newSingleThreadExecutor { runnable ->
                            // Daemon delivery thread with normal priority
                            Thread(runnable, "EventMessenger-Delivery").apply {
                                // A daemon thread does not keep the JVM alive when all other
                                // threads have finished.
                                isDaemon = true
                                priority = Thread.NORM_PRIORITY
                            }
                        }.also {
                            sharedExecutor = it
                        }
                }
        }

        /**
         * Safely shuts down an executor service with graceful cleanup and error handling.
         *
         * This method attempts to shutdown the executor gracefully, waiting briefly for
         * tasks to complete. If the graceful shutdown times out, it forces an immediate
         * shutdown and cancels all pending tasks.
         *
         * @param executor The executor service to shutdown
         */
        private fun shutdownExecutorSafely(executor: ExecutorService) {
            try {
                executor.shutdown()
                // The executor gets only 10 ms to drain. Queued deliveries that have not started
                // by then are dropped by shutdownNow, and only their count is logged.
                if (!executor.awaitTermination(10, TimeUnit.MILLISECONDS)) {
                    val pendingTasks = executor.shutdownNow().size
                    SdkLogger.Unified.w(TAG) { "Executor forced shutdown with $pendingTasks pending tasks" }
                }
            } catch (e: Exception) {
                SdkLogger.Unified.e(TAG, e) { "Error shutting down executor" }
                // If awaitTermination is interrupted or fails, shutdownNow still runs so that the
                // delivery thread is stopped.
                executor.shutdownNow()
            }
        }
    }

    /** Thread-safe map of registered event callbacks */
    private val subscriptions = ConcurrentHashMap<WeakReference<EventCallback<*>>, Set<Class<out SdkEvent>>>()
    /** Thread-safe map of sticky events keyed by their class type */
    private val stickyEvents = ConcurrentHashMap<Class<out SdkEvent>, SdkEvent>()

    /**
     * Subscribes a callback for a specific event type.
     *
     * This method is fully thread-safe and can be called from any thread.
     * The callback will receive all events of the specified type that are published
     * after this subscription is created. If there are previously published sticky
     * events of this type, they will be delivered once the SDK is ready.
     *
     * @param callback The callback to invoke when matching events are published
     * @param eventClass The specific event class to listen for
     */
    override fun <T : SdkEvent> subscribe(callback: EventCallback<T>, eventClass: Class<T>) {
        SdkLogger.Unified.d(TAG) { "Subscribing to event type: ${eventClass.simpleName}" }
        val ref = WeakReference<EventCallback<*>>(callback)
        // Each call wraps the callback in a new WeakReference. WeakReference does not override
        // equals, so every subscribe adds a separate entry rather than replacing an earlier one.
        // unsubscribe() removes all entries that point to the same callback.
        subscriptions[ref] = setOf(eventClass)
        try {
            // Sticky replay takes two hops. This task waits for the SDK through requestSdk, and
            // deliverStickyEventsToCallback then submits one more task for each matching sticky
            // event. If the executor rejects the task, the subscription still stands and only the
            // replay is skipped.
            eventDeliveryExecutor.submit {
                SFMCSdk.requestSdk { deliverStickyEventsToCallback(callback, setOf(eventClass)) }
            }
        } catch (e: Exception) {
            SdkLogger.Unified.w(TAG, e) { "Sticky event delivery failed for ${eventClass.simpleName}. Executor may be shut down or invalid." }
        }
    }

    /**
     * Subscribes a callback for multiple event types
     *
     * @param callback The callback to invoke when matching events are published
     * @param eventClasses The specific event classes to listen for
     */
    override fun subscribe(callback: EventCallback<SdkEvent>, vararg eventClasses: Class<out SdkEvent>) {
        val subscribedEvents = eventClasses.toSet()
        SdkLogger.Unified.d(TAG) { "Multi-subscribing to ${subscribedEvents.size} event types: ${subscribedEvents.map { it.simpleName }}" }
        val ref = WeakReference<EventCallback<*>>(callback)
        subscriptions[ref] = subscribedEvents
        try {
            eventDeliveryExecutor.submit {
                SFMCSdk.requestSdk { deliverStickyEventsToCallback(callback, subscribedEvents) }
            }
        } catch (e: Exception) {
            SdkLogger.Unified.w(TAG, e) {
                "Sticky event delivery failed for ${subscribedEvents.map { it.simpleName }} event types. Executor may be shut down or invalid.}"
            }
        }
    }

    /**
     * Delivers an event to all registered subscribers whose interests match the event type.
     *
     * This method is thread-safe and handles:
     * - Type checking direct instances and subclasses
     * - Automatic cleanup of garbage collected callbacks
     * - Error isolation (one callback failure won't affect others)
     * - Proper error logging for debugging
     *
     * @param event The event to deliver to matching subscribers
     */
    private fun deliverEventToSubscribers(event: SdkEvent) {
        // This is the runtime class of the event. isEventMatch compares it with isAssignableFrom,
        // so a subscriber to a base type also receives subclasses. For example, interests
        // {SdkEvent} match every event.
        val eventClass = event.javaClass
        var deliveredCount = 0
        val deadReferences = mutableListOf<WeakReference<EventCallback<*>>>()

        // ConcurrentHashMap iteration is weakly consistent and never throws on concurrent change.
        // A subscription added during the loop may or may not see this event.
        subscriptions.forEach { (ref, interests) ->
            val callback = ref.get()
            if (callback != null) {
                // Check if this subscriber is interested in this event type
                if (isEventMatch(eventClass, interests)) {
                    try {
                        // Each callback runs as its own task, so a slow callback does not hold up
                        // this loop. With the default single-thread executor, callbacks run one at
                        // a time in submission order.
                        eventDeliveryExecutor.submit { safeInvokeCallback(callback, event) }
                        deliveredCount++
                    } catch (e: Exception) {
                        SdkLogger.Unified.w(TAG, e) { "Callback execution failed for ${event.eventType}. Executor may be shut down or invalid." }
                    }
                }
            } else {
                // Cleared references are collected first and removed after the loop. The map is
                // not modified while forEach is walking it.
                deadReferences.add(ref)
            }
        }

        // Clean up garbage collected callbacks
        deadReferences.forEach { subscriptions.remove(it) }

        if (deadReferences.isNotEmpty()) {
            SdkLogger.Unified.d(TAG) { "removed ${deadReferences.size} GC callbacks during delivery" }
        }

        SdkLogger.Unified.d(TAG) { "Delivered event ${event.eventType} to $deliveredCount active subscribers" }
    }

    /**
     * Delivers sticky events to a newly subscribed callback.
     *
     * When a new callback subscribes, it should immediately receive any sticky events
     * that match the subscribed event types to avoid missing important state.
     *
     * @param callback The newly subscribed callback
     * @param interests The set of event types the callback is interested in
     */
    private fun deliverStickyEventsToCallback(callback: EventCallback<*>, interests: Set<Class<out SdkEvent>>) {
        var deliveredStickyCount = 0
        // Every stored sticky event is checked. One subscriber can receive several sticky events,
        // one for each matching stored class.
        stickyEvents.values.forEach { sticky ->
            if (isEventMatch(sticky.javaClass, interests)) {
                try {
                    eventDeliveryExecutor.submit { safeInvokeCallback(callback, sticky) }
                    deliveredStickyCount++
                } catch (e: Exception) {
                    SdkLogger.Unified.w(TAG) {
                        "Sticky event callback execution failed for ${sticky.eventType}. Executor may be shut down or invalid. Error: ${e.message}"
                    }
                }
            }
        }

        if (deliveredStickyCount > 0) {
            SdkLogger.Unified.d(TAG) { "Delivered $deliveredStickyCount sticky events to new subscriber" }
        }
    }

    /**
     * Checks if event class matches any of the subscriber's interests (including subclasses).
     *
     * @param eventClass The class of the published event
     * @param interests Set of event classes the subscriber is interested in
     * @return true if the event matches any of the interests
     */
    private fun isEventMatch(eventClass: Class<*>, interests: Set<Class<out SdkEvent>>): Boolean {
        return interests.any { interestClass -> interestClass.isAssignableFrom(eventClass) }
    }

    /**
     * Safely invokes a callback with proper error handling.
     *
     * This method catches any exceptions thrown by the callback and logs them
     * without affecting other callbacks or the messenger's functionality.
     *
     * @param callback The callback to invoke
     * @param event The event to pass to the callback
     */
    @Suppress("UNCHECKED_CAST")
    private fun safeInvokeCallback(callback: EventCallback<*>, event: SdkEvent) {
        try {
            (callback as EventCallback<SdkEvent>).onEventPublished(event)
        } catch (e: Exception) {
            SdkLogger.Unified.e(TAG, e) {
                "Exception in event callback for ${event.eventType}. Check your callback ${callback::class.java.simpleName} implementation for errors."
            }
        }
    }

    /** Removes subscriptions whose callbacks have been garbage collected. */
    internal fun cleanupDeadWeakReferences() {
        // filter takes a snapshot of the dead keys first. Removal then runs over that list instead
        // of over the live key set.
        val deadRefs = subscriptions.keys.filter { it.get() == null }
        deadRefs.forEach { subscriptions.remove(it) }

        if (deadRefs.isNotEmpty()) {
            SdkLogger.Unified.d(TAG) { "cleanup removed ${deadRefs.size} dead callback" }
        }
    }

    /**
     * Removes all subscriptions associated with a specific callback instance.
     *
     * This is useful when a callback is no longer interested in receiving any events,
     * though events will continue to be delivered to other callbacks for the same event types.
     * Uses reference equality to match callbacks.
     *
     * This method is fully thread-safe and can be called from any thread.
     *
     * @param callback The callback instance to completely unsubscribe
     * @return true if any subscriptions were found and removed, false otherwise
     */
    override fun unsubscribe(callback: EventCallback<*>): Boolean {
        var removedAny = false

        // Use iterator to safely remove entries while iterating
        val iterator = subscriptions.keys.iterator()
        while (iterator.hasNext()) {
            val ref = iterator.next()
            val registeredCallback = ref.get()

            // Besides removing the matching callback, this loop also prunes any references whose
            // callbacks have been collected.
            when {
                // Matching uses identity (===), not equals, so an equal but different callback
                // object is not removed.
                registeredCallback === callback -> {
                    iterator.remove()
                    removedAny = true
                }
                registeredCallback == null -> {
                    // Remove dead reference
                    iterator.remove()
                }
            }
        }

        SdkLogger.Unified.d(TAG) { "Unsubscribe callback:${callback::class.java.simpleName} : ${if (removedAny) "removed" else "not found"}" }
        return removedAny
    }

    /** @suppress */
    override fun componentName(): String = TAG

    /** @suppress */
    @Throws(JSONException::class)
    override fun componentState(): JSONObject {
        val stateJson = JSONObject()

        // Basic information
        stateJson.put("componentName", componentName())

        // Executor information
        stateJson.put(
            "executorStatus",
            when {
                // isShutdown is checked first. A terminated executor is also shut down, so it
                // reports "SHUTDOWN" and the "TERMINATED" branch is not reached.
                eventDeliveryExecutor.isShutdown -> "SHUTDOWN"
                eventDeliveryExecutor.isTerminated -> "TERMINATED"
                else -> "ACTIVE"
            }
        )
        stateJson.put("executorType", eventDeliveryExecutor.javaClass.simpleName)

        // Subscription details
        val subInfo = getSubscriptionInfo()
        stateJson.put(
            "subscriptions",
            JSONObject().apply {
                put("total", subInfo.totalSubscriptions)
                put("active", subInfo.activeCallbacks)
                put("deadReferences", subInfo.deadReferences)
                put("stickyEvents", subInfo.stickyEvents)
            }
        )

        // Memory usage estimates
        stateJson.put(
            "memoryUsage",
            JSONObject().apply {
                put("subscriptionMapSize", subscriptions.size)
                put("stickyEventsMapSize", stickyEvents.size)
            }
        )

        // Performance metrics
        stateJson.put(
            "deliveryHealth",
            JSONObject().apply {
                // Queue size and active count exist only on ThreadPoolExecutor, so other executor
                // types report "N/A". Executors.newSingleThreadExecutor returns a wrapper that is
                // not a ThreadPoolExecutor.
                put(
                    "executorQueueSize",
                    (eventDeliveryExecutor as? ThreadPoolExecutor)?.queue?.size
                        ?: "N/A"
                )
                put(
                    "executorActiveThreads",
                    (eventDeliveryExecutor as? ThreadPoolExecutor)
                        ?.activeCount
                        ?: "N/A"
                )
            }
        )

        // Event type distribution
        val eventTypeStats = mutableMapOf<String, Int>()
        // Counts how many subscriptions name each class. For example, two callbacks both
        // subscribed to one class give that class a count of 2.
        subscriptions.values.flatMap { it }.forEach { eventClass -> eventTypeStats[eventClass.simpleName] = eventTypeStats.getOrDefault(eventClass.simpleName, 0) + 1 }
        stateJson.put("eventTypeDistribution", JSONObject().apply { eventTypeStats.forEach { (key, value) -> put(key, value) } })

        // Sticky event types
        val stickyTypes = JSONArray().apply { stickyEvents.keys.forEach { put(it.simpleName) } }
        stateJson.put("stickyEventTypes", stickyTypes)

        return stateJson
    }

    /** Subscription statistics for debugging and monitoring. */
    data class SubscriptionInfo(val totalSubscriptions: Int, val activeCallbacks: Int, val deadReferences: Int, val stickyEvents: Int)

    internal fun getSubscriptionInfo(): SubscriptionInfo {
        val totalSubscriptions = subscriptions.size
        val activeCallbacks = subscriptions.keys.count { ref -> ref.get() != null }

        /**
         * Dead references are derived as total minus active. For example, 5 entries with 3 live
         * callbacks give 2.
         */
        return SubscriptionInfo(totalSubscriptions = totalSubscriptions, activeCallbacks = activeCallbacks, deadReferences = totalSubscriptions - activeCallbacks, stickyEvents = stickyEvents.size)
    }

    override fun init(): ComponentInitStatus {
        return try {
            // A messenger built on an executor that was already shut down cannot deliver anything.
            // In that case init reports Failure instead of Success.
            if (eventDeliveryExecutor.isShutdown) {
                SdkLogger.Unified.e(TAG) { "EventMessenger initialization failed: executor is already shut down" }
                return ComponentInitStatus.Failure(componentName = componentName(), message = "Executor is already shut down")
            }

            SdkLogger.Unified.d(TAG) { "EventMessenger initialized successfully with executor: ${eventDeliveryExecutor.javaClass.simpleName}" }
            ComponentInitStatus.Success(componentName = componentName())
        } catch (e: Exception) {
            SdkLogger.Unified.e(TAG, e) { "EventMessenger initialization failed with exception" }
            ComponentInitStatus.Failure(componentName = componentName(), message = "Initialization failed with exception: ${e.message}")
        }
    }

    /**
     * Publishes an event to all registered subscribers.
     *
     * This method is thread-safe and can be called from any thread. The event will be delivered to
     * all active subscribers whose interests match the event type once the SDK is ready. If the event
     * is marked as sticky, it will be stored and delivered to future subscribers.
     *
     * @param event The event to publish
     */
    override fun publish(event: SdkEvent) {
        // Storage and submission both wait until the SDK is ready. A sticky event published before
        // that point is not visible to subscribers yet.
        SFMCSdk.requestSdk {
            SdkLogger.Unified.d(TAG) { "Publishing event: ${event.eventType} (sticky=${event.sticky}, id=${event.eventId})" }

            // The event is stored before delivery is submitted. A subscriber that arrives during
            // delivery can still get it through sticky replay, and may then receive it twice.
            if (event.sticky) {
                // Sticky events are keyed by their exact class, so a newer sticky event replaces
                // the older one of the same class. At most one is kept per class, and it stays
                // until tearDown.
                stickyEvents[event.javaClass] = event
                SdkLogger.Unified.d(TAG) { "Stored sticky event: ${event.eventType}" }
            }

            try {
                eventDeliveryExecutor.submit { deliverEventToSubscribers(event) }
            } catch (e: Exception) {
                SdkLogger.Unified.w(TAG, e) { "Event delivery failed for ${event.eventType}. Executor may be shut down or invalid." }
            }
        }
    }

    /** Completely tears down the component, clearing all registered callbacks and sticky events. */
    override fun tearDown() {
        // Clears all state and the singleton so the next create() builds a fresh EventMessenger.
        // Callbacks and sticky events registered before this point are gone and are not carried
        // over.
        synchronized(EventMessenger::class.java) {
            subscriptions.clear()
            stickyEvents.clear()

            // Only the executor created by getOrCreateSharedExecutor is shut down here. An
            // executor passed into create() is left running, and its owner remains responsible for
            // it.
            sharedExecutor?.let {
                shutdownExecutorSafely(it)
                sharedExecutor = null
            }

            instance = null
            SdkLogger.Unified.d(TAG) { "Event messenger state cleared" }
        }
    }

    /**
     * Converts each [Event] to an [SdkEvent] and publishes it via [publish].
     *
     * Null events and events that cannot be converted are skipped.
     *
     * @param events One or more [Event] instances to publish
     */
    internal fun publishEvents(vararg events: Event) {
        // filterNotNull drops null elements that Java callers can pass despite the non-null type.
        // Events that toSdkEvent() returns null for are skipped as well.
        events.filterNotNull().forEach { otEvent ->
            otEvent.toSdkEvent()?.let { sdkEvent ->
                publish(sdkEvent)
            }
        }
    }
}
