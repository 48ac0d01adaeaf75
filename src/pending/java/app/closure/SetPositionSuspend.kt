/*
 * Packs two floats into one Long and passes it with the owner's scrollState to scrollBy.
 */
package app.closure

suspend fun setPositionSuspend(owner: LayoutOwner, x: Float, y: Float) {
    // x fills the high 32 bits and y the low 32; the mask stops y's sign extension from
    // overwriting x.
    scrollBy(owner.scrollState, (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL))
}
