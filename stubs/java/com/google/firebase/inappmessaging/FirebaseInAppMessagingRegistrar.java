/*
 * Stand-in for Firebase In-App Messaging's component registrar: the library is not served by
 * Maven Central, and in-app messaging is a hosted Google service that is not rebuilt here. Only
 * the member the app calls is kept; it builds no messaging component.
 */
package com.google.firebase.inappmessaging;

import com.google.firebase.components.ComponentContainer;

public class FirebaseInAppMessagingRegistrar {
    /** The registrar's component factory; with no in-app messaging service there is nothing to build. */
    public static Object a(FirebaseInAppMessagingRegistrar registrar, ComponentContainer container) {
        // The library's factory builds FirebaseInAppMessaging; this stub gives null.
        return null;
    }
}
