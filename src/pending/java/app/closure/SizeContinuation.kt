/*
 * Continuation for S_2.c. Each resume saves result in sizeValue, sets the top bit of labelFlags
 * and calls S_2.c again with this.
 */
package app.closure

class SizeContinuation(c: s8.c_2) : u8.c_2(c) {
    var labelFlags: Int = 0
    var rangeRef: kotlin.jvm.internal.r_2? = null
    var scopeRef: kotlin.jvm.internal.v_2? = null
    var sizeValue: Any? = null
    var owner: L0.u_2? = null

    override fun invokeSuspend(result: Any?): Any? {
        sizeValue = result
        labelFlags = labelFlags or Int.MIN_VALUE
        return S_2.c(null, 0L, this)
    }
}
