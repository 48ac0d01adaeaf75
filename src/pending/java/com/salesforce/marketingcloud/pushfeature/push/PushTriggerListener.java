/*
 * Pairs an event name with a target handler and serves two roles. As a WhenReadyListener, ready
 * passes the event name and the ready PushFeature to a new-token handler chosen by target. As a
 * ValuePredicate, test decides whether a TriggerEvent matches that name.
 */
package com.salesforce.marketingcloud.pushfeature.push;

import com.salesforce.marketingcloud.pushfeature.PushFeature;
import com.salesforce.marketingcloud.pushfeature.WhenReadyListener;

import java.util.Iterator;

import callback.Trigger;

import event.TriggerEvent;

import app.util.functional.ValuePredicate;

import reporting.ErrorReporter;

import jp.telbevo.reader.service.push.DelegateFirebaseMessagingService;

public final class PushTriggerListener implements WhenReadyListener, ValuePredicate {
    // 0 dispatches to PushMessagingService, anything else to DelegateFirebaseMessagingService
    public final int target;
    public final String eventName;

    public PushTriggerListener(String eventName, int target) {
        this.target = target;
        this.eventName = eventName;
    }

    @Override
    public void ready(PushFeature pushFeature) {
        switch (this.target) {
            case 0:
                PushMessagingService.handleNewToken(this.eventName, pushFeature);
                break;
            default:
                DelegateFirebaseMessagingService.forwardNewToken(this.eventName, pushFeature);
                break;
        }
    }

    @Override
    public boolean test(Object value) {
        // The cast throws ClassCastException for any value that is not a TriggerEvent.
        TriggerEvent event = (TriggerEvent) value;
        String eventName = this.eventName;
        // "ON_FOREGROUND" matches at once when the event is in the foreground; otherwise, like any
        // other name, it falls through to the trigger scan.
        if (eventName.equals("ON_FOREGROUND") && event.isInForeground()) {
            return true;
        } else {
            Iterator triggerIterator = event.getTriggers().iterator();

            Trigger trigger;
            do {
                if (!triggerIterator.hasNext()) {
                    return false;
                }

                trigger = (Trigger)triggerIterator.next();
            } while (!trigger.getType().toString().equals(eventName) && !trigger.getEvent().getName().equals(eventName));

            // Reached only on a trigger match, not on the foreground shortcut.
            ErrorReporter.report();

            return true;
        }
    }
}
