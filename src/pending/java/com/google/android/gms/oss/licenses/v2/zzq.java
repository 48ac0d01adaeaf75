/*
 * Index lookup: invoke takes any Number, reads zza at its int value and returns null.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function1;

import java.util.List;

public final class zzq implements Function1 {
    final List zza;

    public zzq(List list) {
        this.zza = list;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = ((Number) obj).intValue();
        // An index outside the list throws IndexOutOfBoundsException.
        zza.get(i);
        return null;
    }
}
