/*
 * Receives Android drag events for a view and routes them into a tree of DragAndDropNode objects
 * rooted at rootNode. A drag start runs DragStartVisitor over the tree, then calls
 * dispatchDragMoved on each node held in dragTargets; later events are forwarded to the root,
 * which passes them to its children. dragTargets is also read by DragAndDropLambda's target search
 * and is emptied when the drag ends.
 */
package app.dragdrop

import android.view.DragEvent
import android.view.View
import androidx.collection.ArraySet
import app.callback.HolderCallback
import app.node.NodeTraversal
import app.node.TraverseDescendantsAction
import app.traversal.DragStartVisitor
import app.util.Holder
import kotlin.jvm.internal.Ref

class DragAndDropListener : View.OnDragListener, DragAndDropHandler {
    val rootNode = DragAndDropNode().also { it.lastTimestamp = 0L }

    /** Nodes tracked for the current drag; cleared when the drag ends. */
    val dragTargets = ArraySet<DragAndDropNode>(0)

    val dragListener = DragAndDropCallback(this)

    /**
     * Only the start and drop events can return true; every other action reports false. Returning
     * true for ACTION_DRAG_STARTED is how Android keeps delivering that drag's events to the view.
     */
    override fun onDrag(view: View, event: DragEvent): Boolean {
        val dragEvent = Holder(event, 5)
        return when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                val rootNode = rootNode
                val handled = Ref.BooleanRef()
                val visitor = DragStartVisitor(dragEvent, rootNode, handled)
                // The root is offered to the visitor first; its descendants are traversed only
                // when it answers ContinueTraversal.
                if (visitor.invoke(rootNode) == TraverseDescendantsAction.ContinueTraversal) {
                    NodeTraversal.traverseDescendants(rootNode, visitor)
                }
                val childHandledEvent = handled.element
                for (dragTarget in dragTargets) {
                    dragTarget.dispatchDragMoved(dragEvent)
                }

                childHandledEvent
            }

            DragEvent.ACTION_DRAG_ENTERED -> {
                rootNode.dispatchDragExit(dragEvent)
                false
            }

            DragEvent.ACTION_DRAG_LOCATION -> {
                rootNode.updateDropTarget(dragEvent)
                false
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                rootNode.dispatchDragEnded(dragEvent)
                false
            }

            DragEvent.ACTION_DROP -> rootNode.dispatchDrop(dragEvent)

            DragEvent.ACTION_DRAG_ENDED -> {
                // Reset internal state
                val visitor = HolderCallback(dragEvent, 22)
                if (visitor.invoke(rootNode) == TraverseDescendantsAction.ContinueTraversal) {
                    NodeTraversal.traverseDescendants(rootNode, visitor)
                }
                // Cleared after the reset traversal so the next drag starts with no tracked
                // targets.
                dragTargets.clear()
                false
            }

            else -> false
        }
    }

}
