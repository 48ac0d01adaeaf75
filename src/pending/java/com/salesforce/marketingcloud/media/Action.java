/*
 * Base for one pending image load: it pairs a Request with a target object held only weakly, so a
 * queued load does not keep the target alive. Subclasses supply complete and error. The key and
 * priority both come from the request. Cancellation is a flag that callers check through
 * isCancelled.
 */
package com.salesforce.marketingcloud.media;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class Action<T> {

    private final ImageHandler handler;
    final Request request;
    final WeakReference<T> target;

    final Target<T> wrapper;

    private boolean cancelled;

    public Action(ImageHandler handler, Target<T> target,
           Request request) {
        this.handler = handler;
        this.request = request;
        // The weak reference is registered with the handler's reference queue and carries this
        // action, so a collected target can be traced back to its action.
        this.target = target == null ? null : new RequestWeakReference<>(this, target.target, handler.referenceQueue);
        this.wrapper = target;
        if (target != null) {
            // Clearing the wrapper's strong reference leaves the weak reference as the only link
            // to the target held here.
            target.target = null;
        }
    }

    /**
     * Marks this action as cancelled.
     */
    public void cancel() {
        // This only sets the flag; no work is stopped in this class.
        cancelled = true;
    }

    public abstract void complete(RequestHandler.Result result);

    public abstract void error(Exception e);

    public ImageHandler getImageHandler() {
        return handler;
    }

    public String getKey() {
        return request.key;
    }

    public ImageHandler.Priority getPriority() {
        return request.priority;
    }

    public Request getRequest() {
        return request;
    }

    public T getTarget() {
        // Returns null when no target was given or the target has already been garbage collected.
        return target == null ? null : target.get();
    }

    /**
     * Was the action cancelled
     *
     * @return true if cancelled or false otherwise
     */
    public boolean isCancelled() {
        return cancelled;
    }


    public static class RequestWeakReference<M> extends WeakReference<M> {
        final Action action;

        public RequestWeakReference(Action action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }
    }
}
