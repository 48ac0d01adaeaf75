/*
 * Shows the shelf sub-menu and wires it to its view model. When the view is created, it pads the
 * scroll view and the menu container for insets, registers as a lifecycle observer, binds the top
 * app bar and collects view-model events while started. Its three dependencies come lazily from
 * SubMenuLambda suppliers on first read. That first read happens in onViewCreated or on the first
 * event, after the fragment is attached.
 */
package shelf.submenu

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import app.feature.dispatch.ActivityViewModel
import app.insets.applyInsetsPadding
import app.shelf.actions.BackKeyActions
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import org.koin.android.scope.AndroidScopeComponent
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.ShelfSubMenuFragment
import org.koin.androidx.scope.fragmentScope
import org.koin.core.scope.Scope
import shelf.detail.config.ObtainViewModel

class ShelfSubMenuScreen(
    activity: BSFragmentActivity
) : ShelfSubMenuFragment(-1, activity), AndroidScopeComponent {
    override val scope: Scope by fragmentScope()

    /**
     * This is first read in onViewCreated, so no locking is used; the supplier handed to
     * ObtainViewModel yields this fragment.
     */
    private val viewModel: ShelfSubMenuViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ObtainViewModel<Any>(7, this, SubMenuLambda(this, 2)).invoke() as ShelfSubMenuViewModel
    }
    /**
     * Its supplier calls requireActivity, which throws if this is read while the fragment is
     * detached.
     */
    private val state: ActivityViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ObtainViewModel<Any>(6, this, SubMenuLambda(this, 0)).invoke() as ActivityViewModel
    }
    private val eventHandler: BackKeyActions by lazy { SubMenuLambda(this, 1).invoke() as BackKeyActions }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<ScrollView>(2131297313))?.let {
            it.clipToPadding = false
            applyInsetsPadding(it, 53, false)
        }
        (view.findViewById<ViewGroup>(R.id.shelf_menu_container))?.let {
            it.clipToPadding = false
            applyInsetsPadding(it, 47, false)
        }

        addLifecycleObserver(this)

        observeTopAppBar(this, viewModel, state, true)
        collectEventsWhenStarted(this, viewModel.eventFlow, this::handleEvent)
    }

    private fun handleEvent(event: ShelfSubMenuViewModel.Event) {
        // The only event is a tap on the bar's leading item, which goes back.
        when (event) {
            ShelfSubMenuViewModel.PageSource -> eventHandler.launchBackKey()
        }
    }
}
