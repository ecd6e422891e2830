package com.minovex.push.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's Firebase messaging service (declared in the manifest with the
 * com.google.firebase.MESSAGING_EVENT action): forwards new tokens and message data to
 * PushServiceManager's listener.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        PushServiceManager.getInstance().dispatchNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushServiceManager.getInstance().dispatchMessage(message.getData());
    }
}
