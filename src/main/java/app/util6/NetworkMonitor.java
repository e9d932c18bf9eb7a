/*
 * Tracks network connectivity in a static flag and pushes every change to registered Consumer
 * listeners. startMonitoring registers a ConnectivityManager callback for a NetworkRequest built
 * with no extra criteria. Each onAvailable sets the flag true, each onLost sets it false, and both
 * then notify every listener. The flag stays false until a callback arrives, or becomes true if
 * registration throws. MyApplication.appContext must be set before startMonitoring is called.
 */
package app.util6;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import androidx.core.util.Consumer;

import com.welnolix.perfectme.MyApplication;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public abstract class NetworkMonitor {
    /**
     * Holds SoftReferences to Consumer<Boolean> listeners; the list is created on the first
     * addListener.
     */
    private static List listeners;
    private static boolean isConnected;


    static void notifyStateChanged() {

        notifyListeners();
    }

    public static void startMonitoring() {
        Context context = MyApplication.appContext;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback(){
            @Override
            public void onAvailable(Network network){
                super.onAvailable(network);
                isConnected=true;
                notifyStateChanged();
            }
            @Override
            public void onLost(Network network){
                super.onLost(network);
                isConnected=false;
                notifyStateChanged();
            }
        };
        try{
            connectivityManager.registerNetworkCallback(networkRequest,networkCallback);

        }catch(Exception e){
            e.printStackTrace();
            // If registration fails, the monitor reports connected, so listeners are not told the
            // network is down.
            isConnected=true;
        }

    }
    private static void notifyListeners(){
        if(listeners!=null && !listeners.isEmpty()){
            try {
                // A listener whose reference has been cleared is skipped but stays in the list. A
                // consumer that throws ends this pass, so later listeners miss that update.
                for (SoftReference listener : (List<SoftReference>) listeners) {
                    if (listener != null && listener.get() != null) {
                        Consumer<Boolean> consumer = (Consumer<Boolean>) listener.get();
                        consumer.accept(isConnected);
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    public static void addListener(Consumer<Boolean> listener){
        if(listeners==null){
            listeners=new ArrayList(3);
        }
        // Only a soft reference is kept, so a listener reachable from nowhere else may be cleared
        // under memory pressure and stop receiving updates.
        listeners.add(new SoftReference(listener));
    }
}
