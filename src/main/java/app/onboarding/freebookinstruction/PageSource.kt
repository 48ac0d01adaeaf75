package app.onboarding.freebookinstruction

/** An event of the free-book instructions screen. */
sealed interface PageSource

/** The bar's leading item was tapped. */
object HelpPage : PageSource
