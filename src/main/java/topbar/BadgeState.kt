package topbar

import androidx.compose.ui.graphics.Color

/** The badge shown on a top app bar item, or on the bar's overflow button. */
sealed interface BadgeState

/** No badge. */
object NoBadge : BadgeState

/** A plain coloured dot. */
data class ColorBadge(val color: Color) : BadgeState

/** A short text on a coloured ground. */
data class TextBadge(val text: String, val containerColor: Color, val contentColor: Color) : BadgeState
