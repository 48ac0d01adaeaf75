package app.list

import app.runtime.StateHolder

/**
 * Kinds 10 and 11 are the licence screen's back actions (system back and the detail's back
 * arrow): both clear the selection, which returns to the list.
 */
class StateAction(private val state: StateHolder, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        state.value = null
        return Unit
    }
}
