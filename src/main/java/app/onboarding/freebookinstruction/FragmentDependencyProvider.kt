package app.onboarding.freebookinstruction

import app.shelf.actions.BackKeyActions

class FragmentDependencyProvider(
    val fragment: FreeBookInstructionView,
    val kind: Int,
) : () -> Any? {
    /**
     * Kind 0 gives the host activity, 1 resolves the back-key actions from the fragment's scope, anything
     * else returns the fragment itself.
     */
    override fun invoke(): Any? =
        when (kind) {
            0 -> fragment.requireActivity()
            1 -> fragment.scope.get<BackKeyActions>()
            else -> fragment
        }
}
