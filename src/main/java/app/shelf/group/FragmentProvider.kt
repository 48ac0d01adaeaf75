/*
 * Returns one object per index: the hosting activity for 0, a Koin lookup in the fragment's scope
 * for 1 to 5, and the fragment itself for any other index; each call repeats the lookup.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.shelf.group

import app.shelf.actions.AccountActions
import org.koin.android.ext.android.getKoinScope
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.push2.TrackingEvent
import tracking.TrackingLogger

internal class FragmentProvider(val fragment: GroupShelfFragment, private val index: Int) : () -> Any {
    override fun invoke(): Any {
        return when (index) {
            // requireActivity throws IllegalStateException when the fragment is not attached to an
            // activity.
            0 -> fragment.requireActivity()
            1 -> fragment.getKoinScope().get<OtherMenuActions>()
            2 -> fragment.getKoinScope().get<TrackingLogger>()
            3 -> fragment.getKoinScope().get<BackKeyActions>()
            4 -> fragment.getKoinScope().get<TrackingEvent>()
            5 -> fragment.getKoinScope().get<AccountActions>()
            else -> fragment
        }
    }
}
