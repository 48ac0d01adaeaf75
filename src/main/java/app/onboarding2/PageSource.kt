package app.onboarding2

/** The event of the beginner guide: its bar's leading item was tapped. */
object PageSource
