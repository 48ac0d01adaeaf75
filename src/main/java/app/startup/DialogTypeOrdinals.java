/*
 * Maps DialogType ordinals to switch case numbers: DIALOG_NONE gives 1, DIALOG_ACCESS_ERROR gives
 * 2, and every other slot stays 0.
 */
package app.startup;

import app.storage.DialogType;

public abstract class DialogTypeOrdinals {
    public static final int[] $SwitchMap$app$storage$DialogType = new int[DialogType.values().length];

    static {
        try {
            // A constant missing at run time throws NoSuchFieldError, which leaves its slot at 0.
            $SwitchMap$app$storage$DialogType[DialogType.DIALOG_NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$app$storage$DialogType[DialogType.DIALOG_ACCESS_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
