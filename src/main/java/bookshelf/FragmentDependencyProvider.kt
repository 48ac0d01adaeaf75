/*
 * Supplies one dependency for a shelf view when invoked as a no-argument function, chosen by the
 * index fixed at construction: the host activity, or an object looked up in the fragment's Koin
 * scope. Each invoke performs a fresh lookup, so nothing is resolved at construction time.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package bookshelf

import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import org.koin.android.ext.android.getKoinScope
import app.push2.TrackingEvent
import tracking.TrackingLogger

class FragmentDependencyProvider(
    val fragment: DefaultShelfView,
    private val index: Int,
) : Function0<Any> {
    override fun invoke(): Any {
        // Any index outside 0..5, including a negative one, returns the fragment itself; index 0
        // uses requireActivity, which throws if the fragment is not attached.
        return when (index) {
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
