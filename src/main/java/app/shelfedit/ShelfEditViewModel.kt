/*
 * refreshTopAppBar logs, then pushes one fixed bar state through the ComposeActivityBinding: the
 * shelf-name-edit title, EmptyStateMarker as the leading item and an empty item list.
 * onItemSelected turns a tap on that item into a PageSource on events, which ShelfEditSubFragment
 * collects through eventsView.
 */
package app.shelfedit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.display.AppLogger
import app.topbar.TopAppBarController
import app.appbar.ComposeActivityBinding
import app.trailing.EmptyStateMarker
import app.trailing.ItemId
import app.trailing.ImageUpdateListener2
import app.workdb.CollectionsUtil
import jp.telbevo.reader.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/** 書棚編集画面の TopAppBar の状態とメニュー選択イベントを扱う ViewModel。 */
class ShelfEditViewModel(
  private val topAppBarStateHolder: ComposeActivityBinding,
) : ViewModel(),
  TopAppBarController {
  /**
   * With no replay, an event emitted while nothing collects is lost, and emit suspends until
   * current collectors take it.
   */
  val events = MutableSharedFlow<PageSource>()
  /**
   * A read-only view, so only this view model can emit.
   */
  val eventsView = events.asSharedFlow()

  override fun refreshTopAppBar() {
    AppLogger.debug("画面アクティブ化：TopAppBarを更新")
    // The menu always holds exactly one item, EmptyStateMarker.
    topAppBarStateHolder.update(
      ImageUpdateListener2(titleRes = R.string.Shelf_Name_Edit, options = CollectionsUtil.itemOptionsOf(EmptyStateMarker), items = ArrayList(emptyList<Any>())),
    )
  }

  /**
   * Only EmptyStateMarker produces a PageSource event; every other item id is ignored.
   */
  override fun onItemSelected(itemId: ItemId) {
    // Launching keeps the caller from waiting on that emit; a tap after viewModelScope is
    // cancelled starts nothing.
    viewModelScope.launch {
      (if (itemId == EmptyStateMarker) PageSource else null)?.let { events.emit(it) }
    }
  }
}
