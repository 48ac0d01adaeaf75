/*
 * By index, returns the fragment's activity, one of five dependencies from the fragment's Koin
 * scope, or, for any other index, the fragment itself.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package shelf

import app.shelf.actions.AccountActions
import app.shelf.actions.BackKeyActions
import app.shelf.actions.OtherMenuActions
import org.koin.android.ext.android.getKoinScope
import app.push2.TrackingEvent
import tracking.TrackingLogger

public class MenuHost(
    public val fragment: FreeBookListFragment,
    public val index: Int,
) : () -> Any? {
    /**
     * Index 0 throws if the fragment is not attached, since requireActivity requires an activity.
     */
    override fun invoke(): Any? = when (index) {
        0 -> fragment.requireActivity()
        1 -> fragment.getKoinScope().get<OtherMenuActions>()
        2 -> fragment.getKoinScope().get<TrackingLogger>()
        3 -> fragment.getKoinScope().get<BackKeyActions>()
        4 -> fragment.getKoinScope().get<TrackingEvent>()
        5 -> fragment.getKoinScope().get<AccountActions>()
        else -> fragment
    }
}
