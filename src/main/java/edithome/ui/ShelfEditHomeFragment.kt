/*
 * Adds view-model wiring to the home-edit page on top of its base fragment. The page's view model
 * and the activity-wide settings are built lazily through ViewModelFactoryFunction with
 * EditHomeLazySource. onViewCreated pads the edit list for window insets, binds the top app bar to
 * both view models, and then collects the view model's events. Every event is turned into the
 * back-key action of the bridge that EditHomeLazySource provides.
 */
package edithome.ui

import app.insets.applyInsetsPadding
import addshelf.ViewModelFactoryFunction
import android.os.Bundle
import android.view.View
import android.widget.ListView
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.scope.Scope
import app.feature.dispatch.ActivityViewModel
import app.shelf.actions.BackKeyActions
import org.koin.androidx.scope.fragmentScope
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.EditHomeFragment

internal class ShelfEditHomeFragment(mActivity: BSFragmentActivity) :
    EditHomeFragment(-1, mActivity), AndroidScopeComponent {

    /**
     * The presenter is created lazily from this fragment on first access.
     */
    override val scope: Scope by fragmentScope()
    /**
     * Not thread-safe; only touch it from the main thread, after the fragment is attached.
     */
    private val viewModel: EditHomeViewModel by lazy(
        LazyThreadSafetyMode.NONE,
    ) { ViewModelFactoryFunction(this, EditHomeLazySource(this, 2), 13)() as EditHomeViewModel }
    /**
     * Keyed to the host activity, so it is shared with other fragments of that activity.
     */
    private val settings: ActivityViewModel by lazy(
        LazyThreadSafetyMode.NONE,
    ) { ViewModelFactoryFunction(this, EditHomeLazySource(this, 0), 12)() as ActivityViewModel }
    /**
     * Synchronized, since the scope lookup may run from any thread.
     */
    private val editHomeFragmentBridge by lazy(LazyThreadSafetyMode.SYNCHRONIZED, EditHomeLazySource(this, 1))

    /**
     * viewModel and settings are first read in this method, so this is where their main-thread and
     * attachment rule must hold.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<View>(R.id.editlist) as ListView?)?.apply {
            // Padding is applied to the list, and clipping is off so rows scroll under it.
            applyInsetsPadding(this, 37, false)
            clipToPadding = false
        }
        // The observer, the app bar binding and the event collector all take this fragment as
        // their owner.
        addLifecycleObserver(this)
        // The app bar is wired before event collection starts, so it is set when events arrive.
        observeTopAppBar(this, viewModel, settings, true)
        // Events are handled only while the fragment is started.
        collectEventsWhenStarted(
            this,
            viewModel.events,
            ::handleEvent
        )
    }

    /** The bar's leading item goes back through the shelf's back-key actions. */
    private fun handleEvent(event: PageSource) {
        (editHomeFragmentBridge as BackKeyActions).launchBackKey()
    }
}
