/*
 * Holder plays many roles, chosen by the integer kind and the object stored in delegate. Each
 * secondary constructor pairs a kind with a delegate, and each interface method casts delegate to
 * the type it needs. A method therefore works only on a Holder built for it; any other pairing
 * throws ClassCastException. Some kinds nest: kind 17 wraps a kind 14 or 15 Holder in a
 * FloatVectorSpec, and kind 18 holds a kind 11 Holder that createHandler passes to CachedLoader.
 * kind and delegate are the only state, and delegate can be reassigned.
 */
package app.util

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Magnifier
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.profileinstaller.ProfileInstallReceiver
import app.core.AppContainer
import app.di.LicenseModule
import app.di.ShelfModule
import app.encode.DataEncoder
import app.encode.EncodeOptions
import app.factory.InstanceFactory
import app.fling.FlingPhysics
import app.loader.ConfigLoader
import app.loader.Loader
import app.loader.LoaderCache
import app.loader.LoaderConfig
import app.loader.LoaderFactory
import app.loader.LoaderRegistry
import app.logging.LogLevel
import app.motion.Arc
import app.motion.FloatSpec
import app.motion.MotionVector
import app.motion.SpringCurve
import app.motion.VectorSpec
import app.pool.ArrayPool
import app.profile.ResultCallback
import app.scroll.ScrollDefaults
import app.settings.Settings
import app.spec.FloatVectorSpec
import app.storage.ContextStore
import app.store.Store
import app.stream.CachedLoader
import app.unit.ScreenDensity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Public constructors either choose kind and delegate themselves or let the caller pair them. The
 * (delegate, kind) constructor is how the module-backed kinds of createState get their module.
 */
class Holder private constructor(
    val kind: Int,
    var delegate: Any?,
) : InstanceFactory, LoaderFactory, DataEncoder, VectorSpec, OnApplyWindowInsetsListener, ResultCallback {

    /**
     * flag is not stored and delegate stays null, so any method that casts delegate needs it
     * assigned first.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    constructor(delegate: Any?, kind: Int) : this(kind, delegate)

    constructor(context: Context) : this(6, ContextStore(context, 3))

    // Coefficient: gravity in inches/s² times pixels per inch, scaled by 0.84.
    constructor(density: ScreenDensity) : this(9,
        FlingPhysics(0).apply {
            friction = ScrollDefaults.friction
            // If factor() returns 1.0, the coefficient is 386.0878 × 160 × 0.84 ≈ 51890.2.
            coefficient = density.factor() * 386.0878f * 160.0f * 0.84f
        }
    )

    constructor(arcModes: IntArray, timePoints: FloatArray, values: Array<FloatArray>) : this(13,
        run {
            // There is one segment per gap between time points, so 3 time points give 2 segments,
            // each with its own array of arcs.
            val count = timePoints.size - 1
            val arcs = arrayOfNulls<Array<Arc>>(count)
            // lastMode remembers the last direction set by input 1, 2 or 3, so input 3 can flip
            // it. For arcModes [3, 3, 1], the segments get modes 2, 1 and 1.
            var lastMode = 1
            var mode = 1

            for (index in 0 until count) {
                // Mode 3 alternates between the two arc directions.
                when (arcModes[index]) {
                    // Input 0 passes mode 3 to Arc but leaves lastMode alone. Inputs outside 0..5
                    // keep the previous segment's mode.
                    0 -> mode = 3
                    1 -> {
                        lastMode = 1
                        mode = lastMode
                    }
                    2 -> {
                        lastMode = 2
                        mode = lastMode
                    }
                    3 -> {
                        lastMode = if (lastMode == 1) 2 else 1
                        mode = lastMode
                    }
                    4 -> mode = 4
                    5 -> mode = 5
                }

                val plane1 = values[index]
                val plane2 = values[index + 1]
                val p0 = timePoints[index]
                val p1 = timePoints[index + 1]
                // There is one arc per pair of values, so a plane of 4 floats gives 2 arcs. Each
                // arc takes the same pair index from the start plane and the end plane.
                val loopIterations = plane1.size / 2 + plane1.size % 2
                // Copied into a val so the Array initializer captures this segment's mode.
                val arcMode = mode

                arcs[index] = Array(loopIterations) { k ->
                    val i = k * 2
                    Arc(arcMode, p0, p1, plane1[i], plane1[i + 1], plane2[i], plane2[i + 1])
                }
            }

            arcs
        }
    )

    constructor(kind: Int) : this(kind, when (kind) {
        // Kind 11 holds a LoaderCache built with 500L. Kind 18 nests a kind 11 Holder so
        // createHandler can wrap it in a CachedLoader. Every other kind, including 10, holds
        // LoaderConfig(7).
        11 -> LoaderCache(500L)
        18 -> Holder(11)
        else -> LoaderConfig(7)
    })

    /**
     * A non-null threshold builds one spring per dimension (kind 14). Otherwise a single spring
     * with threshold 0.01f serves every dimension (kind 15).
     */
    constructor(dampingRatio: Float, stiffness: Float, threshold: MotionVector?) : this(17,
        FloatVectorSpec(
            if (threshold != null) {
                Holder(threshold, dampingRatio, stiffness)
            } else {
                Holder(dampingRatio, stiffness)
            }
        )
    )

    constructor(threshold: MotionVector, dampingRatio: Float, stiffness: Float) : this(14,
        Array(threshold.size()) { i ->
            SpringCurve(dampingRatio, stiffness, threshold.get(i))
        }
    )

    constructor(dampingRatio: Float, stiffness: Float) : this(15, SpringCurve(dampingRatio, stiffness, 0.01f))

    override fun createState(): Any {
        return when (kind) {
            // Kind 0 builds a LicenseHolder. Every other kind reads delegate as a ShelfModule, so
            // its eight fields must hold the cast types.
            0 -> {
                val module = delegate as LicenseModule
                LicenseHolder(module.settings as Settings, module.container as AppContainer)
            }
            else -> {
                val module = delegate as ShelfModule
                ShelfUtil2(
                    module.firstStore as Store, module.secondStore as Store, module.thirdStore as Store,
                    module.fourthStore as Store, module.firstSource as ShelfSource, module.secondSource as ShelfSource,
                    module.container as AppContainer
                )
            }
        }
    }

    override fun createHandler(registry: LoaderRegistry): Loader {
        return when (kind) {
            // Kind 10 expects the LoaderConfig set by the (kind) constructor. Other kinds expect a
            // nested Holder, as kind 18 has.
            10 -> ConfigLoader(delegate as LoaderConfig, 1)
            else -> CachedLoader(delegate as Holder)
        }
    }

    override fun isReady(): Boolean {
        return false
    }

    override fun blend(
        a: MotionVector,
        b: MotionVector,
        scale: MotionVector
    ): MotionVector {
        // The four motion methods work only for kind 17, whose delegate is the FloatVectorSpec
        // built by the spring constructor.
        return (delegate as FloatVectorSpec).blend(a, b, scale)
    }

    override fun interpolate(
        weight: Long,
        start: MotionVector,
        end: MotionVector,
        scale: MotionVector
    ): MotionVector {
        return (delegate as FloatVectorSpec).interpolate(weight, start, end, scale)
    }

    override fun measure(
        input: MotionVector,
        target: MotionVector,
        scale: MotionVector
    ): Long {
        return (delegate as FloatVectorSpec).measure(input, target, scale)
    }

    override fun transform(
        normalized: Long,
        input: MotionVector,
        mirror: MotionVector,
        scale: MotionVector
    ): MotionVector {
        return (delegate as FloatVectorSpec).transform(normalized, input, mirror, scale)
    }

    override fun encode(
        data: Any?,
        destination: File,
        scale: EncodeOptions
    ): Boolean {
        // The caller owns input: it is read to its end but not closed here.
        val input = data as InputStream
        val pool = delegate as ArrayPool
        // Borrows a 65536-byte buffer from the pool. The finally block returns it on both success
        // and failure.
        val buffer = pool.get(ByteArray::class.java, 65536) as ByteArray
        var fos: OutputStream? = null
        try {
            fos = FileOutputStream(destination)

            while (true) {
                // read returns -1 at end of stream and may fill only part of the buffer, so only
                // the bytes read are written.
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                fos.write(buffer, 0, read)
            }

            // Closing inside try makes a failed close return false. The finally block closes again
            // and ignores any error.
            fos.close()
            return true
        } catch (e: IOException) {
            Log.isLoggable("StreamEncoder", 3)
            return false
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                }
            }

            pool.put(buffer)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getSegment(index: Int): FloatSpec {
        // Kind 14 returns the spring for that dimension, and kind 15 returns its single spring for
        // any index. Other kinds expect delegate to be a FloatSpec.
        return when (kind) {
            14 -> (delegate as Array<SpringCurve>)[index]
            15 -> delegate as SpringCurve
            else -> delegate as FloatSpec
        }
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val layout = delegate as CoordinatorLayout
        var applied = insets

        // Equal insets delivered again change nothing and are returned as given, with no relayout.
        if (layout.mLastInsets != insets) {
            layout.mLastInsets = insets

            // The status bar background is drawn only when the top inset is positive. Drawing is
            // skipped only when there is neither that background nor a background drawable.
            val drawStatusBar = insets.systemWindowInsetTop > 0

            layout.mDrawStatusBarBackground = drawStatusBar
            layout.setWillNotDraw(!drawStatusBar && layout.background == null)

            if (!insets.isConsumed) {
                val childCount = layout.childCount

                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    // Each fitting child with a behavior receives the insets until they are consumed.
                    if (child.fitsSystemWindows) {
                        val behavior = (child.layoutParams as CoordinatorLayout.LayoutParams).behavior
                        if (behavior != null) {
                            @Suppress("UNCHECKED_CAST")
                            applied = (behavior as CoordinatorLayout.Behavior<View>)
                                .onApplyWindowInsets(layout, child, applied)
                            if (applied.isConsumed) {
                                break
                            }
                        }
                    }
                }
            }

            // Layout is requested whenever the insets changed, even if no child consumed them.
            layout.requestLayout()
        }

        return applied
    }

    fun debug(message: String) {
        logIfEnabled(LogLevel.DEBUG, message)
    }

    fun logIfEnabled(level: LogLevel, message: String) {
        // Passes a message whose level is at or above the stored threshold, by LogLevel's
        // ordering.
        if ((delegate as LogLevel) <= level) {
            display(level, message)
        }
    }

    // Packs width into the high 32 bits and height into the low 32 bits.
    fun getSize(): Long {
        val magnifier = delegate as Magnifier
        // For width 100 and height 50, the result is 100 × 2^32 + 50 = 429496729650. The mask
        // keeps a negative height from filling the high bits.
        return (magnifier.width.toLong() shl 32) or (magnifier.height.toLong() and 0xffffffffL)
    }

    /**
     * sourceCenter carries the raw bits of two floats: x in the high 32 bits and y in the low 32
     * bits.
     */
    fun showAt(sourceCenter: Long, magnifierCenter: Long) {
        (delegate as Magnifier).show(
            Float.fromBits((sourceCenter shr 32).toInt()),
            Float.fromBits((sourceCenter and 0xffffffffL).toInt())
        )
    }

    override fun setResult(code: Int, data: Any?) {
        if (code == 6 || code == 7 || code == 8) {
            val error = data as Throwable?
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    companion object {
        // Messages are discarded.
        @JvmStatic
        fun display(level: LogLevel, msg: String) {
        }
    }
}
