/*
 * Runnable that holds a messenger, a callback and an event, and when run passes them to an
 * EventMessenger static chosen by mode: 0 calls dispatchEvent, and any other value calls
 * deliverEvent.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger;

public final class EventDeliveryTask implements Runnable {
    public final int mode;
    public final EventCallback callback;
    public final EventMessenger messenger;
    public final SdkEvent event;

    /**
     * mode is stored without checks; callers choose the path by passing 0, or any other int such
     * as 1.
     */
    public EventDeliveryTask(EventMessenger eventMessenger, EventCallback eventCallback, SdkEvent sdkEvent, int mode) {
        this.mode = mode;
        this.messenger = eventMessenger;
        this.callback = eventCallback;
        this.event = sdkEvent;
    }

    @Override
    public final void run() {
        EventMessenger eventMessenger = this.messenger;
        EventCallback eventCallback = this.callback;
        SdkEvent sdkEvent = this.event;
        switch (this.mode) {
            case 0:
                EventMessenger.dispatchEvent(eventMessenger, eventCallback, sdkEvent);
                return;
            default:
                EventMessenger.deliverEvent(eventMessenger, eventCallback, sdkEvent);
                return;
        }
    }
}
