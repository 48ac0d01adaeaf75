package app.support

import android.content.Context
import android.graphics.Path
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.q_2
import app.util.Resource
import app.util.functional.ValueMapper
import app.util2.AppearanceLoader
import app.util2.AppearanceOptions
import checks.Preconditions
import combine.PairCombiner
import comparators.ConfigProvider
import comparators.ConfigStore
import display.DisplayOptions
import encoder.EncodeOptions
import encoder.EncodeStrategy
import encoder.ResourceEncoder
import encoding.EncodeStrategyProvider
import errors.ExceptionEvent
import errors.ExceptionSource
import exceptions.ExceptionRaiser
import fetch.Fetcher
import fetch.FetcherFactory
import fetch.FetchRequest
import fetchers.ResourceFetcher
import files.FileEntry
import gif.GifDrawable
import gif.GifState
import lifecycle.ComponentLifecycle
import lifecycle.LifecycleCallbacks
import lifecycle.LifecycleListener
import options.ShelfOptions
import pool.Interceptor
import settings.NamedSetting
import stores.StoreFactory
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/** Implements several small callbacks; [kind] selects the behaviour where they differ. */
class MultiTypeHelper(val kind: Int) : ExceptionRaiser, ResourceEncoder, LifecycleCallbacks, ComponentLifecycle, FetcherFactory, ConfigProvider, Interceptor, ExceptionSource, q_2<Preference>, EncodeStrategyProvider, ValueMapper, StoreFactory {

    /**
     * Building from a combiner always yields kind 25, so apply turns two-element arrays into a
     * NamedSetting; the combiner itself is not kept.
     */
    constructor(combiner: PairCombiner) : this(25)

    override fun raise(ex: ExceptionEvent): Any? {
        throw ex
    }

    override fun apply(value: Any?): Any? {
        // Every kind but 25 returns the value unchanged, which is how the identity and
        // pass-through instances behave.
        return when (kind) {
            25 -> {
                val values = value as Array<*>
                // Kind 25 expects exactly a name and its display options; any other length fails
                // here before the casts run.
                require(values.size == 2) { "Array of size 2 expected but got ${values.size}" }
                NamedSetting(values[0] as String, values[1] as DisplayOptions)
            }
            else -> value
        }
    }

    override fun create(args: FetchRequest): Fetcher {
        val context = args.context as Context
        val model = args.model
        val args2 = args.options as ShelfOptions
        return ResourceFetcher(context, model, args2, args.modelId, args.callback)
    }

    override fun detach(lifecycle: LifecycleListener) {
    }

    override fun encode(data: Any?, file: File, options: EncodeOptions): Boolean {
        val drawable = (data as Resource<*>).get() as GifDrawable
        return try {
            val astState = drawable.state.value as GifState
            // A read-only view is written, so the drawable's own header buffer keeps its position
            // and contents.
            val byteBuffer = astState.header.data.asReadOnlyBuffer()
            buffers.ByteBufferUtil.write(byteBuffer, file)
            true
        } catch (e: IOException) {
            Log.isLoggable("GifEncoder", 5)
            false
        }
    }

    override fun e(preference: Preference): CharSequence? {
        preference as EditTextPreference
        val text = preference.c0
        // An empty or null text shows the library's "not set" string instead of a blank summary.
        return if (TextUtils.isEmpty(text)) (preference.i.getString(androidx.preference.R.string.not_set)) else text
    }

    override fun encodeStrategy(options: EncodeOptions): EncodeStrategy {
        // Always keeps the source data rather than a transformed copy.
        return EncodeStrategy.SOURCE
    }

    override fun start(lifecycle: LifecycleListener) {
        lifecycle.onStart()
    }

    override fun release(obj: Any?) {
        (obj as MutableList<*>).clear()
    }

    override fun createStore(): Any {
        // Kind 7 gives a deque, kind 8 a concurrent map; all other kinds get a ConfigStore.
        return when(kind) {
            7 -> ArrayDeque<Any>()
            8 -> ConcurrentHashMap<Any, Any>()
            else -> ConfigStore(true)
        }
    }

    override fun toString(): String {
        return when(kind) {
            16 -> "CreationExtras.Key@${hashCode().toString(16)}<${Bundle::class.simpleName}>"
            26 -> "IdentityFunction"
            29 -> "CompositionErrorContext"
            else -> super.toString()
        }
    }

    companion object {
        var pairMapper: MultiTypeHelper? = null
        var identityFunction: MultiTypeHelper? = null
        var passThrough: MultiTypeHelper? = null

        fun isNotClassFile(file: FileEntry): Boolean {
            return !file.name.endsWith(".class", ignoreCase = true)
        }

        fun fromStyleRes(context: Context, i: Int): MultiTypeHelper {
            // A style id of 0 means no style, so it is rejected before any attributes are read.
            Preconditions.checkArgument("Cannot create a CalendarItemStyle with a styleResId of 0", i != 0)
            val attributes2 = context.obtainStyledAttributes(i, material.R.styleable.CalendarItemStyle)
            val insetLeft = attributes2.getDimensionPixelOffset(0, 0)
            // Attribute indices follow the styleable's order, so top is index 2 and right index 1,
            // not 1 and 2.
            val insetTop = attributes2.getDimensionPixelOffset(2, 0)
            val insetRight = attributes2.getDimensionPixelOffset(1, 0)
            val insetBottom = attributes2.getDimensionPixelOffset(3, 0)
            // The Rect holds insets, not bounds: for insets 4, 2, 6, 0 the fields are left 4, top
            // 2, right 6, bottom 0.
            val rect = Rect(insetLeft, insetTop, insetRight, insetBottom)
            com.bumptech.glide.c_2.y(context, attributes2, 4)
            com.bumptech.glide.c_2.y(context, attributes2, 9)
            com.bumptech.glide.c_2.y(context, attributes2, 7)
            attributes2.getDimensionPixelSize(8, 0)
            AppearanceLoader.load(context, attributes2.getResourceId(5, 0), attributes2.getResourceId(6, 0), AppearanceOptions(0)).finish()
            // The typed array is recycled once every attribute has been read; nothing may read it
            // after this line.
            attributes2.recycle()
            val style = MultiTypeHelper(21)
            // Insets are checked only after recycling, so a negative value fails without leaking
            // the typed array.
            Preconditions.checkArgumentNonnegative(rect.left)
            Preconditions.checkArgumentNonnegative(rect.top)
            Preconditions.checkArgumentNonnegative(rect.right)
            Preconditions.checkArgumentNonnegative(rect.bottom)
            return style
        }

        fun createLinePath(f: Float, f2: Float, f3: Float, f4: Float): Path {
            val path = Path()
            path.moveTo(f, f2)
            path.lineTo(f3, f4)
            return path
        }

    }
}
