/*
 * Title slot for the top bar built by zzy. It shows the given title, or the oss_license_title
 * string resource when the title is null.
 */
package com.google.android.gms.oss.licenses.v2;

import functions.Function2;

import app.ui.DefaultTextStyle;

import runtime.ComposerImpl;

import com.google.android.gms.oss.licenses.R;

import resources.LazyFactory;

import core.Unit;

final class zzv implements Function2 {
    private final String zza;

    public zzv(String str) {
        this.zza = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int flags = (Integer) obj2;
        ComposerImpl composer = (ComposerImpl) obj;
        if (!composer.shouldExecute(flags & 1, (flags & 3) != 2)) {
            composer.skipToGroupEnd();
        } else {
            String title = this.zza;
            // Fall back to the default title resource when none was given
            if (title == null) {
                // Each branch opens a replaceable group under its own key. Switching between a
                // given title and a missing one therefore swaps groups instead of reusing the
                // resource lookup's slots.
                composer.startReplaceableGroup(-1410886352);
                title = LazyFactory.stringResource(composer, R.string.oss_license_title);
            } else {
                composer.startReplaceableGroup(-1410886631);
            }
            // Runs after both branches, so it pairs with whichever group was started before Text
            // is drawn.
            composer.endCond(false);
            DefaultTextStyle.Text(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 262142);
        }
        return Unit.INSTANCE;
    }
}
