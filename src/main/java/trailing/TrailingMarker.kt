package trailing

import app.trailing.ItemId

/** The id of the text button a bar shows at its end. */
object TrailingMarker : ItemId
