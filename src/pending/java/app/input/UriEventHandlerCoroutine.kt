/*
 * Registers the URI as a source with the measurement client, passing along the input event, which
 * may be null.
 */
package app.input

import android.net.Uri
import android.view.InputEvent

internal suspend fun uriEventHandlerCoroutine(viewModel: InputViewModel, uri: Uri, event: InputEvent?) {
    viewModel.measurementClient.registerSource(uri, event)
}
