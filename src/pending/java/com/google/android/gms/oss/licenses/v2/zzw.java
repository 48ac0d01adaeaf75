/*
 * Navigation-icon slot for the bar built by zzy. It draws an icon button tagged
 * LicenseListNavigationIcon that runs the captured back callback when clicked.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function2;
import functions.Supplier;

import dialogs.AlertDialogFactory;

import material.IconButtons;

import runtime.ComposerImpl;
import runtime.Empty;

import core.Unit;

import modifiers.ModifierCompanion;

import semantics.TestTags;

final class zzw implements Function2 {
    private final Supplier zza;

    public zzw(Supplier onBack) {
        this.zza = onBack;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int flags = (Integer) obj2;
        ComposerImpl composer = (ComposerImpl) obj;
        if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
            composer.skipToGroupEnd();
        } else {
            Supplier backCallback = this.zza;
            // Reuse the remembered wrapper unless the callback changed
            boolean changed = composer.changed(backCallback);
            Object obj3 = composer.rememberedValue();
            // A new zzu replaces the remembered one only if the callback changed or the slot is
            // still empty. Otherwise the same wrapper reaches IconButton on every recomposition.
            if (changed || obj3 == Empty.EMPTY) {
                obj3 = new zzu(backCallback);
                composer.updateRememberedValue(obj3);
            }
            // The icon is supplied by zzd.zza(), and the tag string is how tests find this button.
            IconButtons.IconButton(1572912, AlertDialogFactory.rememberCallback((Supplier) obj3, composer), zzd.zza(), null, composer, TestTags.testTag(ModifierCompanion.INSTANCE, "LicenseListNavigationIcon"), null, false);
        }
        return Unit.INSTANCE;
    }
}
