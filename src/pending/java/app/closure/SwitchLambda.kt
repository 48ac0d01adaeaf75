package app.closure

import android.content.Context
import android.graphics.Matrix
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.collection.MutableScatterSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import backcallback.BackCallbackHolder
import backhandler.BackHolder
import contextmenu.MenuBuilder
import geometry.PackedOffset
import androidx.compose.ui.graphics.Path as PathFill
import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.ui.graphics.GraphicsLayerScope as PathTarget
import handlers.DelayedHandler
import insets.ViewStateHolder
import items.TrailingKey
import jp.telbevo.reader.shelf.AbstractBSMainFragment
import jp.telbevo.reader.shelf.BSFragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import layout.FlingState
import layout.FlingStateB
import layout.StateEvent
import layout.ViewState
import layout.ViewStateB
import layout.ViewStateC
import lazystate.JobHolder
import lazystate.JobHost
import lazystate.StateHolder
import lifecycleobservers.LifecycleObserverA
import lifecyclestate.LifecycleEventB
import lifecyclestate.StateB
import app.display.AppLogger
import logs.LoggerB
import menu.Closeable
import menu.MenuEntry
import menu.MenuFlag
import navigation.EventDispatcher
import observers.ListenerScope
import androidx.compose.ui.layout.Placeable as ItemInfo
import androidx.compose.ui.layout.Placeable.PlacementScope as LayoutPass
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.text.AnnotatedString.Range as AnnotatedRange
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult as LayoutResult
import androidx.compose.ui.text.LinkAnnotation as LinkAnnotationHolder
import androidx.compose.ui.text.SpanStyle as TextStyleSpec
import runtime.HolderC
import runtime.HolderState
import runtime.ListenerEntry
import runtime.ListenerOwner
import runtime.ReceiverHolder
import saveable.MapOwner
import saveable.MapSource
import selection.ControllerA
import selection.FocusCallbackA
import selection.ScrollJob
import selection.SelectionRange
import selection.TextKey
import selection.TextResult2
import selection.TextUtils
import shelfmodel.TopAppBarController
import shelfmodel.ViewModelBinding
import sizes.ScrollTokens
import targets.LoggerTarget
import tasks.DelayedRunnable
import textinput.ScrollStateB
import textlink.LinkLayouts
import textlink.ListRequest
import textlink.MenuItemKind
import textlink.PathHolder
import textlink.TextResult
import textlink.TextStyleHolder
import tokens.Dimens
import java.util.concurrent.CancellationException

/**
 * Single function object whose behaviour is chosen by caseId; first and second are the captured
 * values and value is the call argument. Each branch casts them to the types that case expects, so
 * a mismatched caseId fails with a ClassCastException.
 */
class SwitchLambda(val caseId: Int, val first: Any?, val second: Any?) : (Any?) -> Any? {

    /**
     * Extra leading parameter is ignored; argument order differs from the primary constructor.
     */
    constructor(unused: Any?, first: Any?, second: Any?, caseId: Int) : this(caseId, first, second)

    override fun invoke(value: Any?): Any? {
        when (caseId) {
            0 -> {
                val loader = first as ShelfLoader
                val request = second as LoadRequest
                loader.pending.remove(request)
                return Unit
            }
            1 -> {
                val driver = first as ScrollDriver
                val config = second as ScrollState
                val event = value as DownloadListener
                // Reverse events flip the sign of both packed components before dispatch.
                val sign = if (event.reverse) -1.0f else 1.0f
                // Only the axis matching the orientation keeps the delta; the other half of the
                // packed offset is masked out.
                val velocity = if (config.orientation == Orientation.Horizontal) {
                    PackedOffset.masked(1, event.delta)
                } else {
                    PackedOffset.masked(2, event.delta)
                }
                driver.dispatch(1, PackedOffset.scale(sign, velocity))
                return Unit
            }
            2 -> {
                val holder = first as FloatHolder
                val updateSlot = second as (Any?) -> Any?
                val t = holder.pendingDelta
                // Resets the accumulated delta before invoking the callback, so a delta added
                // during the callback is kept for the next run instead of being lost.
                holder.pendingDelta = 0.0f
                updateSlot.invoke(t)
                return Unit
            }
            3 -> {
                val state = first as FlingState
                val item = second as ItemInfo
                val ctx = value as LayoutPass
                // The RTL-aware branch mirrors x in right-to-left layouts; offsets are rounded to
                // whole pixels.
                if (state.rtlAware) {
                    with(ctx) { item.placeRelative(ctx.run { state.offsetX.roundToPx() }, ctx.run { state.offsetY.roundToPx() }) }
                } else {
                    with(ctx) { item.place(ctx.run { state.offsetX.roundToPx() }, ctx.run { state.offsetY.roundToPx() }) }
                }
                return Unit
            }
            4 -> {
                val state = first as FlingStateB
                val item = second as ItemInfo
                val ctx = value as LayoutPass
                if (state.rtlAware) {
                    with(ctx) { item.placeRelative(ctx.run { state.offsetX.roundToPx() }, ctx.run { state.offsetY.roundToPx() }) }
                } else {
                    with(ctx) { item.place(ctx.run { state.offsetX.roundToPx() }, ctx.run { state.offsetY.roundToPx() }) }
                }
                return Unit
            }
            5 -> {
                val state = first as ViewState
                val level = second as View
                state.attach(level)
                // The returned event captures the state and view so they can be detached later.
                return StateEvent(0, state, level)
            }
            6 -> {
                val holder = first as JobHolder
                val host = second as JobHost
                // The session is released before the waiter completes, so a resumed waiter never
                // sees a live session.
                holder.session?.release()
                holder.session = null
                val job = host.waiter
                if (job != null) job.complete(Unit)
                host.waiter = null
                return Unit
            }
            7 -> {
                val obj = first as StateHolder
                val text = second
                obj.composedKeys.remove(text)
                // The key is dropped from composedKeys now; the returned event carries the holder
                // and key.
                return StateEvent(1, obj, text)
            }
            8 -> {
                val holderA = first as MapOwner
                val holderB = second as MapSource
                val map = value as Map<*, *>
                return StateHolder(holderA, map, holderB)
            }
            9 -> {
                val list = first as List<*>
                val selection = second as ListRequest
                val ctx = value as LayoutPass
                val itemsA = LinkLayouts.measureAll(list, selection.constraints)
                // A null measurement result places nothing.
                if (itemsA != null) {
                    for (idx in 0 until itemsA.size) {
                        val kpair = itemsA[idx] as Pair<*, *>
                        val p1 = kpair.first as ItemInfo
                        // Items without a position provider are placed at packed offset 0.
                        val p2 = kpair.second as (() -> Any?)?
                        with(ctx) { p1.place(if (p2 != null) p2.invoke() as IntOffset else IntOffset.Zero) }
                    }
                }
                return Unit
            }
            10 -> {
                val text = first as AnnotatedRange<*>
                val selectedLinkStyle = (second as TextStyleHolder).interactionState
                val result = value as TextResult
                val holderDecoration = text.item as LinkAnnotationHolder
                val linkStylesA = holderDecoration.styles
                val result2 = linkStylesA?.style
                var stylesB: TextStyleSpec? = null
                // Bit 1 selects the focused style, bit 2 the hovered style and bit 4 the pressed
                // style. Each later style is merged on top of the earlier one, giving base <
                // focused < hovered < pressed.
                if ((selectedLinkStyle.flags() and 1) != 0) {
                    val tmp = holderDecoration.styles
                    if (tmp != null) stylesB = tmp.focusedStyle
                }
                if (result2 != null) stylesB = result2.merge(stylesB)
                var stylesC: TextStyleSpec? = null
                if ((selectedLinkStyle.flags() and 2) != 0) {
                    val tmp = holderDecoration.styles
                    if (tmp != null) stylesC = tmp.hoveredStyle
                }
                if (stylesB != null) stylesC = stylesB.merge(stylesC)
                val baseStyle = if ((selectedLinkStyle.flags() and 4) != 0) {
                    val tmp = holderDecoration.styles
                    if (tmp != null) tmp.pressedStyle else null
                } else null
                val result3 = if (stylesC != null) stylesC.merge(baseStyle) else baseStyle
                val holderB = kotlin.jvm.internal.r_2()
                // Decoration is chained onto the base modifier each time, not onto the previous
                // current value, so repeated calls do not stack.
                result.current = result.base.then(DecorationLambda(holderB, text, result3, 2))
                return Unit
            }
            11 -> {
                val holderA = first as PathHolder
                val key = second as AnnotatedRange<*>
                val textBuilder = value as PathTarget
                val target = holderA.text
                val pathSpec = holderA.layoutState
                var layoutText: AnnotatedString? = null
                val candidate = pathSpec.value as LayoutResult?
                if (candidate != null) {
                    val specs = candidate.layoutInput
                    if (specs != null) {
                        layoutText = specs.text
                    }
                }
                var result: PathFill? = null
                // The layout is used only when it was computed for the same text; a stale layout
                // would give wrong offsets, so no shape is set then.
                if (target == layoutText) {
                    val spans = pathSpec.value as LayoutResult?
                    if (spans != null) {
                        val container = spans.multiParagraph
                        val local = PathHolder.rangeWithin(key, spans)
                        if (local != null) {
                            val count = local.end
                            val index = local.start
                            val path = spans.getPathForRange(index, count)
                            val firstBounds = spans.getBoundingBox(index)
                            // The range end is exclusive, so the last character is at end - 1.
                            val secondIndex = count - 1
                            val lastBounds = spans.getBoundingBox(secondIndex)
                            val lineA = container.getLineForOffset(index)
                            val lineB = container.getLineForOffset(secondIndex)
                            // Within a single line the path shifts by the leftmost glyph edge; a
                            // range that wraps keeps x at 0 because it spans from the line start.
                            val rightFloat = if (lineA == lineB) {
                                Math.min(lastBounds.left, firstBounds.left)
                            } else {
                                0.0f
                            }
                            val topFloat = firstBounds.top
                            // Packs (x, y) and negates both halves by flipping their sign bits
                            val packed = ((java.lang.Float.floatToRawIntBits(rightFloat).toLong() shl 32) or
                                (java.lang.Float.floatToRawIntBits(topFloat).toLong() and 0xFFFFFFFFL)) xor -0x7fffffff80000000L
                            val offsetX = (packed shr 32).toInt()
                            val offsetY = (packed and 0xFFFFFFFFL).toInt()
                            // The Android path's matrix is internal to Compose; the public Path.translate
                            // moves by the same (-x, -top).
                            path.translate(Offset(java.lang.Float.intBitsToFloat(offsetX), java.lang.Float.intBitsToFloat(offsetY)))
                            result = path
                        }
                    }
                }
                if (result != null) {
                    // A shape is applied only when a path was found; clipping restricts drawing to
                    // it.
                    // Compose's link clip shape is internal; GenericShape is the public shape from a path.
                    textBuilder.shape = GenericShape { _, _ -> addPath(result) }
                    textBuilder.clip = true
                }
                return Unit
            }
            12 -> {
                val listA = first as List<*>?
                val listB = second as List<*>?
                val ctx = value as LayoutPass
                if (listA != null) {
                    for (idx in 0 until listA.size) {
                        val kpair = listA[idx] as Pair<*, *>
                        val p1 = kpair.first as ItemInfo
                        val p2 = kpair.second as IntOffset
                        with(ctx) { p1.place(p2) }
                    }
                }
                if (listB != null) {
                    for (idx in 0 until listB.size) {
                        val kpair = listB[idx] as Pair<*, *>
                        val p1 = kpair.first as ItemInfo
                        val p2 = kpair.second as (() -> Any?)?
                        with(ctx) { p1.place(if (p2 != null) p2.invoke() as IntOffset else IntOffset.Zero) }
                    }
                }
                return Unit
            }
            13 -> {
                val handler = first as DelayedHandler
                val delayedRunnable = second as DelayedRunnable
                handler.looperHandler.removeCallbacks(delayedRunnable)
                return Unit
            }
            14 -> {
                val map = first as androidx.collection.E_2<*>
                val search = second as TextKey
                val textLines = value as TextResult2
                // Appends the whole text from offset 0 to its length as selected.
                TextUtils.appendSelection(map, search, textLines, 0, textLines.layoutResult.input.text.text.length)
                return Unit
            }
            15 -> {
                val config = first as CoroutineScope
                val state = second as ScrollStateB
                val value2 = value as AnnotatedString
                // UNDISPATCHED runs the job in the caller's frame until its first suspension.
                config.launch(start = CoroutineStart.UNDISPATCHED, block = ScrollJob(state, value2, null))
                return Unit
            }
            16 -> {
                val holder = first as ControllerA
                val updateSlot = second as (Any?) -> Any?
                val text = value as TextKey
                holder.updateSelection(text)
                updateSlot.invoke(text)
                return Unit
            }
            17 -> {
                val holder = first as ControllerA
                val context = second as Context
                val state = value as MenuBuilder
                val itemsA = state.items
                val itemsB = state.items
                val flag = MenuFlag.divider
                itemsA.a(flag)
                val item = MenuItemKind.Copy
                // Copy is added only when canCopy is true.
                val isEditable = holder.canCopy()
                val clickCallback = FocusCallbackA(holder, 5)
                val resources = context.resources
                // Case 18 with a null second argument always closes the menu after the click.
                val defaultGroup = SwitchLambda(18, clickCallback, null)
                if (isEditable) {
                    val str = resources.getString(item.getStringId_9Hzcbyc())
                    itemsB.a(MenuEntry(item.getKey(), str, item.getDrawableId_3I4p1mQ(), defaultGroup))
                }
                var mode = MenuItemKind.SelectAll
                val selection = holder.registry
                val selectionRanges = selection.sort(holder.containerCoordinates())
                // Stays 1 when every selectable with text is already fully selected
                var index = 1
                loop@ for (i in 0 until selectionRanges.size) {
                    val selectedRange = selectionRanges[i] as SelectionRange
                    val text2 = selectedRange.text()
                    if (text2.text.length != 0) {
                        val range = selection.subselections().get(selectedRange.selectableId) as TextKey?
                        if (range == null || Math.abs(range.start.offset - range.end.offset) != text2.text.length) {
                            index = 0
                            break@loop
                        }
                    }
                }
                val deselectCallback = FocusCallbackA(holder, 6)
                val itemA = FocusCallbackA(holder, 7)
                val resources2 = context.resources
                // Select All runs itemA, then closes the menu only if deselectCallback returns
                // true.
                val choose = SwitchLambda(18, itemA, deselectCallback)
                if (index == 0) {
                    val str = resources2.getString(mode.getStringId_9Hzcbyc())
                    itemsB.a(MenuEntry(mode.getKey(), str, mode.getDrawableId_3I4p1mQ(), choose))
                }
                // Dividers bracket the items added here.
                itemsB.a(flag)
                return Unit
            }
            18 -> {
                val predicate = first as () -> Any?
                val closeable = second as (() -> Any?)?
                val callback = value as Closeable
                predicate.invoke()
                // A null close predicate means the menu always closes; otherwise its Boolean
                // result decides.
                val shouldClose = if (closeable != null) closeable.invoke() as Boolean else true
                if (shouldClose) callback.close()
                return Unit
            }
            19 -> {
                val itemA = first as ItemInfo
                val itemB = second as ItemInfo
                val ctx = value as LayoutPass
                // Width above the compact threshold switches to the large offsets.
                val above = itemA.width > ctx.run { ScrollTokens.compactThreshold.roundToPx() }
                val above2 = if (above) Dimens.largeEndOffset else Dimens.smallOffset
                val below = if (above) Dimens.largeTopOffset else Dimens.smallOffset
                with(ctx) { itemB.placeRelative(0, 0) }
                // x is capped both by the anchor width minus the end offset and by maxEnd minus
                // the item width; an unset bound becomes infinity and does not limit.
                val deltaX = Math.min(
                    itemB.width - ctx.run { above2.roundToPx() },
                    (if (Dimens.maxEnd.isSpecified) ctx.run { Dimens.maxEnd.toPx() } else Float.POSITIVE_INFINITY).toInt() - itemA.width
                )
                // y places the item above the anchor by its height, but not above minTop.
                val deltaY = Math.max(
                    ctx.run { below.roundToPx() } + -itemA.height,
                    (if (Dimens.minTop.isSpecified) ctx.run { Dimens.minTop.toPx() } else Float.NEGATIVE_INFINITY).toInt()
                )
                with(ctx) { itemA.placeRelative(deltaX, deltaY) }
                return Unit
            }
            20 -> {
                val holderA = first as ViewStateHolder
                val stateA = second as ViewStateB
                val stateB = value as ViewStateB
                holderA.state.value = ViewStateC(stateA, stateB)
                return Unit
            }
            21 -> {
                val holder = first as ListenerOwner
                val key = second as ListenerScope
                holder.pending.add(ListenerEntry(value, key))
                return Unit
            }
            22 -> {
                val holderA = first as Set<*>
                val holderB = second as ListenerOwner
                // Only values in the changed set invalidate scopes; the stored entry is a single
                // scope or a MutableScatterSet of scopes.
                if (holderA.contains(value)) {
                    val storage = holderB.scopeMap
                    val scope = holderB.invalidated
                    // The entry is removed, so each scope is invalidated once per change.
                    val removed = storage.g(value)
                    if (removed != null) {
                        when (removed) {
                            is MutableScatterSet<*> -> {
                                removed.forEach { entry ->
                                    scope.add(entry as ListenerScope)
                                }
                            }
                            else -> {
                                val single = removed as ListenerScope
                                scope.add(single)
                            }
                        }
                    }
                }
                return Unit
            }
            23 -> {
                val holder = first as ReceiverHolder
                val set = second as MutableScatterSet<Any?>?
                holder.recordRead(value)
                if (set != null) set.add(value)
                return Unit
            }
            24 -> {
                val coroutine = first as HolderC
                var cause = second as Throwable?
                val it = value as Throwable?
                synchronized(coroutine.stateLock) {
                    // A non-cancellation secondary error is attached to the original cause. With
                    // no cause the close cause is null.
                    if (cause != null) {
                        if (it != null) {
                            val it2 = it
                            val obj = if (it2 is CancellationException) null else it2
                            if (obj != null) {
                                cause.addSuppressed(obj)
                            }
                        }
                    } else {
                        cause = null
                    }
                    coroutine.closeCause = cause
                    coroutine.state.update(HolderState.ShutDown)
                }
                return Unit
            }
            25 -> {
                val holdersA = first as BackHolder
                val holderB = second as BackCallbackHolder
                val monitor = holdersA.dispatcher
                // Uses the dispatcher when present; otherwise an owner must exist.
                if (monitor != null) {
                    EventDispatcher.addHandler(monitor, holderB.handler)
                } else {
                    val controller = holdersA.owner
                    if (controller == null) throw IllegalStateException("Unreachable")
                    val dispatcher = holderB.callback
                    val eventHandler = dispatcher.createNavigationEventHandler(c.x_2(null, dispatcher))
                    EventDispatcher.addHandler(controller.b, eventHandler)
                }
                // The returned event carries both holders so the handler can be removed later.
                return StateEvent(3, holdersA, holderB)
            }
            26 -> {
                val logger = first as LoggerB
                val message = second as String?
                val registerCallback = value as LoggerTarget
                registerCallback.bind(LoggerB.keyIndex, message)
                logger.writeTo(registerCallback, message)
                return null
            }
            27 -> {
                val owner = first as LifecycleOwner?
                val state = second as StateB
                val observer = LifecycleObserverA(state, 2)
                if (owner != null) {
                    owner.lifecycle?.addObserver(observer)
                }
                // Without an owner the state is moved straight to the ON_RESUME target state.
                if (owner == null) {
                    val next = Lifecycle.Event.ON_RESUME
                    val initialState = next.targetState
                    state.currentState = initialState
                    state.sync()
                }
                return LifecycleEventB(owner, observer, state, 1)
            }
            28 -> {
                val handler = first as (Any?) -> Any?
                val payload = second as TrailingKey
                handler.invoke(payload.item.getId())
                return Unit
            }
            else -> {
                val fragment = first as AbstractBSMainFragment
                val state = second as ViewModelBinding
                val event = value as OnBackPressedCallback
                val edit = fragment.isEdit()
                val booleanValue = state.isEditMode().value as Boolean
                // Outside both edit modes, back is handled by the activity. A
                // non-BSFragmentActivity disables this callback during the dispatch so the
                // dispatcher does not re-enter it.
                if (!booleanValue && !edit) {
                    val resolved = fragment.requireActivity()
                    if (resolved is BSFragmentActivity) {
                        resolved.onBackKeyPressed()
                    } else {
                        event.isEnabled = false
                        resolved.onBackPressedDispatcher.onBackPressed()
                        // The callback is re-enabled only while the fragment is still resumed.
                        if (fragment.isResumed()) event.isEnabled = true
                    }
                } else {
                    AppLogger.debug("EditModeBack: Exiting edit mode (Legacy=" + edit + ", VM=" + booleanValue + ")")
                    state.onExitEditMode()
                    // Legacy edit mode also saves the scroll position and closes the view matching
                    // the shelf mode.
                    if (edit) {
                        fragment.saveListViewScrollY()
                        val activityA = fragment.requireActivity()
                        val activity = if (activityA is BSFragmentActivity) activityA else null
                        val viewModel = if (activity != null) activity.getViewMode() else null
                        if (viewModel == BSFragmentActivity.STATUS.SHELF_VIEW_MODE_LIST) {
                            fragment.finishEditShelf()
                        } else {
                            fragment.closeContentEditThumbnailView()
                        }
                        fragment.hideSelectBar()
                    }
                    (state as TopAppBarController).refresh()
                }
                return Unit
            }
        }
    }
}
