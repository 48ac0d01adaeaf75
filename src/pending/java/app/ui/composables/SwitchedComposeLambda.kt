package app.ui.composables

import android.graphics.drawable.Drawable
import app.feature.dispatch.ActionLambda
import app.feature.dispatch.ActivityViewModel
import app.feature.dispatch.CallbackLambda
import app.feature.dispatch.LogoutAction
import app.feature.dispatch.ReferenceAction
import app.feature.dispatch.ShelfActionDispatcher
import app.model.ItemListState
import app.model.ToolbarItem
import app.model.ToolbarMenuState
import app.model.ToolbarState
import app.screens.ScreenComposables
import app.screens.ToolbarItemClickLambda
import app.viewer.BookmarkScreenLambda
import app.viewer.DetailConfigScreenLambda
import jp.telbevo.reader.ui.features.shelf.AfterReadingComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import jp.telbevo.reader.ui.features.viewer.ViewerBookmarkComposeActivity
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity

// One class serves many two-argument lambdas; arity selects the body that runs.
class SwitchedComposeLambda(@JvmField val arity: Int, @JvmField val receiver: Any?, @JvmField val capturedArg: Any?) : Function2<Any?, Any?, Any?> {
    /**
     * The flags value is dropped, and receiver comes first here but second in the primary
     * constructor.
     */
    constructor(receiver: Any?, flags: Int, arity: Int, capturedArg: Any?) : this(arity, receiver, capturedArg)

    /**
     * Each arity casts receiver, capturedArg, p1 and p2 to fixed types. A mismatch throws
     * ClassCastException on the first call, not at construction.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val kind = arity
        val arg2 = capturedArg

        when (kind) {
            0 -> {
                val content = receiver as HeadersContent
                val headersHolder = arg2 as HeadersHolder
                val composer = p1 as b0.l
                // p2 is cast but unused, so a non-Int still throws here. The flags passed on come
                // only from b0.s_2.B(1).
                p2 as Int

                content.Content(headersHolder, composer, b0.s_2.B(1))
                return Unit
            }
            1 -> {
                val activity = receiver as AfterReadingComposeActivity
                val state = arg2 as b0.d1
                val composer = p1 as b0.l
                val changed = p2 as Int
                // skippable is false only when the low two bits of changed equal 2. That flag and
                // the low bit are both passed to R.
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    val toolbarState = state.value as ToolbarState
                    val changedFirst = composerImpl.h(activity)
                    var rememberedValue = composerImpl.M()
                    // The lambda is rebuilt only when h reports a change for activity or M returns
                    // the sentinel b0.k.a. Otherwise the stored instance is reused, so its
                    // identity stays the same across calls.
                    if (changedFirst || rememberedValue === b0.k.a) {
                        rememberedValue = ActionLambda(activity, 0)
                        composerImpl.k0(rememberedValue)
                    }
                    val onBackPressed = rememberedValue as Function1<Any?, Any?>

                    val changedSecond = composerImpl.h(activity)
                    var rememberedValue2 = composerImpl.M()
                    if (changedSecond || rememberedValue2 === b0.k.a) {
                        rememberedValue2 = ActionLambda(activity, 1)
                        composerImpl.k0(rememberedValue2)
                    }
                    val onMoreClick = rememberedValue2 as Function1<Any?, Any?>

                    ScreenComposables.TopBar(
                        toolbarState,
                        onBackPressed,
                        onMoreClick,
                        null,
                        null,
                        false,
                        0f,
                        composer,
                        0,
                        120
                    )
                } else {
                    app.ui.U()
                }
                return Unit
            }
            2 -> {
                val activity = receiver as BSFragmentComposeActivity
                val viewModelLazy = activity.viewModel
                val toolbarState = arg2 as b0.d1
                val composer = p1 as b0.l
                val changed = p2 as Int

                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    val toolbarStateValue = toolbarState.value as ToolbarState
                    // The lazy view model is read again below at its own remember step, and each
                    // step checks h on the value it read.
                    val viewModel = (viewModelLazy as Lazy<*>).value as ActivityViewModel

                    val changedFirst = composerImpl.h(viewModel)
                    var rememberedValue = composerImpl.M()
                    if (changedFirst || rememberedValue === b0.k.a) {
                        rememberedValue = ShelfActionDispatcher(1, viewModel, ActivityViewModel::class.java, "onElementClick", "onElementClick(Ljp/telbevo/reader/ui/model/TopAppBarItemId;)V", 0, 0)
                        composerImpl.k0(rememberedValue)
                    }
                    val onSelectionElementClicked = rememberedValue as Function1<Any?, Any?>

                    val changedSecond = composerImpl.h(activity)
                    var rememberedValue2 = composerImpl.M()
                    if (changedSecond || rememberedValue2 === b0.k.a) {
                        rememberedValue2 = CallbackLambda(activity, 0)
                        composerImpl.k0(rememberedValue2)
                    }
                    val onBackPressed = rememberedValue2 as Function1<Any?, Any?>

                    val viewModel2 = (viewModelLazy as Lazy<*>).value as ActivityViewModel
                    val changedThird = composerImpl.h(viewModel2)
                    var rememberedValue3 = composerImpl.M()
                    if (changedThird || rememberedValue3 === b0.k.a) {
                        rememberedValue3 = ReferenceAction(0, viewModel2, ActivityViewModel::class.java, "onOverflowMenuClick", "onOverflowMenuClick()V", 0, 0)
                        composerImpl.k0(rememberedValue3)
                    }
                    val onMoreClick = rememberedValue3 as Function0<Any?>

                    // The selection handler goes in the second slot, the back handler in the
                    // third, and the overflow handler in the fifth.
                    ScreenComposables.TopBar(toolbarStateValue, onSelectionElementClicked, onBackPressed, null, onMoreClick, false, 0f, composer, 0, 104)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            3 -> {
                val activity = receiver as BSShelfDetailConfigComposeActivity
                val toolbarState = arg2 as b0.d1
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    val toolbarStateValue = toolbarState.value as ToolbarState
                    val logoutAction = (activity.viewModel as Lazy<*>).value as LogoutAction

                    val changedFirst = composerImpl.h(logoutAction)
                    var rememberedValue = composerImpl.M()
                    if (changedFirst || rememberedValue === b0.k.a) {
                        // This mirrors the shelf-fragment case but targets LogoutAction, and the
                        // last constructor argument is 1 instead of 0.
                        rememberedValue = ShelfActionDispatcher(1, logoutAction, LogoutAction::class.java, "onElementClick", "onElementClick(Ljp/telbevo/reader/ui/model/TopAppBarItemId;)V", 0, 1)
                        composerImpl.k0(rememberedValue)
                    }
                    val onSelectionElementClicked = rememberedValue as Function1<Any?, Any?>

                    val changedSecond = composerImpl.h(activity)
                    var rememberedValue2 = composerImpl.M()
                    if (changedSecond || rememberedValue2 === b0.k.a) {
                        rememberedValue2 = CallbackLambda(activity, 1)
                        composerImpl.k0(rememberedValue2)
                    }
                    val onBackPressed = rememberedValue2 as Function1<Any?, Any?>

                    ScreenComposables.TopBar(toolbarStateValue, onSelectionElementClicked, onBackPressed, null, null, false, 0f, composer, 0, 120)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            4 -> {
                val itemContentFactory = receiver as H.x_2
                val wrapper = arg2 as H.w_2
                val key = wrapper.a

                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    val items = itemContentFactory.b.invoke() as G.i_2

                    // The index cached in wrapper.c is reused only while it is in range and still
                    // holds the same key. Otherwise it is looked up by key, and it is written back
                    // only when found, so -1 is never cached.
                    var index = wrapper.c
                    if (index >= items.c() || items.d(index) != key) {
                        index = items.d.f(key)
                        if (index != -1) {
                            wrapper.c = index
                        }
                    }

                    // Each path passes its own constant to a0 and then calls q(false), so both
                    // paths make the same pair of calls.
                    if (index != -1) {
                        composerImpl.a0(-1664741271)
                        H.m_2.d(items, itemContentFactory.a, index, key, composer, 0)
                        composerImpl.q(false)
                    } else {
                        composerImpl.a0(-1664505826)
                        composerImpl.q(false)
                    }

                    val changedKey = composerImpl.h(wrapper)
                    var rememberedValue = composerImpl.M()
                    if (changedKey || rememberedValue === b0.k.a) {
                        rememberedValue = CallbackLambda(wrapper, 6)
                        composerImpl.k0(rememberedValue)
                    }

                    b0.s_2.c(key, rememberedValue as Function1<Any?, Any?>, composer)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            5 -> {
                // Measures and places the items of a vertical lazy list.
                val offsetIsZero = n1.l.a(0L, 0L)
                val itemProviderHolder = receiver as H.x_2
                val policy = arg2 as G.m_2
                val scope = p1 as P0.o0_2
                val constraintsValue = p2 as n1.a_2
                val measureScope = H.B_2(itemProviderHolder, scope)
                val constraints = constraintsValue.a
                val verticalArrangement = policy.d
                val padding = policy.b
                val lazyState = policy.a
                lazyState.s.value
                val hasLookaheadOccurred = lazyState.b || scope.X()
                z.z_2.e(constraints, B.G0_2.Vertical)
                val startPadding = scope.j0(padding.d(scope.layoutDirection))
                val endPadding = scope.j0(padding.b(scope.layoutDirection))
                val beforeContentPadding = scope.j0(padding.c())
                // The paddings are resolved once. For example, if padding.c() resolves to 8 and
                // padding.a() to 12, then beforeContentPadding is 8, totalVerticalPadding is 20
                // and afterContentPadding is 12.
                val totalVerticalPadding = scope.j0(padding.a()) + beforeContentPadding
                val totalHorizontalPadding = endPadding + startPadding
                val afterContentPadding = totalVerticalPadding - beforeContentPadding
                // Children are measured against the incoming constraints shrunk by both paddings,
                // which is why the padding totals are added back on the final layout size.
                val contentConstraints = n1.b_2.i(-totalHorizontalPadding, -totalVerticalPadding, constraints)
                val items = policy.c.invoke() as G.i_2
                val itemSizes = items.c
                val maxWidth = n1.a_2.h(contentConstraints)
                val maxHeight = n1.a_2.g(contentConstraints)
                itemSizes.a.h(maxWidth)
                itemSizes.b.h(maxHeight)
                // This branch handles a vertical list only, so a missing vertical arrangement
                // throws here before any item is measured.
                if (verticalArrangement == null) {
                    D.a_2.b("null verticalArrangement when isVertical == true")
                    throw E4.m_2(11)
                }
                val spaceBetweenItems = scope.j0(verticalArrangement.a())
                val itemsCount = items.c()
                // This is the viewport height left after both paddings. It can be negative, which
                // is why maxMainAxis is clamped to 0 below.
                val mainAxisAvailableSize = n1.a_2.g(constraints) - totalVerticalPadding
                val horizontalAlignment = policy.g
                val itemsState = policy.a
                // The last argument packs startPadding into the high 32 bits and
                // beforeContentPadding into the low 32. The mask keeps a negative
                // beforeContentPadding from sign-extending over the high half. For example, start
                // 16 and before 8 give 0x0000001000000008.
                val measuredItemProvider = G.l(
                    contentConstraints,
                    items,
                    measureScope,
                    itemsCount,
                    spaceBetweenItems,
                    horizontalAlignment,
                    beforeContentPadding,
                    afterContentPadding,
                    (startPadding.toLong() shl 32) or (beforeContentPadding.toLong() and 0xffffffffL),
                    itemsState
                )
                val currentSnapshot = p0.r_2.e()
                val readObserver = if (currentSnapshot != null) currentSnapshot.e() else null
                // The value returned here is handed back to p0.r_2.k in the finally block, so the
                // pairing holds even if a read in between throws.
                val previousSnapshot = p0.r_2.h(currentSnapshot)
                var firstVisibleItemScrollOffset = 0
                var firstVisibleItemIndex = 0
                try {
                    val scrollPosition = lazyState.e
                    val previousIndex = (scrollPosition.b as b0.j0_2).g()
                    // The first visible index is re-derived from the previous index and the key in
                    // scrollPosition.d. When it moved, the new index is written back before the
                    // offset is read.
                    firstVisibleItemIndex = H.m_2.f(previousIndex, items, scrollPosition.d)
                    if (previousIndex != firstVisibleItemIndex) {
                        (scrollPosition.b as b0.j0_2).h(firstVisibleItemIndex)
                        val nearestRange = scrollPosition.e as H.C_2
                        // The stored range is rebuilt only when previousIndex differs from the one
                        // recorded in nearestRange.j, so repeated passes at the same index leave
                        // it alone.
                        if (previousIndex != nearestRange.j) {
                            nearestRange.j = previousIndex
                            // windowStart rounds previousIndex down to a multiple of 30, and the
                            // bounds passed run from 100 below it to 130 above it, never below 0.
                            // For example, index 257 gives windowStart 240 and bounds 140 and 370;
                            // index 45 gives 30, then 0 and 160.
                            val windowStart = previousIndex / 30 * 30
                            val range = android.support.v4.media.session.a_2.p0(Math.max(windowStart - 100, 0), windowStart + 130)
                            nearestRange.i.value = range
                        }
                    }
                    firstVisibleItemScrollOffset = (scrollPosition.c as b0.j0_2).g()
                } finally {
                    p0.r_2.k(currentSnapshot, previousSnapshot, readObserver)
                }
                val pinnedItems = lazyState.r
                val beyondBoundsInfo = lazyState.o
                val beyondBoundsList = beyondBoundsInfo.a
                val hasBeyondBoundsItems = beyondBoundsList.k != 0
                var visibleItemsInfo: List<G.o_2> = emptyList()
                val extraIndices: List<Int>
                // With no beyond-bounds entries and no pinned items, extraIndices stays empty and
                // every extra-item loop below does nothing.
                if (!hasBeyondBoundsItems && pinnedItems.i.isEmpty()) {
                    extraIndices = emptyList()
                } else {
                    val indices = ArrayList<Int>()
                    extraIndices = indices
                    val range: IntProgression
                    if (beyondBoundsInfo.a.k != 0) {
                        val count = beyondBoundsList.k
                        if (count == 0) {
                            throw NoSuchElementException("MutableVector is empty.")
                        }
                        val content = beyondBoundsList.i
                        var minIndex = (content[0] as H.k).a
                        for (i in 0 until count) {
                            val start = (content[i] as H.k).a
                            if (start < minIndex) {
                                minIndex = start
                            }
                        }
                        if (minIndex < 0) {
                            D.a_2.a("negative minIndex")
                        }
                        val count2 = beyondBoundsList.k
                        if (count2 == 0) {
                            throw NoSuchElementException("MutableVector is empty.")
                        }
                        val content2 = beyondBoundsList.i
                        var maxIndex = (content2[0] as H.k).b
                        for (i in 0 until count2) {
                            val end = (content2[i] as H.k).b
                            if (end > maxIndex) {
                                maxIndex = end
                            }
                        }
                        // The upper end is clamped to the last valid item index. With zero items
                        // it becomes -1, so for any non-negative minIndex the range is empty.
                        val lastIndex = Math.min(maxIndex, items.c() - 1)
                        range = IntRange(minIndex, lastIndex)
                    } else {
                        range = IntRange.EMPTY
                    }
                    val pinnedCount = pinnedItems.i.size
                    for (i in 0 until pinnedCount) {
                        val pinned = pinnedItems.get(i) as H.D_2
                        val pinnedKey = pinned.a
                        val pinnedIndex = H.m_2.f(pinned.c, items, pinnedKey)
                        val first = range.first
                        // A pinned item is added only when it lies outside the beyond-bounds range
                        // and inside 0 until items.c(), so it is never listed twice with a range
                        // entry. Pinned entries come first, followed by the range in ascending
                        // order.
                        if ((pinnedIndex > range.last || first > pinnedIndex) && pinnedIndex >= 0 && pinnedIndex < items.c()) {
                            indices.add(pinnedIndex)
                        }
                    }
                    var rangeIndex = range.first
                    val rangeLast = range.last
                    if (rangeIndex <= rangeLast) {
                        while (true) {
                            indices.add(rangeIndex)
                            if (rangeIndex == rangeLast) {
                                break
                            }
                            rangeIndex++
                        }
                    }
                }
                // In a non-lookahead pass that follows a lookahead, the scroll amount comes from
                // lazyState.w. Otherwise it comes from lazyState.h.
                val scrollToBeConsumed = if (!scope.X() && hasLookaheadOccurred) ((lazyState.w.k as x.l).j.value as Number).toFloat() else lazyState.h
                val itemAnimator = lazyState.n
                val isLookingAhead = scope.X()
                val coroutineScope = policy.e
                val placementScopeInvalidator = lazyState.v
                val stickyItemsPlacement = policy.f
                if (beforeContentPadding < 0) {
                    D.a_2.a("invalid beforeContentPadding")
                }
                if (afterContentPadding < 0) {
                    D.a_2.a("invalid afterContentPadding")
                }
                val itemsProvider = measuredItemProvider.b
                val measureResult: G.n_2
                if (itemsCount > 0) {
                    // When the item count shrank below the saved position, the list snaps to the
                    // last item with a zero offset. For example, 10 items with a saved index of 15
                    // give index 9 and offset 0.
                    if (firstVisibleItemIndex >= itemsCount) {
                        firstVisibleItemIndex = itemsCount - 1
                        firstVisibleItemScrollOffset = 0
                    }
                    // Positive scroll reduces the first item's offset. At item 0 the offset may
                    // not go below zero, so the uncovered part is taken off the delta. For
                    // example, offset 10 and delta 25 give -15, so delta becomes 10 and the offset
                    // 0.
                    var scrollDelta = Math.round(scrollToBeConsumed)
                    var currentFirstItemScrollOffset = firstVisibleItemScrollOffset - scrollDelta
                    if (firstVisibleItemIndex == 0 && currentFirstItemScrollOffset < 0) {
                        scrollDelta += currentFirstItemScrollOffset
                        currentFirstItemScrollOffset = 0
                    }
                    val visibleItems = ArrayDeque<G.o_2>()
                    var viewportStartOffset = -beforeContentPadding
                    // A negative spacing lowers the minimum offset, so an item overlapped by the
                    // spacing still counts as before the viewport.
                    val minOffset = viewportStartOffset + (if (spaceBetweenItems < 0) spaceBetweenItems else 0)
                    var firstItemOffset = currentFirstItemScrollOffset + minOffset
                    var maxCrossAxis = 0
                    var childConstraints = 0L
                    // While the first item starts below the minimum offset, earlier items are
                    // measured and prepended until the gap is covered or index 0 is reached.
                    while (true) {
                        childConstraints = measuredItemProvider.d
                        if (firstItemOffset >= 0 || firstVisibleItemIndex <= 0) {
                            break
                        }
                        firstVisibleItemIndex--
                        val measuredItem = measuredItemProvider.a(firstVisibleItemIndex, childConstraints)
                        visibleItems.add(0, measuredItem)
                        maxCrossAxis = Math.max(maxCrossAxis, measuredItem.m)
                        firstItemOffset += measuredItem.l
                    }
                    // If index 0 was reached and the gap is still open, the remaining gap is taken
                    // off scrollDelta so the list does not move past its start.
                    if (firstItemOffset < minOffset) {
                        scrollDelta -= minOffset - firstItemOffset
                        firstItemOffset = minOffset
                    }
                    var itemScrollOffset = firstItemOffset - minOffset
                    val maxOffset = mainAxisAvailableSize + afterContentPadding
                    val maxMainAxis = if (maxOffset < 0) 0 else maxOffset
                    var currentMainAxisOffset = -itemScrollOffset
                    var index = firstVisibleItemIndex
                    var dequeIndex = 0
                    var remeasureNeeded = false
                    // Items already in the deque that start at or beyond the end of the viewport
                    // are dropped, and a remeasure is flagged.
                    while (dequeIndex < visibleItems.size) {
                        if (currentMainAxisOffset >= maxMainAxis) {
                            visibleItems.removeAt(dequeIndex)
                            remeasureNeeded = true
                            continue
                        }
                        index++
                        currentMainAxisOffset += visibleItems[dequeIndex].l
                        dequeIndex++
                    }
                    // Measuring continues until the viewport end is passed. At least one item is
                    // always added, because the loop keeps going while the deque is empty or the
                    // offset is not yet positive.
                    while (index < itemsCount && (currentMainAxisOffset < maxMainAxis || currentMainAxisOffset <= 0 || visibleItems.isEmpty())) {
                        val measuredItem = measuredItemProvider.a(index, childConstraints)
                        val itemSize = measuredItem.l
                        currentMainAxisOffset += itemSize
                        // An item that ends at or before the minimum offset is skipped and becomes
                        // part of the scroll offset. The last item is never skipped, so the deque
                        // cannot end empty.
                        if (currentMainAxisOffset <= minOffset && index != itemsCount - 1) {
                            itemScrollOffset -= itemSize
                            firstVisibleItemIndex = index + 1
                            remeasureNeeded = true
                        } else {
                            maxCrossAxis = Math.max(maxCrossAxis, measuredItem.m)
                            visibleItems.addLast(measuredItem)
                        }
                        index++
                    }
                    var consumedScroll: Int
                    // When content ends short of the viewport, everything is shifted down by the
                    // gap and earlier items are measured to fill it. For example, a 1000 px
                    // viewport with content ending at 700 gives notFilledSpace 300.
                    if (currentMainAxisOffset < mainAxisAvailableSize) {
                        val notFilledSpace = mainAxisAvailableSize - currentMainAxisOffset
                        currentMainAxisOffset += notFilledSpace
                        itemScrollOffset -= notFilledSpace
                        while (itemScrollOffset < beforeContentPadding && firstVisibleItemIndex > 0) {
                            firstVisibleItemIndex--
                            val measuredItem = measuredItemProvider.a(firstVisibleItemIndex, childConstraints)
                            visibleItems.add(0, measuredItem)
                            maxCrossAxis = Math.max(maxCrossAxis, measuredItem.m)
                            itemScrollOffset += measuredItem.l
                        }
                        consumedScroll = scrollDelta + notFilledSpace
                        // A negative offset here means even item 0 cannot fill the gap. The excess
                        // is returned to consumedScroll and the offset is pinned at 0.
                        if (itemScrollOffset < 0) {
                            consumedScroll += itemScrollOffset
                            currentMainAxisOffset += itemScrollOffset
                            itemScrollOffset = 0
                        }
                    } else {
                        consumedScroll = scrollDelta
                    }
                    // The integer amount is reported as consumed only when it has the same sign as
                    // the rounded request and is no larger. Otherwise the full request is
                    // reported. For example, a request of 40.4 with 25 consumed reports 25, and
                    // with 50 consumed reports 40.4.
                    val consumedScrollFloat = if (Integer.signum(Math.round(scrollToBeConsumed)) == Integer.signum(consumedScroll) &&
                        Math.abs(Math.round(scrollToBeConsumed)) >= Math.abs(consumedScroll)
                    ) {
                        consumedScroll.toFloat()
                    } else {
                        scrollToBeConsumed
                    }
                    val unconsumedScroll = scrollToBeConsumed - consumedScrollFloat
                    // A scroll-back amount is produced only in a lookahead pass where more was
                    // consumed than asked and nothing was left unconsumed. Otherwise it is 0.
                    val scrollBackAmount = if (isLookingAhead && consumedScroll > scrollDelta && unconsumedScroll <= 0f) consumedScroll - scrollDelta + unconsumedScroll else 0f
                    if (itemScrollOffset < 0) {
                        D.a_2.a("negative currentFirstItemScrollOffset")
                    }
                    var visibleItemsScrollOffset = -itemScrollOffset
                    var firstItem = visibleItems.first()
                    // With top padding or negative spacing, the first item can sit wholly inside
                    // the scroll offset. Such items are skipped so firstItem is the first one that
                    // reaches past it. The walk stops at the deque's last index.
                    if (beforeContentPadding > 0 || spaceBetweenItems < 0) {
                        val count = visibleItems.size
                        var i = 0
                        while (i < count) {
                            val itemSize = visibleItems[i].l
                            if (itemScrollOffset == 0 || itemSize > itemScrollOffset || i == D8.a_2.D(visibleItems)) {
                                break
                            }
                            itemScrollOffset -= itemSize
                            i++
                            firstItem = visibleItems[i]
                        }
                    }
                    val startIndex = Math.max(0, firstVisibleItemIndex)
                    firstVisibleItemIndex--
                    var extraItemsBefore: ArrayList<G.o_2>? = null
                    if (startIndex <= firstVisibleItemIndex) {
                        while (true) {
                            if (extraItemsBefore == null) {
                                extraItemsBefore = ArrayList()
                            }
                            extraItemsBefore.add(measuredItemProvider.a(firstVisibleItemIndex, childConstraints))
                            if (firstVisibleItemIndex == startIndex) {
                                break
                            }
                            firstVisibleItemIndex--
                        }
                    }
                    // Extra indices are walked from the end, and those before the first visible
                    // item are measured into the before list in that reversed order.
                    var extraIndex = extraIndices.size - 1
                    if (extraIndex >= 0) {
                        while (true) {
                            val next = extraIndex - 1
                            val itemIndex = extraIndices[extraIndex]
                            if (itemIndex < startIndex) {
                                if (extraItemsBefore == null) {
                                    extraItemsBefore = ArrayList()
                                }
                                extraItemsBefore.add(measuredItemProvider.a(itemIndex, childConstraints))
                            }
                            if (next < 0) {
                                break
                            }
                            extraIndex = next
                        }
                    }
                    val itemsBefore: List<G.o_2> = extraItemsBefore ?: visibleItemsInfo
                    for (i in 0 until itemsBefore.size) {
                        maxCrossAxis = Math.max(maxCrossAxis, itemsBefore[i].m)
                    }
                    var lastIndex = Math.min(visibleItems.last().a, itemsCount - 1)
                    var afterIndex = visibleItems.last().a + 1
                    var extraItemsAfter: ArrayList<G.o_2>? = null
                    if (afterIndex <= lastIndex) {
                        while (true) {
                            if (extraItemsAfter == null) {
                                extraItemsAfter = ArrayList()
                            }
                            extraItemsAfter.add(measuredItemProvider.a(afterIndex, childConstraints))
                            if (afterIndex == lastIndex) {
                                break
                            }
                            afterIndex++
                        }
                    }
                    if (extraItemsAfter != null && extraItemsAfter.last().a > lastIndex) {
                        lastIndex = extraItemsAfter.last().a
                    }
                    // Extra indices past the last visible index are measured and appended after
                    // the visible items in ascending list order.
                    for (i in 0 until extraIndices.size) {
                        val itemIndex = extraIndices[i]
                        if (itemIndex > lastIndex) {
                            if (extraItemsAfter == null) {
                                extraItemsAfter = ArrayList()
                            }
                            extraItemsAfter.add(measuredItemProvider.a(itemIndex, childConstraints))
                        }
                    }
                    val itemsAfter: List<G.o_2> = extraItemsAfter ?: visibleItemsInfo
                    for (i in 0 until itemsAfter.size) {
                        maxCrossAxis = Math.max(maxCrossAxis, itemsAfter[i].m)
                    }
                    val noExtraItems = firstItem == visibleItems.first() && itemsBefore.isEmpty() && itemsAfter.isEmpty()
                    var layoutWidth = n1.b_2.g(maxCrossAxis, contentConstraints)
                    var layoutHeight = n1.b_2.f(currentMainAxisOffset, contentConstraints)
                    // When the content is shorter than both the layout height and the viewport,
                    // the arrangement positions the items instead of sequential stacking. No extra
                    // items may exist in that case.
                    val fitsViewport = currentMainAxisOffset < Math.min(layoutHeight, mainAxisAvailableSize)
                    if (fitsViewport && visibleItemsScrollOffset != 0) {
                        D.a_2.c("non-zero itemsScrollOffset")
                    }
                    val visibleCount = visibleItems.size
                    val beforeAndVisibleCount = itemsBefore.size + visibleCount
                    val afterCount = itemsAfter.size
                    val positionedItems = ArrayList<G.o_2>(afterCount + beforeAndVisibleCount)
                    if (fitsViewport) {
                        if (!itemsBefore.isEmpty() || !itemsAfter.isEmpty()) {
                            D.a_2.a("no extra items")
                        }
                        val count = visibleItems.size
                        val sizes = IntArray(count)
                        for (i in 0 until count) {
                            sizes[i] = visibleItems[i].k
                        }
                        val offsets = IntArray(count)
                        if (verticalArrangement == null) {
                            D.a_2.b("null verticalArrangement when isVertical == true")
                            throw E4.m_2(11)
                        }
                        verticalArrangement.c(layoutHeight, measureScope, sizes, offsets)
                        val positions: IntProgression = IntRange(0, count - 1)
                        val last = positions.last
                        val step = positions.step
                        if (step > 0 && last >= 0 || step < 0 && last <= 0) {
                            var i = 0
                            while (true) {
                                val offset = offsets[i]
                                val item = visibleItems[i]
                                item.c(offset, layoutWidth, layoutHeight)
                                positionedItems.add(item)
                                if (i == last) {
                                    break
                                }
                                i += step
                            }
                        }
                    } else {
                        // Before-items are stacked upward from the first visible item's offset.
                        // Each one's size is subtracted before it is placed. For example, offset
                        // -20 and a 100 px item place it at -120.
                        var offset = visibleItemsScrollOffset
                        for (i in 0 until itemsBefore.size) {
                            val item = itemsBefore[i]
                            offset -= item.l
                            item.c(offset, layoutWidth, layoutHeight)
                            positionedItems.add(item)
                        }
                        for (i in 0 until visibleItems.size) {
                            val item = visibleItems[i]
                            item.c(visibleItemsScrollOffset, layoutWidth, layoutHeight)
                            positionedItems.add(item)
                            visibleItemsScrollOffset += item.l
                        }
                        for (i in 0 until itemsAfter.size) {
                            val item = itemsAfter[i]
                            item.c(visibleItemsScrollOffset, layoutWidth, layoutHeight)
                            positionedItems.add(item)
                            visibleItemsScrollOffset += item.l
                        }
                    }
                    itemAnimator.b(layoutWidth, layoutHeight, positionedItems, itemsProvider.d, measuredItemProvider, isLookingAhead, hasLookaheadOccurred, itemScrollOffset, currentMainAxisOffset)
                    if (!isLookingAhead) {
                        itemAnimator.a()
                        // offsetIsZero is computed from constants at the top of this branch, so
                        // this re-clamp runs either on every non-lookahead pass or on none.
                        if (!offsetIsZero) {
                            layoutWidth = n1.b_2.g(Math.max(layoutWidth, 0L.toInt()), contentConstraints)
                            val newHeight = n1.b_2.f(Math.max(layoutHeight, 0L.toInt()), contentConstraints)
                            // When the clamped height differs, every positioned item's height
                            // field is updated so placement uses the final size.
                            if (newHeight != layoutHeight) {
                                for (i in 0 until positionedItems.size) {
                                    positionedItems[i].o = newHeight
                                }
                            }
                            layoutHeight = newHeight
                        }
                    }
                    val firstVisibleItem = visibleItems.firstOrNull()
                    val firstVisibleItemIndexValue = firstVisibleItem?.a ?: 0
                    val lastVisibleItem = visibleItems.lastOrNull()
                    val lastVisibleItemIndexValue = lastVisibleItem?.a ?: 0
                    val headerIndexes = androidx.collection.l.a
                    val stickingItems: List<G.o_2>
                    val headerCount = headerIndexes.b
                    if (stickyItemsPlacement != null && !positionedItems.isEmpty() && headerCount != 0) {
                        val stickingHeaders: androidx.collection.z_2
                        if (lastVisibleItemIndexValue - firstVisibleItemIndexValue >= 0 && headerCount != 0) {
                            val headerRange = android.support.v4.media.session.a_2.p0(0, headerCount)
                            var i = headerRange.first
                            val last = headerRange.last
                            var headerIndex: Int
                            if (i <= last) {
                                headerIndex = -1
                                // The loop finds the last header entry at or before the first
                                // visible index. headerIndex stays -1 when none qualifies, and
                                // then nothing sticks.
                                while (headerIndexes.c(i) <= firstVisibleItemIndexValue) {
                                    headerIndex = headerIndexes.c(i)
                                    if (i == last) {
                                        break
                                    }
                                    i++
                                }
                            } else {
                                headerIndex = -1
                            }
                            if (headerIndex == -1) {
                                stickingHeaders = androidx.collection.l.a
                            } else {
                                stickingHeaders = androidx.collection.z_2(1)
                                stickingHeaders.a(headerIndex)
                            }
                        } else {
                            stickingHeaders = headerIndexes
                        }
                        val stickingList = ArrayList<G.o_2>()
                        stickingItems = stickingList
                        val positionedHeaders = ArrayList<G.o_2>(positionedItems.size)
                        for (i in 0 until positionedItems.size) {
                            val item = positionedItems[i]
                            val itemIndex = item.a
                            val headerContent = headerIndexes.a
                            val headerSize = headerIndexes.b
                            for (h in 0 until headerSize) {
                                if (headerContent[h] == itemIndex) {
                                    positionedHeaders.add(item)
                                    break
                                }
                            }
                        }
                        val stickingContent = stickingHeaders.a
                        val stickingCount = stickingHeaders.b
                        var s = 0
                        while (s < stickingCount) {
                            val headerIndex = stickingContent[s]
                            val positionedCount = positionedItems.size
                            var k = 0
                            var foundAt = 0
                            while (true) {
                                if (k >= positionedCount) {
                                    foundAt = -1
                                    break
                                }
                                val candidate = positionedItems[k]
                                k++
                                if (candidate.a == headerIndex) {
                                    break
                                }
                                foundAt++
                            }
                            // A header already positioned is taken out of positionedItems so it is
                            // not placed twice. An offscreen header is measured fresh and gets
                            // Int.MIN_VALUE as its offset.
                            val headerItem = if (foundAt == -1) measuredItemProvider.a(headerIndex, childConstraints) else positionedItems.removeAt(foundAt)
                            val headerItemSize = headerItem.l
                            // The main-axis offset is read from the low 32 bits of the packed
                            // value returned by a(0).
                            val headerOffset = if (foundAt == -1) Int.MIN_VALUE else (headerItem.a(0) and 0xffffffffL).toInt()
                            val headersCount = positionedHeaders.size
                            var m = 0
                            var nextHeader: G.o_2?
                            while (true) {
                                if (m >= headersCount) {
                                    nextHeader = null
                                    break
                                }
                                nextHeader = positionedHeaders[m]
                                if (nextHeader.a != headerIndex) {
                                    break
                                }
                                m++
                            }
                            val nextHeaderOffset = if (nextHeader != null) (nextHeader.a(0) and 0xffffffffL).toInt() else Int.MIN_VALUE
                            val savedStartOffset: Int
                            // The viewport start is saved before each header and restored after
                            // it, so later headers and the returned result see the unmodified
                            // value.
                            if (headerOffset == Int.MIN_VALUE) {
                                savedStartOffset = viewportStartOffset
                            } else {
                                savedStartOffset = viewportStartOffset
                                // The header stays at the viewport start but never above its own
                                // position, and the next header pushes it up. For example, start
                                // -8 and offset -50 give -8; a next header at 30 with size 48 then
                                // gives min(-8, -18) = -18.
                                viewportStartOffset = Math.max(savedStartOffset, headerOffset)
                            }
                            if (nextHeaderOffset != Int.MIN_VALUE) {
                                viewportStartOffset = Math.min(viewportStartOffset, nextHeaderOffset - headerItemSize)
                            }
                            headerItem.n = true
                            headerItem.c(viewportStartOffset, layoutWidth, layoutHeight)
                            stickingList.add(headerItem)
                            s++
                            viewportStartOffset = savedStartOffset
                        }
                    } else {
                        stickingItems = visibleItemsInfo
                    }
                    val firstIndexInfo: Int?
                    if (noExtraItems) {
                        val item = positionedItems.firstOrNull()
                        firstIndexInfo = item?.a
                    } else {
                        val item = visibleItems.firstOrNull()
                        firstIndexInfo = item?.a
                    }
                    var lastIndexInfo: Int? = null
                    if (noExtraItems) {
                        val item = positionedItems.lastOrNull()
                        if (item != null) {
                            lastIndexInfo = item.a
                        }
                    } else {
                        val item = visibleItems.lastOrNull()
                        if (item != null) {
                            lastIndexInfo = item.a
                        }
                    }
                    // Forward scrolling is reported as impossible only when every item was
                    // measured and the content ends within the viewport.
                    val canScrollForward = if (index >= itemsCount && currentMainAxisOffset <= mainAxisAvailableSize) false else true
                    val placement = B.k(placementScopeInvalidator, positionedItems, stickingItems, isLookingAhead)
                    val layoutResult = scope.u(
                        n1.b_2.g(layoutWidth + totalHorizontalPadding, constraints),
                        n1.b_2.f(layoutHeight + totalVerticalPadding, constraints),
                        emptyMap(),
                        placement
                    )
                    val firstInfoIndex = firstIndexInfo ?: 0
                    val lastInfoIndex = lastIndexInfo ?: 0
                    // The visible info combines the sticking headers with positioned items whose
                    // index lies between the first and last visible index, sorted by H.m_2.a.
                    if (!positionedItems.isEmpty()) {
                        val visibleList = stickingItems.toMutableList()
                        for (i in 0 until positionedItems.size) {
                            val item = positionedItems[i]
                            val itemIndex = item.a
                            if (firstInfoIndex <= itemIndex && itemIndex <= lastInfoIndex) {
                                visibleList.add(item)
                            }
                        }
                        visibleList.sortWith(H.m_2.a)
                        visibleItemsInfo = visibleList
                    }
                    measureResult = G.n_2(
                        firstItem,
                        itemScrollOffset,
                        canScrollForward,
                        consumedScrollFloat,
                        layoutResult,
                        scrollBackAmount,
                        remeasureNeeded,
                        coroutineScope,
                        measureScope,
                        measuredItemProvider.d,
                        visibleItemsInfo,
                        viewportStartOffset,
                        maxOffset,
                        itemsCount,
                        B.G0_2.Vertical,
                        afterContentPadding,
                        spaceBetweenItems
                    )
                } else {
                    // With zero items, no item is measured. The result has a null first item, zero
                    // offsets and no forward scrolling.
                    var layoutWidth = n1.a_2.j(contentConstraints)
                    var layoutHeight = n1.a_2.i(contentConstraints)
                    itemAnimator.b(layoutWidth, layoutHeight, ArrayList<G.o_2>(), itemsProvider.d, measuredItemProvider, isLookingAhead, hasLookaheadOccurred, 0, 0)
                    if (!isLookingAhead) {
                        itemAnimator.a()
                        if (!offsetIsZero) {
                            layoutWidth = n1.b_2.g(0L.toInt(), contentConstraints)
                            layoutHeight = n1.b_2.f(0L.toInt(), contentConstraints)
                        }
                    }
                    val placement = app.animation.convert.A0_2(15)
                    val layoutResult = scope.u(
                        n1.b_2.g(layoutWidth + totalHorizontalPadding, constraints),
                        n1.b_2.f(layoutHeight + totalVerticalPadding, constraints),
                        emptyMap(),
                        placement
                    )
                    measureResult = G.n_2(
                        null,
                        0,
                        false,
                        0f,
                        layoutResult,
                        0f,
                        false,
                        coroutineScope,
                        measureScope,
                        measuredItemProvider.d,
                        visibleItemsInfo,
                        -beforeContentPadding,
                        mainAxisAvailableSize + afterContentPadding,
                        0,
                        B.G0_2.Vertical,
                        afterContentPadding,
                        spaceBetweenItems
                    )
                }
                // Both the populated and the empty branch store their result in lazyState before
                // returning it.
                lazyState.a(measureResult, scope.X(), false)
                return measureResult
            }
            6 -> {
                val content = receiver as l0.d_2
                val scope = arg2 as H.S_2
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2

                if (composerImpl.R(changed and 1, skippable)) {
                    content.invoke(scope, composer, 0)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            7 -> {
                val handler = receiver as R.f_2
                val menuState = arg2 as N.g_2
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2

                if (composerImpl.R(changed and 1, skippable)) {
                    val changedFirst = composerImpl.f(handler)
                    var rememberedValue = composerImpl.M()
                    if (changedFirst || rememberedValue === b0.k.a) {
                        val action = ReferenceAction(
                            0,
                            handler,
                            R.f_2::class.java,
                            "data",
                            "data()Landroidx/compose/foundation/text/contextmenu/data/TextContextMenuData;",
                            0,
                            1
                        )
                        // The data lookup is wrapped once and remembered, and it is rebuilt only
                        // when f reports a change for handler or the slot holds b0.k.a.
                        rememberedValue = b0.s_2.p(action)
                        composerImpl.k0(rememberedValue)
                    }

                    val data = (rememberedValue as b0.d1).value as N.c_2
                    P.n_2.a(menuState, data, composer, 0)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            8 -> {
                val menuState = receiver as N.g_2
                val data = arg2 as N.c_2
                val composer = p1 as b0.l
                p2 as Int
                P.n_2.a(menuState, data, composer, b0.s_2.B(1))
                return Unit
            }
            9 -> {
                val painter = receiver as P.t_2
                val drawable = arg2 as Drawable
                val composer = p1 as b0.l
                p2 as Int
                // This call passes b0.s_2.B(49) instead of the b0.s_2.B(1) used by the other
                // forwarding cases.
                painter.a(drawable, composer, b0.s_2.B(49))
                return Unit
            }
            10 -> {
                val contentPadding = receiver as E.c0_2
                val content = arg2 as Function3<Any?, Any?, Any?, Any?>
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    val minWidth = W.m_2.b
                    val minHeight = W.m_2.c
                    val modifier = E.d_2.m(E.n0_2.a(r0.n_2.a, minWidth, minHeight), contentPadding)
                    val measurePolicy = E.i0_2.a(E.j_2.e, r0.b_2.s, composer, 54)
                    // Long.hashCode folds the high and low 32 bits with XOR. For example,
                    // 0x100000002 hashes to 1 xor 2 = 3.
                    val compositeKeyHash = java.lang.Long.hashCode(composerImpl.T)
                    val localMap = composerImpl.l()
                    val materializedModifier = r0.a_2.c(composer, modifier)
                    val nodeFactory = R0.f_2.b
                    composerImpl.d0()
                    // The flag S selects creating the node from nodeFactory or calling n0(), and
                    // exactly one of the two runs.
                    if (composerImpl.S) {
                        composerImpl.k(nodeFactory)
                    } else {
                        composerImpl.n0()
                    }
                    b0.s_2.A(R0.f_2.f, composer, measurePolicy)
                    b0.s_2.A(R0.f_2.e, composer, localMap)
                    b0.s_2.A(R0.f_2.g, composer, compositeKeyHash)
                    b0.s_2.w(composer, R0.f_2.h)
                    b0.s_2.A(R0.f_2.d, composer, materializedModifier)
                    // The content runs after the node's measure policy, locals, key hash and
                    // modifier are set. q(true) afterwards matches the d0() call above.
                    content.invoke(E.l0_2.a, composer, 6)
                    composerImpl.q(true)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            11 -> {
                val slot = receiver as W.B_2
                val contentSlot = arg2 as W.V0_2
                val composer = p1 as b0.l
                p2 as Int
                slot.a(contentSlot, composer, b0.s_2.B(1))
                return Unit
            }
            12 -> {
                val source = receiver as W.U
                val content = arg2 as l0.d_2
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    W.Z_2.c(source.b, a0.w_2.p, content, composer, 48)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            13 -> {
                val content = receiver as l0.d_2
                val scope = arg2 as W.O0_2
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    val measurePolicy = E.r_2.d(r0.b_2.i, false)
                    val compositeKeyHash = java.lang.Long.hashCode(composerImpl.T)
                    val localMap = composerImpl.l()
                    val materializedModifier = r0.a_2.c(composer, r0.n_2.a)
                    val nodeFactory = R0.f_2.b
                    composerImpl.d0()
                    if (composerImpl.S) {
                        composerImpl.k(nodeFactory)
                    } else {
                        composerImpl.n0()
                    }
                    b0.s_2.A(R0.f_2.f, composer, measurePolicy)
                    b0.s_2.A(R0.f_2.e, composer, localMap)
                    b0.s_2.A(R0.f_2.g, composer, compositeKeyHash)
                    b0.s_2.w(composer, R0.f_2.h)
                    b0.s_2.A(R0.f_2.d, composer, materializedModifier)
                    content.invoke(scope, composer, 6)
                    composerImpl.q(true)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            14 -> {
                val activity = receiver as ViewerBookmarkComposeActivity
                val state = arg2 as b0.d1
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    val toolbarState = state.value as ToolbarState
                    val changedActivity = composerImpl.h(activity)
                    var rememberedValue = composerImpl.M()
                    if (changedActivity || rememberedValue === b0.k.a) {
                        rememberedValue = BookmarkScreenLambda(activity, 1)
                        composerImpl.k0(rememberedValue)
                    }
                    ScreenComposables.TopBar(toolbarState, null, rememberedValue as Function1<Any?, Any?>, null, null, false, 0f, composer, 0, 122)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            15 -> {
                val activity = receiver as ViewerDetailConfigComposeActivity
                val state = arg2 as b0.d1
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    val toolbarState = state.value as ToolbarState
                    val changedActivity = composerImpl.h(activity)
                    var rememberedValue = composerImpl.M()
                    if (changedActivity || rememberedValue === b0.k.a) {
                        rememberedValue = DetailConfigScreenLambda(activity, 1)
                        composerImpl.k0(rememberedValue)
                    }
                    ScreenComposables.TopBar(toolbarState, null, rememberedValue as Function1<Any?, Any?>, null, null, false, 0f, composer, 0, 122)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            16 -> {
                val manager = receiver as l0.j_2
                val slots = arg2 as e0.k
                val slotIndex = p1 as Int
                val value = p2
                // A b0.g_2 goes to manager.e, and a b0.N0 is ignored. The other two handled types
                // are first written into slotIndex through b0.s_2.z and only then acted on. Any
                // other value is ignored.
                if (value is b0.g_2) {
                    (manager.e as c0.b_2).b(value)
                } else if (value !is b0.N0) {
                    if (value is b0.K0_2) {
                        b0.s_2.z(slots, slotIndex, value)
                        manager.e(value)
                    } else if (value is b0.x0_2) {
                        b0.s_2.z(slots, slotIndex, value)
                        value.d()
                    }
                }
                return Unit
            }
            17 -> {
                val listState = receiver as ItemListState
                val itemList = arg2 as p0.l
                val composer = p1 as b0.l
                p2 as Int
                ScreenComposables.ItemList(listState, itemList, composer, b0.s_2.B(1))
                return Unit
            }
            18 -> {
                val item = receiver as ToolbarItem
                val onClick = arg2 as W.D0_2
                val composer = p1 as b0.l
                p2 as Int
                ScreenComposables.ToolbarAction(item, onClick, composer, b0.s_2.B(1))
                return Unit
            }
            19 -> {
                val toolbarState = receiver as ToolbarState
                val onItemClick = arg2 as Function1<Any?, Any?>
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2
                if (composerImpl.R(changed and 1, skippable)) {
                    val item = toolbarState.actionItem
                    if (item == null) {
                        composerImpl.a0(532719489)
                    } else {
                        composerImpl.a0(532719490)
                        val iconRes = item.icon.resId
                        val empty = b0.k.a
                        // Only this one resource id is drawn with ToolbarIconAction. Every other
                        // icon goes through ToolbarAction.
                        if (iconRes == 2131230840) {
                            composerImpl.a0(87509061)
                            // Plain `or` evaluates both checks on every call, unlike `||`.
                            val changedArgs = composerImpl.f(onItemClick) or composerImpl.h(item)
                            var rememberedValue = composerImpl.M()
                            if (changedArgs || rememberedValue === empty) {
                                rememberedValue = ToolbarItemClickLambda(onItemClick, item, 0)
                                composerImpl.k0(rememberedValue)
                            }
                            val onClick = rememberedValue as Function0<Any?>
                            ScreenComposables.ToolbarIconAction(item, iconRes, W.D0_2(onClick, 1), composer, 0)
                            composerImpl.q(false)
                        } else {
                            composerImpl.a0(87839707)
                            val changedArgs = composerImpl.f(onItemClick) or composerImpl.h(item)
                            var rememberedValue = composerImpl.M()
                            if (changedArgs || rememberedValue === empty) {
                                rememberedValue = ToolbarItemClickLambda(onItemClick, item, 1)
                                composerImpl.k0(rememberedValue)
                            }
                            val onClick = rememberedValue as Function0<Any?>
                            ScreenComposables.ToolbarAction(item, W.D0_2(onClick, 1), composer, 0)
                            composerImpl.q(false)
                        }
                    }
                    // This closes the outer a0 call made for both the null and non-null item. The
                    // inner q(false) calls close the per-icon a0 calls.
                    composerImpl.q(false)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            20 -> {
                val onClick = receiver as W.D0_2
                val menuState = arg2 as ToolbarMenuState
                val composer = p1 as b0.l
                p2 as Int
                ScreenComposables.ToolbarMenuContent(onClick, menuState, composer, b0.s_2.B(1))
                return Unit
            }
            21 -> {
                // Text Label
                val text = receiver as String
                val padding = arg2 as E.c0_2
                val composer = p1 as b0.l
                val changed = p2 as Int
                val skippable = (changed and 3) != 2
                val composerImpl = composer as b0.J_2

                if (composerImpl.R(changed and 1, skippable)) {
                    val modifier = E.d_2.n(E.d_2.m(z.z_2.p(E.n0_2.b, z.z_2.m(composer)), padding), 16)
                    val typographyLocal = W.j0_2.a
                    // The text style comes from the typography read through typographyLocal. All
                    // other style arguments are passed as their zero, null or false values.
                    W.b1_2.b(text, modifier, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, (composerImpl.j(typographyLocal) as W.f0_2).b.k, composer, 0, 131068)
                } else {
                    app.ui.U()
                }
                return Unit
            }
            22 -> {
                val slot = receiver as x.v0_2
                val composer = p1 as b0.l
                p2 as Int
                val changedFlags = b0.s_2.B(1)
                // capturedArg is the same value as arg2, passed unchanged.
                slot.a(capturedArg, composer, changedFlags)
                return Unit
            }
            else -> {
                // Every arity outside 0 to 22, including negative ones, ends here.
                val modifier = receiver as r0.q_2
                val content = arg2 as Function1<Any?, Any?>
                val composer = p1 as b0.l
                p2 as Int
                z.z_2.a(modifier, content, composer, b0.s_2.B(1))
                return Unit
            }
        }
    }

}
