/*
 * Shared base for the managers: start() records the context and marks the manager started, and
 * FontManager checks that flag before using the context.
 */
package app.storage;

import android.content.Context;

import java.util.ResourceBundle;

public abstract class ManagerBase {
    public boolean started = false;
    public Context context = null;
    public static final ResourceBundle resources;

    static {
        // Loading in the static initializer makes a missing bundle or LogTag key throw
        // MissingResourceException when the class is first used.
        ResourceBundle b = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
        resources = b;
        b.getString("LogTag");
    }

    public void start(Context ctx) {
        this.started = true;
        this.context = ctx;
    }
}
