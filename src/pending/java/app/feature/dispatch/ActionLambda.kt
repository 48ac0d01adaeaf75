/*
 * Dispatches one-argument callbacks by a fixed index: each instance pairs a captured target with
 * an index, and invoke casts the target, and usually the argument, to the types that index expects
 * before acting. The branches cover unrelated jobs, such as launching pending shelf work from
 * activity view models, turning drag deltas into lazy-list scrolling, collecting prefetch state
 * during node traversal, updating text selection and context menus, reacting to push SDK start-up,
 * shutting down a recomposer and tracking snapshot reads. The instance keeps no state beyond the
 * target and index, so anything changed belongs to the target. A target that does not match its
 * index's type fails with a ClassCastException at the first cast.
 */
package app.feature.dispatch

import actions.PendingAction
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.collection.Q_2
import androidx.lifecycle.viewModelScope
import account.SessionStore
import annotations.AnnotatedRange
import annotations.AnnotationItem
import annotations.ClickableLink
import app.decode.LinkStyles
import annotations.UrlLink
import checks.Preconditions
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus
import composition.SlotLookup
import contextmenu.MenuDataNode
import contextmenu.MenuDataProvider
import datastore.CorruptionFallback
import datastore.StoredData
import drawing.DrawingScope
import filters.ValueFilter
import foundation.IndexedCallback
import foundation.ScrollDeltaDispatcher
import geometry.PackedOffset
import graphics.CanvasConversions
import graphics.ColorValue
import input.PointerChange
import java.util.concurrent.CancellationException
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import layout.LayoutPosition
import lazylayout.DisposeCallback
import lazylayout.LayoutItemHandle
import lazylayout.LayoutItemProvider
import lazylayout.PrefetchStateNode
import lazylist.DpOffset
import lazylist.IntSizeValue
import logging.AppLog
import marketing.MarketingCloudSetup
import marketing.RegisterIdentifierTask
import marketing.SyncSettingsTask
import menu.MenuBuilder
import migration.MigrateTask
import migration.MigrationDefaults
import migration.ShouldRunMigration
import node.NodeLocals
import node.TraversalAction
import node.TraversalNode
import platform.PlatformLocals
import prefs.PreferencesSpec
import prefsmigration.MigrationSets
import prefsmigration.SharedPrefsMigration
import runtime.CompositionRecomposer
import runtime.ContentReference
import runtime.ObservableValue
import runtime.RecomposerState
import runtime.ReferenceHolder
import runtime.RuntimeChecks
import runtime.SnapshotFlowManager
import runtime.ValueRecorder
import selection.CoordinatesProvider
import selection.DragSelectionTracker
import serial.GeneratedDescriptor
import serial.LazyProvider
import shelfmodel.ShelfUiState
import shelfstate.PendingItemJob
import sync.WaiterSlot
import textfield.SelectionModes
import textfield.SelectionRegistry
import textfield.SelectionRules
import textfield.TextLayoutNode
import textselection.SelectionHandleState
import webpage.HandleBackTask

/**
 * Both fields are fixed at construction, so one instance always runs the same branch of invoke on
 * the same target.
 */
class ActionLambda(val target: Any?, val index: Int) : (Any?) -> Any? {

    // the third argument is not used
    constructor(index: Int, target: Any?, extra: Any?) : this(target, index)

    /**
     * Returns Unit for side-effect branches; other branches return a wrapped offset, stored data,
     * the consumed scroll amount, a dispose callback, a filter answer, a traversal action, an
     * annotated range, a migration list, a comparison result or a descriptive string.
     */
    override fun invoke(arg: Any?): Any? {
        val result = when (index) {
            0 -> {
                val activity = target as BSFragmentComposeActivity
                // Reading value on the activity's Lazy creates the view model on first access if
                // it does not exist yet.
                val holder = ((activity.viewModelLazy as Lazy<*>).value as ActivityViewModel).stateHolder
                val item = (holder.state.value as ShelfUiState).pendingItem
                // Nothing is launched when the shelf state has no pending item; otherwise the job
                // gets the holder and the item and runs in the holder's scope.
                if (item != null) {
                    holder.scope.launch(block = PendingItemJob(holder, item, null))
                }
                Unit
            }
            // Same flow as index 0, except that the view model behind the activity's lazy holder
            // is cast to LogoutAction.
            1 -> {
                val activity = target as BSShelfDetailConfigComposeActivity
                val holder = ((activity.viewModelLazy as Lazy<*>).value as LogoutAction).stateHolder
                val item = (holder.state.value as ShelfUiState).pendingItem
                if (item != null) {
                    holder.scope.launch(block = PendingItemJob(holder, item, null))
                }
                Unit
            }
            2 -> {
                val action = target as PendingAction
                action.invoke()
                Unit
            }
            3 -> {
                val dispatcher = target as ScrollDeltaDispatcher
                val offset = arg as PackedOffset
                // The offset passes through dispatchScroll packed into one Long, and the returned
                // Long is wrapped again so the caller gets a PackedOffset back.
                val dispatched = dispatcher.dispatchScroll(dispatcher.scrollScope, offset.packedValue, dispatcher.source)
                PackedOffset(dispatched)
            }
            4 -> {
                val fallback = target as CorruptionFallback
                // Replaces the stored data with a fresh value from the fallback's factory; the two
                // trailing fields are left null.
                StoredData(fallback.factory.create(null), null, null)
            }
            5 -> {
                val state = target as IntSizeValue
                // The argument is negated on entry and the result negated on exit, so
                // pendingScroll uses the state's sign while the caller keeps its own direction.
                var delta = -(arg as Float)
                // A delta toward an edge the state cannot move past counts as zero consumed, so 0
                // is returned and pendingScroll is untouched.
                if (delta < 0.0f && !state.canScrollForward() || delta > 0.0f && !state.canScrollBackward()) {
                    delta = 0.0f
                } else {
                    // Each step must begin with pendingScroll within half a pixel of zero; the
                    // reset at the end of this branch keeps that true between calls made through
                    // here.
                    if (!(Math.abs(state.pendingScroll) <= 0.5f)) {
                        Preconditions.throwIllegalState("entered drag with non-zero pending scroll")
                    }
                    state.dragStarted = true
                    state.pendingScroll += delta
                    // Layout work happens only once more than half a pixel has built up; smaller
                    // amounts stay in pendingScroll and are reported as consumed.
                    if (Math.abs(state.pendingScroll) > 0.5f) {
                        val pending = state.pendingScroll
                        // Layout offsets are whole pixels, so a pending -10.4 becomes a shift of
                        // -10.
                        val rounded = Math.round(pending)
                        var scrolled: DpOffset? = null
                        // try to apply the scroll without a full remeasure
                        val copied = (state.layoutInfoState.value as DpOffset).copyWithScrollDelta(rounded, !state.hasLookahead)
                        // The fast path is taken only if the main layout info and, when present,
                        // the approach layout info both return a shifted copy; if either returns
                        // null, scrolled stays null and the remeasure path runs.
                        if (copied != null) {
                            val approach = state.approachLayoutInfo
                            if (approach != null) {
                                val approachCopied = approach.copyWithScrollDelta(rounded, true)
                                if (approachCopied != null) {
                                    state.approachLayoutInfo = approachCopied
                                    scrolled = copied
                                }
                            } else {
                                scrolled = copied
                            }
                        } else {
                            scrolled = copied
                        }
                        if (scrolled != null) {
                            state.applyMeasureResult(scrolled, state.hasLookahead, true)
                            state.placementInvalidator.value = Unit
                            // Prefetch is told the amount actually used, which is the pending
                            // value before the update minus what is still pending after it; -10
                            // before and 0 after gives -10.
                            state.notifyPrefetch(pending - state.pendingScroll, scrolled)
                        } else {
                            // When no shifted copy was possible, a remeasure is forced if a
                            // remeasurement is available, and prefetch is then notified against
                            // the current layout info.
                            val remeasurement = state.remeasurement
                            if (remeasurement != null) {
                                remeasurement.forceRemeasure()
                            }
                            state.notifyPrefetch(pending - state.pendingScroll, state.currentLayoutInfo())
                        }
                    }
                    // Whatever the layout did not take beyond half a pixel is treated as
                    // unconsumed: with delta -10 and -6 still pending, delta becomes -4,
                    // pendingScroll is cleared, and the caller gets 4.
                    if (!(Math.abs(state.pendingScroll) <= 0.5f)) {
                        delta -= state.pendingScroll
                        state.pendingScroll = 0.0f
                    }
                }
                -delta
            }
            6 -> {
                val handle = target as LayoutItemHandle
                // Indices 6, 7 and 15 only pair their target with a fixed numeric code in a
                // DisposeCallback and return it.
                DisposeCallback(handle, 0)
            }
            7 -> {
                val provider = target as LayoutItemProvider
                DisposeCallback(provider, 2)
            }
            // A null filter accepts every value, so this returns true for any argument.
            8 -> {
                val filter = target as ValueFilter?
                if (filter != null) filter.test(arg) else true
            }
            9 -> {
                val collected = target as Ref.ObjectRef<Any?>
                val node = arg as PrefetchStateNode
                val prefetchState = node.prefetchState
                // The list is created on the first match and written back into the shared
                // reference, so the reference stays null if no node matches.
                var list = collected.element as MutableList<Any?>?
                if (list != null) {
                    list.add(prefetchState)
                } else {
                    list = mutableListOf(prefetchState)
                }
                collected.element = list
                // Skipping the subtree means nodes nested inside a matched node are not collected,
                // while traversal continues through the rest of the tree.
                TraversalAction.SkipSubtreeAndContinueTraversal
            }
            10 -> {
                val provider = target as LazyProvider
                provider.invoke()
            }
            11 -> {
                val drawable = target as Drawable
                val scope = arg as DrawingScope
                // Bounds start at the origin and span the scope's size, with fractions dropped by
                // the Float-to-Int conversion, so a 100.7 by 50.2 size gives bounds 0, 0, 100, 50.
                val canvas = scope.drawContext().canvas()
                // the size is packed as two float bit patterns: width in the high bits, height in the low bits
                drawable.setBounds(
                    0,
                    0,
                    Float.fromBits((scope.size() shr 32).toInt()).toInt(),
                    Float.fromBits((scope.size() and 0xffffffffL).toInt()).toInt()
                )
                // The drawable paints onto the platform canvas that backs the scope's canvas.
                drawable.draw(CanvasConversions.toAndroidCanvas(canvas))
                Unit
            }
            12 -> {
                val provider = target as MenuDataProvider
                val builder = arg as MenuBuilder
                // The build callback receives the builder together with the menu local's value as
                // read at this provider node.
                provider.onBuild.invoke(builder, NodeLocals.currentValueOf(provider, PlatformLocals.menuLocal))
                Unit
            }
            13 -> {
                // The argument is itself a callback and is run with the captured builder.
                val builder = target as MenuBuilder
                (arg as (Any?) -> Any?).invoke(builder)
                Unit
            }
            14 -> {
                // The target is another ActionLambda that receives each node's data; a node of any
                // other type stops the traversal with an IllegalStateException.
                val callback = target as ActionLambda
                val node = arg as TraversalNode
                if (node !is MenuDataNode) {
                    throw IllegalStateException("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
                }
                callback.invoke(node.data)
                true
            }
            15 -> {
                val handleState = target as SelectionHandleState
                DisposeCallback(handleState, 4)
            }
            16 -> {
                val tracker = target as DragSelectionTracker
                val change = arg as PointerChange
                val position = change.position
                // Coordinates are fetched again on every pointer change, so a missing layout is
                // noticed immediately.
                val coordinates = (tracker.coordinatesProvider as CoordinatesProvider).invoke() as LayoutPosition?
                if (coordinates != null) {
                    val registry = tracker.selectionManager as SelectionRegistry
                    val selectableId = tracker.selectableId
                    // With no coordinates the change is still consumed; with coordinates it is
                    // consumed only when they are attached and this selectable is active, and
                    // otherwise it is left unconsumed.
                    if (coordinates.isAttached() && SelectionRules.isActive(registry, selectableId)) {
                        // The selection is extended by word from the last accepted position, and
                        // lastPosition moves only when updateSelection returns true, so a rejected
                        // update keeps the old position for the next move.
                        if (registry.updateSelection(coordinates, position, tracker.lastPosition, SelectionModes.word, false)) {
                            tracker.lastPosition = position
                        }
                        change.consume()
                    }
                } else {
                    change.consume()
                }
                Unit
            }
            17 -> {
                val isEmpty = target as Ref.BooleanRef
                // The flag can only be cleared here, never set, so it stays true only if every
                // visited text node has empty text.
                if ((arg as TextLayoutNode).layoutResult.layoutInput.text.content.length > 0) {
                    isEmpty.element = false
                }
                Unit
            }
            18 -> {
                val setup = target as MarketingCloudSetup
                val status = arg as InitializationStatus
                // Status 1 starts the follow-up work and status -1 logs the failure; any other
                // status does nothing.
                if (status.status == 1) {
                    val scope = setup.scope
                    val identifier = SessionStore.instance.identifier()
                    // The identifier is registered only when the session holds a non-empty one,
                    // while the settings sync is launched in either case.
                    if (identifier != null && identifier.length != 0) {
                        scope.launch(block = RegisterIdentifierTask(setup, identifier, null))
                    }
                    scope.launch(block = SyncSettingsTask(setup, null))
                    MarketingCloudSetup::class.simpleName
                    AppLog.ensureInitialized()
                }
                if (status.status == -1) {
                    setup::class.simpleName
                    AppLog.ensureInitialized()
                    AppLog.log("Salesforce MobilePush SDK Initialize Failed")
                }
                Unit
            }
            19 -> {
                val slot = target as WaiterSlot
                slot.resume(null)
                Unit
            }
            20 -> {
                val colorState = target as ObservableValue
                val scope = arg as DrawingScope
                val color = (colorState.value as ColorValue).packed
                // An unspecified color draws nothing; any other color fills a rectangle through
                // the default rect drawing call.
                if (!ColorValue.same(color, ColorValue.UNSPECIFIED)) {
                    DrawingScope.drawRectDefault(scope, color, 0L, 0L, 126)
                }
                Unit
            }
            21 -> {
                // attaches the styles to links that have none
                val styles = target as LinkStyles
                var range = arg as AnnotatedRange
                val item = range.item as AnnotationItem
                // A URL link without styles returns straight out of invoke with a styled copy;
                // items that already have styles, or are neither link type, come back unchanged.
                if (item is UrlLink) {
                    if (item.styles == null) {
                        val url = item.url
                        return AnnotatedRange.copyWith(range, UrlLink(url, styles), 0, 14)
                    }
                }
                if (item is ClickableLink) {
                    if (item.styles == null) {
                        val tag = item.tag
                        range = AnnotatedRange.copyWith(range, ClickableLink(tag, styles), 0, 14)
                    }
                }
                range
            }
            22 -> {
                val spec = target as PreferencesSpec
                val context = arg as Context
                val name = spec.name
                val keys = MigrationDefaults.allKeys
                val shouldRun = ShouldRunMigration(keys, null)
                val migrate = MigrateTask(3, null)
                val keySet = MigrationSets.keySet
                // Returns a one-element list holding a shared-preferences migration for the spec's
                // name, built from the given context and the default key sets.
                listOf(SharedPrefsMigration(context, name, keySet, shouldRun, migrate))
            }
            23 -> {
                val activity = target as WebPageViewComposeActivity
                val viewModel = activity.viewModel
                // The back press is handled in the view model's scope, so this returns without
                // waiting for the task.
                viewModel.viewModelScope.launch(block = HandleBackTask(viewModel, null))
                Unit
            }
            24 -> {
                // True only when the holder's reference equals this captured reference under ==.
                val reference = target as ContentReference
                (arg as ReferenceHolder).reference == reference
            }
            25 -> {
                (target as ValueRecorder).record(arg)
                Unit
            }
            26 -> {
                val recomposer = target as CompositionRecomposer
                // The optional cause is chained under a CancellationException, so a null cause
                // yields a plain cancellation.
                val cause = arg as Throwable?
                val cancellation = CancellationException("Recomposer effect job completed")
                cancellation.initCause(cause)
                // The runner job is read and changed under stateLock, which keeps this shutdown
                // from interleaving with other state changes that take the same lock.
                synchronized(recomposer.stateLock) {
                    val job = recomposer.runnerJob
                    // With a runner job, the state becomes ShuttingDown, the job is cancelled,
                    // pending work is dropped and a completion callback holding the original cause
                    // is registered; without one, the cancellation is stored as closeCause and the
                    // state goes straight to ShutDown.
                    if (job != null) {
                        recomposer.stateFlow.value = RecomposerState.ShuttingDown
                        job.cancel(cancellation)
                        recomposer.pendingWork = null
                        job.invokeOnCompletion(IndexedCallback(24, recomposer, cause))
                    } else {
                        recomposer.closeCause = cancellation
                        recomposer.stateFlow.value = RecomposerState.ShutDown
                    }
                }
                Unit
            }
            27 -> {
                // records a watched object: a single one is kept directly, more go into a set
                val manager = target as SnapshotFlowManager
                // The !! makes a missing collector throw before anything is recorded.
                val collector = manager.activeCollector!!
                if (manager.activeCollector != collector) {
                    RuntimeChecks.reportError("Requested a SingleSubscriptionSnapshotFlowManager to manage multiple subscriptions")
                }
                val watchSet = manager.workingWatchSet
                val soleWatched = manager.workingSoleWatchedObject
                // Sequence: A is stored alone; B then moves A and B into a new set and clears the
                // single slot; C is added to that set. The two fields are not meant to be non-null
                // together, and the else branch reports it if they are.
                if (watchSet == null) {
                    if (soleWatched == null) {
                        manager.workingSoleWatchedObject = arg
                    } else {
                        val set = Q_2<Any?>()
                        set.a(soleWatched)
                        set.a(arg)
                        manager.workingWatchSet = set
                        manager.workingSoleWatchedObject = null
                    }
                } else {
                    if (soleWatched != null) {
                        RuntimeChecks.reportError("workingSoleWatchedObject must be null when workingWatchSet is non-null")
                    }
                    watchSet.a(arg)
                }
                Unit
            }
            28 -> {
                val descriptor = target as GeneratedDescriptor
                val position = arg as Int
                // Joins an element's name and its descriptor's serial name, so an element named
                // "id" whose serial name is "kotlin.Int" gives "id: kotlin.Int"; a position
                // outside the element names throws.
                descriptor.elementNames[position] + ": " + descriptor.elementDescriptor(position).serialName()
            }
            else -> (target as SlotLookup).find(android.support.v4.media.session.a_2.h((arg as ContentReference).anchor))
        }
        return result
    }
}
