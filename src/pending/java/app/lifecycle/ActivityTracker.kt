/*
 * Tracks result consumers per activity and registers each activity with the host only once. The
 * first register call for an activity passes its window token to the host, or waits for the decor
 * view to attach. Later calls for the same activity replay the last cached value. release drops a
 * consumer's entries and unregisters any activity left with no entry. A companion-level lock
 * serialises both paths across all instances, and a null host turns both into no-ops, with
 * register reporting an error.
 */
package app.lifecycle

import android.app.Activity
import android.content.Context
import app.activity.ActivityRecord
import app.activity.ActivityRegistrationCallback
import app.result.EmptyResult
import app.result.ErrorValue
import app.result.ResultConsumer
import app.window.WindowAttachListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ActivityTracker(
    val host: BackPressListener?
) : ActivityObserver {

    /**
     * Every entry keeps the activity, record, consumer and last value, and iteration runs over a
     * snapshot.
     */
    val entries = CopyOnWriteArrayList<AccountManager>()

    init {
        host?.setCallback(ActivityRegistrationCallback(this, 1))
    }

    override fun register(context: Context, record: ActivityRecord, consumer: ResultConsumer) {
        // A context that is not an Activity fails at once, before the lock is taken.
        val activity = context as? Activity ?: run {
            consumer.accept(ErrorValue(EmptyResult))
            return
        }

        // The lock lives in the companion object, so it is shared by every ActivityTracker, not
        // just this one.
        lock.lock()

        try {
            if (host == null) {
                consumer.accept(ErrorValue(EmptyResult))
                return
            }

            // This is checked before the new entry is added, so it is true only when an earlier
            // entry holds this activity.
            val alreadyRegistered = entries.any { it.activity == activity }
            val entry = AccountManager(activity, record, consumer)
            // The entry is appended at the end, so firstOrNull below finds an earlier entry, and
            // nothing is replayed if that entry has no value yet.
            entries.add(entry)

            if (alreadyRegistered) {
                // another callback already tracks this activity: hand over its last value
                entries.firstOrNull { it.activity == activity }
                    ?.value
                    ?.let { cached ->
                        entry.value = cached
                        entry.consumer.accept(cached)
                    }
            } else {
                val token = activity.window?.attributes?.token
                if (token != null) {
                    host.registerActivity(token, activity)
                } else {
                    // no window token yet, wait until the decor view is attached
                    val listener = WindowAttachListener(host, activity)
                    activity.window.decorView
                        .addOnAttachStateChangeListener(listener)
                }
            }
        } finally {
            lock.unlock()
        }
    }

    override fun release(consumer: ResultConsumer) {
        // Takes the same ReentrantLock as register, so the two exclude each other.
        lock.withLock {
            // With no host, release returns before removing any entries.
            host ?: return

            // Identity match, so a consumer registered for several activities loses all its
            // entries here.
            val removed = entries.filter { it.consumer === consumer }
            entries.removeAll(removed)

            for (e in removed) {
                val activity = e.activity
                // This is checked after removeAll: with two consumers on one activity, the first
                // release keeps it registered and the second unregisters it.
                val stillUsed = entries.any { it.activity == activity }
                if (!stillUsed) {
                    host.unregisterActivity(activity)
                }
            }
        }
    }

    companion object {
        val lock = ReentrantLock()

        @Volatile
        var instance: ActivityTracker? = null
    }
}
