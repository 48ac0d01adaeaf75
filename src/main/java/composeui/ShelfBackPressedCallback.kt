/*
 * Enabled from creation, so while it is registered every system back press goes to backProcess
 * instead of the default back handling.
 */
package composeui

import androidx.activity.OnBackPressedCallback
import jp.telbevo.reader.shelf.BSShelfDetailConfigActivity

/**
 * Routes the system back action of the shelf settings screen to its own back handling.
 */
class ShelfBackPressedCallback(private val activity: BSShelfDetailConfigActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.backProcess()
    }
}
