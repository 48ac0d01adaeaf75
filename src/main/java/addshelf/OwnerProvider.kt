/*
 * Lazy supplier for AddShelfFragment. Each instance holds one index, and every invoke resolves it
 * again: the fragment itself, its activity, or a fresh lookup in the fragment's Koin scope.
 * Nothing is cached between calls. The file-level opt-in covers the Koin internal API used for
 * that scope lookup.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package addshelf

import app.push2.TrackingEvent
import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import org.koin.android.ext.android.getKoinScope
import tracking.TrackingLogger

/**
 * The lazy dependencies of AddShelfFragment, like the other shelf fragments' providers: 0 the
 * host activity, 1 to 5 the shelf menu actions from the fragment's Koin scope, any other index
 * the fragment itself (the view-model store owner).
 */
class OwnerProvider(val owner: AddShelfFragment, private val index: Int) : () -> Any {
    override fun invoke(): Any {
        return when (index) {
            // requireActivity throws IllegalStateException when the fragment is not attached, so
            // index 0 may only be resolved while it is.
            0 -> owner.requireActivity()
            1 -> owner.getKoinScope().get<OtherMenuActions>()
            2 -> owner.getKoinScope().get<TrackingLogger>()
            3 -> owner.getKoinScope().get<BackKeyActions>()
            4 -> owner.getKoinScope().get<TrackingEvent>()
            5 -> owner.getKoinScope().get<AccountActions>()
            else -> owner
        }
    }
}
