/*
 * Implements many small callback interfaces in one class. f and d branch on kind: f returns a
 * registrar-built object or an executor, and d picks which method of the receiver to call. The
 * other overrides ignore kind and either return fixed results or throw.
 */
package app.ui.events

import A4.I_2
import E5.Q_2
import E5.S_2
import b0.O0_2
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import java.util.concurrent.ScheduledExecutorService

// One object serving several callback interfaces; [kind] selects the behaviour.
class ShareController(val kind: Int) : I_2, U4.e_2, P3.e_2, G4.l, L2.s_2, O0_2, P3.h_2, v5.a_2, r1.i_2 {

    // The argument is not kept; this variant always uses kind 4.
    constructor(source: E5.l) : this(4)

    /**
     * Always false, whatever the kind.
     */
    override fun b(): Boolean = false

    /**
     * Any kind not listed, including the 4 set by the secondary constructor, falls through to
     * TransportRegistrar.c.
     */
    override fun f(request: B.w_2): Any? = when (kind) {
        6 -> FirebaseSessionsRegistrar.b(request)
        7 -> FirebaseSessionsRegistrar.a(request)
        1 -> {
            val set = request.i(U4.r_2.a(B5.a_2::class.java))
            // Double-checked creation of the shared B5.c_2.k_2 instance: the second read inside
            // the lock keeps two racing threads from each creating one.
            var registrar = B5.c_2.k_2
            if (registrar == null) {
                synchronized(B5.c_2::class.java) {
                    registrar = B5.c_2.k_2
                    if (registrar == null) {
                        registrar = B5.c_2(0)
                        B5.c_2.k_2 = registrar
                    }
                }
            }
            B5.b_2(set, registrar)
        }
        21 -> AbtRegistrar.a(request)
        // Kinds 24, 25 and 26 each return a different executor held by ExecutorsRegistrar.
        24 -> ExecutorsRegistrar.a.get() as ScheduledExecutorService
        25 -> ExecutorsRegistrar.c.get() as ScheduledExecutorService
        26 -> ExecutorsRegistrar.b.get() as ScheduledExecutorService
        27 -> { ExecutorsRegistrar.a; V4.l.INSTANCE }
        else -> TransportRegistrar.c(request)
    }

    override fun a(provider: v5.c_2) {}

    /**
     * message must be a Q_2; the string built from it is returned as UTF-8 bytes.
     */
    override fun apply(message: Any?): Any {
        val s = S_2.b.e(message as Q_2)
        message.a.name
        return s.toByteArray(Charsets.UTF_8)
    }

    /**
     * Always throws.
     */
    override fun get(): Any = throw IllegalStateException()

    /**
     * Fails the completer with an IllegalStateException and returns a fixed label string.
     */
    override fun c(completer: r1.h_2): Any = completer.b(IllegalStateException("Expedited WorkRequests require a ListenableWorker to provide an implementation for`getForegroundInfoAsync()`")).let { "default failing getForegroundInfoAsync" }

    /**
     * flag is not read; kinds 11 to 14 call f, e, b or a on the receiver, and any other kind calls
     * d.
     */
    override fun d(receiver: L2.r_2, item: L2.t_2, flag: Boolean) {
        when (kind) {
            11 -> receiver.f(item)
            12 -> receiver.e(item)
            13 -> receiver.b(item)
            14 -> receiver.a()
            else -> receiver.d()
        }
    }

    override fun e(exception: Exception) {}
}
