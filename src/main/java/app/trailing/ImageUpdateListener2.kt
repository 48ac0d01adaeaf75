package app.trailing

import topbar.BadgeState
import topbar.NoBadge

/**
 * The state of the top app bar: its title, its leading item, its trailing items and the badge of
 * its overflow button.
 */
data class ImageUpdateListener2(
    val titleRes: Int?,
    val options: ItemOptions?,
    val items: List<Any>,
    val badge: BadgeState = NoBadge,
)
