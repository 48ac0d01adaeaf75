/*
 * Emits the close-sign event on the view model's event flow.
 */
package app.login

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

fun WebPageViewModel.sendPageEvent() {
    viewModelScope.launch {
        eventChannel.emit(LoginCloseSign)
    }
}
