/*
 * Holds the event name strings used with the messenger. Four names come from the simple class
 * names of nested Behavior types. IdentityUpdate is a plain literal.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger;

import com.salesforce.marketingcloud.sfmcsdk.components.behaviors.Behavior;

public final class KnownEventNames {
    public static final KnownEventNames INSTANCE = new KnownEventNames();
    /**
     * getSimpleName returns only the nested class name, for example AppForegrounded without the
     * Behavior prefix, so renaming that class changes the event name.
     */
    public static final String APP_FOREGROUNDED = Behavior.AppForegrounded.class.getSimpleName();
    public static final String APP_BACKGROUNDED = Behavior.AppBackgrounded.class.getSimpleName();
    /**
     * This constant has no getter like the others; read the field directly.
     */
    public static final String IDENTITY_UPDATE = "IdentityUpdate";
    public static final String APP_VERSION_CHANGED = Behavior.AppVersionChanged.class.getSimpleName();
    public static final String SCREEN_ENTRY = Behavior.ScreenEntry.class.getSimpleName();

    private KnownEventNames() {
    }

    public final String getAPP_BACKGROUNDED() {
        return APP_BACKGROUNDED;
    }

    public final String getAPP_FOREGROUNDED() {
        return APP_FOREGROUNDED;
    }

    public final String getAPP_VERSION_CHANGED() {
        return APP_VERSION_CHANGED;
    }

    public final String getSCREEN_ENTRY() {
        return SCREEN_ENTRY;
    }
}
