/*
 * Supplies one dependency of a GroupViewSyncFragment, chosen by an integer selector fixed at
 * construction. The whole file opts into Koin's internal API marker, and the result comes back as
 * Any, so callers must cast it.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.shelf.group

import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import app.feature.dispatch.ActivityViewModel
import tracking.TrackingLogger
import org.koin.android.ext.android.getKoinScope

class FragmentDependencyProvider(val owner: GroupViewSyncFragment,
                                 private val selector: Int) {
    operator fun invoke(): Any {
        return when (selector) {
            // Selector 0 returns the hosting activity, and requireActivity throws if the fragment
            // is detached. Selectors 1 to 5 each resolve one type from the owner's Koin scope, and
            // any other value returns the owner itself.
            0 -> owner.requireActivity()
            1 -> owner.getKoinScope().get<OtherMenuActions>()
            2 -> owner.getKoinScope().get<TrackingLogger>()
            3 -> owner.getKoinScope().get<BackKeyActions>()
            4 -> owner.getKoinScope().get<ActivityViewModel>()
            5 -> owner.getKoinScope().get<AccountActions>()
            else -> owner
        }
    }
}
