package downloadedbooks

/** What the downloaded-books page asks its fragment to do. */
sealed interface DownloadedBooksEvent

/** Enter edit mode. */
data object EnterEditModeEvent : DownloadedBooksEvent

/** Open the arrange (sort) choice. */
data object ArrangeEvent : DownloadedBooksEvent

/** Ask before deleting the selected books. */
data object DeleteBooksEvent : DownloadedBooksEvent
