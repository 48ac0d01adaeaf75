/*
 * Resolves the nearest ViewTreeOwner for a composition, using a locally provided value first and
 * otherwise searching view tags up the hierarchy.
 */
package app.state

import app.navigation.ViewTreeOwner
import app.platform.ContextKey
import app.report.ErrorReporter
import app.runtime.Composer
import app.runtime.ViewTagKey
import android.view.View
import jp.telbevo.reader.R

object ViewTreeStore {
    val viewModelKey = ViewTagKey<ViewTreeOwner?> { null }

    fun findTreeOwner(composer: Composer): ViewTreeOwner? {
        val searchResult = composer.consume(viewModelKey)
        val localVm = searchResult as ViewTreeOwner?

        return if (localVm != null) {
            // Each branch wraps its work in a replaceable group with its own key, so the composer
            // can tell which path ran.
            composer.startReplaceableGroup(950834231)
            composer.endReplaceableGroup(false)
            localVm
        } else {
            composer.startReplaceableGroup(950836184)
            // ローカル値がなければView階層を親へ辿ってタグから探す
            val nearestView = composer.consume(ContextKey.view) as View
            // The walk stops once parentOf no longer yields a View; the first tag that holds a
            // ViewTreeOwner wins, and null is returned if none does.
            val result = generateSequence(nearestView) { view ->
                ErrorReporter.parentOf(view) as? View
            }
                .mapNotNull {
                    (it.getTag(R.id.view_tree_view_model) as? ViewTreeOwner)
                }
                .firstOrNull()
            composer.endReplaceableGroup(false)
            result
        }
    }
}
