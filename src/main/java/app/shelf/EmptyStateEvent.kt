package app.shelf

/** The event of the recommended-books screen: its bar's leading item was tapped. */
object EmptyStateEvent
