/*
 * Calls requestFocus with the stored index on a node, and stores the result in the shared
 * ObjectRef so the caller can read it afterwards.
 */
package app.focus

import kotlin.jvm.internal.Ref

class FocusStateCapture(
    private val captured: Ref.ObjectRef<Boolean?>,
    private val index: Int,
) : (FocusNode) -> Boolean? {
    override fun invoke(node: FocusNode): Boolean {
        val result = node.requestFocus(index)
        captured.element = result
        return result
    }
}
