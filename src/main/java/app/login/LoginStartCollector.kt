package app.login

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.feature.dispatch.ActivityEventDispatcher
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity
import kotlinx.coroutines.launch

fun LoginWebComposeActivity.collectLoginEvents() {
    lifecycleScope.launch {
        // Collect view model events only while the activity is at least started
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Collection stops below STARTED and restarts on return; events emitted while stopped
            // are not replayed.
            viewModel.eventFlow.collect(ActivityEventDispatcher(this@collectLoginEvents, 14))
        }
    }
}
