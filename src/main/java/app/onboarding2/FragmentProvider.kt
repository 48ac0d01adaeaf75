/*
 * Supplies one value on demand for a lazy delegate, chosen by kind: the activity, the scoped
 * BackKeyActions, or the fragment itself.
 */
package app.onboarding2

import app.shelf.actions.BackKeyActions

class FragmentProvider(
    val fragment: BeginnerGuideScreen,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any {
        return when(kind) {
            0 -> fragment.requireActivity()
            1 -> fragment.scope.get<BackKeyActions>()
            else -> fragment
        }
    }
}
