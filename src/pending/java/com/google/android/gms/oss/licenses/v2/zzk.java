/*
 * Title slot for the top bar built by zzm, showing the license's zzb() string as text.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function2;

import app.ui.DefaultTextStyle;

import runtime.ComposerImpl;

import core.Unit;

final class zzk implements Function2 {
    private final com.google.android.gms.internal.oss_licenses.zzv zza;

    public zzk(com.google.android.gms.internal.oss_licenses.zzv license) {
        this.zza = license;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int flags = (Integer) obj2;
        ComposerImpl composer = (ComposerImpl) obj;
        // The two low bits of flags are handed to shouldExecute, which decides whether the body
        // runs or the group is skipped.
        if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
            composer.skipToGroupEnd();
        } else {
            com.google.android.gms.internal.oss_licenses.zzv license = this.zza;
            String title;
            // A null license and a null title both render as an empty string, so Text never
            // receives null.
            if (license == null || (title = license.zzb()) == null) {
                title = "";
            }
            DefaultTextStyle.Text(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 262142);
        }
        return Unit.INSTANCE;
    }
}
