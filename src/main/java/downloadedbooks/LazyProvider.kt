/*
 * Returns, when invoked, the page's activity for index 0, its scoped BackKeyActions for 1, else
 * the page.
 */
package downloadedbooks

import app.shelf.actions.BackKeyActions

class LazyProvider(val owner: DownloadedBooksPage, private val index: Int) : () -> Any {
    override fun invoke(): Any = when (index) {
        0 -> owner.requireActivity()
        1 -> {
            val scope = owner.scope
            scope.get<BackKeyActions>()
        }
        else -> owner
    }
}
