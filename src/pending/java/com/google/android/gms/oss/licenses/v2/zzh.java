/*
 * Restart callback that calls zzn.zza again with the captured int, loader and callback when its
 * composition scope is re-run.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function2;
import functions.Supplier;

import runtime.Composer;
import runtime.ComposeLocalStore;

import core.Unit;

final class zzh implements Function2 {
    private final int zza;
    private final zzbk zzb;
    private final Supplier zzc;
    private final int zzd;

    public zzh(int i, zzbk licenseTextLoader, Supplier function0, int i2, int i3) {
        this.zza = i;
        this.zzb = licenseTextLoader;
        this.zzc = function0;
        this.zzd = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        int i = this.zza;
        zzbk licenseTextLoader = this.zzb;
        Supplier function0 = this.zzc;
        int i2 = this.zzd;
        // The saved flags have their low bit set before updateChangedFlags. The constructor's last
        // int is not stored, and the Integer passed to invoke is unboxed but unused.
        zzn.zza(i, licenseTextLoader, function0, composer, ComposeLocalStore.updateChangedFlags(i2 | 1), 0);
        return Unit.INSTANCE;
    }
}
