/*
 * Wraps a back callback so it can be remembered and called with no arguments, returning Unit.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Supplier;

import core.Unit;

final class zzj implements Supplier {
    private final Supplier zza;

    public zzj(Supplier onBack) {
        this.zza = onBack;
    }

    @Override
    public final Object invoke() {
        zza.invoke();
        return Unit.INSTANCE;
    }
}
