/*
 * Holds the flags and saved Bundle used when restoring state, and keeps started in step with the
 * owner's lifecycle. attach must be called once, while the owner's lifecycle is still INITIALIZED.
 * It invokes attachCallback, registers a kind-0 LifecycleEventAdapter on that lifecycle and then
 * marks the controller attached.
 */
package app.lifecycle.restore;

import app.dispatch.TaskDispatcher;

import owners.CreationKey;

import app.util2.AppHelper;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.LinkedHashMap;

public final class SavedStateController {

    public boolean attached;
    public final AppHelper restartQueue;
    public boolean restored;
    public Bundle savedState;
    public final TaskDispatcher attachCallback;
    public final CreationKey owner;
    public final LinkedHashMap observers;
    public boolean started;

    public SavedStateController(CreationKey creationKey, TaskDispatcher taskDispatcher) {
        owner = creationKey;
        attachCallback = taskDispatcher;
        restartQueue = new AppHelper(2);
        observers = new LinkedHashMap();
        // started begins true, so the controller counts as started until the first ON_STOP
        // arrives, even without an ON_START.
        started = true;
    }

    public final void attach() {
        CreationKey creationKey = owner;
        // The cast requires the owner's lifecycle to be a LifecycleRegistry; attaching once the
        // owner has left its initialization stage throws.
        if (((LifecycleRegistry) creationKey.getLifecycle()).i != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        // A second call throws, so attachCallback never runs twice and no duplicate adapter is
        // registered.
        if (!attached) {
            attachCallback.invoke();
            creationKey.getLifecycle().a(new LifecycleEventAdapter(this, 0));
            // attached is set only after both steps succeed, so if attachCallback throws, the
            // controller stays unattached.
            attached = true;
            return;
        }
        throw new IllegalStateException("SavedStateRegistry was already attached.");
    }
}
