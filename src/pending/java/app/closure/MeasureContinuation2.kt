/*
 * Continuation passed to S_2.a. Each resume stores result in lastValue, sets the top bit of
 * labelFlags and calls S_2.a again with null arguments and this instance.
 */
package app.closure

class MeasureContinuation2(c: s8.c_2) : u8.c_2(c) {
    var index: Int = 0
    var lastValue: Any? = null
    var labelFlags: Int = 0
    var layout: L0.G_2? = null
    var fraction: Float = 0f
    var measurePolicy: L0.m_2? = null
    var constraints: kotlin.jvm.internal.u_2? = null
    var childState: J1_2? = null

    override fun invokeSuspend(result: Any?): Any? {
        lastValue = result
        labelFlags = labelFlags or Int.MIN_VALUE
        return S_2.a(null, null, null, this)
    }
}
