/*
 * Each resume stores result in sizeValue, sets the top bit of labelFlags and calls S_2.b again
 * with this.
 */
package app.closure

class OffsetContinuation(c: s8.c_2) : u8.c_2(c) {
    var labelFlags: Int = 0
    var sizeValue: Any? = null
    var layout: L0.G_2? = null
    var scope: kotlin.jvm.internal.u_2? = null

    override fun invokeSuspend(result: Any?): Any? {
        sizeValue = result
        labelFlags = labelFlags or Int.MIN_VALUE
        return S_2.b(null, 0L, this)
    }
}
