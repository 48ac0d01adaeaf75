/*
 * Restart callback that calls zzn.zzb again with the captured title and modifier when its
 * composition scope is re-run.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function2;

import runtime.Composer;
import runtime.ComposeLocalStore;

import core.Unit;

import modifiers.Modifier;

final class zzi implements Function2 {
    private final String zza;
    private final Modifier zzb;
    private final int zzc;

    public zzi(String str, Modifier modifier, int i, int i2) {
        this.zza = str;
        this.zzb = modifier;
        this.zzc = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        String title = this.zza;
        Modifier modifier = this.zzb;
        int changed = this.zzc;
        // Only the first int from the constructor is kept, and its low bit is set before
        // updateChangedFlags. The runtime's Integer argument is ignored.
        zzn.zzb(title, modifier, composer, ComposeLocalStore.updateChangedFlags(changed | 1), 0);
        return Unit.INSTANCE;
    }
}
