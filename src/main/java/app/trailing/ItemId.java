package app.trailing;

/**
 * Catalogue of item ids as shared constants, plus the type that trailing items and id classes
 * implement to be told apart. Each constant is a separate anonymous implementation with no equals
 * or hashCode of its own, so ids compare by reference. Code matching an id must compare against
 * these exact constant objects.
 */
public interface ItemId {
    /**
     * Two ids match only when they are the same constant object, because anonymous classes keep
     * Object's identity equals.
     */
    ItemId UnpurchasedBooks = new ItemId() {};
    ItemId SubmenuItem = new ItemId() {};
    ItemId HiddenBySettings = new ItemId() {};
    ItemId SearchItem = new ItemId() {};
    ItemId ShareItem = new ItemId() {};
    /**
     * This constant is a different object from DeleteHistory.INSTANCE.
     * DeleteHistory.INSTANCE.equals(ItemId.DeleteHistory) returns false, because this anonymous
     * instance is not a DeleteHistory.
     */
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
    ItemId Download = new ItemId() {};
    ItemId Login = new ItemId() {};
    ItemId Logout = new ItemId() {};
    ItemId AccountChange = new ItemId() {};
    ItemId AccountRegist = new ItemId() {};
    ItemId NewVolume = new ItemId() {};
    ItemId Isbn = new ItemId() {};
    ItemId Coupon = new ItemId() {};
    ItemId RegistBook = new ItemId() {};
    ItemId LibraryRegist = new ItemId() {};
    ItemId LibrarySetting = new ItemId() {};
    ItemId Settings = new ItemId() {};
    ItemId PointShop = new ItemId() {};
    ItemId MyNavi = new ItemId() {};
    ItemId Present = new ItemId() {};
    ItemId GiftList = new ItemId() {};
    ItemId ShopLink = new ItemId() {};
    ItemId Gifthunt = new ItemId() {};
    ItemId BookForReading = new ItemId() {};
    ItemId BookReview = new ItemId() {};
    ItemId Follow = new ItemId() {};
    ItemId FreeBooks = new ItemId() {};
    ItemId RibbonDetail = new ItemId() {};
    ItemId BookLifecycle = new ItemId() {};
    ItemId PurchaseBooks = new ItemId() {};
    ItemId Back = new ItemId() {};
    ItemId Sync = new ItemId() {};
    ItemId Help = new ItemId() {};
    ItemId Trial = new ItemId() {};
    ItemId TextLogout = new ItemId() {};
    ItemId ListView = new ItemId() {};
    ItemId GridView = new ItemId() {};
    ItemId IrregularView = new ItemId() {};
    ItemId BookshelfView = new ItemId() {};
}
