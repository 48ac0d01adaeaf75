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
import g3.f_2
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.RecentBookListFragment
import jp.telbevo.reader.shelf.pulltorefresh.lib.PullToRefreshListView
import k9.a_2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RecentBookListScreen(
    activity: BSFragmentActivity
) : RecentBookListFragment(-1, activity), a_2 {

    override fun d(): Scope {
        return scopeLazy.value
    }

    private val scopeLazy: Lazy<Scope> = f_2.v(this)
    /**
     * NONE skips synchronisation, so these lazies must only be read on the main thread.
     */
    private val viewModelLazy = lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelFactoryFunction(this, ErrorDialogRunnable(this, 1), 23)
    )
    private val presenterLazy = lazy(
        LazyThreadSafetyMode.NONE,
        ViewModelFactoryFunction(this, ErrorDialogRunnable(this, 0), 22)
    )

    val viewModel: RecentBookListViewModel
        get() = viewModelLazy.value as RecentBookListViewModel

    /**
     * Refreshes on each resume so the list reflects history changes made while the screen was
     * away.
     */
    override fun onResume() {
        super.onResume()
        this.viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Returning before the super call skips all view setup when the fragment is no longer
        // attached.
        if (!isAdded()) return
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<PullToRefreshListView>(R.id.list_empty_view_recent)
            ?.refreshableView as ListView?)
            ?.let { listView ->
                applyInsetsPadding(listView, 37, false)
                // Turning off clip-to-padding lets list rows scroll into the padded area instead
                // of being cut off at it.
                listView.setClipToPadding(false)
            }
        this@RecentBookListScreen.addLifecycleObserver()
        (this@RecentBookListScreen).observeTopAppBar(
            viewModel = this@RecentBookListScreen.viewModel,
            presenter = presenterLazy.value,
            screenActive = true
        )
        this@RecentBookListScreen.collectEventsWhenStarted(
            flow = this@RecentBookListScreen.viewModel.eventFlow,
            onEvent = ::handleEvent
        )
        this.viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return; collectLatest cancels an
            // unfinished update when a newer value arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                this@RecentBookListScreen.viewModel.switchingFlow.collectLatest(
                    StateUpdateCollector(this@RecentBookListScreen)
                )
            }
        }
    }

    private fun handleEvent(event: RecentBookListViewModel.Event) {
        when (event) {
            DeleteHistoryEvent -> this.handleDeleteHistory()
            BackPressEvent -> this.mActivity.onBackKeyPressed()
        }
    }
}
