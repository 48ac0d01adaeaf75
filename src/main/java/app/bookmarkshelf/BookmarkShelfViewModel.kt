/*
 * Keeps the bookmark shelf's top app bar in sync. refreshTopAppBar pushes this screen's bar state
 * into the activity-wide ComposeActivityBinding, and taps come back through onItemSelected. There
 * the left arrow becomes a Back event on events, which BookmarkShelfScreen collects while started.
 */
package app.bookmarkshelf

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.workdb.CollectionsUtil.itemOptionsOf
import app.display.AppLogger
import app.trailing.ItemId
import app.topbar.LeftButtons
import app.trailing.ImageUpdateListener2
import app.topbar.TopAppBarController
import app.appbar.ComposeActivityBinding
import jp.telbevo.reader.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * The holder is shared with other screens' view models, so whichever screen refreshed last owns
 * the bar.
 */
class BookmarkShelfViewModel(
    private val topAppBarStateHolder: ComposeActivityBinding
):ViewModel(), TopAppBarController {
    /**
     * Has no replay or buffer, so emit suspends until a collector receives the event.
     */
    val eventChannel = MutableSharedFlow<Event>()
    /**
     * Read-only view collected by BookmarkShelfScreen; other classes can't emit through it.
     */
    val events = eventChannel.asSharedFlow()

    /** 画面へ通知するイベント */
    sealed interface Event {
        /** 戻る */
        object Back : Event
    }

    /**
     * Title is the bookmark list string, with only an arrow on the left and an empty right-hand
     * list.
     */
    override fun refreshTopAppBar() {
        AppLogger.debug("画面アクティブ化：TopAppBarを更新")
        val item = ImageUpdateListener2(
            titleRes = R.string.bookmarklist_list,
            options = itemOptionsOf(LeftButtons.Arrow),
            items = ArrayList(),
        )
        // Replaces any bar another screen set, and every collector of the holder's state sees the
        // new value.
        topAppBarStateHolder.update(item)
    }

    /**
     * Only the left arrow maps to an event; any other item id is ignored.
     */
    override fun onItemSelected(itemId: ItemId) {
        // Launched because emit may suspend while no collector is active.
        viewModelScope.launch {
            // Mapping to null first lets every other item id end without emitting.
            val event = when (itemId) {
                LeftButtons.Arrow -> Event.Back
                else -> null
            }
            if (event != null) {
                eventChannel.emit(event)
            }
        }
    }
}
