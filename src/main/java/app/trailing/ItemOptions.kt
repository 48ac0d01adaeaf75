package app.trailing

/** A bar's leading (navigation) item. */
data class ItemOptions(val id: ItemId)
