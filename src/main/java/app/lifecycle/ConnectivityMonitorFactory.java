/*
 * Builds a ConnectivityMonitor for a context that reports changes to the given listener.
 */
package app.lifecycle;

import android.content.Context;

public interface ConnectivityMonitorFactory {
    ConnectivityMonitor build(Context context, ConnectivityMonitor.ConnectivityListener listener);
}
