@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package shelf

import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import di.koinScope
import app.push2.TrackingEvent
import tracking.TrackingLogger

public class MenuHost(
    public val fragment: FreeBookListFragment,
    public val index: Int,
) : () -> Any? {
    /**
     * Any index outside 0 to 5 returns the fragment itself. Each call looks the dependency up
     * again in the fragment's scope.
     */
    override fun invoke(): Any? = when (index) {
        0 -> fragment.requireActivity()
        1 -> fragment.koinScope().get(OtherMenuActions::class, null)
        2 -> fragment.koinScope().get(TrackingLogger::class, null)
        3 -> fragment.koinScope().get(BackKeyActions::class, null)
        4 -> fragment.koinScope().get(TrackingEvent::class, null)
        5 -> fragment.koinScope().get(AccountActions::class, null)
        else -> fragment
    }
}
