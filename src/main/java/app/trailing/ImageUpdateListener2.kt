package app.trailing

/** The state of the top app bar: its title, its leading item and its trailing items. */
data class ImageUpdateListener2(
    val titleRes: Int?,
    val options: ItemOptions?,
    val items: List<Any>,
)
