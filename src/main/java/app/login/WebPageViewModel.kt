/*
 * Holds the login web page's UI state, app bar state, loading flag and progress as state flows,
 * plus a shared flow of one-off events. The screen feeds in loading changes and back presses. A
 * back press is matched against the route for the current URL and turned into either a
 * back-navigation event or a close event.
 */
package app.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.trailing.ImageUpdateListener2
import app.push.WebPageContextState
import app.route.PageRoute
import app.route.WebRoute
import app.route.ShortRouteVariant
import jp.telbevo.reader.domain.usecase.BuildWebPageAppBarUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WebPageViewModel(
    val buildWebPageAppBarUseCase: BuildWebPageAppBarUseCase
) : ViewModel() {

    val _uiState = MutableStateFlow(WebPageContextState())
    val uiState = _uiState.asStateFlow()

    val _appBarState = MutableStateFlow(ImageUpdateListener2(null, null, emptyList()))
    val appBarState = _appBarState.asStateFlow()

    val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    val _progress = MutableStateFlow(0f)
    val progress = _progress.asStateFlow()

    /**
     * With no replay and no buffer, an event emitted while no collector is subscribed is lost, and
     * emit suspends until the current subscribers have received it.
     */
    val eventChannel = MutableSharedFlow<Any>()
    val eventFlow = eventChannel.asSharedFlow()

    fun setLoading(loading: Boolean) {
        _isLoading.value = loading
        // Progress resets only when loading ends, so the next load starts again from 0.
        if (!loading) {
            _progress.value = 0f
        }
    }

    fun onBackPressed() {
        viewModelScope.launch {
            // Router呼び出し
            val route = PageRoute.findRoute(_uiState.value.url)
            if (route is ShortRouteVariant || route is WebRoute) {
                eventChannel.emit(LoginNavigateBack)
            } else {
                eventChannel.emit(LoginClose)
            }
        }
    }
}
