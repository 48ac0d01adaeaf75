/*
 * Serves as a no-argument provider for the screen's lazy fields; negative kinds and kinds above 1
 * fall back to the screen itself.
 */
package freereadseemore

import app.shelf.actions.BackKeyActions

// kind に応じてホストの Activity、注入された BackKeyActions、またはフラグメント自身を返す
class ProviderLambda(
    val owner: FreeReadBookSeeMoreScreen,
    val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> owner.requireActivity()
        1 -> owner.scope.get<BackKeyActions>()
        else -> owner
    }
}
