// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not served by any registry).
// initialize gives this install a client id (kept in shared preferences); the service class
// registered with registerPushIntentService is started with that id, and with each payload handed
// to receivePayload, which stands for a message arriving over the SDK's push connection.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> serviceClass;
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userPushService) {
        SharedPreferences prefs = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
        clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        deliver(context, GTIntentService.EXTRA_CLIENT_ID, clientId);
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        serviceClass = service;
        if (clientId != null) {
            deliver(context, GTIntentService.EXTRA_CLIENT_ID, clientId);
        }
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** A payload pushed to this client; it reaches the registered service's onReceiveMessageData. */
    public synchronized void receivePayload(Context context, byte[] payload) {
        Intent intent = serviceIntent(context);
        if (intent != null) {
            context.startService(intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        }
    }

    private void deliver(Context context, String key, String value) {
        Intent intent = serviceIntent(context);
        if (intent != null) {
            context.startService(intent.putExtra(key, value));
        }
    }

    private Intent serviceIntent(Context context) {
        return serviceClass == null ? null : new Intent(context.getApplicationContext(), serviceClass);
    }
}
