/*
 * Keeps a floating window alive for as long as the service exists. onCreate attaches the window
 * through FloatWindowManager and registers a receiver for "action_float_service_op" broadcasts;
 * onDestroy detaches the window and unregisters the receiver. Each broadcast either carries a
 * "display" string that is passed to the window, or a "stop" flag that ends the service.
 */
package com.prilaren.googleanalysis.debug.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.prilaren.googleanalysis.debug.activity.FloatWindowManager;

public class FloatViewService extends Service {
    private static final String TAG = FloatViewService.class.getSimpleName();

    private BroadcastReceiver opReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "display" extra is checked first, so a broadcast that carries both extras
            // updates the window and does not stop the service.
            if (intent.getStringExtra("display") != null) {
                String display = intent.getStringExtra("display");
                FloatWindowManager.getInstance().updateDisplay(display);
            } else if (intent.getBooleanExtra("stop", false)) {
                FloatViewService.this.stopSelf();
            }
        }
    };

    private void showFloatWindow() {
        FloatWindowManager.getInstance().attach(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_float_service_op");
        // From API 33 a runtime receiver must declare whether it is exported; not exported means
        // it takes broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(opReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(opReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All setup happens in onCreate, so later start requests add nothing beyond the base
        // behavior.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only through start and
        // stop.
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate: ");
        showFloatWindow();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        super.onDestroy();
        // Undoes both steps of showFloatWindow; unregistering assumes onCreate registered the
        // receiver.
        FloatWindowManager.getInstance().detach();
        unregisterReceiver(opReceiver);
    }
}
