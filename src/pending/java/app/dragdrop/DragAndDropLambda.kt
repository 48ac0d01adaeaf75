/*
 * Packs several small callbacks into one function object: the mode chosen at construction selects
 * the body, and the three untyped fields carry what that body captures. Mode 0 is a traversal
 * visitor that finds the drag target under an event; modes 1 to 3 build an effect handle, apply
 * layer alpha, scale and origin, and pick a transform origin for a visibility phase; any other
 * mode filters focus-search candidates. Each body casts its fields and argument to the types it
 * expects, so a mismatched construction fails with ClassCastException only when invoked.
 */
package app.dragdrop

import app.animation.AnimationHandle
import app.animation.EnterSpec
import app.animation.ExitSpec
import app.animation.VisibilityPhase
import app.effects.EffectHandle
import app.focus.FocusTarget
import app.graphics.LayerScope
import app.graphics.TransformPoint
import app.helpers.Helpers
import app.input.InputTarget
import app.node.NodeTraversal
import app.node.SemanticsNode
import app.node.TraverseDescendantsAction
import app.platform.OwnerView
import app.runtime.EffectScope
import app.runtime.ObservableValue
import app.tree.FocusTree
import app.ui.UiFunctions
import app.util.Holder
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class DragAndDropLambda : Lambda<Any?>, Function1<Any?, Any?> {
    val mode: Int
    val first : Any?
    val second : Any?
    val third : Any?
    constructor(a : Any?, b : Any?, c : Any?, mode: Int) : super(1) {
        this.mode = mode
        this.first = a
        this.second = b
        this.third = c
    }

    /**
     * Focus-filter constructor: fixes mode 4, so invoke takes the else branch; c must be a Lambda
     * at runtime or the cast throws here.
     */
    constructor(a: FocusTarget, v: FocusTree, c: Function1<Any?, Any?>) : super(1) {
        this.mode = 4
        this.first = a
        this.second = v
        this.third = c as Lambda<*>
    }

    override fun invoke(p1: Any?): Any? {
        when (mode) {
            // DragAndDropNode.updateDropTarget builds this mode with first as the result ref,
            // second as the searching node and third as the drag event.
            0 -> {
                val node = p1 as SemanticsNode
                val target = node as DragAndDropNode
                val owner = NodeTraversal.requireOwner(second as DragAndDropNode) as OwnerView
                val dragAndDropManager = owner.getDragAndDropManager() as DragAndDropListener

                // A node is accepted only if the owner's manager tracks it in dragTargets and it
                // contains the event position; the first match is written to the ref and cancels
                // the traversal, so later descendants are never checked.
                return if (dragAndDropManager.dragTargets.contains(target) &&
                    UiFunctions.containsPosition(target, Helpers.eventPosition(third as Holder))
                ) {
                    (first as Ref.ObjectRef<Any?>).element = node
                    TraverseDescendantsAction.CancelTraversal
                } else {
                    TraverseDescendantsAction.ContinueTraversal
                }
            }

            1 -> {
                p1 as EffectScope
                return EffectHandle(first as InputTarget, second, third as AnimationHandle, 3)
            }

            // Missing observables fall back to identity values: alpha 1, scale 1 on both axes, and
            // TransformPoint.DEFAULT for the origin.
            2 -> {
                val it = p1 as LayerScope
                val scale = second as ObservableValue?
                val alpha = first as ObservableValue?
                it.setAlpha(if (alpha != null) (alpha.value as Number).toFloat() else 1.0f)
                it.setScaleX(if (scale != null) (scale.value as Number).toFloat() else 1.0f)
                it.setScaleY(if (scale != null) (scale.value as Number).toFloat() else 1.0f)
                val origin = third as ObservableValue?
                it.setOrigin(if (origin != null) (origin.value as TransformPoint).packed else TransformPoint.DEFAULT)
                return Unit
            }

            3 -> {
                val phase = p1 as VisibilityPhase
                val enter = second as EnterSpec
                val exit = third as ExitSpec
                // Entering prefers the enter spec's scale origin and leaving prefers the exit
                // spec's, each falling back to the other, while Visible uses the point held in
                // first; for example, PreEnter with no enter scale but an exit scale uses the exit
                // origin.
                val point: TransformPoint? = when (phase) {
                    VisibilityPhase.Visible -> {
                        first as TransformPoint?
                    }
                    VisibilityPhase.PreEnter -> {
                        enter.data.scale?.let { TransformPoint(it.origin) }
                            ?: exit.data.scale?.let { TransformPoint(it.origin) }
                    }
                    VisibilityPhase.PostExit -> {
                        exit.data.scale?.let { TransformPoint(it.origin) }
                            ?: enter.data.scale?.let { TransformPoint(it.origin) }
                    }
                }
                // Any phase that yields no point resolves to TransformPoint.DEFAULT.
                return TransformPoint(point?.packed ?: TransformPoint.DEFAULT)
            }
            else -> {
                val node = p1 as FocusTarget
                // Returns false for the target held in first, throws IllegalStateException if the
                // search reaches the tree root, and otherwise returns the wrapped predicate's
                // Boolean answer.
                return when {
                    node == first as FocusTarget -> false
                    node == (second as FocusTree).root as FocusTarget -> error(
                        "Focus search landed at the root."
                    )

                    else -> ((third as Lambda<*>) as (Any?) -> Any?).invoke(node) as Boolean
                }
            }
        }
    }
}
