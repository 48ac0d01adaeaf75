/*
 * Coroutine context element that installs its own per-thread state whenever a coroutine resumes on
 * a thread, and puts the earlier state back when the coroutine leaves. updateThreadContext saves
 * the thread state's zzd, zzb and zzc into a zzbc snapshot and then writes this element's zzbd.
 * restoreThreadContext writes that snapshot back, so the two calls must run as a pair. Child
 * coroutines get a fresh element built over the same zzaz.
 */
package com.google.android.gms.internal.oss_licenses

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement

class zzbf(
    context: zzaz,
    enableLogging: Boolean,
    tracePresenter: Boolean
) : CopyableThreadContextElement<zzbc> {
    private val zzc: zzaz = context
    private val zzb: zzbd = zzbd(context, enableLogging)

    companion object {
        @JvmField
        val zza: zzbe = zzbe()
    }

    override val key: CoroutineContext.Key<*>
        get() = zza

    override fun  copyForChild(): CopyableThreadContextElement<zzbc> {
        // The child element keeps the same zzaz, takes its logging flag from zzal.zzd() and turns
        // tracePresenter off.
        return zzbf(zzc, zzal.zzd(), false)
    }

    override fun  mergeForChild(overwritingElement: CoroutineContext.Element): CoroutineContext {
        overwritingElement[zza]
        return zzbf(zzc, zzal.zzd(), false)
    }

    override fun  updateThreadContext(context: CoroutineContext): zzbc {
        val threadState = zzal.zzc()
        val previousOperation = threadState.zzd
        val previousTracePresenter = threadState.zzb
        val previousContext = threadState.zzc
        threadState.zzd = zzb
        // zzc is filled only when the thread had none, using the previous trace presenter or else
        // this element's zza.
        if (previousContext == null) {
            threadState.zzc = previousTracePresenter ?: zzb.zza
        }
        zzal.zzf(threadState, zzb.zza, 1)
        // The snapshot holds the prior values in the order restoreThreadContext reads them back:
        // zza, zzb, zzc.
        return zzbc(previousTracePresenter, previousOperation, previousContext)
    }

    override fun  restoreThreadContext(
        context: CoroutineContext,
        oldState: zzbc
    ) {
        val threadState = zzal.zzc()
        zzal.zzf(threadState, oldState.zza, 3)
        threadState.zzd = oldState.zzb
        threadState.zzc = oldState.zzc
    }

}
