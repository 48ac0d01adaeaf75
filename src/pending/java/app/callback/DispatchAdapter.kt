package app.callback

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import app.collections.CollectionUtils
import com.google.firebase.components.ComponentFactory as ComponentCreator
import app.concurrent.CompletionCallback
import app.core.ListenerRegistry
import app.coroutine.CancellableTask
import app.coroutine.DeferredTask
import com.google.firebase.components.ComponentContainer as DependencyContainer
import app.fetch.CampaignsResponse
import app.future.FutureCompleter
import app.future.FutureResolver
import com.google.firebase.inject.Deferred.DeferredHandler as ProviderHandler
import com.google.firebase.inject.Provider as ValueProvider
import app.messaging.DeferredValueHolder
import app.messaging.TestDeviceTracker
import app.messaging.TriggerEventManager
import com.google.android.datatransport.Event as PayloadEvent
import app.tasks.TaskCallback
import com.google.android.datatransport.Transport
import app.display.Logger2
import app.util.functional.ValueConsumer
import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.WindowInsetsCompat as InsetsState
import com.google.firebase.inappmessaging.FirebaseInAppMessagingRegistrar
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplayRegistrar
import jp.co.welvimex.android.epubviewer.app.AbstractEpubViewerActivity
import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity

/**
 * Groups several unrelated callback interfaces in one class: target holds the object a callback
 * works on, and tag picks the branch where one interface serves several uses. Every method casts
 * target to the type it expects, so an adapter built with the wrong target for its callback throws
 * ClassCastException when that callback fires. accept handles campaign fetch results,
 * onApplyWindowInsets adjusts view margins or delegates to viewer activities, and create builds
 * in-app messaging components. The remaining methods pass a provider value, a deferred task, a
 * listener removal or a byte upload through to target.
 */
class DispatchAdapter(
    @JvmField val target: Any,
    @JvmField val tag: Int,
) : ValueConsumer, InsetsListener, ComponentCreator<Any?>, ProviderHandler<Any>, FutureResolver {

    /**
     * Stores the provider's value into the holder that target must be.
     */
    override fun handle(content: ValueProvider<Any>) {
        (target as DeferredValueHolder).value = content.get()
    }

    override fun asListenableFuture(params: FutureCompleter): Any {
        val task: CancellableTask = target as DeferredTask
        // Registers a completion callback that links the deferred task to the supplied completer;
        // the returned string serves only as a label.
        task.onCompletion(CompletionCallback(8, params, task))
        return "Deferred.asListenableFuture"
    }

    override fun accept(t: Any?) {
        when (tag) {
            // Tag 6 gathers every distinct trigger event name from the fetched campaigns and
            // registers them with the manager's event handler.
            6 -> {
                val manager = target as TriggerEventManager
                val response = t as CampaignsResponse
                val hs: MutableSet<String> = HashSet()
                for (content in response.messages()) {
                    for (condition in content.triggeringConditions()) {
                        // TextUtils.isEmpty is true for null as well as "", so nameless events are
                        // skipped; the HashSet drops repeats across campaigns.
                        if (!TextUtils.isEmpty(condition.event().name())) {
                            hs.add(condition.event().name())
                        }
                    }
                }
                // More than 50 names only adds a log call; every name is still registered.
                if (hs.size > 50) {
                    Logger2.logInfo()
                }
                hs.toString()
                Logger2.logDebug()
                manager.eventHandle.registerEventNames(hs)
            }
            else -> {
                val tracker = target as TestDeviceTracker
                val response = t as CampaignsResponse
                val save = tracker.preferences
                // Once a device is marked as a test device, later fetches change nothing here.
                if (!tracker.isTestDevice) {
                    if (tracker.isFreshInstall) {
                        tracker.fetchCount += 1
                        // The fresh-install flag clears and is saved on the fetch that brings
                        // fetchCount to 5, for example going from 4 to 5.
                        if (tracker.fetchCount >= 5) {
                            tracker.isFreshInstall = false
                            save.putBoolean("fresh_install", false)
                        }
                    }
                    for (schedule in response.messages()) {
                        // The first test campaign found marks the device, saves the flag and ends
                        // the scan.
                        if (schedule.isTestCampaign()) {
                            tracker.isTestDevice = true
                            save.putBoolean("test_device", true)
                            Logger2.logInfo()
                            break
                        }
                    }
                }
            }
        }
    }

    // Drops the first occurrence of this callback from the shared listener list.
    fun unregister() {
        val callback = target as Function2<*, *, *>
        // Reading, rebuilding and replacing the list all happen under the lock, so another caller
        // taking the same lock cannot swap the list in between.
        synchronized(ListenerRegistry.lock) {
            val collection = ListenerRegistry.listeners as Iterable<*>
            val ks = ArrayList<Any?>(CollectionUtils.sizeOrDefault(collection, 10))
            var rulesext = false
            for (testStationBodyRequest in collection) {
                var ku = true
                // After the first match, rulesext stays true and later equal entries are kept, so
                // [a, cb, b, cb] becomes [a, b, cb].
                if (!rulesext) {
                    if (testStationBodyRequest == callback) {
                        rulesext = true
                        ku = false
                    }
                }
                if (ku) {
                     ks.add(testStationBodyRequest)
                }
            }
            ListenerRegistry.listeners = ks
        }
    }

    override fun onApplyWindowInsets(view: View, insets: InsetsState): InsetsState {
        return when (tag) {
            // Tags 2 and 3 hand the view and insets to static helpers on the two viewer activity
            // classes and return whatever those give back.
            2 -> AbstractEpubViewerActivity.C(target as AbstractEpubViewerActivity, view, insets)
            3 -> AbstractXmdfActivity.E(target as AbstractXmdfActivity, view, insets)
            else -> {
                // For any other tag, target is a Rect of base margins: inset widths are added to
                // the left and right margins, while top and bottom keep their base values.
                val baseMargins = target as Rect
                val rectCompat = insets.getInsets(655)
                val marginLayoutParams = view.layoutParams
                if (marginLayoutParams is ViewGroup.MarginLayoutParams) {
                    val left = marginLayoutParams
                    // For example, a base left margin of 16 with an inset left of 24 gives a
                    // leftMargin of 40.
                    left.leftMargin = baseMargins.left + rectCompat.left
                    left.topMargin = baseMargins.top
                    left.rightMargin = baseMargins.right + rectCompat.right
                    left.bottomMargin = baseMargins.bottom
                    // Setting layoutParams again makes the view request a new layout with the
                    // changed margins.
                    view.layoutParams = left
                }
                // The insets are returned unchanged in every case handled here.
                insets
            }
        }
    }

    override fun create(containercomponent: DependencyContainer): Any? {
        return when (tag) {
            // Tag 0 goes to the in-app messaging registrar and every other tag to the display
            // registrar, and the result becomes the created component.
            0 -> FirebaseInAppMessagingRegistrar.a(target as FirebaseInAppMessagingRegistrar, containercomponent)
            else -> FirebaseInAppMessagingDisplayRegistrar.a(target as FirebaseInAppMessagingDisplayRegistrar, containercomponent)
        }
    }

    fun upload(content: ByteArray) {
        val listener = (target as Transport<ByteArray>)
        // The bytes are wrapped as a data event and handed to the transport, with a TaskCallback
        // as the completion callback.
        val event = PayloadEvent.ofData(content)
        val callback = TaskCallback(22)
        listener.schedule(event, callback)
    }
}
