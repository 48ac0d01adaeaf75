package jp.telbevo.reader.ui.features.shelf

import androidx.lifecycle.ViewModel

/**
 * The shelf screen's view model, kept by the activity across configuration changes; the shelf's
 * state still lives in the activity itself.
 */
class BSFragmentViewModel : ViewModel()
