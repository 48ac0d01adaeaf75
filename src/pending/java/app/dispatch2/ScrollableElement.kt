/*
 * This Modifier element creates a ScrollableNode from its four settings, and on update copies
 * those settings onto an existing node. A change in orientation or reverse scrolling also calls
 * k.o on the node. A reverse change rebuilds the node's ranges first.
 */
package app.dispatch2

import B.G0_2
import G.e_2
import R0.d0_2
import R0.k

/** [ScrollableNode]を生成するModifierの要素 */
class ScrollableElement(
    private val overscrollMode: () -> Any?,
    private val scrollState: e_2,
    private val orientation: G0_2,
    private val reverseScrolling: Boolean
) : d0_2<ScrollableNode>() {
    override fun f(): ScrollableNode {
        return ScrollableNode(
            overscrollMode = overscrollMode,
            scrollState = scrollState,
            orientation = orientation,
            reverseScrolling = reverseScrolling
        )
    }
    /**
     * Overscroll mode and scroll state are always copied. k.o runs only for the settings that
     * actually differ, so it runs twice when both orientation and reverseScrolling change.
     */
    override fun g(node: ScrollableNode) {
        node.overscrollMode = overscrollMode
        node.scrollState = scrollState
        if (node.orientation != orientation) {
            node.orientation = orientation
            k.o(node)
        }
        if (node.reverseScrolling != reverseScrolling) {
            node.reverseScrolling = reverseScrolling
            node.updateRanges()
            k.o(node)
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrollableElement) return false

        // The overscroll lambda and the orientation are compared by identity, so an equivalent but
        // separately created lambda makes two elements unequal.
        if (overscrollMode !== other.overscrollMode) return false
        if (scrollState != other.scrollState) return false
        if (orientation !== other.orientation) return false
        if (reverseScrolling != other.reverseScrolling) return false
        return true
    }
    override fun hashCode(): Int {
        var result = overscrollMode.hashCode()
        result = 31 * result + scrollState.hashCode()
        result = 31 * result + orientation.hashCode()
        result = 31 * result + reverseScrolling.hashCode()
        // 固定値falseもハッシュに含める
        result = 31 * result + false.hashCode()
        return result
    }
}
