/*
 * Coroutine body that loads a license's text and writes it into a mutable value. create copies the
 * three captured references into a fresh instance, and invoke builds one and starts it.
 * invokeSuspend runs as a two-step state machine keyed on zzb. The first pass calls zzbk.zzc and
 * either finishes at once or returns the suspended marker. The resumed pass writes the delivered
 * String into the value saved in zza.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function2;

import coroutines.CoroutineScope;

import runtime.MutableValue;

import com.bumptech.glide.d_2;

import core.Unit;

import continuations.Continuation;

import intrinsics.CoroutineSingletons;

import suspending.SuspendLambda;

final class zzf extends SuspendLambda implements Function2 {
    // State kept across the suspension point
    Object zza;
    // Resume label: 0 on the first run, 1 after the load suspended
    int zzb;
    final com.google.android.gms.internal.oss_licenses.zzv zzc;
    final zzbk zzd;
    final MutableValue zze;

    public zzf(com.google.android.gms.internal.oss_licenses.zzv license, zzbk loader, MutableValue mutableState, Continuation continuation) {
        super(2, continuation);
        this.zzc = license;
        this.zzd = loader;
        this.zze = mutableState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new zzf(zzc, zzd, zze, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((zzf) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        int i = this.zzb;
        if (i != 0) {
            MutableValue mutableState = (MutableValue) this.zza;
            d_2.M(obj);
            mutableState.setValue((String) obj);
        } else {
            d_2.M(obj);
            com.google.android.gms.internal.oss_licenses.zzv license = this.zzc;
            // A null license leaves the value untouched and the body finishes at once.
            if (license != null) {
                MutableValue mutableState2 = this.zze;
                zzbk licenseTextLoader = this.zzd;
                // The target is saved before the call because on resume only zza and the result
                // are at hand, and zzb set to 1 sends the next pass into the first branch.
                this.zza = mutableState2;
                this.zzb = 1;
                Object loadText = licenseTextLoader.zzc(license, this);
                // When the loader suspended, the String is stored later, in the resume branch,
                // instead of here.
                if (loadText == coroutineSingletons) {
                    return coroutineSingletons;
                }
                mutableState2.setValue((String) loadText);
            }
        }
        return Unit.INSTANCE;
    }
}
