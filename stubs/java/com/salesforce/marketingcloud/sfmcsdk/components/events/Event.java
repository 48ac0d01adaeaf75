// Stand-in for the marketing-cloud SDK's public Event interface (the SDK is not served by any
// public registry): the members the tree's event classes call. track() hands the event to the
// hub, which has no modules to receive it here.
package com.salesforce.marketingcloud.sfmcsdk.components.events;

import java.util.Map;

public interface Event {
    enum Producer { UNIFIED_SDK, PUSH_FEATURE_MODULE }

    enum Category { ENGAGEMENT, IDENTITY, SYSTEM }

    String name();

    Map<String, Object> attributes();

    default void track() {
    }
}
