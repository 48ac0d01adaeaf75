package app.feature.dispatch

import app.editmode.TopBarStateCollectAction
import kotlinx.coroutines.launch

/**
 * Each caseIndex expects its own receiver type, so an index paired with the wrong receiver throws
 * ClassCastException.
 *
 * Only the case the app constructs is kept (0, the shelf bar's overflow button). Cases 1-8 and the
 * else branch were removed: they merged library lambdas (text context menu, content capture,
 * focus, scrolling) and other screens' handlers (web page, onboarding choices) that nothing in
 * the app builds; those screens call their own handlers.
 */
internal class ReferenceAction(private val caseIndex: Int, private val receiver: Any?) : () -> Any? {
    override operator fun invoke(): Any? {
        // case 0
        val presenter = (receiver as ActivityViewModel).presenter
        presenter.scope.launch { TopBarStateCollectAction(presenter).collect() }
        return Unit
    }
}
