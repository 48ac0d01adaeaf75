/*
 * Holds a received RemoteMessage until a PushFeature is ready, then passes both to one of two
 * message handlers chosen by target.
 */
package com.salesforce.marketingcloud.pushfeature.push;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.pushfeature.PushFeature;
import com.salesforce.marketingcloud.pushfeature.WhenReadyListener;

import jp.telbevo.reader.service.push.DelegateFirebaseMessagingService;

public final class MessageReadyListener implements WhenReadyListener {
    // 0 dispatches to PushMessagingService, anything else to DelegateFirebaseMessagingService
    public final int target;
    public final RemoteMessage message;

    /**
     * The message is stored as given, without a null check, and is used only when ready is called.
     */
    public MessageReadyListener(RemoteMessage message, int target) {
        this.target = target;
        this.message = message;
    }

    @Override
    public void ready(PushFeature pushFeature) {
        switch (this.target) {
            case 0:
                PushMessagingService.handleMessage(this.message, pushFeature);
                break;
            default:
                DelegateFirebaseMessagingService.handleReceivedMessage(this.message, pushFeature);
                break;
        }
    }
}
