package app.keep

/**
 * What the keep shelf's top app bar shows: the volume (back) item, and whether the screen is in
 * edit, select or normal display; TopAppBarViewModel hands the last three to the bar delegate.
 */
data class TopAppBarState(
    val showBack: Boolean,
    val showEdit: Boolean,
    val showSelect: Boolean,
    val showNormal: Boolean,
)
