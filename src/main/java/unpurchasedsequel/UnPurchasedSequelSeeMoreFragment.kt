/*
 * Shows the see-more screen for unpurchased sequels on top of UnpurchasedSequelFragment. Koin
 * supplies a fragment-scoped TopAppBarViewModel, an ActivityViewModel shared with the activity and
 * a BackKeyActions. onViewCreated styles the root view, connects the top bar through both view
 * models and collects eventStream; handleEvent turns ItemClicked into a back-key action.
 */
package unpurchasedsequel

import app.insets.applyInsetsPadding
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import app.feature.dispatch.ActivityViewModel
import app.shelf.actions.BackKeyActions
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar

import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.UnpurchasedSequelFragment

import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.scope.Scope

class UnPurchasedSequelSeeMoreFragment(activity: BSFragmentActivity) : UnpurchasedSequelFragment(-1, activity), AndroidScopeComponent {
    /**
     * Koin ties the instances resolved through this scope to the fragment's lifecycle.
     */
    override val scope: Scope by fragmentScope()
    
    private val viewModel: TopAppBarViewModel by viewModel()
    private val sortViewModel: ActivityViewModel by activityViewModel()
    private val controller: BackKeyActions by inject()
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When the fragment is not attached, all setup is skipped, including the call to super.
        if (!isAdded) return
        
        super.onViewCreated(view, savedInstanceState)
        
        val rootView = view.findViewById<FrameLayout>(R.id.root)
        // If the layout has no R.id.root view, background and inset padding are left as they are.
        if (rootView != null) {
            rootView.setBackgroundColor(rootView.context.getColor(R.color.TopBarBackground))
            applyInsetsPadding(rootView, 37, false)
        }
        
        addLifecycleObserver()
        observeTopAppBar(viewModel, sortViewModel, true)
        
        // The cast keeps handleEvent's PageSource parameter; each event collected is handled in
        // turn.
        collectEventsWhenStarted(viewModel.eventStream) { handleEvent(it as PageSource) }
    }
    
    private fun handleEvent(event: PageSource) {
        val sortBar = mSortBar
        // && binds tighter than ||, so a click is ignored when a sort bar exists and is sorting,
        // or when isGroupAnimation is true even with no sort bar.
        if (sortBar != null && sortBar.isSorting || isGroupAnimation) return
        when (event) {
            PageSource.ItemClicked -> controller.launchBackKey()
        }
    }
}
