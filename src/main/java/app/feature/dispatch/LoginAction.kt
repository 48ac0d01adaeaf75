/*
 * Both TopAppBarController calls are empty, so refreshing the bar or selecting one of its items
 * changes nothing.
 */
package app.feature.dispatch

import androidx.lifecycle.ViewModel
import app.topbar.TopAppBarController
import app.trailing.ItemId

/** The login screen's view model (Koin builds it with no dependencies, SingletonLambda 10); its bar has no state of its own. */
class LoginAction : ViewModel(), TopAppBarController {
    override fun refreshTopAppBar() {}

    override fun onItemSelected(itemId: ItemId) {}
}
