/*
 * Binds an index to a one-argument callback. Calling invoke passes zzb to zza, so zzb of 3 passes
 * 3, and then returns Unit.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function1;
import functions.Supplier;

import core.Unit;

final class zzp implements Supplier {
    final Function1 zza;
    final int zzb;

    public zzp(Function1 function1, int index) {
        this.zza = function1;
        this.zzb = index;
    }

    @Override
    public final Object invoke() {
        zza.invoke(zzb);
        return Unit.INSTANCE;
    }
}
