/*
 * A single class stands in for many interfaces, and the integer kind decides what it builds in
 * construct() and how toString() labels it. The companion object holds three stand-alone helpers:
 * a piecewise-linear table lookup that is symmetric about zero, the deletion of SpanMarker spans
 * around a collapsed cursor, and typeface creation from a family name and a FontStyle. The
 * instance methods are mostly small adapters. They create and shut down a thread pool, build empty
 * collections, rewrap registrar components, handle two preference callbacks, report errors and
 * read a monotonic clock. The create()/close() pair is the only shared state: close() expects the
 * executor that create() returned.
 */
package app.compat

import lifecycle.ComponentLifecycle
import comparators.ConfigProvider
import app.storage.PreferenceManager2
import app.storage.PreferenceKey
import threading.ExecutorProvider
import threading.ThreadFactories
import android.app.Application
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import androidx.fragment.app.h0_2
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.q_2
import androidx.preference.n_2
import spans.SpanMarker
import services.ServiceDescriptor
import wrappers.ComponentWrapper
import creation.CreationKey
import errors.ErrorReporter
import interceptors.Interceptor
import components.ComponentInfo
import components.ComponentProvider
import app.closure.ConnectorRequest
import app.logging.ExceptionWrapper
import app.model.AppContext
import app.model.SwitchState
import app.prefs.ViewerSettings
import app.util.functional.ProtoListener
import app.util.functional.ValueConsumer
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.components.ComponentRegistrar
import editor.EditorConnection
import metadata.MetadataProvider
import fonts.FontStyle
import broadcast.LocalBroadcastRegistrar
import tasks.TaskRunner
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Arrays
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

class CompatUtils : ComponentLifecycle, ConfigProvider, Interceptor, MetadataProvider, ComponentProvider, ExecutorProvider, q_2, ServiceDescriptor, n_2, ProtoListener, ValueConsumer, TaskRunner {
    /**
     * Read by construct() (6 gives a TreeSet, 7 an ArrayList, any other value a TreeMap) and by
     * toString() (25, 15 and 16 have custom labels).
     */
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    companion object {
        /**
         * Kinds 11 and 12 match no explicit branch in construct() or toString(), so both of these
         * shared instances build a TreeMap and use the default toString().
         */
        val mapFactory: CompatUtils = CompatUtils(11)

        val listFactory: CompatUtils = CompatUtils(12)

        var instance:CompatUtils? = null
        /**
         * Looks up |x| in the ascending xp table, interpolates linearly in fp and reapplies the
         * sign of x. Example: with xp=[1,3], fp=[10,30] and x=-2, the search gives i=0, step=0.5
         * and 10+0.5*20=20, so the result is -20. xp must be sorted ascending for binarySearch,
         * and fp needs at least as many entries as xp.
         */
        fun interpolate(x: Float, xp: FloatArray?, fp:FloatArray): Float {
            val abs_x = abs(x)
            val sign = sign(x)
            // binarySearch returns the index on an exact hit, otherwise -(insertionPoint)-1.
            val index = Arrays.binarySearch(xp, abs_x)
            if (index >= 0) {
                return sign * fp[index]
            }
            // i is the index of the largest xp entry below |x|, or -1 when |x| is below xp[0].
            val i = -(index + 1) - 1
            // Past the last point the result extrapolates along the line from the origin through
            // the last point: with the table above, x=6 gives 30/3*6=60. Because x keeps its sign
            // here, no sign multiply is needed.
            if (i >= xp!!.size - 1) {
                val last = xp[xp.size - 1]
                val lastValue = fp[xp.size - 1]
                return if (last == 0.0f) 0.0f else lastValue / last * x
            }
            val lower: Float
            val upper: Float
            val upperValue: Float
            val lowerValue: Float
            // Below the first point, the code interpolates from (0,0), so x=0.5 gives 0.5*10=5.
            if (i == -1) {
                lower = 0.0f
                upper = xp[0]
                lowerValue = 0.0f
                upperValue = fp[0]
            } else {
                lower = xp[i]
                upper = xp[i + 1]
                lowerValue = fp[i]
                upperValue = fp[i + 1]
            }
            // Equal neighbours (duplicate xp values) give step 0 instead of a division by zero,
            // and the clamp keeps step within [0,1].
            val step = if (upper == lower) 0.0f else ((abs_x - lower) / (upper - lower)).coerceIn(0.0f, 1.0f)
            return sign * (lowerValue + step * (upperValue - lowerValue))
        }


        /**
         * Works only when the cursor is collapsed. It widens the cursor by beforeLen and afterLen,
         * then, if any SpanMarker intersects that range, deletes the union of the range and every
         * such span and returns true. Otherwise it returns false and leaves the text unchanged.
         */
        fun deleteSpanInSelection(connection: EditorConnection, text: Editable?, beforeLen: Int, afterLen: Int, treatCharsAsCodePoints: Boolean): Boolean {
            if (text == null || beforeLen < 0 || afterLen < 0) {
                return false
            }
            var rangeStart: Int
            var rangeEnd: Int
            rangeStart = Selection.getSelectionStart(text)
            rangeEnd = Selection.getSelectionEnd(text)
            // Selection offsets are -1 when the text has no selection.
            if (rangeStart == -1 || rangeEnd == -1) {
                return false
            }
            if (rangeStart != rangeEnd) {
                return false // More than zero characters are selected
            }
            // In this mode the counts are in code points, so a surrogate pair counts as one. An
            // unpaired surrogate met during either walk makes the offset -1, and the method
            // returns false.
            if (treatCharsAsCodePoints) {
                var charsToCount = beforeLen.coerceAtLeast(0)
                var newSelectionStart = rangeStart
                // The do/while(true) runs once and serves as a block that break can leave early.
                // Example: for "a😀" with the cursor at 3 and beforeLen 1, the walk sees the low
                // surrogate at 2, then the high surrogate at 1, and rangeStart becomes 1.
                getCodePointStart@ do {
                    if (newSelectionStart < 0 || text.length < newSelectionStart) {
                        rangeStart = -1
                        break
                    }
                    var seenLowSurrogate = false
                    while (charsToCount != 0) {
                        --newSelectionStart
                        if (newSelectionStart < 0) {
                            // A dangling low surrogate at the start makes the offset invalid
                            rangeStart = if (seenLowSurrogate) -1 else 0
                            break@getCodePointStart
                        } else {
                            val c = text[newSelectionStart]
                            if (seenLowSurrogate) {
                                if (Character.isHighSurrogate(c)) {
                                    --charsToCount
                                    seenLowSurrogate = false
                                } else {
                                    rangeStart = -1
                                    break@getCodePointStart
                                }
                            } else if (!Character.isSurrogate(c)) {
                                --charsToCount
                            } else {
                                if (Character.isHighSurrogate(c)) {
                                    rangeStart = -1
                                    break@getCodePointStart
                                } else {
                                    seenLowSurrogate = true
                                }
                            }
                        }
                    }
                    rangeStart = newSelectionStart
                    break
                } while (true)

                // The forward walk mirrors the backward one, stepping over a high surrogate and
                // then requiring a low surrogate.
                charsToCount = afterLen.coerceAtLeast(0)
                newSelectionStart = rangeEnd
                getCodePointEnd@do {
                    if (newSelectionStart < 0 || text.length < newSelectionStart) {
                        rangeEnd = -1
                        break
                    }
                    var seenHighSurrogate = false
                    while (charsToCount != 0) {
                        if (newSelectionStart >= text.length) {
                            // A dangling high surrogate at the end makes the offset invalid
                            rangeEnd = if (seenHighSurrogate) -1 else newSelectionStart
                            break@getCodePointEnd
                        } else {
                            val c = text[newSelectionStart]
                            if (seenHighSurrogate) {
                                if (Character.isLowSurrogate(c)) {
                                    --charsToCount; ++newSelectionStart
                                    seenHighSurrogate = false
                                } else {
                                    rangeEnd = -1
                                    break@getCodePointEnd
                                }
                            } else if (!Character.isSurrogate(c)) {
                                --charsToCount; ++newSelectionStart
                            } else {
                                if (Character.isLowSurrogate(c)) {
                                    rangeEnd = -1
                                    break@getCodePointEnd
                                } else {
                                    ++newSelectionStart; seenHighSurrogate = true
                                }
                            }
                        }
                    }
                    rangeEnd = newSelectionStart
                    break
                } while (true)

                if (rangeStart == -1 || rangeEnd == -1) {
                    return false // Character offsets have invalid values
                }
            } else {
                // In char mode the offsets are only clamped to [0, length], with no surrogate
                // checks.
                rangeStart -= beforeLen
                rangeStart = rangeStart.coerceAtLeast(0)
                rangeEnd += afterLen
                rangeEnd = text.length.coerceAtMost(rangeEnd)
            }

            @Suppress("UnnecessaryVariable") // More readable this way
            val spanBeginningInclusive = rangeStart
            @Suppress("UnnecessaryVariable") // More readable this way
            val spanEndInclusive = rangeEnd

            val spans = text.getSpans(spanBeginningInclusive, spanEndInclusive, SpanMarker::class.java)
            if (spans != null && spans.size > 0) {
                var selStart = spanBeginningInclusive
                var selEnd = spanEndInclusive
                // Example: a range of [4,5] and a span of [2,7] widen the deletion to [2,7].
                for (span in spans) {
                    val spanStart = text.getSpanStart(span)
                    val spanEnd = text.getSpanEnd(span)
                    // Selection contains spans. Need to get the union of selection and
                    // surrounding spans.
                    selStart = min(spanStart, selStart)
                    selEnd = max(spanEnd, selEnd)
                }

                // Clamps the union to the text bounds before deleting.
                selStart = max(selStart, 0)
                selEnd = min(selEnd, text.length)
                // Now delete union selection
                connection.beginBatchEdit()
                text.delete(selStart, selEnd)
                connection.endBatchEdit()
                return true
            }
            return false
        }

        /**
         * Returns Typeface.DEFAULT directly only for a NORMAL style, a NORMAL fontStyle and a null
         * or empty family. Otherwise it derives from the named family, or from DEFAULT when the
         * family is null, and applies fontStyle.weight.
         */
        fun createTypeface(familyName: String?, fontStyle: FontStyle, style: Int): Typeface {
            if (style == Typeface.NORMAL) {
                if (fontStyle == FontStyle.NORMAL && (familyName == null || familyName.isEmpty())) {
                    return Typeface.DEFAULT
                }
            }

            var baseTypeface = if (familyName == null) Typeface.DEFAULT else Typeface.create(familyName, Typeface.NORMAL)
            return Typeface.create(baseTypeface, fontStyle.weight, style == Typeface.BOLD)
        }
    }

    override fun create(): Any {
        // Each call makes a new cached pool, and its threads are named from the "grpc-okhttp-%d"
        // pattern.
        return Executors.newCachedThreadPool(ThreadFactories.named("grpc-okhttp-%d"))

    }

    override fun update(keyBytes: ByteArray?, value: Any?, digest: MessageDigest?) {
    }


    /**
     * Returns a new, empty collection on every call.
     */
    override fun construct(): Any {
        return when(kind) {
            6 -> TreeSet<Any>()
            7 -> ArrayList<Any>()
            else -> TreeMap<Any, Any>()
        }
    }

    /**
     * Returns a new list in registrar order. Unnamed components pass through as they are. Each
     * named component is copied with every field kept, except that its factory becomes a
     * ComponentWrapper built from kind 2, the name and the original component.
     */
    fun processRegistrar(registrar: ComponentRegistrar): List<Any?> {
        val list = ArrayList<Any?>()
        @Suppress("UNCHECKED_CAST")
        for (component in registrar.components as List<ComponentInfo>) {
            var processed = component
            val name = component.name
            if (name != null) {
                // Wrap the factory of every named component
                val factory = ComponentWrapper(2, name, component)
                processed = ComponentInfo(name, component.providedInterfaces, component.dependencies, component.instantiation, component.type, factory, component.publishedEvents)
            }
            list.add(processed)
        }
        return list
    }

    override fun close(executor: Any?) {
        (executor as ExecutorService).shutdown()
    }

    /**
     * The value must be a non-null Boolean, or the cast throws. The boolean goes through
     * SwitchState and back unchanged, is stored under the emoji_style string key, and returning
     * true lets the preference keep the new value.
     */
    override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
        val passedValue = value as Boolean
        val state = if (passedValue) SwitchState.ON else SwitchState.OFF

        ViewerSettings.setBoolean(
            PreferenceManager2.getInstance(),
            AppContext.context.getString(R.string.emoji_style),
            state == SwitchState.ON,
            PreferenceKey.VIEWER_PREFERENCE,
            PreferenceKey.VIEWER_PREFERENCE
        )
        return true
    }

    /**
     * Returns pref.E() when it is non-empty. When it is null or empty, it returns the
     * theme_matchApp string read through pref.i.
     */
    override fun e(preference: Preference?): CharSequence {
        val pref = preference as ListPreference
        return if (TextUtils.isEmpty(pref.E())) {
            pref.i.getString(R.string.theme_matchApp)
        } else {
            pref.E()!!
        }
    }

    override fun handle(value: Any?) {}

    override fun run() {}

    /**
     * error must be a Throwable, or the cast throws ClassCastException. It is wrapped in
     * ExceptionWrapper before reporting.
     */
    override fun accept(error: Any?) {
        ErrorReporter.report(ExceptionWrapper(error as Throwable))
    }

    override fun now(): Long {
        // elapsedRealtime() is monotonic since boot and keeps counting during deep sleep, so
        // wall-clock changes do not affect it.
        return SystemClock.elapsedRealtime()
    }

    override fun createComponent(request: ConnectorRequest?): Any? {
        return AnalyticsConnectorRegistrar.zza(request)

    }

    /**
     * Both arguments are ignored, and kind is fixed at 4, which takes the TreeMap branch of
     * construct().
     */
    constructor(lbr: LocalBroadcastRegistrar, host: h0_2) {
        this.kind = 4
    }

    override fun toString(): String {
        return when(kind) {
            25 -> "EmptyAction"
            // The hex hash code gives each key instance its own label.
            15 -> "CreationExtras.Key@${hashCode().toString(16)}<${CreationKey::class.simpleName}>"
            16 -> "CreationExtras.Key@${hashCode().toString(16)}<${Application::class.simpleName}>"
            else -> super.toString()
        }
    }
}
