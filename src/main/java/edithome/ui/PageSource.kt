package edithome.ui

/** The event of the home-edit screen: its bar's leading item was tapped. */
internal object PageSource
