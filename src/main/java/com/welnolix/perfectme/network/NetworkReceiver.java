/*
 * Wraps a BroadcastReceiver so one listener hears whether the device is online. register builds
 * the receiver and registers it on the given context for connectivity broadcasts, each of which
 * reaches onReceive; unregister removes it again.
 */
package com.welnolix.perfectme.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a listener about connectivity changes while registered: 1 when a network is connected,
 * 0 when none is.
 */
public class NetworkReceiver extends BroadcastReceiver {

    public interface ConnectionListener {
        void onStateChanged(int networkType);
    }

    private final ConnectionListener listener;

    /**
     * Private, so a receiver is only made through register, which also registers it with its
     * listener.
     */
    private NetworkReceiver(ConnectionListener listener) {
        this.listener = listener;
    }

    public static NetworkReceiver register(Context context, ConnectionListener listener) {
        NetworkReceiver receiver = new NetworkReceiver(listener);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

    public static void unregister(Context context, NetworkReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give null here, and so report
        // 0, like a network that exists but is not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        listener.onStateChanged(info != null && info.isConnected() ? 1 : 0);
    }
}
