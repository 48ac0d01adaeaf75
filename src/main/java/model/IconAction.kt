package model

/** A pinned bar element drawn as an icon button. */
data class IconAction(val iconRes: Int, val descriptionRes: Int) : PinnedAction
