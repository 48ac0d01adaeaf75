/*
 * Immutable page snapshot; the defaults mean not loading or syncing, zero progress and the app bar
 * shown.
 */
package webpage

import app.push.WebPageContextState

data class WebPageViewUiState(
    val isLoading: Boolean = false,
    val isSyncing: Boolean = false,
    val progress: Float = 0.0f,
    val isAppBarVisible: Boolean = true,
    val contextState: WebPageContextState = WebPageContextState(),
)
