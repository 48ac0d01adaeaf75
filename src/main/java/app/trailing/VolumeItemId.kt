package app.trailing

/** The id of the keep shelf bar's volume item, shown while the bar's back state is on. */
object VolumeItemId : ItemId
