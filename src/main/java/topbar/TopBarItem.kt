package topbar

import app.trailing.Identifiable

/** One trailing item of the top app bar, with whether it can be tapped and its badge. */
data class TopBarItem(
    val item: Identifiable,
    val enabled: Boolean,
    val badgeState: BadgeState,
)
