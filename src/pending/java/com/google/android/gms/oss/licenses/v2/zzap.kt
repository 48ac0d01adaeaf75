/*
 * Composable lambda keyed by a zze that shows zzn.zza with the key's zza() result, the stored zzbk
 * and a remembered callback that calls zzav.zzc on the navigation state.
 */
package com.google.android.gms.oss.licenses.v2

import androidx.compose.runtime.Composer
import navigation.NavigationState

internal class zzap(
    private val zza: zzbk,
    private val zzb: NavigationState,
): (zze, Composer, Int) -> Unit {

  @Suppress("UNCHECKED_CAST")
  override fun invoke(key: zze, composer: Composer, changed: Int) {
    var changed = changed
    // When the caller has not reported whether the key changed, the low bits are filled from
    // composer.changed, where 4 means changed and 2 means the same.
    if (changed and 6 == 0) {
      changed = changed or if (composer.changed(key)) 4 else 2
    }
    if (composer.shouldExecute((changed and 0x13) != 18, changed and 1)) {
        val result = key.zza()
        // The callback is created only on the first composition of this slot and reused
        // afterwards.
        var obj = composer.rememberedValue()
        if (obj === Composer.Empty) {
          val navigationState = zzb
          obj = { zzav.zzc(navigationState) }.also {
            composer.updateRememberedValue(it)
          }
        }
          zzn.zza(
              result,
              zza,
              obj as () -> Unit,
              composer,
              384,
              0)
    } else {
      composer.skipToGroupEnd()
    }
  }
}
