/*
 * Fragment for the recent book list that builds its view model lazily and, once its view exists,
 * sets list padding, top-bar observation, one-shot event handling and top-bar refreshes. The view
 * model is refreshed on every resume. Events from viewModel.eventFlow reach handleEvent, which
 * either starts history deletion or passes the back press to the activity.
 */
package app.shelf.recent

import app.insets.applyInsetsPadding
import org.koin.core.scope.Scope
import android.os.Bundle
import android.view.View
import android.widget.ListView
import addshelf.ViewModelFactoryFunction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import org.koin.androidx.scope.fragmentScope
import app.feature.dispatch.ActivityViewModel
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.RecentBookListFragment
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView
import org.koin.android.scope.AndroidScopeComponent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RecentBookListScreen(
    activity: BSFragmentActivity
) : RecentBookListFragment(-1, activity), AndroidScopeComponent {

    override val scope: Scope
        get() = scopeLazy.value

    private val scopeLazy: Lazy<Scope> = fragmentScope()
    /**
     * NONE skips locking, so the first read of these lazies has to happen on a single thread.
     */
    private val viewModelLazy = lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelFactoryFunction(this, PopupHost(this), 23)
    )
    /**
     * Built by the same factory with a different code; onViewCreated reads it as the
     * ActivityViewModel for top-bar observation.
     */
    private val presenterLazy = lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelFactoryFunction(this, PopupHost(this), 22)
    )

    val viewModel: RecentBookListViewModel
        get() = viewModelLazy.value as RecentBookListViewModel

    override fun onResume() {
        super.onResume()
        this.viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Returns before super when the fragment is not attached, so none of the wiring below runs
        // for a detached fragment.
        if (!isAdded()) return
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<PullToRefreshListView>(R.id.list_empty_view_recent)
            ?.refreshableView as ListView?)
            ?.let { listView ->
                applyInsetsPadding(listView, 37, false)
                // Turning off clipping lets rows scroll through the padded area instead of being
                // cut off at it.
                listView.setClipToPadding(false)
            }
        this@RecentBookListScreen.addLifecycleObserver()
        (this@RecentBookListScreen).observeTopAppBar(
            viewModel = this@RecentBookListScreen.viewModel,
            topAppBarEventViewModel = presenterLazy.value as ActivityViewModel,
            enabled = true
        )
        this@RecentBookListScreen.collectEventsWhenStarted(
            eventsFlow = this@RecentBookListScreen.viewModel.eventFlow,
            callback = ::handleEvent
        )
        // repeatOnLifecycle starts collecting each time the view reaches STARTED and cancels it
        // when the view stops; collectLatest drops a refresh still in progress when a newer value
        // arrives.
        this.viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                this@RecentBookListScreen.viewModel.switchingFlow.collectLatest {
                    this@RecentBookListScreen.viewModel.refreshTopAppBar()
                }
            }
        }
    }

    /**
     * Only these two events are handled.
     */
    private fun handleEvent(event: RecentBookListViewModel.Event) {
        when (event) {
            DeleteHistoryEvent -> this.handleDeleteHistory()
            BackPressEvent -> this.mActivity.onBackKeyPressed()
        }
    }
}
