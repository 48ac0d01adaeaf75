/*
 * defaultSaver is Compose's autoSaver. rememberSaved forwards the inputs, the saver and init to
 * rememberSaveable with a null key.
 */
package app.saveable;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.saveable.RememberSaveableKt;
import androidx.compose.runtime.saveable.Saver;
import androidx.compose.runtime.saveable.SaverKt;

import kotlin.jvm.functions.Function0;

/** rememberSaveable and its default saver, as the decompiled licence screen calls them. */
public final class SaveableHelpers {
    public static final Saver<Object, Object> defaultSaver = SaverKt.autoSaver();

    private SaveableHelpers() {
    }

    public static Object rememberSaved(Object[] inputs, Saver<Object, Object> saver, Function0<?> init,
            Composer composer, int changed) {
        // With a null key, the saved value is keyed by its position in the composition. init runs
        // only when nothing is restored or the inputs change.
        return RememberSaveableKt.rememberSaveable(inputs, saver, null, init, composer, 0, 4);
    }
}
