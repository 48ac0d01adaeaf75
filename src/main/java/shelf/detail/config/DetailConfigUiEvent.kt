package shelf.detail.config

/** What the shelf detail settings screen is asked to do from its top app bar. */
sealed interface DetailConfigUiEvent

/** The bar's leading (navigation) item was tapped. */
object ShadowPoint : DetailConfigUiEvent

/** The bar's text button was tapped (editing mode only). */
object GuideDialogClickListener : DetailConfigUiEvent
