/*
 * Every entry keeps the default null value, so toAnalyticsValue sends its name lower-cased with
 * Locale.ROOT, e.g. OPEN_VIEWER as open_viewer.
 */
package analytics

/**
 * The analytics events' names (sent as the lower-case entry name).
 */
enum class EventName(override val value: String? = null) : AnalyticsValue {
    END_WELCOME,
    SPLASH_PUSH_GUIDE,
    TAP_MOVE_BOOKS_BUTTON,
    TAP_ORGANIZING_BOOKS,
    VIEW_EDITHOME,
    WELCOME_LOGIN_SIGN_UP_BEGIN,
    WELCOME_TRIAL_BEGIN,
    SEQUEL_BOOKS,
    OTHER_MENU,
    DALVOTOR,
    ACCOUNT_SETTINGS,
    SYNC,
    BOOK_DELETE,
    BOOK_MOVE,
    ENTER_EDIT_MODE,
    DOWNLOADED_BOOKS,
    SHELF_SELECT,
    OPEN_VIEWER,
}
