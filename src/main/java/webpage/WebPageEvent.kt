package webpage

/**
 * The one-shot effects the web page's view model hands its screen; ActivityEventDispatcher kind
 * 15 carries each one out on WebPageViewComposeActivity.
 */
sealed interface WebPageEvent

/** Loads the recorded retry URL again. */
object WebPageReload : WebPageEvent

/** Shows the page's menu. */
object WebPageShowMenu : WebPageEvent

/** Opens the current page in the default browser. */
object WebPageOpenInBrowser : WebPageEvent

/** Shares the current page. */
object WebPageShare : WebPageEvent

/** Leaves for the download shelf and starts the next book there. */
object WebPageOpenDownloadShelf : WebPageEvent

/** Shows the store. */
object WebPageShowStore : WebPageEvent

/** Leaves for the shelf, which updates. */
object WebPageOpenShelf : WebPageEvent

/** Steps back through the web history, or closes the page. */
object WebPageNavigateBack : WebPageEvent
