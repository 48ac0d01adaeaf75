/*
 * Builds a top app bar from two keyed slots, zzv for the title and zzw for the navigation icon.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function2;
import functions.Supplier;

import material.TopAppBars;

import runtime.ComposerImpl;

import composables.ComposableLambdas;

import core.Unit;

final class zzy implements Function2 {
    private final String zza;
    private final Supplier zzb;

    public zzy(String str, Supplier onBack) {
        this.zza = str;
        this.zzb = onBack;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int flags = (Integer) obj2;
        ComposerImpl composer = (ComposerImpl) obj;
        if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
            composer.skipToGroupEnd();
        } else {
            // Both slot lambdas are rebuilt with the current title and callback on every run that
            // executes. When shouldExecute declines, skipToGroupEnd skips the body.
            TopAppBars.TopAppBar(ComposableLambdas.composableLambda(1620876422, new zzv(this.zza), composer), null, ComposableLambdas.composableLambda(-453144380, new zzw(this.zzb), composer), null, 0.0f, null, null, null, composer, 390, 506);
        }
        return Unit.INSTANCE;
    }
}
