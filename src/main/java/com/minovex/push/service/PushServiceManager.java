package com.minovex.push.service;

import java.util.Map;

/**
 * Hands what the push service receives (PushMessagingService: new tokens and message data) to the
 * app's listener.
 */
public class PushServiceManager {

    private static PushServiceManager instance;

    private PushListener pushListener;

    public interface PushListener {
        void onNewToken(String token);

        void onMessageReceived(Map<String, String> message);
    }

    private PushServiceManager() {
    }

    public static synchronized PushServiceManager getInstance() {
        if (instance == null) {
            instance = new PushServiceManager();
        }
        return instance;
    }

    public void setPushListener(PushListener pushListener) {
        this.pushListener = pushListener;
    }

    /**
     * Dropped while no listener is set.
     */
    void dispatchNewToken(String token) {
        if (pushListener != null) {
            pushListener.onNewToken(token);
        }
    }

    void dispatchMessage(Map<String, String> message) {
        if (pushListener != null) {
            pushListener.onMessageReceived(message);
        }
    }
}
