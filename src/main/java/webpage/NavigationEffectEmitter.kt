/*
 * Chooses a back-navigation event from the id held in the current app bar options and emits it; a
 * back id logs OPEN_VIEWER and opens the download shelf, while the default and empty ids decide by
 * the current url's route.
 */
package webpage

import app.route.PageRoute
import app.route.WebRoute
import app.route.ShortRouteVariant
import tracking.AnalyticsEvents
import app.trailing.EmptyStateMarker
import appbar.BackItemId
import appbar.DefaultStartItemId

internal suspend fun navigationEffectEmitter(
    viewModel: WebPageViewModel,
) {
    // Null options, or any id not listed, emits nothing.
    val effect = when (viewModel.appBarStateFlow.value.options?.id) {
        BackItemId -> {
            viewModel.analyticsLogger.logEvent(AnalyticsEvents.OPEN_VIEWER)
            WebPageOpenDownloadShelf
        }

        DefaultStartItemId,
        EmptyStateMarker,
            -> {
            val url =
                viewModel.state.value.contextState.url
            val route =
                PageRoute.findRoute(url)
            // For example, a url resolving to a WebRoute yields WebPageNavigateBack, while a url
            // matching neither listed route type opens the shelf.
            when (route) {
                is ShortRouteVariant,
                is WebRoute,
                    -> WebPageNavigateBack

                else -> WebPageOpenShelf
            }
        }

        else -> null
    }

    effect?.let { viewModel.eventChannel.emit(it) }
}
