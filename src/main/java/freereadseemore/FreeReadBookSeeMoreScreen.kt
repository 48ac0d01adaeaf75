/*
 * Hosts a fragment screen whose top app bar is driven by a Koin-scoped view model built with the
 * screen type. On view creation it pads the header, the product frame and three list views for
 * window insets. It then links the top bar and starts collecting view-model events. Each time the
 * screen becomes active the bar title is refreshed, and a ClickAction event is handed to the
 * activity's back-key handling.
 */
package freereadseemore

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import app.feature.dispatch.ActivityViewModel
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.topbar.TopAppBarController
import app.topbar.ViewModelHost
import app.insets.applyInsetsPadding
import addshelf.ViewModelFactoryFunction
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.FreeReadBookSeeMoreFragment
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

class FreeReadBookSeeMoreScreen(
    activity: BSFragmentActivity,
    private val screenType: Int,
) : FreeReadBookSeeMoreFragment(-1, activity, screenType), ViewModelHost, AndroidScopeComponent {
    /**
     * Reading viewModel here resolves it lazily through Koin on first use, so this must not be
     * called before the fragment is attached.
     */
    override fun getTopAppBarController(): TopAppBarController = viewModel

    /**
     * The Koin scope is tied to this fragment.
     */
    override val scope: Scope by fragmentScope()

    /**
     * screenType is passed as the Koin parameter, and the view model uses it to pick the top bar
     * title.
     */
    private val viewModel: FreeReadBookSeeMoreViewModel by viewModel { parametersOf(screenType) }

    private val activityViewModel: ActivityViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // ProviderLambda kind 0 supplies requireActivity(), so this throws if first read while the
        // fragment is detached.
        ViewModelFactoryFunction(this, ProviderLambda(this, 0), 17).invoke() as ActivityViewModel
    }

    private val backKeyActions by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ProviderLambda(this, 1))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RelativeLayout>(R.id.freeread_more_header_layout)?.let { applyInsetsPadding(it, 53, false) }
        view.findViewById<FrameLayout>(R.id.freeread_more_product_list_frame)?.let { applyInsetsPadding(it, 47, false) }
        listOf(
            R.id.freeread_more_body_list,
            R.id.paidbook_big_banner_list,
            R.id.paidbook_grid
        ).forEach { id ->
            view.findViewById<ListView>(id)?.apply {
                // With clipToPadding off, list rows can scroll under the padding that applyInsetsPadding
                // applies.
                clipToPadding = false
                applyInsetsPadding(this, 47, false)
            }
        }
        addLifecycleObserver(this)
        // Links the top bar to both this screen's view model and the activity-level one.
        observeTopAppBar(viewModel, activityViewModel, true)
        // Each event emitted by the view model is passed to handleEvent.
        collectEventsWhenStarted(viewModel.stateFlow, ::handleEvent)
    }

    override fun onActive(level: Int) {
        super.onActive(level)
        // onActive can run while the fragment is not attached, and the guard keeps the
        // fragment-scoped view model from being resolved then.
        if (isAdded) {
            viewModel.refreshTopAppBar()
        }
    }

    /**
     * Event has only the ClickAction subtype, so every delivered event ends in onBackKeyPressed.
     */
    private fun handleEvent(event: FreeReadBookSeeMoreViewModel.Event) {
        when (event) {
            // The fragment cannot end its host screen itself; the activity's back-key handling
            // does.
            FreeReadBookSeeMoreViewModel.Event.ClickAction -> mActivity.onBackKeyPressed()
        }
    }
}
