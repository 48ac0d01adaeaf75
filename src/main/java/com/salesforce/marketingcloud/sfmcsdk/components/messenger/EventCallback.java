/*
 * Callback that is invoked with a published SdkEvent of the subscribed type T.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger;

public interface EventCallback<T extends SdkEvent> {
    void onEventPublished(T t);
}
