/*
 * Forwards each system connectivity-change broadcast to the abstract onConnectivityChanged, which
 * a subclass implements; nothing is delivered until startMonitoring registers the one receiver.
 */
package com.zaltatro.showguys.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Calls onConnectivityChanged each time the system reports a connectivity change, once
 * startMonitoring has run.
 */
public abstract class ConnectionMonitor {

    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
        }
    };

    public ConnectionMonitor(Context context) {
        // Keeps the application context when there is one, so the registration is not tied to a
        // short-lived activity's context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public abstract void onConnectivityChanged();

    public void startMonitoring() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
