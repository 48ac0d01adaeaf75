package app.trailing

/** The id of the keep shelf bar's titled action item. */
object ActionTitle : ItemId
