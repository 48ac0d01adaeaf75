/*
 * Fills int arrays indexed by enum ordinal once, at class load. RESUME maps to 1, USER to 1 and
 * INTERNAL to 2, and every other ordinal, including CONTENTS, stays 0.
 */
package jp.telbevo.reader.control.helper;

import app.prefs.OwnerType;

// Lookup tables from enum ordinals to switch case labels.
public abstract class ViewerSwitchMaps {
    public static final int[] $SwitchMap$jp$telbevo$reader$control$helper$OpenTarget = new int[OpenTarget.values().length];
    public static final int[] $SwitchMap$prefs$OriginType;

    static {
        // Each assignment catches NoSuchFieldError, so a constant missing from the loaded enum
        // leaves its slot at 0 instead of failing class initialisation.
        try {
            $SwitchMap$jp$telbevo$reader$control$helper$OpenTarget[OpenTarget.RESUME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$prefs$OriginType = new int[OwnerType.values().length];
        try {
            $SwitchMap$prefs$OriginType[OwnerType.USER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$prefs$OriginType[OwnerType.INTERNAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
