/*
 * Supplies the recommended-book screen's top app bar state and turns bar item selections into
 * one-off screen events. refreshTopAppBar writes a title, an option list holding only
 * EmptyStateMarker, and an empty item list into the shared ComposeActivityBinding. When that
 * marker is selected, onItemSelected emits EmptyStateEvent on a shared flow that the screen
 * collects.
 */
package app.shelf

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.appbar.ComposeActivityBinding
import app.display.AppLogger
import app.topbar.TopAppBarController
import app.trailing.EmptyStateMarker
import app.trailing.ImageUpdateListener2
import app.trailing.ItemId
import app.workdb.CollectionsUtil
import jp.telbevo.reader.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * おすすめ書籍リストのViewModel。
 *
 * 「TopAppBarController」を介して、おすすめ書籍リストの状態をTopAppBarにセットするロジックを含む。
 *
 * @param topAppBarStateHolder TopAppBarの状態ホルダー。本VMの updateTopAppBar で此のStateを更新する。
 */
class RecommendedBookListViewModel(private val topAppBarStateHolder: ComposeActivityBinding) : ViewModel(), TopAppBarController {

    // 画面へ流すイベント
    private val eventFlow = MutableSharedFlow<EmptyStateEvent>()

    /**
     * 画面へ流すイベントを共有する
     */
    val itemEvents = eventFlow.asSharedFlow()

    /**
     * TopAppBarの状態に、おすすめ書籍画面の状態をセットする。
     */
    override fun refreshTopAppBar() {
        AppLogger.debug("画面アクティブ化：TopAppBarを更新")
        // A fresh ImageUpdateListener2 replaces the holder's state on each refresh, with no items
        // and a single option.
        topAppBarStateHolder.update(ImageUpdateListener2(
                titleRes = R.string.shelf_nav_recommended_book_list,
                options = CollectionsUtil.itemOptionsOf(EmptyStateMarker),
                items = ArrayList(0)))
    }

    /**
     * 選択された項目に応じたイベントを流す
     */
    override fun onItemSelected(itemId: ItemId) {
        // The flow has no replay and no buffer, so emit suspends until active collectors take the
        // event, hence the coroutine; with no collector the event is simply dropped.
        viewModelScope.launch {
            when (itemId) {
               // Any other item id maps to null, so nothing is emitted for it.
               EmptyStateMarker -> EmptyStateEvent
                else -> null
            }?.also { eventFlow.emit(it) }
        }
    }
}
