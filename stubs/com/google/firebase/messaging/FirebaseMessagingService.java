// Stand-in of Firebase Cloud Messaging (com.google.firebase:firebase-messaging 17.x) for this build:
// Maven Central serves firebase-messaging only from 20.0.1 on, built for AndroidX and needing
// firebase-common, firebase-iid and an initialised FirebaseApp, none of which this build has. It
// plays the push delivery on this machine. A push reaches the app as an intent with the action
// com.google.firebase.MESSAGING_EVENT sent to the app's service, its string extras being the data
// payload ("from" names the sender); onMessageReceived gets it. The first time the service is
// created on an install it issues this install's token (made here, kept in SharedPreferences) and
// hands it to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String PREFS = "firebase_messaging_standin";
    private static final String KEY_TOKEN = "token";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs.getString(KEY_TOKEN, null) == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            String token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString(KEY_TOKEN, token).apply();
            onNewToken(token);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            String from = null;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if ("from".equals(key)) {
                        from = String.valueOf(value);
                    } else if (value instanceof String) {
                        data.put(key, (String) value);
                    }
                }
            }
            onMessageReceived(new RemoteMessage(from, data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
