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
}
