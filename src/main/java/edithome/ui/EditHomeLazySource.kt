@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package edithome.ui

import org.koin.android.ext.android.getKoinScope
import app.shelf.actions.BackKeyActions

// kind 0: host activity, 1: BackKeyActions from the fragment's scope, otherwise the fragment itself
internal class EditHomeLazySource(val owner: ShelfEditHomeFragment, private val kind: Int) :
    () -> Any {
    /**
     * Every call does a new lookup; caching is left to the lazy delegates wrapping this source.
     */
    override fun invoke(): Any = when (kind) {
        0 -> owner.requireActivity()
        1 -> owner.getKoinScope().get<BackKeyActions>()
        else -> owner
    }
}
