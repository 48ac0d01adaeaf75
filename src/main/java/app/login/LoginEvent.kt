package app.login

/**
 * The one-shot events the login screen's view model hands its activity; ActivityEventDispatcher
 * kind 14 carries each one out on LoginWebComposeActivity.
 */
sealed interface LoginEvent

/** Steps back through the login pages, or finishes login. */
object LoginNavigateBack : LoginEvent

/** A back press on the boot login screen: the second one in a row leaves the app. */
object LoginExitRequest : LoginEvent

/** Closes the login screen. */
object LoginClose : LoginEvent

/** Closes the sign-in page and skips sign-in from now on. */
object LoginCloseSign : LoginEvent
