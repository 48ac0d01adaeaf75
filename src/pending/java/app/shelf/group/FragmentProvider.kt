@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.shelf.group

import N4.t
import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.push2.TrackingEvent
import app.tracking.TrackingLogger

internal class FragmentProvider(private val fragment: GroupShelfFragment, private val index: Int) : () -> Any {
    /**
     * Unknown indexes fall through to the fragment itself rather than failing.
     */
    override fun invoke(): Any {
        return when (index) {
            0 -> fragment.requireActivity()
            // Indexes 1 to 5 resolve their dependency by class with a null second argument.
            1 -> fragment.t().a(OtherMenuActions::class, null)
            2 -> fragment.t().a(TrackingLogger::class, null)
            3 -> fragment.t().a(BackKeyActions::class, null)
            4 -> fragment.t().a(TrackingEvent::class, null)
            5 -> fragment.t().a(AccountActions::class, null)
            else -> fragment
        }
    }
}
