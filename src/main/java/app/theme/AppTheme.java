/*
 * Only a holder for the static wrap; it can't be instantiated.
 */
package app.theme;

import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The app's Compose theme around a screen's content: Material 3 with its default colours, shapes
 * and type.
 */
public final class AppTheme {
    private AppTheme() {
    }

    @SuppressWarnings("unchecked")
    public static void wrap(Object content, Composer composer, int changed) {
        // Mask 7 marks the first three parameters as defaulted, so their nulls become
        // MaterialTheme's defaults; content must be a (Composer, Int) composable lambda.
        MaterialThemeKt.MaterialTheme(null, null, null,
                (Function2<? super Composer, ? super Integer, Unit>) content, composer, 0, 7);
    }
}
