package app.keep

import addshelf.ViewModelFactoryFunction
import android.os.Bundle
import android.view.View
import app.feature.dispatch.ActivityViewModel
import app.push2.TrackingEvent
import app.shelf.actions.ShelfNavigationActions
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.trailing.ItemId
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.KeepFragment
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import org.koin.core.scope.Scope

/** The keep shelf page whose top app bar TopAppBarViewModel drives. */
class KeepShelfFragment(index: Int, activity: BSFragmentActivity) : KeepFragment(index, activity), AndroidScopeComponent {

    private val scopeLazy: Lazy<Scope> = fragmentScope()
    override val scope: Scope
        get() = scopeLazy.value

    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE, ViewModelFactoryFunction(this, DependencyLoader(this), 21))
    private val presenterLazy = lazy(LazyThreadSafetyMode.NONE, ViewModelFactoryFunction(this, DependencyLoader(this), 20))
    private val navigationActions: TrackingEvent by inject()

    val viewModel: TopAppBarViewModel
        get() = viewModelLazy.value as TopAppBarViewModel

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        addLifecycleObserver()
        observeTopAppBar(viewModel, presenterLazy.value as ActivityViewModel, true)
        collectEventsWhenStarted(viewModel.eventFlow, ::handleEvent)
    }

    /** The bar's bookmark item opens the bookmark shelf; its view item the shelf view type choice. */
    private fun handleEvent(itemId: ItemId) {
        when (itemId) {
            ItemId.BookmarkItem -> (navigationActions as ShelfNavigationActions).openBookmarks()
            ItemId.ViewItem -> mActivity.showViewChangeListDialog()
        }
    }
}
