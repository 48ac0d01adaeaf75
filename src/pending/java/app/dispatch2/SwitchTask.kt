/*
 * Bundles many unrelated small actions into one zero-argument function object: an integer kind
 * selects a branch of invoke, and the two untyped fields carry that branch's inputs. Each branch
 * casts the fields to the types it expects, so a kind paired with fields of other types fails with
 * a ClassCastException. Branches either return a value (a session, link options, a size, a point,
 * a name map, a trace result) or Unit after a side effect such as sending an intent, unregistering
 * a preference listener or writing into a shared reference. No state is kept between calls besides
 * what the fields refer to.
 */
package app.dispatch2

import compat.ActivityOptionsHelper

import selection.BookApi
import selection.SelectionController

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.view.textclassifier.TextClassification

import androidx.collection.Q_2

import auth.AuthHandler
import auth.AuthenticationMethod
import bounds.BoundsSource
import counters.CheckCounter
import decoration.LocalConsumerNode
import decoration.ShapeNode
import descriptors.Descriptor
import descriptors.EnumKind
import errors.SchemaException
import events.CallbackEventTarget
import events.EventData
import events.EventTarget
import geometry.PackedPoint
import input.InputEvent
import json.AlternativeNames
import json.JsonCodec
import jsonsupport.JsonTransformationManager
import kotlin.jvm.internal.Ref
import layout.Coordinates
import layout.LayoutLocals
import license.BookLicenseChecker
import links.AnnotationRange
import links.ClickableLink
import app.decode.LinkAnnotationHolder
import links.LinkOptions
import links.UrlLink
import nodes.NodeDrawScope
import nodes.NodeLocals
import observers.ActivityObserver
import platform.LinkOpener
import app.settings.PrefsChangeListener
import prefs.PrefsKeyListener
import providers.FactoryHolder
import queues.EventQueue
import results.ResultConsumer
import results.ResultDispatcher
import runtime.ComposerState
import runtime.ElementVisitor
import runtime.MutableValue
import runtime.PendingAction
import runtime.PendingEntry
import runtime.ValueWrapper
import slots.GroupArrays
import text.HandleType
import text.OptionsBuilder
import text.OptionsHolder
import traces.TraceBuilder
import tracing.SlotLocation
import tracing.TraceContext
import tracing.TraceResult
import unit.PackedOffset
import unit.PackedSize

import jp.telbevo.reader.data.local.AccountLocalDataSource
import jp.telbevo.reader.data.local.HistoryLocalDataSource
import jp.telbevo.reader.data.local.HomeLocalDataSource
import jp.telbevo.reader.data.local.ShelfDetailConfigLocalDataSource

/**
 * Function object whose behavior is picked by [kind]; [f0] and [f1] hold the values it works on.
 */
class SwitchTask(
    @JvmField val kind: Int,
    @JvmField val f0: Any?,
    @JvmField val f1: Any?
) : () -> Any? {

    /**
     * The holder argument is not stored; only the range and opener reach the link-opening branch,
     * kind 2.
     */
    constructor(holder: OptionsHolder, range: AnnotationRange, opener: LinkOpener) : this(2, range, opener)

    /**
     * Kinds 0 to 23 each have a branch; any other value, negative ones included, falls to the else
     * branch.
     */
    override operator fun invoke(): Any? {
        when (kind) {
            0 -> { val authContext = f0 as AuthenticationMethod; val authHandler = f1 as AuthHandler
                // Each call builds a new session with an empty map, so repeated invocations do not
                // share session state.
                return AuthSession(authContext, emptyMap(), authHandler) }
            1 -> {
                // Both fields may be null; a null holder skips straight to returning the fallback
                // options in f1.
                val r: OptionsHolder? = f0 as OptionsHolder?
                val options: LinkOptions? = f1 as LinkOptions?
                if (r != null) {
                    val actions = r.modifiers
                    // Modifiers run in list order on a builder seeded with the current options, so
                    // later modifiers see earlier ones' changes; with none, the stored options are
                    // reused unchanged.
                    val newOptions = if (actions.isEmpty()) {
                        r.options
                    } else {
                        val builder = OptionsBuilder(r.options)
                        for (i in 0 until actions.size) {
                            actions[i](builder)
                        }
                        builder.options
                    }
                    // The result is written back even when null, so the holder's options can be
                    // cleared here while the fallback in f1 is returned instead.
                    r.options = newOptions
                    if (newOptions != null) {
                        return newOptions
                    }
                }
                return options
            }
            2 -> {
                // Only URL links do anything here; clickable links and any other annotation return
                // Unit with no effect.
                val annotatedString = f0 as AnnotationRange
                val inputAttributes = f1 as LinkOpener
                val linkData = annotatedString.item as LinkAnnotationHolder?
                if (linkData is UrlLink) {
                    try {
                        inputAttributes.open(linkData.url)
                        return Unit
                    } catch (ignored: IllegalArgumentException) {
                        return Unit
                    }
                } else if (linkData is ClickableLink) {
                    return Unit
                }
                return Unit
            }
            // The function in f1 runs first, then its result replaces the reference's element, so
            // the reference is unchanged if the function throws.
            3 -> { (f0 as Ref.ObjectRef<Any?>).element = (f1 as () -> Any?).invoke(); return Unit }
            // The factory is called on every invocation to get fresh coordinates, whose bounds are
            // converted into a packed size.
            4 -> { val owner = f0 as BoundsSource; val factory = f1 as () -> Any?
                val specs = com.bumptech.glide.d_2.I(owner.boundsOf(factory() as Coordinates))
                return PackedSize(specs) }
            5 -> { val target = f0 as EventTarget; (target as CallbackEventTarget).onEvent(f1 as EventData); return Unit }
            6 -> {
                val context = f0 as Context
                val classification = f1 as TextClassification
                val pendingIntent = PendingIntent.getActivity(
                    context, 
                    classification.getText()?.hashCode() ?: 0, 
                    classification.getIntent(), 
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                // On API 34 and above the intent is sent with an options bundle from
                // ActivityOptionsHelper; older versions send it without options.
                if (Build.VERSION.SDK_INT >= 34) {
                    try {
                        val options = ActivityOptionsHelper.prepare(ActivityOptions.makeBasic()).toBundle()
                        pendingIntent.send(options)
                    } catch (exception: PendingIntent.CanceledException) {
                        pendingIntent.toString()
                        exception.toString()
                    }
                } else {
                    pendingIntent.send()
                }
                return Unit
            }
            7 -> { val dataBinderImpl = f0 as ResultDispatcher; val viewLookup = f1 as ResultConsumer
                // The dispatcher's observer must be an ActivityObserver, otherwise the cast throws
                // before the consumer is delivered.
                val viewBuilder = dataBinderImpl.observer as ActivityObserver
                viewBuilder.onResult(viewLookup)
                return Unit }
            8 -> {
                val quizController = f0 as SelectionController
                val authState = (f1 as MutableValue<Any?>).value as PackedOffset
                val lawyerId = authState.packed
                val mediaResult = quizController.selection()
                // This initial packed value is returned unchanged when there is no selection or no
                // handle is being dragged.
                var resourceId = 9205357640488583168L
                if (mediaResult != null) {
                    // The handle being dragged decides which end of the selection is positioned:
                    // START uses the selection start, END the end, and CURSOR is rejected.
                    when (quizController.draggingHandle()) {
                        null -> {}
                        HandleType.START -> resourceId = BookApi.handlePosition(quizController, lawyerId, mediaResult.start)
                        HandleType.END -> resourceId = BookApi.handlePosition(quizController, lawyerId, mediaResult.end)
                        HandleType.CURSOR -> throw IllegalStateException("SelectionContainer does not support cursor")
                    }
                }
                return PackedPoint(resourceId)
            }
            9 -> { val accountLocalDataSource = f0 as AccountLocalDataSource
                val prefsChangeListener = f1 as PrefsChangeListener
                // Kinds 9 to 13 differ only in the data source and listener type; each removes the
                // listener from that source's shared preferences.
                accountLocalDataSource.prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener)
                return Unit }
            10 -> { val scheduleSource = f0 as HistoryLocalDataSource
                val itemDecoration = f1 as PrefsKeyListener
                scheduleSource.prefs.unregisterOnSharedPreferenceChangeListener(itemDecoration)
                return Unit }
            11 -> { val prefsSource = f0 as HistoryLocalDataSource
                val visualMode = f1 as PrefsKeyListener
                prefsSource.prefs.unregisterOnSharedPreferenceChangeListener(visualMode)
                return Unit }
            12 -> { val localSource = f0 as HomeLocalDataSource
                val viewController = f1 as PrefsKeyListener
                localSource.prefs.unregisterOnSharedPreferenceChangeListener(viewController)
                return Unit }
            13 -> { val localDataSource = f0 as ShelfDetailConfigLocalDataSource
                val prefsChangeListener = f1 as PrefsChangeListener
                localDataSource.prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener)
                return Unit }
            // The pending entry's owner, scope and anchor are passed on together with a fixed true
            // flag.
            14 -> { val adService = f0 as ComposerState; val cacheEntry = f1 as PendingEntry
                adService.process(cacheEntry.owner, cacheEntry.scope, cacheEntry.anchor, true)
                return Unit }
            15 -> { val licenseChecker = f0 as BookLicenseChecker; val releaseCallback = f1 as PendingAction
                val licenseCheckCount = (licenseChecker.counter as CheckCounter).get()
                // The release callback runs only when the counter reads exactly zero; any other
                // count leaves it pending.
                if (licenseCheckCount == 0) {
                    releaseCallback()
                }
                return Unit }
            16 -> { val keys = f0 as Q_2<*>; val visitor = f1 as ElementVisitor
                // The hash structure keeps values in b and a metadata word array in a, where each
                // word covers eight consecutive value slots, eight bits each.
                val values = keys.b
                val metadata = keys.a
                var slot = 0
                // stride is the index of the last metadata word to scan, so an array with fewer
                // than two words leaves stride negative and nothing is visited.
                val stride = metadata.size - 2
                if (stride >= 0) {
                    while (true) {
                        var bits = metadata[slot]
                        // A metadata byte below 0x80 marks an occupied slot; skip words with none.
                        if (bits.inv() shl 7 and bits and -9187201950435737472L != -9187201950435737472L) {
                            // length is 8 for every word before stride and 7 for the word at
                            // stride, because the sign bit of the inverted difference is set only
                            // once slot reaches stride; the shorter pass then ends the loop.
                            val length = 8 - ((slot - stride).inv() ushr 31)
                            for (i in 0 until length) {
                                if (bits and 255L < 128L) {
                                    // Word slot covers values slot*8 to slot*8+7, so bit group i
                                    // of word 2 maps to values[16 + i].
                                    visitor.visit(values[(slot shl 3) + i])
                                }
                                bits = bits shr 8
                            }
                            if (length != 8) {
                                break
                            }
                        }
                        if (slot == stride) {
                            break
                        }
                        slot += 1
                    }
                }
                return Unit }
            17 -> { val provider = f0 as FactoryHolder; val decoratorProvider = f1 as () -> Any?
                provider.factory = decoratorProvider
                return Unit }
            18 -> {
                val binderSet = f0 as Descriptor
                val metadataEntries = f1 as JsonCodec
                val resolvedMetadata = LinkedHashMap<String, Int>()
                // Preparation happens before names are read, on the same descriptor and codec.
                JsonTransformationManager.prepare(binderSet, metadataEntries)
                val maxIndex = binderSet.elementCount()
                for (i in 0 until maxIndex) {
                    val annotations = binderSet.elementAnnotations(i)
                    // An element with no alternative-names annotation, or more than one, yields
                    // null and adds no names.
                    val metadata = annotations.filterIsInstance<AlternativeNames>().singleOrNull()
                    val names = metadata?.names
                    if (names != null) {
                        for (schemaName in names) {
                            val errorSource = if (binderSet.kind() == EnumKind) "enum value" else "property"
                            // If element 0 lists "a" and "b" and element 1 lists "b", "b" is found
                            // already mapped to 0 and a SchemaException names both elements; the
                            // message calls them enum values or properties depending on the
                            // descriptor kind.
                            if (resolvedMetadata.containsKey(schemaName)) {
                                val previousPosition = resolvedMetadata.getValue(schemaName)
                                throw SchemaException("The suggested name '$schemaName' for $errorSource ${binderSet.elementName(i)} is already one of the names for $errorSource ${binderSet.elementName(previousPosition)} in $binderSet")
                            }
                            resolvedMetadata[schemaName] = i
                        }
                    }
                }
                // An empty result is returned as a shared empty map rather than the new
                // LinkedHashMap.
                return if (resolvedMetadata.isEmpty()) emptyMap<String, Int>() else resolvedMetadata
            }
            19 -> {
                val stateWrapper = f0 as TraceContext
                val stateArguments = stateWrapper.composer
                val argumentIndices = stateArguments.slots
                val indexMap = argumentIndices.openReader()
                var position = 0
                var result: SlotLocation? = null
                try {
                    // Groups are searched in order for f1 by reference identity, first the group's
                    // node and then its slots, matching either the item itself or the value a
                    // ValueWrapper wraps; the first hit ends the search.
                    index@ while (position < argumentIndices.groupCount) {
                        if (indexMap.hasNode(position)) {
                            val slot = indexMap.nodeAt(position)
                            if (slot === f1) {
                                // A match on the node records a null slot; a match in slot j
                                // records j, so f1 in slot 2 of group 3 gives location (3, 2).
                                result = SlotLocation(position, null)
                                break@index
                            }
                            val container = slot as? ValueWrapper
                            if (container?.wrapped() === f1) {
                                result = SlotLocation(position, null)
                                break@index
                            }
                        }
                        val caretInfo = indexMap.groups
                        val valueStart = GroupArrays.slotStart(caretInfo, position)
                        // A group's slots end where the next group's begin, read from that group's
                        // record of five ints; the last group runs to the reader's total slot
                        // count.
                        val valueEnd = if (position + 1 < indexMap.size) {
                            caretInfo[((position + 1) * 5) + 4]
                        } else {
                            indexMap.slotCount
                        }
                        val count = valueEnd - valueStart
                        for (j in 0 until count) {
                            val item = indexMap.slotAt(position, j)
                            if (item === f1) {
                                result = SlotLocation(position, j)
                                break@index
                            }
                            val inner = item as? ValueWrapper
                            if (inner?.wrapped() === f1) {
                                result = SlotLocation(position, j)
                                break@index
                            }
                        }
                        position += 1
                    }
                } finally {
                    // The reader is closed even if a cast or lookup throws mid-search.
                    indexMap.close()
                }
                val actions = if (result != null) {
                    val groupKey = result.group
                    val valueKey = result.slot
                    val valueMap = argumentIndices.openReader()
                    val tierEntries = try {
                        // A second reader builds the trace for the found location; its entries
                        // come before the parent trace, and no match gives an empty list.
                        TraceBuilder.buildTrace(valueMap, groupKey, valueKey)
                    } finally {
                        valueMap.close()
                    }
                    tierEntries + stateArguments.parentTrace()
                } else {
                    emptyList()
                }
                val metadata = stateArguments.composing
                return TraceResult(actions, metadata)
            }
            // The flag is set to true only after the function returns; if it throws, the flag
            // keeps its old value.
            20 -> { (f0 as () -> Any?).invoke(); (f1 as MutableValue<Any?>).value = true; return Unit }
            21 -> { (f0 as (Any?) -> Any?).invoke(f1); return Unit }
            22 -> { (f0 as EventQueue).enqueue(f1 as InputEvent); return Unit }
            23 -> { val validator = f0 as ShapeNode; val constraints = f1 as NodeDrawScope
                // The outline is rebuilt from the shape with the current draw size, layout
                // direction and the scope as density, replacing any previous outline.
                validator.outline = validator.shape.createOutline(constraints.drawScope.size(), constraints.layoutDirection, constraints)
                return Unit }
            else -> { val holder = f0 as Ref.ObjectRef<Any?>; val specProvider = f1 as LocalConsumerNode
                // Reads the current value of the local from the consumer node and stores it in the
                // shared reference.
                holder.element = NodeLocals.currentValueOf(specProvider, LayoutLocals.current)
                return Unit }
        }
    }
}
