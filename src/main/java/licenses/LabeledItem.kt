package licenses

/**
 * One entry of the licence list: an id, the name shown, and where its text is read from.
 */
data class LabeledItem(
    val id: String,
    val label: String,
    val source: LicenseSource,
)

/** Where a licence text is read from: an asset file or a slice of the generated raw resource. */
interface LicenseSource
