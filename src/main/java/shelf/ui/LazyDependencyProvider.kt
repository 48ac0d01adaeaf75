/*
 * Supplies one dependency on demand, chosen by an integer kind: 0 gives the host activity, 1 to 5
 * resolve objects from the fragment's scope, and any other value returns the fragment itself.
 * Nothing is resolved until invoke runs.
 */
package shelf.ui

import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.push2.TrackingEvent
import tracking.TrackingLogger

class LazyDependencyProvider(
    val fragment: UserShelfHostFragment,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> fragment.requireActivity()
            1 -> fragment.scope.get<OtherMenuActions>()
            2 -> fragment.scope.get<TrackingLogger>()
            3 -> fragment.scope.get<BackKeyActions>()
            4 -> fragment.scope.get<TrackingEvent>()
            5 -> fragment.scope.get<AccountActions>()
            else -> fragment
        }
    }
}
