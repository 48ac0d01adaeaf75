/*
 * Factory functions for the shelf bars' trailing items. Each call builds a new item: a
 * TrailingText for an overflow entry, or a TrailingIcon with a drawable for a bar icon. Both pass
 * the same string resource as their two text arguments. Several actions come in both forms with
 * one shared ItemId, so anything that handles taps by id treats the icon and the menu entry as the
 * same action.
 */
package menu

import app.trailing.DrawableIconSource
import app.trailing.Identifiable
import app.trailing.ItemId
import app.trailing.TrailingIcon
import app.trailing.TrailingText
import jp.telbevo.reader.R

/** The trailing items of the shelf screens' top app bars. */
object MenuItems {
    /**
     * Share has no icon form in this file; it exists only as this text item.
     */
    fun shareItem(): Identifiable = TrailingText(ItemId.ShareItem, R.string.common_menu_share_title, R.string.common_menu_share_title)

    /**
     * deleteItem and deleteSelection build identical items, and deleteIcon shares their
     * ItemId.DeleteItem.
     */
    fun deleteItem(): Identifiable = TrailingText(ItemId.DeleteItem, R.string.delete_book, R.string.delete_book)

    /**
     * editMenu, editModeMenuItem and editSelection build the same item as this one, all with
     * ItemId.EditModeItem.
     */
    fun editModeItem(): Identifiable = TrailingText(ItemId.EditModeItem, R.string.edit, R.string.edit)

    /** A shelf in edit mode shares or deletes the selected books. */
    fun editModeItems(): Array<Identifiable> = arrayOf(shareItem(), deleteItem())

    /** Outside edit mode a shelf offers to enter edit mode. */
    fun defaultItems(): Array<Identifiable> = arrayOf(editModeItem())

    /**
     * asList wraps the array without copying, so the list cannot grow or shrink and later writes
     * to the array show through it.
     */
    fun toItemList(items: Array<Identifiable>): List<Identifiable> = items.asList()

    // The shelf screens' bar icons and overflow menu entries.
    fun searchIcon(): Identifiable = TrailingIcon(ItemId.SearchItem, R.string.menu_search, R.string.menu_search, DrawableIconSource(R.drawable.shelf_action_search))
    /**
     * Login has no text form here; it exists only as this icon.
     */
    fun loginIcon(): Identifiable = TrailingIcon(ItemId.Login, R.string.menu_login, R.string.menu_login, DrawableIconSource(R.drawable.shelf_action_login))
    fun deleteIcon(): Identifiable = TrailingIcon(ItemId.DeleteItem, R.string.delete_book, R.string.delete_book, DrawableIconSource(R.drawable.shelf_action_delete))
    /**
     * Move has no text form either.
     */
    fun moveIcon(): Identifiable = TrailingIcon(ItemId.MoveItem, R.string.menu_move, R.string.menu_move, DrawableIconSource(R.drawable.shelf_action_move))
    /**
     * Its text form is download(), with the same ItemId.Download and label.
     */
    fun downloadIcon(): Identifiable = TrailingIcon(ItemId.Download, R.string.menu_download, R.string.menu_download, DrawableIconSource(R.drawable.shelf_action_download))
    /**
     * Its text form is multiSelect(), and both use ItemId.SelectItem and the select-all label.
     */
    fun selectAllIcon(): Identifiable = TrailingIcon(ItemId.SelectItem, R.string.menu_select_all, R.string.menu_select_all, DrawableIconSource(R.drawable.shelf_action_select_all))
    /**
     * Paired with newVolumeMenu() on ItemId.NewVolume.
     */
    fun newVolumeIcon(): Identifiable = TrailingIcon(ItemId.NewVolume, R.string.menu_new_volume, R.string.menu_new_volume, DrawableIconSource(R.drawable.shelf_action_new_volume))
    /**
     * Paired with giftListMenuItem() on ItemId.GiftList.
     */
    fun giftListIcon(): Identifiable = TrailingIcon(ItemId.GiftList, R.string.menu_gift_list, R.string.menu_gift_list, DrawableIconSource(R.drawable.shelf_action_gift_list))
    fun newVolumeMenu(): Identifiable = TrailingText(ItemId.NewVolume, R.string.menu_new_volume, R.string.menu_new_volume)
    fun isbnMenu(): Identifiable = TrailingText(ItemId.Isbn, R.string.menu_isbn, R.string.menu_isbn)
    fun couponMenu(): Identifiable = TrailingText(ItemId.Coupon, R.string.menu_coupon, R.string.menu_coupon)
    fun editMenu(): Identifiable = TrailingText(ItemId.EditModeItem, R.string.edit, R.string.edit)
    fun accountChangeMenu(): Identifiable = TrailingText(ItemId.AccountChange, R.string.menu_account_change, R.string.menu_account_change)
    /**
     * accountChangeMenu and logoutMenu carry separate ids, so switching account and logging out
     * stay distinct actions.
     */
    fun logoutMenu(): Identifiable = TrailingText(ItemId.Logout, R.string.menu_logout, R.string.menu_logout)
    fun registBookMenu(): Identifiable = TrailingText(ItemId.RegistBook, R.string.menu_regist_book, R.string.menu_regist_book)
    fun filterMenu(): Identifiable = TrailingText(ItemId.FilterItem, R.string.menu_filter, R.string.menu_filter)
    /**
     * libraryRegistMenu and librarySettingMenu carry separate ids despite their shared prefix.
     */
    fun libraryRegistMenu(): Identifiable = TrailingText(ItemId.LibraryRegist, R.string.menu_library_regist, R.string.menu_library_regist)
    fun librarySettingMenu(): Identifiable = TrailingText(ItemId.LibrarySetting, R.string.menu_library_setting, R.string.menu_library_setting)
    fun giftListMenuItem(): Identifiable = TrailingText(ItemId.GiftList, R.string.menu_gift_list, R.string.menu_gift_list)
    fun presentMenuItem(): Identifiable = TrailingText(ItemId.Present, R.string.menu_present, R.string.menu_present)
    fun freeBooksMenuItem(): Identifiable = TrailingText(ItemId.FreeBooks, R.string.menu_free_books, R.string.menu_free_books)
    fun followMenuItem(): Identifiable = TrailingText(ItemId.Follow, R.string.menu_follow, R.string.menu_follow)
    fun bookReviewMenuItem(): Identifiable = TrailingText(ItemId.BookReview, R.string.menu_book_review, R.string.menu_book_review)
    fun bookForReadingMenuItem(): Identifiable = TrailingText(ItemId.BookForReading, R.string.menu_book_for_reading, R.string.menu_book_for_reading)
    fun editModeMenuItem(): Identifiable = TrailingText(ItemId.EditModeItem, R.string.edit, R.string.edit)
    fun gifthuntMenuItem(): Identifiable = TrailingText(ItemId.Gifthunt, R.string.menu_gifthunt, R.string.menu_gifthunt)
    fun myNaviMenuItem(): Identifiable = TrailingText(ItemId.MyNavi, R.string.menu_my_navi, R.string.menu_my_navi)
    /**
     * Shares its label with the group shelf's secondBrowseMenuItem but carries ItemId.ShopLink
     * instead of ThirdActionItemId, so each bar's handler sees its own id.
     */
    fun shopLinkMenuItem(): Identifiable = TrailingText(ItemId.ShopLink, R.string.menu_shop_link, R.string.menu_shop_link)
    fun ribbonDetail(): Identifiable = TrailingText(ItemId.RibbonDetail, R.string.menu_ribbon_detail, R.string.menu_ribbon_detail)
    fun bookLifecycle(): Identifiable = TrailingText(ItemId.BookLifecycle, R.string.menu_book_lifecycle, R.string.menu_book_lifecycle)
    fun editSelection(): Identifiable = TrailingText(ItemId.EditModeItem, R.string.edit, R.string.edit)
    fun purchaseBooks(): Identifiable = TrailingText(ItemId.PurchaseBooks, R.string.menu_purchase_books, R.string.menu_purchase_books)
    fun closeShelf(): Identifiable = TrailingText(ItemId.CloseItem, R.string.menu_close_shelf, R.string.menu_close_shelf)
    fun deleteSelection(): Identifiable = TrailingText(ItemId.DeleteItem, R.string.delete_book, R.string.delete_book)
    fun download(): Identifiable = TrailingText(ItemId.Download, R.string.menu_download, R.string.menu_download)
    fun multiSelect(): Identifiable = TrailingText(ItemId.SelectItem, R.string.menu_select_all, R.string.menu_select_all)
    /**
     * pageLayout and sortOrder carry ViewItem and SortItem, which are separate from the four
     * layout ids below.
     */
    fun pageLayout(): Identifiable = TrailingText(ItemId.ViewItem, R.string.menu_page_layout, R.string.menu_page_layout)
    fun sortOrder(): Identifiable = TrailingText(ItemId.SortItem, R.string.menu_sort_order, R.string.menu_sort_order)
    /**
     * There is one entry per shelf layout (list, grid, irregular and bookshelf), each with its own
     * id, so the handler can tell which layout was picked.
     */
    fun listViewMenu(): Identifiable = TrailingText(ItemId.ListView, R.string.menu_list_view, R.string.menu_list_view)
    fun gridViewMenu(): Identifiable = TrailingText(ItemId.GridView, R.string.menu_grid_view, R.string.menu_grid_view)
    fun irregularViewMenu(): Identifiable = TrailingText(ItemId.IrregularView, R.string.menu_irregular_view, R.string.menu_irregular_view)
    fun bookshelfViewMenu(): Identifiable = TrailingText(ItemId.BookshelfView, R.string.menu_bookshelf_view, R.string.menu_bookshelf_view)
    /**
     * ItemId.Settings is used by no other factory in this file.
     */
    fun settingsMenu(): Identifiable = TrailingText(ItemId.Settings, R.string.menu_settings, R.string.menu_settings)
}
