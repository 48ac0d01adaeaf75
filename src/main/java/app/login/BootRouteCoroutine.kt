/*
 * Emits an exit request when the login page was launched at boot, and a back-navigation event
 * otherwise, from the view model's scope.
 */
package app.login

import androidx.lifecycle.viewModelScope
import app.websearch.LaunchOrigin as LaunchSource
import kotlinx.coroutines.launch

fun WebPageViewModel.notifyByLaunchSource() {
    viewModelScope.launch {
        if (_uiState.value.loginType == LaunchSource.BOOT) {
            eventChannel.emit(LoginExitRequest)
        } else {
            eventChannel.emit(LoginNavigateBack)
        }
    }
}
