/*
 * Maps each UserAgentType ordinal to 1, 2 or 3 for DEFAULT_UA, CUSTOM_UA and OUTSITE_BROWER; every
 * other slot stays 0.
 */
package app.websearch;

import app.storage.UserAgentType;

// Switch lookup table from UserAgentType ordinals to case indices.
public abstract class UserAgentTypeMap {
    public static final int[] $SwitchMap$storage$UaType = new int[UserAgentType.values().length];

    static {

        // Each entry is set in its own try block, so a constant missing at run time leaves only
        // its own slot at 0.
        try {
        	$SwitchMap$storage$UaType[UserAgentType.DEFAULT_UA.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        
        try {
        	$SwitchMap$storage$UaType[UserAgentType.CUSTOM_UA.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }

        try {
        	$SwitchMap$storage$UaType[UserAgentType.OUTSITE_BROWER.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }
    }
}
