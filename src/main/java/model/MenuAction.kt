package model

/** A bar element listed in the overflow menu. */
data class MenuAction(val labelRes: Int, val iconRes: Int)
