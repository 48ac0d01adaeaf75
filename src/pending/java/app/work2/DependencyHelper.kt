/*
 * Holds two untyped slots, primary and secondary, which one of several constructors fills once.
 * Each method then casts them to the pair that its own constructor stored, so a method works only
 * on an instance built by the matching constructor and otherwise fails with a cast or null error.
 * The pairs include a task tracker with a completion source, a work-token store with a lock
 * object, a work database, a state holder, an observer with a handle slot, a scheduled task with
 * its future, and a digest cache with a pool. Work-token calls lock on secondary, and the hash
 * cache locks on primary.
 */
package app.work2

import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.collection.L_2
import androidx.collection.P_2
import androidx.collection.f_2
import androidx.collection.v_2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl

import bitmappool.BitmapRecycler
import bitmaps.BitmapWriter
import bitmaps.PooledBitmap
import buffers.EntryQueue
import cacheutil.BoundedCache
import cacheutil.HexEncoding
import callbacks.KeyedCallback
import checks.Checks
import digests.PooledDigest
import encoding.CacheKey
import encoding.ResourceWriter
import encoding.WriteOptions
import encoding.WriteStrategy
import factories.PooledFactory
import handlehelpers.Completions
import handlehelpers.HandleSlots
import handles.CancelHandle
import handles.CancelHandleSlot
import observers.CompletionObserver
import operators.CompletionOperator
import owners.ValueOwner
import padding.RelativePadding
import pooling.ObjectPool
import pools.PoolFactories
import resources.HeldResource
import scheduling.ScheduledTask
import scopecollections.ReferenceVector
import scopecollections.ScopeMaps
import sheets.SheetInsetsHandler
import sizedstore.SizedStore
import snapshots.ScopeKey
import snapshots.ScopeValue
import snapshots.States
import snapshots.ValueState
import tasktracking.TaskTracker
import values.StateValue
import viewinsets.InsetsListener
import viewinsets.WindowInsetsData
import workstore.SqlQuery
import workstore.WorkTokenStore
import worktokens.WorkToken

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.io.File
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import java.util.ArrayList
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class DependencyHelper : OnCompleteListener<Any?>, CompletionObserver, InsetsListener, ResourceWriter {
    /**
     * Generic pairing: onComplete(task), encode, handleBackKey and onApplyWindowInsets each cast
     * these two arguments to their own expected types.
     */
    constructor(primary: Any?, secondary: Any?) {
        this.primary = primary
        this.secondary = secondary
    }

    override fun onComplete(task: Task<Any?>) {
        val tracker = primary as TaskTracker
        val source = secondary as TaskCompletionSource<*>
        // The removal runs under the tracker's own lock, so it is serialized with any other code
        // that locks the same object while touching pendingSources.
        synchronized(tracker.lock) {
            tracker.pendingSources.remove(source)
        }
    }

    // Picks the pair of backing objects for the given kind.
    constructor(sortType: Int) {
            // Any sortType not listed here, such as 0 or 4, falls to else and gets two EntryQueue
            // objects. Kind 15 builds the cache and pool that computeHash reads, and kind 10
            // builds the two P_2 maps that removeAllFrom reads.
            when(sortType) {
                3-> {
                    primary = AtomicReference<Any?>()
                    secondary = f_2<Any?>(0)
                }
                6-> {
                    primary = ReferenceVector(arrayOfNulls<Reference<*>>(16))
                    secondary = ReferenceQueue<Any?>()
                }

                9-> {
                    primary = AtomicLong()
                    secondary = AtomicLong()
                }
                10-> {
                    primary = P_2<Any?, Any?>()
                    secondary = P_2<Any?, Any?>()
                }

                11-> {
                    primary = SizedStore(27)
                    secondary = v_2(16)
                }
                15-> {
                    primary = BoundedCache(1000L)
                    secondary = PoolFactories.threadSafePool(10, PooledFactory(5))
                }
                else-> {
                    primary = EntryQueue()
                    secondary = EntryQueue()
                }
            }
    }

    /**
     * Both slots are read-only and are set exactly once by whichever constructor ran; every reader
     * must cast them.
     */
    @JvmField
    val secondary: Any?
    @JvmField
    val primary: Any?
    fun containsId(id: WorkId?): Boolean {
        // With the WorkTokenStore constructor, secondary is a fresh private object, so all four
        // store calls serialize on it. On an instance from a constructor that left secondary null,
        // the !! throws NullPointerException.
        synchronized(secondary!!) {
            return (primary as WorkTokenStore).runs.containsKey(id)
        }
    }
    /**
     * Calls remove on the store, so the token for id is taken out of the store as well as
     * returned.
     */
    fun getWorkStatus(id: WorkId): WorkToken? {
        synchronized(secondary!!) {
            return (primary as WorkTokenStore).remove(id)
        }
    }

    /**
     * Removes every token stored under workSpecId and returns them as a list.
     */
    fun getTaggedWorkSpecs(workSpecId: String): List<*> {
        synchronized(secondary!!) {
            return (primary as WorkTokenStore).removeAll(workSpecId)
        }
    }

    fun getWorkInfo(id: WorkId?): WorkToken? {
        synchronized(secondary!!) {
            return (primary as WorkTokenStore).tokenFor(id)
        }
    }

    /**
     * Needs the database constructor. Binds prerequisiteId to the query's single parameter, whose
     * index is 1 because SQL parameters count from 1, then collects column 0 of each row; no
     * matching rows gives an empty list.
     */
    fun getDependentIds(prerequisiteId: String?): ArrayList<String?> {
        val statement: SqlQuery = SqlQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        val workAlist: ArrayList<String?>


        statement.bindString(1, prerequisiteId)
        val database: WorkDatabase = primary as WorkDatabase_Impl
        database.b()
        val c: Cursor = android.support.v4.media.session.a_2.e0(database, statement, false)
        try {
            // The list is presized to the cursor's row count, so it does not grow while rows are
            // added.
            workAlist = ArrayList<String?>(c.count)
            while (c.moveToNext()) {
                workAlist.add(c.getString(0))
            }
        } finally {
            // The cursor is closed and the statement released even when reading a row throws.
            c.close()
            statement.release()
        }
        return workAlist
    }

    constructor( database: WorkDatabase_Impl) {
        primary = database
        secondary = DependencyAdapter(database,0)
    }
    /**
     * Wraps initialValue in a state object; currentValue reads that state back.
     */
    constructor( owner: ValueOwner,  initialValue: StateValue) {
        primary = owner
        secondary = States.stateOf(initialValue)
    }

    /**
     * The observer receives onComplete() forwards, and onSubscribe stores each incoming handle in
     * the slot.
     */
    constructor(operator: CompletionOperator, observer: CompletionObserver, slot: CancelHandleSlot) {
        primary = observer
        secondary = slot
    }

    /**
     * The lock object is private to this instance, so only calls made through this helper
     * serialize on it.
     */
    constructor(store: WorkTokenStore) {
        primary = store
        secondary = Any()
    }

    /**
     * The future is checked before it is stored, because cancel2 calls cancel on it.
     */
    constructor(task: ScheduledTask, future: ScheduledFuture<*>?) {
        primary = task
        Checks.requireNonNull(future, "future")
        secondary = future
    }

    val currentValue: StateValue?
        get() = (secondary as ValueState<StateValue>).value

    // Returns the hex digest of the key, computing it on a cache miss and storing it afterwards.
    fun computeHash(key: CacheKey): String {
        var safeKey : String?
        synchronized(primary as BoundedCache) {
            safeKey = (primary as BoundedCache).get(key) as String?
        }
        // On a miss, a digest is borrowed from the pool and always returned in the finally block,
        // even if hashing throws.
        if (safeKey == null) {
            val pooledDigest = (secondary as ObjectPool<PooledDigest>).acquire()
            try {
                key.updateDigest(pooledDigest.messageDigest)
                val bytes = pooledDigest.messageDigest.digest()
                val buffer = HexEncoding.buffer
                // The hex buffer is shared, so filling it and copying it into a String happen
                // under one lock to stop concurrent hashes from interleaving.
                synchronized(buffer) {
                    for (index in bytes.indices) {
                        val value = bytes[index].toInt()
                        val offset = index * 2
                        val digits = HexEncoding.digits
                        // Each byte becomes two characters: the high nibble, then the low nibble.
                        // Masking with 0xff undoes sign extension; for byte -1, (-1 and 0xff) ushr
                        // 4 is 15 and -1 and 0xf is 15, whereas without the mask the index would
                        // be huge.
                        buffer[offset] = digits[(value and 0xff) ushr 4]
                        buffer[offset + 1] = digits[value and 0xf]
                    }
                    safeKey = String(buffer)
                }
            } finally {
                (secondary as ObjectPool<PooledDigest>).release(pooledDigest)
            }
        }
        // The put runs on hits as well as misses. Because the cache lock is not held while
        // hashing, two threads that miss the same key can both compute it, and the later put
        // stores the same digest.
        synchronized(primary as BoundedCache) {
            (primary as BoundedCache).put(key, safeKey)
        }
        return safeKey!!
    }
    override fun onComplete() {
        (primary as CompletionObserver).onComplete()
    }

    /**
     * Ignores e and instead completes the observer built from this helper. A NullPointerException
     * passes through unchanged; any other failure goes to both reporters and is rethrown as a
     * NullPointerException with the failure as its cause, so callers see only that unchecked type.
     */
    override fun onError(e: Throwable) {
        val observer = io.grpc.okhttp.internal.e_2(this, 8)
        try {
            Completions.complete(observer as CompletionObserver)
        } catch (error: NullPointerException) {
            throw error
        } catch (failure: Throwable) {
            com.bumptech.glide.d_2.L(failure)
            Checks.reportError(failure)
            val error = java.lang.NullPointerException("Actually not, but can't pass out an exception otherwise...")
            error.initCause(failure)
            throw error
        }
    }

    override fun onSubscribe(d: CancelHandle) {
        HandleSlots.set(secondary as CancelHandleSlot, d)
    }

    /**
     * The flag is set before the future is cancelled, so the task can see it. cancel(false) does
     * not interrupt a task that is already running.
     */
    fun cancel2() {
        (primary as ScheduledTask).cancelled = true
        (secondary as ScheduledFuture<*>).cancel(false)
    }

    /**
     * Unwraps the held resource to its BitmapDrawable's bitmap, wraps that with the recycler from
     * primary, and returns the writer's result. A resource that is not a BitmapDrawable throws
     * ClassCastException.
     */
    override fun encode(data: Any?, file: File?, options: WriteOptions?): Boolean {
        return (secondary as BitmapWriter).encode(
            PooledBitmap((((data as HeldResource<*>).get() as BitmapDrawable).bitmap), primary as BitmapRecycler),
            file,
            options
        )
    }

    /**
     * Returns the same strategy whatever options are passed, including null.
     */
    override fun getWriteStrategy(options: WriteOptions?): WriteStrategy {
        return WriteStrategy.TRANSFORMED
    }

    // Runs the click listener on a back key release; null when the event is not one.
    fun handleBackKey(event: KeyEvent?): Boolean? {
        // Only a back-key release qualifies, so the press returns null and passes through. A
        // release with no listener returns false, and one with a listener returns true after the
        // click runs.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            val listener = secondary as View.OnClickListener?
            if (listener != null) {
                listener.onClick(primary as ViewGroup)
                return true
            }
            return false
        }
        return null
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsData): WindowInsetsData {
        val handler = primary as SheetInsetsHandler
        val initialPadding = secondary as RelativePadding
        // Padding is rebuilt from the stored initial values rather than the current ones, so
        // repeated passes do not pile up. For example, initial bottom 16 with a bottom inset of 48
        // gives 64 on every pass, never 112.
        val start: Int = initialPadding.start
        val end: Int = initialPadding.end
        val bottom: Int = initialPadding.bottom
        val requestedVisibleInsets = insets.impl.getInsets(519)
        val requestedGestureInsets = insets.impl.getInsets(32)
        val behavior = handler.behavior as BottomSheetBehavior<*>

        behavior.w = requestedVisibleInsets.top
        val isRtl: Boolean = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Each side starts from the view's current padding, so a side whose flag is off keeps it
        // unchanged.
        var updatedBottomPadding: Int = view.getPaddingBottom()
        var updatedLeftPadding: Int = view.getPaddingLeft()
        var updatedRightPadding: Int = view.getPaddingRight()

        // Handle bottom inset padding.
        val paddingBottomInset = behavior.o
        if (paddingBottomInset) {
            val insetBottom = insets.systemWindowBottom()
            behavior.v = insetBottom
            updatedBottomPadding = insetBottom + bottom
        }

        // Handle system left/right insets.
        if (behavior.p) {
            // Start and end swap in right-to-left layouts. With start 8, end 24 and a left inset
            // of 10, left padding is 18 in left-to-right and 34 in right-to-left.
            updatedLeftPadding = (if (isRtl) end else start) + requestedVisibleInsets.left
        }
        if (behavior.q) {
            updatedRightPadding = (if (isRtl) start else end) + requestedVisibleInsets.right
        }

        // The cast throws if the view's layout params are not MarginLayoutParams.
        val mlp: ViewGroup.MarginLayoutParams = view.getLayoutParams() as ViewGroup.MarginLayoutParams

        // Update margins if requested.
        var marginUpdated = false
        // Each margin is compared before it is assigned, so setLayoutParams, and the layout
        // request it triggers, happens only when a margin actually changed.
        if (behavior.s && mlp.leftMargin != requestedVisibleInsets.left) {
            mlp.leftMargin = requestedVisibleInsets.left
            marginUpdated = true
        }
        if (behavior.t && mlp.rightMargin != requestedVisibleInsets.right) {
            mlp.rightMargin = requestedVisibleInsets.right
            marginUpdated = true
        }
        if (behavior.u && mlp.topMargin != requestedVisibleInsets.top) {
            mlp.topMargin = requestedVisibleInsets.top
            marginUpdated = true
        }

        // Also request another layout pass if margins have changed.
        if (marginUpdated) {
            view.setLayoutParams(mlp)
        }

        // Update padding.
        view.setPadding(
            updatedLeftPadding,
            view.getPaddingTop(),
            updatedRightPadding,
            updatedBottomPadding
        )

        // Track the bottom gesture inset when requested.
        val trackGestures = handler.trackGestureInsets
        if (trackGestures) {
            behavior.m = requestedGestureInsets.bottom
        }

        // I() runs only when the bottom-padding or gesture flag is set. Both branches return the
        // insets unchanged, so they are never consumed here.
        return if (paddingBottomInset || trackGestures) {
            behavior.I()
            insets
        } else insets
    }

    // Removes every value stored under the key from the scope map.
    fun removeAllFrom(key: ScopeKey?) {
        val mMap = primary as P_2<Any?, Any?>
        // The entry removed for key is either a single value or an L_2 holding several; both cases
        // reach ScopeMaps.removeValue on the primary map. A null result means nothing was stored,
        // and nothing happens.
        val removed = (secondary as P_2<Any?, Any?>).g(key)
        if (removed != null) {
            if (removed is L_2<*>) {
                val content = removed.a
                val size = removed.b
                // Only the first b slots of the array are visited, so slots at b and beyond are
                // ignored.
                for (i in 0..<size) {
                    ScopeMaps.removeValue(mMap, content[i] as ScopeValue, KeyedCallback(key, 24))
                }
            } else {
                ScopeMaps.removeValue(mMap, removed as ScopeValue, KeyedCallback(key, 24))
            }
        }
    }
}
