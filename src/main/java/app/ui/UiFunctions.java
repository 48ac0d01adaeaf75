/*
 * Lets Java code show the licence detail screen with a plain static call, handing the title, text,
 * back action and composer on to LicenseDetailScreen.
 */
package app.ui;

import androidx.compose.runtime.Composer;

import app.license.LicenseScreensKt;
import kotlin.jvm.functions.Function0;

/** Statics the decompiled licence screen calls with its composer. */
public final class UiFunctions {
    private UiFunctions() {
    }

    public static void licenseDetailScreen(String title, String text, Function0<?> onBack, Composer composer,
            int changed) {
        LicenseScreensKt.LicenseDetailScreen(title, text, onBack, composer, 0);
    }
}
