package menu

import app.trailing.Identifiable
import app.trailing.ItemId
import app.trailing.TrailingText
import jp.telbevo.reader.R

/** The trailing items of the shelf screens' top app bars. */
object MenuItems {
    fun shareItem(): Identifiable = TrailingText(ItemId.ShareItem, R.string.common_menu_share_title, R.string.common_menu_share_title)

    fun deleteItem(): Identifiable = TrailingText(ItemId.DeleteItem, R.string.delete_book, R.string.delete_book)

    fun editModeItem(): Identifiable = TrailingText(ItemId.EditModeItem, R.string.edit, R.string.edit)

    /** A shelf in edit mode shares or deletes the selected books. */
    fun editModeItems(): Array<Identifiable> = arrayOf(shareItem(), deleteItem())

    /** Outside edit mode a shelf offers to enter edit mode. */
    fun defaultItems(): Array<Identifiable> = arrayOf(editModeItem())

    fun toItemList(items: Array<Identifiable>): List<Identifiable> = items.asList()
}
