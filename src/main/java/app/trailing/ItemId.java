package app.trailing;

/**
 * Identity key of an item; implementations define equals and hashCode.
 */
public interface ItemId {
    ItemId UnpurchasedBooks = new ItemId() {};
    ItemId SubmenuItem = new ItemId() {};
    ItemId HiddenBySettings = new ItemId() {};
    ItemId SearchItem = new ItemId() {};
    ItemId ShareItem = new ItemId() {};
    ItemId DeleteHistory = new ItemId() {};
    ItemId PrintItem = new ItemId() {};
    ItemId CloseItem = new ItemId() {};
    ItemId RefreshItem = new ItemId() {};
    ItemId ExportItem = new ItemId() {};
    ItemId ImportItem = new ItemId() {};
    ItemId NotifyItem = new ItemId() {};
    ItemId MenuItem = new ItemId() {};
    ItemId DeleteItem = new ItemId() {};
    ItemId EditModeItem = new ItemId() {};
    ItemId MoveItem = new ItemId() {};
    ItemId BookmarkItem = new ItemId() {};
    ItemId SortItem = new ItemId() {};
    ItemId FilterItem = new ItemId() {};
    ItemId ViewItem = new ItemId() {};
    ItemId SelectItem = new ItemId() {};
}
