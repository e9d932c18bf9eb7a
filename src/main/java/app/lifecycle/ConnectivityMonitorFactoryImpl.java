/*
 * Picks a monitor by permission: with ACCESS_NETWORK_STATE granted it returns a
 * NetworkConnectivityMonitor tied to the listener, otherwise a NullConnectivityMonitor whose
 * callbacks do nothing.
 */
package app.lifecycle;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class ConnectivityMonitorFactoryImpl implements ConnectivityMonitorFactory {
    @Override
    public ConnectivityMonitor build(Context context, ConnectivityMonitor.ConnectivityListener listener) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE") == 0;
        // 3 is Log.DEBUG, so the outcome is logged only when that level is enabled for this tag.
        if (Log.isLoggable("ConnectivityMonitor", 3)) {
            Log.d("ConnectivityMonitor", hasPermission ? "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor" : "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor");
        }
        if (hasPermission) {
            return new NetworkConnectivityMonitor(context, listener);
        }
        return new NullConnectivityMonitor();
    }
}
