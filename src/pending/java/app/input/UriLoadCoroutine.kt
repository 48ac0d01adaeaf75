/*
 * Registers the URI as a trigger with the view model's measurement client.
 */
package app.input

import android.net.Uri

internal suspend fun uriLoadCoroutine(viewModel: InputViewModel, uri: Uri) {
    return viewModel.measurementClient.registerTrigger(uri)
}
