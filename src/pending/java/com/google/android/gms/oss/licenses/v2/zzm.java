/*
 * Builds a top app bar whose title slot is zzk and whose navigation-icon slot is zzl. Each slot is
 * wrapped by composableLambda under its own fixed key.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function2;
import functions.Supplier;

import material.TopAppBars;

import runtime.ComposerImpl;

import composables.ComposableLambdas;

import core.Unit;

final class zzm implements Function2 {
    private final com.google.android.gms.internal.oss_licenses.zzv zza;
    private final Supplier zzb;

    public zzm(com.google.android.gms.internal.oss_licenses.zzv license, Supplier onBack) {
        this.zza = license;
        this.zzb = onBack;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int flags = (Integer) obj2;
        ComposerImpl composer = (ComposerImpl) obj;
        if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
            composer.skipToGroupEnd();
        } else {
            // New zzk and zzl instances carry the current license and back callback on each run.
            // composableLambda ties each one to its key in the composer, so the slots keep their
            // place across recompositions.
            TopAppBars.TopAppBar(ComposableLambdas.composableLambda(2104559859, new zzk(this.zza), composer), null, ComposableLambdas.composableLambda(23976181, new zzl(this.zzb), composer), null, 0.0f, null, null, null, composer, 390, 506);
        }
        return Unit.INSTANCE;
    }
}
