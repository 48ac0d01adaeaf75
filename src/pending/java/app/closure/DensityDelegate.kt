/*
 * Wraps an n1.c_2 and forwards every interface call to delegate unchanged. It adds close state:
 * closed records that close ran, and closeSignal, created with false, is the V8.c_2 that both
 * suspend methods wait on through d().
 */
package app.closure

class DensityDelegate(val delegate: n1.c_2) : n1.c_2 {

    override fun a(): Float = delegate.a()
    override fun T(): Float = delegate.T()
    override fun P(f: Float): Float = delegate.P(f)
    override fun v(j: Long): Float = delegate.v(j)
    override fun k(f: Float): Long = delegate.k(f)
    override fun q0(j: Long): Float = delegate.q0(j)
    override fun o0(j: Long): Long = delegate.o0(j)

    var awaiting: Boolean = false
    val closeSignal = V8.c_2(false)
    var closed: Boolean = false

    fun close() {
        closed = true
        // f(null) is called only when c() returns true.
        if (closeSignal.c()) closeSignal.f(null)
    }

    override fun Z(f: Float): Float = delegate.Z(f)

    suspend fun awaitIdle() {
        closeSignal.d()
        closed = false
        awaiting = false
    }

    suspend fun awaitStop(): Boolean {
        // awaitStop calls d and then f(null) only when neither closed nor awaiting is set, and it
        // returns closed as it stands afterwards.
        if (!closed && !awaiting) {
            closeSignal.d()
            closeSignal.f(null)
        }
        return closed
    }

    override fun j0(f: Float) = delegate.j0(f)
    override fun G(f: Float): Long = delegate.G(f)
    override fun f0(j: Long) = delegate.f0(j)
    override fun L(i: Int): Float = delegate.L(i)
    override fun l(j: Long): Long = delegate.l(j)
}
