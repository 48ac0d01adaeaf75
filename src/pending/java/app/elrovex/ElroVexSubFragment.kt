package app.elrovex

import app.insets.applyInsetsPadding
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.ViewModelScope
import app.feature.dispatch.ActivityViewModel
import app.scopecomponent.ActiveAware
import app.scopedelegate.LazyFactory
import app.shelf3.addLifecycleObserver
import app.shelf3.collectEventsWhenStarted
import app.shelf3.observeTopAppBar
import app.topbar.TopAppBarController
import app.topbar.ViewModelHost
import app.viewmodel.ViewModelResolver
import jp.telbevo.reader.R
import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.ElroVexFragment

/** 書棚編集画面のフラグメント。ViewModel を提供し、TopAppBar とイベントを監視する。 */
class ElroVexSubFragment(
  activity: BSFragmentActivity?,
  keySearch: String,
  startBookIndex: Int,
  listener: ElroVexFragment.OnDoBackListener,
) : ElroVexFragment(-1, activity, keySearch, startBookIndex, listener), ViewModelHost, ActiveAware {
  private val scopeLazy = LazyFactory.lazyScope(this)
  /**
   * NONE skips locking, so this and viewModelLazy must only be read from one thread, the main
   * thread that drives the fragment's callbacks.
   */
  val stateLazy = lazy(LazyThreadSafetyMode.NONE, ViewModelResolver(2, this, StateFactory(this, 0)))
  val viewModelLazy = lazy(LazyThreadSafetyMode.NONE, ViewModelResolver(3, this, StateFactory(this, 1)))

  override val viewModel: TopAppBarController get() = viewModelLazy.value as ElroVexViewModel
  override val binding: ViewModelScope get() = scopeLazy.value as ViewModelScope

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
    observeTopAppBar(this, viewModel = viewModelLazy.value as ElroVexViewModel, stateHolder = stateLazy.value as ActivityViewModel, mayScrollToTopOnResume = true)
    // Events are collected only while started, so menu selections made while stopped are not
    // handled here.
    collectEventsWhenStarted(this, (viewModelLazy.value as ElroVexViewModel).eventsView, dispatch = this::handleEvent)
  }
}
