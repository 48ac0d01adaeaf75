package app.dragdrop

import app.helpers.Helpers
import app.modifier.ModifierNode
import app.node.NodeTraversal
import app.node.SemanticsNode
import app.node.TimestampReceiver
import app.ui.UiFunctions
import app.util.Holder
import kotlin.jvm.internal.Ref

class DragAndDropNode : ModifierNode(), SemanticsNode, TimestampReceiver {
    var lastTimestamp = 0L
    var backChild: DragAndDropNode? = null
    var frontChild: DragAndDropNode? = null

    /**
     * Sends the [dragEvent] to [backChild], or to [frontChild] when there is no [backChild].
     *
     * @return the child's result, or `false` when there is no child.
     */
    fun dispatchDrop(dragEvent: Holder): Boolean {
        return backChild?.dispatchDrop(dragEvent) ?: frontChild?.dispatchDrop(dragEvent) ?: false
    }

    /**
     * Forwards the [dragEvent] to [frontChild], or to [backChild] when there is no [frontChild].
     */
    fun dispatchDragExit(dragEvent: Holder) {
        (frontChild?.dispatchDragExit(dragEvent)) ?: backChild?.dispatchDragExit(dragEvent)
    }

    /**
     * Forwards the [dragEvent] to both children and forgets [backChild].
     */
    fun dispatchDragEnded(dragEvent: Holder) {
        frontChild?.dispatchDragEnded(dragEvent)
        backChild?.dispatchDragEnded(dragEvent)
        // With backChild cleared, the next updateDropTarget treats any hit as a newly entered
        // target.
        backChild = null
    }

    /**
     * Finds the tracked descendant that contains the [dragEvent]'s position, notifies
     * the previous and the new target and stores the new one as [backChild].
     */
    fun updateDropTarget(dragEvent: Holder) {
        val currentTarget = backChild

        val newTarget =
            if (currentTarget != null && UiFunctions.containsPosition(currentTarget, Helpers.eventPosition(dragEvent))) {
                // The current target still contains the event, short circuit
                currentTarget
            } else {
                // A detached node has no descendants to search, so it finds no target.
                val found: SemanticsNode? = if (!node.isAttached) {
                    null
                } else {
                    val result = Ref.ObjectRef<Any?>()
                    NodeTraversal.traverseDescendants(this, DragAndDropLambda(result, this, dragEvent, 0))
                    result.element as SemanticsNode?
                }
                found as DragAndDropNode?
            }

        // Entering from no target: the new target gets exit and then update, and the front child
        // is told the drag ended.
        if (newTarget != null && currentTarget == null) {
            newTarget.dispatchDragExit(dragEvent)
            newTarget.updateDropTarget(dragEvent)
            frontChild?.dispatchDragEnded(dragEvent)
        } else if (newTarget == null && currentTarget != null) {
            frontChild?.run {
                dispatchDragExit(dragEvent)
                updateDropTarget(dragEvent)
            }
            currentTarget.dispatchDragEnded(dragEvent)
        } else if (newTarget != currentTarget) {
            newTarget?.dispatchDragExit(dragEvent)
            newTarget?.updateDropTarget(dragEvent)
            currentTarget?.dispatchDragEnded(dragEvent)
        } else {
            // The target is unchanged, or there is none on both sides, so only location updates
            // are forwarded.
            newTarget?.updateDropTarget(dragEvent)
                ?: frontChild?.updateDropTarget(dragEvent)
        }
        // This is stored last so that the branches above compare against the previous target.
        backChild = newTarget
    }

    /**
     * Forwards the [dragEvent] to [frontChild], or to [backChild] when there is no [frontChild].
     */
    fun dispatchDragMoved(dragEvent: Holder) {
        (frontChild?.dispatchDragMoved(dragEvent))
            ?: backChild?.dispatchDragMoved(dragEvent)
    }

    override fun setTimestamp(timestamp: Long) {
        lastTimestamp = timestamp
    }

    override fun getTraversalKey(): Any {
        return DragAndDropTraversalKey
    }

    override fun resetChildren() {
        frontChild = null
        backChild = null
    }
}
