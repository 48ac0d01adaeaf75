/*
 * Each constant is the single instance of its own anonymous class. Events therefore compare only
 * by identity and are split into screen and navigation kinds by their declared type.
 */
package bookshelf;

/**
 * Common root type for all UI events; the shelf screen's events stand here as constants.
 */
public interface UiEvent {
    /**
     * Interface fields are implicitly public static final and are created once, when UiEvent is
     * initialized.
     */
    ScreenEvent ShowBookDeleteDialog = new ScreenEvent() {};
    ScreenEvent SelectAll = new ScreenEvent() {};
    ScreenEvent SelectBookForReading = new ScreenEvent() {};
    /**
     * The constants from here on are NavigationEvent values, so instanceof tells them apart from
     * the three ScreenEvent values above.
     */
    NavigationEvent NavigateToBookMove = new NavigationEvent() {};
    NavigationEvent NavigateToSearch = new NavigationEvent() {};
    NavigationEvent NavigateToSettings = new NavigationEvent() {};
    NavigationEvent NavigateToPointShop = new NavigationEvent() {};
    NavigationEvent NavigateToMyNavi = new NavigationEvent() {};
    NavigationEvent NavigateToPresent = new NavigationEvent() {};
    NavigationEvent NavigateToGiftList = new NavigationEvent() {};
    NavigationEvent NavigateToShopLink = new NavigationEvent() {};
    NavigationEvent NavigateToGifthunt = new NavigationEvent() {};
    NavigationEvent NavigateToBookReview = new NavigationEvent() {};
    NavigationEvent NavigateToFollow = new NavigationEvent() {};
    NavigationEvent NavigateToFreeBooks = new NavigationEvent() {};
}
