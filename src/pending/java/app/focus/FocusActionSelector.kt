/*
 * A function object whose kind picks the action: kinds 0 and 1 (FIRST, SECOND) return Unit, and
 * any other kind casts the input to FocusNode and calls invalidateFocus.
 */
package app.focus

class FocusActionSelector(private val kind: Int = 2) : (Any?) -> Any? {
    companion object {
        val FIRST = FocusActionSelector(0)
        val SECOND = FocusActionSelector(1)
    }
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> Unit
        1 -> Unit
        else -> (input as FocusNode).invalidateFocus()
    }
}
