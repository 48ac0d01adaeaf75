/*
 * Composable lambda that renders zzz.zza with the stored zzbk, string and flag plus two remembered
 * callbacks. The first callback, from zzar, is rebuilt whenever the activity instance changes. The
 * second, from zzas over the navigation state, is created once and then reused.
 */
package com.google.android.gms.oss.licenses.v2

import android.app.Activity
import androidx.compose.runtime.Composer
import navigation.NavigationState

internal class zzao(
    private val zza: zzbk,
    private val zzb: String,
    private val zzc: Activity,
    private val zzd: Boolean,
    private val zze: NavigationState,
) : (zzo, Composer, Int) -> Unit {

  @Suppress("UNCHECKED_CAST")
  override fun invoke(it: zzo, composer: Composer, changed: Int) {
    // The body runs only when inputs changed or the composer cannot skip, and otherwise the whole
    // group is skipped.
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      val activity = zzc
      val activityChanged = composer.changedInstance(activity)
      var result: Any? = composer.rememberedValue()
      if (activityChanged || result === Composer.Empty) {
        result = zzar(activity)
        composer.updateRememberedValue(result)
      }

      // Each rememberedValue call reads the next slot, so the two remember blocks must stay in
      // this order.
      var obj: Any? = composer.rememberedValue()
      if (obj === Composer.Empty) {
        obj = zzas(zze)
        composer.updateRememberedValue(obj)
      }

      zzz.zza(
          zza,
          zzb,
          result as () -> Unit,
          obj as (zze) -> Unit,
          zzd,
          composer,
          3072,
          0)
    } else {
      composer.skipToGroupEnd()
    }
  }
}
