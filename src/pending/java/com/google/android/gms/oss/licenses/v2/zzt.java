/*
 * Restart callback for zzz.zza. It keeps the loader, title, both callbacks and the boolean from
 * the first call and passes them back unchanged when the scope is re-run.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function1;
import functions.Function2;
import functions.Supplier;

import runtime.Composer;
import runtime.ComposeLocalStore;

import core.Unit;

final class zzt implements Function2 {
    private final zzbk zza;
    private final String zzb;
    private final Supplier zzc;
    private final Function1 zzd;
    private final boolean zze;
    private final int zzf;

    public zzt(zzbk licenseTextLoader, String str, Supplier function0, Function1 function1, boolean z, int i, int i2) {
        this.zza = licenseTextLoader;
        this.zzb = str;
        this.zzc = function0;
        this.zzd = function1;
        this.zze = z;
        this.zzf = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        zzbk licenseTextLoader = this.zza;
        String title = this.zzb;
        Supplier function0 = this.zzc;
        Function1 function1 = this.zzd;
        boolean z = this.zze;
        int i = this.zzf;
        // The stored flags have their low bit set before updateChangedFlags. The constructor's
        // last int is dropped and the runtime's Integer argument is ignored, so every replay
        // starts from the flags captured at construction.
        zzz.zza(licenseTextLoader, title, function0, function1, z, composer, ComposeLocalStore.updateChangedFlags(i | 1), 0);
        return Unit.INSTANCE;
    }
}
