package app.shelfedit

/** The event of the shelf-edit screen: its bar's leading item was tapped. */
object PageSource
