package model

/** One element of the top app bar: a LabeledAction, IconAction or MenuAction, and whether it is enabled or badged. */
data class TopBarElement(val kind: Any, val enabled: Boolean, val badged: Boolean = false)
