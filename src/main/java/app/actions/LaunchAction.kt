/*
 * Click handler for a licence row. Each invoke starts a coroutine in the given scope running
 * LicenseTextLoader with the view model, the clicked item and the state holder, and returns the
 * launched Job.
 */
package app.actions

import app.runtime.StateHolder
import app.license.HomeRouterAction
import app.license.LicenseTextLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import licenses.LabeledItem

/**
 * Kind 8 is a click on a licence of the list: its text is loaded in the screen's scope and the
 * selection is set to (name, text).
 */
class LaunchAction(
    private val scope: CoroutineScope,
    private val state: StateHolder,
    private val viewModel: HomeRouterAction,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * An item that is not a LabeledItem throws ClassCastException before anything is launched.
     */
    override fun invoke(item: Any?): Any? =
        scope.launch(block = LicenseTextLoader(viewModel, item as LabeledItem, state))
}
