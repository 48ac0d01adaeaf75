/*
 * Always emits one event: WebPageNavigateBack when the current url resolves to a ShortRouteVariant
 * or WebRoute, otherwise WebPageOpenShelf, without looking at the app bar.
 */
package webpage

import app.route.PageRoute
import app.route.WebRoute
import app.route.ShortRouteVariant

internal suspend fun resultEffectSender(viewModel: WebPageViewModel) {
    val effect = viewModel.eventChannel
    val route =
        PageRoute.findRoute(
            viewModel.state.value.contextState.url,
        )
    when (route) {
        is ShortRouteVariant,
        is WebRoute,
            -> effect.emit(WebPageNavigateBack)

        else -> {
            effect.emit(WebPageOpenShelf)
        }
    }
}
