package app.onboarding.freebookinstruction

import app.inject.scopeOf
import app.presenter.FreeBookInstructionPresenter

class FragmentDependencyProvider(
    val fragment: FreeBookInstructionView,
    val kind: Int,
) : () -> Any? {
    /**
     * Kind 0 gives the host activity, 1 resolves the presenter from the fragment's scope, anything
     * else returns the fragment itself.
     */
    override fun invoke(): Any? =
        when (kind) {
            0 -> fragment.requireActivity()
            1 -> scopeOf(fragment).get(FreeBookInstructionPresenter::class, null)
            else -> fragment
        }
}
