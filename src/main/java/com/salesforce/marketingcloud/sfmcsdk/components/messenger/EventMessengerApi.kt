/*
 * Lets callers subscribe by event type alone, passing the reified class along.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.messenger

inline fun <reified T : SdkEvent> EventMessengerApi.subscribe(callback: EventCallback<T>) = subscribe(
    callback,
    T::class.java
)
