/*
 * Holds an original name with a Long offset and an Int length.
 */
package app.settings

data class RawMetadata(
    val originalName: String,
    val offset: Long,
    val length: Int,
)
