/*
 * Sets a color semantics property through the delegate from zzp.zza(), passing zza[0] as the
 * property reference named backgroundColor.
 */
package com.google.android.gms.internal.oss_licenses

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import kotlin.jvm.internal.n_2
import kotlin.reflect.KProperty

object zzq {
  @JvmField
  internal val zza = arrayOf<KProperty<*>>(
    n_2(
      zzq::class.java,
      "backgroundColor",
      "getBackgroundColor(Landroidx/compose/ui/semantics/SemanticsPropertyReceiver;)J"
    )
  )

  init {
    zzp.zza
  }

  @JvmStatic
  fun zza(receiver: SemanticsPropertyReceiver, l: Long) {
    // The Long is reinterpreted bit for bit as an unsigned packed color value.
    zzp.zza().setValue(receiver, zza[0], Color(l.toULong()))
  }
}
