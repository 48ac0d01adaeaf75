/*
 * Builds the top app bar description from a list of items and pushes it to the injected
 * ComposeActivityBinding. For each item it works out the enabled flag and a per-item badge from
 * repository StateFlow values read at call time, and it also picks one badge for the bar as a
 * whole. Nothing here observes those flows, so the bar reflects repository changes only when
 * updateTopAppBar is called again.
 */
package jp.telbevo.reader.ui.delegate

import android.app.Application
import androidx.compose.ui.graphics.Color
import jp.telbevo.reader.R
import org.koin.core.annotation.Factory
import repository.HistoryRepositoryContract
import repository.HomeRepositoryContract
import topbar.BadgeState
import topbar.ColorBadge
import app.trailing.Identifiable
import app.trailing.ItemId
import app.trailing.ItemOptions
import topbar.NoBadge
import topbar.TextBadge
import app.trailing.ImageUpdateListener2
import topbar.TopBarItem
import app.appbar.ComposeActivityBinding

@Factory
class TopAppBarStateDelegate(
    private val application: Application,
    private val topAppBarStateHolder: ComposeActivityBinding,
    private val historyRepository: HistoryRepositoryContract,
    private val homeRepository: HomeRepositoryContract
) {
    // バッジの状態を決定する
    private fun calculateItemBadgeState(item: Identifiable): BadgeState {
        // Only these two item IDs can get a badge; every other ID gets NoBadge whatever the
        // repository state is.
        return when (item.id) {
            ItemId.UnpurchasedBooks -> createUnpurchasedBooksBadge()
            ItemId.SubmenuItem -> createSubmenuBadge()
            else -> NoBadge
        }
    }

    // サブメニューのバッジを生成する
    private fun createSubmenuBadge(): BadgeState {
        // The color badge shows while isFirstSubMenuBadge is false and goes away once it becomes
        // true.
        return if (!homeRepository.isFirstSubMenuBadge.value) {
            ColorBadge(Color(application.getColor(R.color.bs_color_primary)))
        } else {
            NoBadge
        }
    }

    // 未購入書籍アイテムのバッジを生成する
    private fun createUnpurchasedBooksBadge(): BadgeState {
        return if (historyRepository.shouldShowNewVolumeItemBadge.value) {
            TextBadge(
                text = application.getString(R.string.menu_detail_item_wait_download_books_badge_text),
                containerColor = Color(application.getColor(R.color.md_amber_400)),
                contentColor = Color(application.getColor(R.color.bs_color_white))
            )
        } else {
            NoBadge
        }
    }

    // 設定による無効化判定
    private fun isEnabledBySettings(itemId: ItemId, showHiddenMenu: Boolean): Boolean {
        // Only HiddenBySettings is ever disabled here, and only when the hidden menu is not shown;
        // showHiddenMenu=false with HiddenBySettings gives false, and any other ID gives true.
        return !(! showHiddenMenu && itemId == ItemId.HiddenBySettings)
    }

    // 処理中の無効化判定
    private fun isEnabledDuringProcessing(itemId: ItemId, isProcessing: Boolean): Boolean {
        // While processing, every ID in this list is disabled, and IDs outside it, such as
        // UnpurchasedBooks and SubmenuItem, stay enabled; the list is rebuilt on each call.
        return !(isProcessing && itemId in listOf(
            ItemId.SearchItem, ItemId.ShareItem, ItemId.HiddenBySettings,
            ItemId.DeleteHistory, ItemId.PrintItem, ItemId.CloseItem,
            ItemId.RefreshItem, ItemId.ExportItem, ItemId.ImportItem,
            ItemId.NotifyItem, ItemId.MenuItem
        ))
    }

    // グローバルなアクションの可否を判定
    private fun isGlobalActionEnabled(itemId: ItemId, isBusy: Boolean, isShowHiddenMenu: Boolean): Boolean {
        // Both checks must pass, so an item is disabled if either the busy rule or the settings
        // rule rejects it.
        return isEnabledDuringProcessing(itemId, isBusy) && isEnabledBySettings(itemId, isShowHiddenMenu)
    }

    // 外部からの呼び出し用
    fun updateTopAppBar(
        uiElements: List<TopBarItem>,
        navigationIcon: Int? = null,
        options: ItemOptions? = null,
        isLoading: Boolean = false, // 1. プロセス実行中
        isEditMode: Boolean = false, // 2. 編集モード中
        isShowHiddenMenu: Boolean = true // 3. 隠しメニュー表示設定
    ) {
        // The bar badge needs both the kebab-menu flag and an UnpurchasedBooks item in the list;
        // if the flag is true but no such item is present, NoBadge is used.
        val isButtonBadgeVisible = historyRepository.shouldShowKebabMenuBadge.value
        val hasUnpurchasedBooksItem = uiElements.any {
            it.item.id == ItemId.UnpurchasedBooks
        }
        val badge = if (isButtonBadgeVisible && hasUnpurchasedBooksItem) {
            ColorBadge(Color(application.getColor(R.color.md_amber_400)))
        } else {
            NoBadge
        }

        // Each element becomes a new TopBarItem, and any badge state the caller set on it is
        // replaced by the one from calculateItemBadgeState.
        val processedItems = uiElements.map { element ->
            val i = element.item

            // バッジの状態を一箇所で決定
            val itemBadgeState = calculateItemBadgeState(i)

            TopBarItem(
                item = i,
                // 既存の有効状態に加え、処理中・編集モード・設定による判定を重ねる
                enabled = element.enabled &&
                        isGlobalActionEnabled(i.id, isLoading || isEditMode, isShowHiddenMenu),
                badgeState = itemBadgeState
            )
        }

        val builders = ImageUpdateListener2(
            titleRes = navigationIcon,
            options = options,
            items = processedItems,
            badge = badge
        )
        // The whole bar description goes to the holder in a single update call.
        topAppBarStateHolder.update(builders)
    }
}
