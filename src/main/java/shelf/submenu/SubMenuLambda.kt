/*
 * Builds the suppliers that ShelfSubMenuScreen's lazy properties read, each picking its result by
 * selector; the opt-in permits Koin's getKoinScope.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package shelf.submenu

import org.koin.android.ext.android.getKoinScope
import app.shelf.actions.BackKeyActions

// Selects what this supplier yields: 0 the host activity, 1 the injected back-key actions, otherwise the fragment itself.
class SubMenuLambda(val owner: ShelfSubMenuScreen, private val selector: Int) :
    () -> Any {
    override fun invoke(): Any {
        return when (selector) {
            0 -> owner.requireActivity()
            // This is resolved anew on every call, and Koin throws if no definition matches.
            1 -> owner.getKoinScope()
                .get<BackKeyActions>()
            else -> owner
        }
    }
}
