package shelf.detail.config

/** The mode of the shelf detail settings screen; it picks the bar's title and its text button. */
sealed interface ScreenMode

/** The settings are shown. */
object ViewingMode : ScreenMode

/** The save location is being chosen; the bar shows the text button. */
object EditingMode : ScreenMode
