package app.menu

import app.trailing.DrawableIconSource
import app.trailing.Identifiable
import app.trailing.ItemId
import app.trailing.TrailingIcon
import app.trailing.TrailingText
import jp.telbevo.reader.R

/** The trailing items of the logged-in shelf top (Home) top app bar. */
object TopAppBarItems {
    fun syncItem(): Identifiable = TrailingIcon(ItemId.Sync, R.string.common_sync, R.string.common_sync, DrawableIconSource(R.drawable.shelf_action_sync))
    fun readingItem(): Identifiable = TrailingText(ItemId.BookForReading, R.string.menu_book_for_reading, R.string.menu_book_for_reading)
    fun downloadItem(): Identifiable = TrailingText(ItemId.Download, R.string.menu_download, R.string.menu_download)
    fun storeItem(): Identifiable = TrailingText(ItemId.ShopLink, R.string.store_title, R.string.store_title)
    fun searchItem(): Identifiable = TrailingText(ItemId.SearchItem, R.string.menu_search, R.string.menu_search)
    fun helpItem(): Identifiable = TrailingText(ItemId.Help, R.string.help, R.string.help)
    fun trialItem(): Identifiable = TrailingText(ItemId.Trial, R.string.ui_primary_label_trial, R.string.ui_primary_label_trial)
    fun preferenceItem(): Identifiable = TrailingText(ItemId.Settings, R.string.dialog_btn_settings, R.string.dialog_btn_settings)
}
