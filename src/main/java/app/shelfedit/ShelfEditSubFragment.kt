/*
 * Once the base fragment has built its views, onViewCreated pads the root and the edit list for
 * window insets. It then ties the bar to two lazily obtained objects: the activity-owned state in
 * stateLazy and the fragment-owned ShelfEditViewModel in viewModelLazy. The shelf activity reaches
 * the same view model through getTopAppBarController, and each PageSource that view model emits
 * ends in the activity's back-key handling.
 */
package app.shelfedit

import app.insets.applyInsetsPadding
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.scope.Scope
import app.feature.dispatch.ActivityViewModel
import org.koin.android.scope.AndroidScopeComponent
import org.koin.androidx.scope.fragmentScope
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.topbar.TopAppBarController
import app.topbar.ViewModelHost
import shelf.detail.config.ObtainViewModel
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.ShelfEditFragment

/** 書棚編集画面のフラグメント。ViewModel を提供し、TopAppBar とイベントを監視する。 */
class ShelfEditSubFragment(
  activity: BSFragmentActivity?,
  keySearch: String,
  startBookIndex: Int,
  listener: ShelfEditFragment.OnDoBackListener,
) : ShelfEditFragment(-1, activity, keySearch, startBookIndex, listener), ViewModelHost, AndroidScopeComponent {
  /**
   * fragmentScope gives a lazy Koin scope, created when scope is first read.
   */
  private val scopeLazy = fragmentScope()
  /**
   * NONE skips locking, so this and viewModelLazy must only be read from one thread, the main
   * thread that drives the fragment's callbacks.
   */
  val stateLazy = lazy(LazyThreadSafetyMode.NONE, ObtainViewModel<Any>(2, this, StateFactory(this, 0)))
  /**
   * Kind 1 makes the fragment the owner, so this view model lives with the fragment, while
   * stateLazy's owner is the activity.
   */
  val viewModelLazy = lazy(LazyThreadSafetyMode.NONE, ObtainViewModel<Any>(3, this, StateFactory(this, 1)))

  /**
   * Whichever reads it first, this or onViewCreated, creates the view model, and both get the same
   * instance after that.
   */
  override fun getTopAppBarController(): TopAppBarController = viewModelLazy.value as ShelfEditViewModel
  override val scope: Scope get() = scopeLazy.value

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    // super builds the fragment's views first, so the RecyclerView lookup below can find its list.
    super.onViewCreated(view, savedInstanceState)
    applyInsetsPadding(view, 53, false)
    (view.findViewById<RecyclerView>(R.id.book_shelf_edit_list))?.apply {
      applyInsetsPadding(this, 47, false)
      // With clipToPadding off, list items draw into the padding area while scrolling instead of
      // being cut off at its edge.
      clipToPadding = false
    }
    addLifecycleObserver(this)
    // The state comes from stateLazy and the menu logic from viewModelLazy; both are built on
    // first access here.
    observeTopAppBar(this, viewModelLazy.value as ShelfEditViewModel, stateLazy.value as ActivityViewModel, true)
    // Events are collected only while started, so menu selections made while stopped are not
    // handled here.
    collectEventsWhenStarted(this, (viewModelLazy.value as ShelfEditViewModel).eventsView, this::handleEvent)
  }

  /** The bar's leading item goes back, as the back key does. */
  private fun handleEvent(event: PageSource) {
    // The event value is not read: PageSource is a single object, so every event means the same
    // back action.
    mActivity.onBackKeyPressed()
  }
}
