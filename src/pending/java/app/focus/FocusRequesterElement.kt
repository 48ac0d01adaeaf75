/*
 * A Compose modifier element that attaches a FocusRequesterNode to a FocusRequester. Equality and
 * hash use only focusRequester, so Compose calls update only when a different requester is
 * supplied. update moves the existing node from the old requester to the new one.
 */
package app.focus

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.node.ModifierNodeElement

class FocusRequesterElement(val focusRequester: FocusRequester) : ModifierNodeElement<FocusRequesterNode>() {
    override fun create(): FocusRequesterNode = FocusRequesterNode().apply {
        focusRequester = this@FocusRequesterElement.focusRequester
    }

    /**
     * The node is passed to k on the old requester's a before it is reassigned, then to b on the
     * new requester's a.
     */
    override fun update(node: FocusRequesterNode) {
        node.focusRequester.a.k(node)
        node.focusRequester = focusRequester
        focusRequester.a.b(node)
    }

    override fun hashCode(): Int = focusRequester.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FocusRequesterElement) return false
        if (focusRequester != other.focusRequester) return false

        return true
    }

    override fun toString(): String =
        "FocusRequesterElement(focusRequester=$focusRequester)"
}
