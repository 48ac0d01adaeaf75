package app.trailing

/** The id of a bar's leading (navigation) item. */
object EmptyStateMarker : ItemId
