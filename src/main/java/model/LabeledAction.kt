package model

/** A pinned bar element drawn as an icon over a label. */
data class LabeledAction(val labelRes: Int, val iconRes: Int) : PinnedAction
