package appbar

import app.trailing.ItemId

// The ids of the web page bar's items, which the page matches when one is tapped.

/** The back item a page opened from outside the shelf or store starts with. */
object BackItemId : ItemId

/** The trailing link back to the home screen after a boot launch. */
object BackHomeItemId : ItemId

/** The ordinary leading item of a page. */
object DefaultStartItemId : ItemId

/** The leading item of the main page. */
object MainItemId : ItemId

/** The leading item of the store pages. */
object StoreItemId : ItemId

/** The trailing link to the previous volume. */
object PrevVolumeItemId : ItemId

/** The trailing link to the next volume. */
object NextVolumeItemId : ItemId

/** The trailing link to the next volume on the after-reading page. */
object AfterReadingNextVolumeItemId : ItemId

/** The sync item, disabled while a sync runs. */
object SyncItemId : ItemId
