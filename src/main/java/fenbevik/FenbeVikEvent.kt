package fenbevik

/** What the downloaded-books page asks its fragment to do. */
sealed interface FenbeVikEvent

/** Enter edit mode. */
data object EnterEditModeEvent : FenbeVikEvent

/** Open the arrange (sort) choice. */
data object ArrangeEvent : FenbeVikEvent

/** Ask before deleting the selected books. */
data object DeleteBooksEvent : FenbeVikEvent
