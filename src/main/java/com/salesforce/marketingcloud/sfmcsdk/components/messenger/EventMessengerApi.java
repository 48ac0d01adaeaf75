/*
 * Publish-subscribe contract for SDK events: callbacks subscribe to one event class or to several,
 * can be removed again, and publish sends an event out.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger;

public interface EventMessengerApi {

    <T extends SdkEvent> void subscribe(EventCallback<T> eventCallback, Class<T> eventClass);

    void subscribe(EventCallback<SdkEvent> eventCallback, Class<? extends SdkEvent>... clsArr);

    boolean unsubscribe(EventCallback<?> eventCallback);

    void publish(SdkEvent sdkEvent);
}
