/*
 * Gathers unrelated library callbacks into one class, covering Glide encoding, fetching, lifecycle
 * and pool resetting, Gson object construction, preference summaries, a value mapper and an
 * exception raiser. The integer kind, fixed at construction, picks what apply, construct and
 * toString do, while every other callback acts the same for all kinds. The companion adds separate
 * helpers for file names, calendar item styles and line paths, plus three nullable shared
 * instances.
 */
package app.support

import android.content.Context
import android.graphics.Path
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.core.util.Preconditions
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.LifecycleListener
import com.bumptech.glide.util.ByteBufferUtil
import com.bumptech.glide.util.pool.FactoryPools
import com.google.android.material.resources.MaterialResources
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import app.util.functional.ValueMapper
import io.reactivex.functions.BiFunction
import errors.ExceptionEvent
import errors.ExceptionSource
import exceptions.ExceptionRaiser
import fetch.Fetcher
import fetch.FetcherFactory
import fetch.FetchRequest
import fetchers.ResourceFetcher
import options.ShelfOptions
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/** Implements several small callbacks; [kind] selects the behaviour where they differ. */
class MultiTypeHelper(val kind: Int) : ExceptionRaiser, ResourceEncoder<GifDrawable>, Lifecycle, FetcherFactory, FactoryPools.Resetter<MutableList<*>>, ExceptionSource, Preference.SummaryProvider<EditTextPreference>, ValueMapper, ObjectConstructor<Any> {

    /**
     * Set only by the secondary constructor; with the primary constructor it stays null, and a
     * kind 25 apply then fails at the non-null assertion.
     */
    private var combiner: BiFunction<Any, Any, Any>? = null

    /**
     * Building from a combiner always yields kind 25, so apply hands the two elements of an array
     * to the combiner.
     */
    constructor(combiner: BiFunction<Any, Any, Any>) : this(25) {
        this.combiner = combiner
    }

    /**
     * Never returns: the event is thrown as it is, so the caller gets the raised event itself, not
     * a wrapper.
     */
    override fun raise(ex: ExceptionEvent): Any? {
        throw ex
    }

    /**
     * Kind 25 feeds the array's two elements to the combiner, e.g. arrayOf(2, 3) with an adding
     * combiner gives 5, and a null element throws. Every other kind returns the value untouched.
     */
    override fun apply(value: Any?): Any? {
        return when (kind) {
            25 -> {
                val values = value as Array<*>
                // Kind 25 expects exactly two values; any other length fails here before the
                // combiner runs.
                require(values.size == 2) { "Array of size 2 expected but got ${values.size}" }
                combiner!!.apply(values[0]!!, values[1]!!)
            }
            else -> value
        }
    }

    /**
     * Casts the request's context and options, so a request carrying other types throws
     * ClassCastException; the model, model id and callback pass through unchanged.
     */
    override fun create(args: FetchRequest): Fetcher {
        val context = args.context as Context
        val model = args.model
        val args2 = args.options as ShelfOptions
        return ResourceFetcher(context, model, args2, args.modelId, args.callback)
    }

    /**
     * Nothing to undo, since addListener keeps no reference to the listener.
     */
    override fun removeListener(lifecycle: LifecycleListener) {
    }

    /**
     * Returns true once the bytes reach the file and false on IOException; any other exception
     * propagates.
     */
    override fun encode(data: Resource<GifDrawable>, file: File, options: Options): Boolean {
        val drawable = data.get()
        return try {
            // A read-only view is written, so the drawable's own buffer keeps its position and
            // contents.
            val byteBuffer = drawable.buffer
            ByteBufferUtil.toFile(byteBuffer, file)
            true
        } catch (e: IOException) {
            Log.isLoggable("GifEncoder", 5)
            false
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both show the not-set string; any other text
     * is returned as is.
     */
    override fun provideSummary(preference: EditTextPreference): CharSequence? {
        val text = preference.text
        return if (TextUtils.isEmpty(text)) (preference.context.getString(androidx.preference.R.string.not_set)) else text
    }

    /**
     * SOURCE matches encode, which writes the drawable's original bytes rather than a transformed
     * result.
     */
    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        return EncodeStrategy.SOURCE
    }

    /**
     * The listener is started at once and never stored, so it gets no later stop or destroy calls
     * from here.
     */
    override fun addListener(lifecycle: LifecycleListener) {
        lifecycle.onStart()
    }

    /**
     * Empties the list before it returns to the pool, so the next user receives it empty.
     */
    override fun reset(obj: MutableList<*>) {
        (obj as MutableList<*>).clear()
    }

    override fun construct(): Any {
        // Kind 7 gives a deque, kind 8 a concurrent map; all other kinds get a LinkedTreeMap.
        return when(kind) {
            7 -> ArrayDeque<Any>()
            8 -> ConcurrentHashMap<Any, Any>()
            else -> LinkedTreeMap<Any, Any>(true)
        }
    }

    /**
     * Kind 16 prints the hash in hex, e.g. a hash of 255 gives "CreationExtras.Key@ff<Bundle>";
     * kinds without a case use the default text.
     */
    override fun toString(): String {
        return when(kind) {
            16 -> "CreationExtras.Key@${hashCode().toString(16)}<${Bundle::class.simpleName}>"
            26 -> "IdentityFunction"
            29 -> "CompositionErrorContext"
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Mutable shared instances that start null; nothing in this class assigns them.
         */
        var pairMapper: MultiTypeHelper? = null
        var identityFunction: MultiTypeHelper? = null
        var passThrough: MultiTypeHelper? = null

        /**
         * Case-insensitive suffix check: "A.CLASS" gives false, "a.txt" gives true.
         */
        fun isNotClassFile(file: File): Boolean {
            return !file.name.endsWith(".class", ignoreCase = true)
        }

        /**
         * A style id of 0 fails before anything is read. The insets come from indices 0, 2, 1 and
         * 3 as left, top, right and bottom, and after recycling any negative inset throws
         * IllegalArgumentException.
         */
        fun fromStyleRes(context: Context, i: Int): MultiTypeHelper {
            Preconditions.checkArgument(i != 0, "Cannot create a CalendarItemStyle with a styleResId of 0")
            val attributes2 = context.obtainStyledAttributes(i, com.google.android.material.R.styleable.MaterialCalendarItem)
            val insetLeft = attributes2.getDimensionPixelOffset(0, 0)
            val insetTop = attributes2.getDimensionPixelOffset(2, 0)
            val insetRight = attributes2.getDimensionPixelOffset(1, 0)
            val insetBottom = attributes2.getDimensionPixelOffset(3, 0)
            val rect = Rect(insetLeft, insetTop, insetRight, insetBottom)
            MaterialResources.getColorStateList(context, attributes2, 4)
            MaterialResources.getColorStateList(context, attributes2, 9)
            MaterialResources.getColorStateList(context, attributes2, 7)
            attributes2.getDimensionPixelSize(8, 0)
            ShapeAppearanceModel.builder(context, attributes2.getResourceId(5, 0), attributes2.getResourceId(6, 0)).build()
            // Recycling follows every read, since the attributes must not be read after this
            // point.
            attributes2.recycle()
            val style = MultiTypeHelper(21)
            Preconditions.checkArgumentNonnegative(rect.left)
            Preconditions.checkArgumentNonnegative(rect.top)
            Preconditions.checkArgumentNonnegative(rect.right)
            Preconditions.checkArgumentNonnegative(rect.bottom)
            return style
        }

        /**
         * One straight segment from (f, f2) to (f3, f4); the path is left open.
         */
        fun createLinePath(f: Float, f2: Float, f3: Float, f4: Float): Path {
            val path = Path()
            path.moveTo(f, f2)
            path.lineTo(f3, f4)
            return path
        }

    }
}
