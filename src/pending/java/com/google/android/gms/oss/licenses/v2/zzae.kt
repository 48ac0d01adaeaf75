/*
 * Semantics block that applies its stored packed color Long to a receiver through zzq.zza.
 */
package com.google.android.gms.oss.licenses.v2

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.google.android.gms.internal.oss_licenses.zzq

internal class zzae(
    private val zza: Long
): (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(receiver: SemanticsPropertyReceiver) {
    zzq.zza(receiver, zza)
  }
}
