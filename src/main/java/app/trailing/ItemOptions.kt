package app.trailing

/** A bar's leading (navigation) item, with the title and icon a page's back item shows. */
data class ItemOptions @JvmOverloads constructor(
    val id: ItemId,
    val titleRes: Int? = null,
    val icon: DrawableIconSource? = null,
)
