package ads;

import com.google.android.gms.ads.MobileAds;
import com.welnolix.perfectme.MyApplication;

/**
 * Starts the ads SDK once per process and remembers when it has finished starting.
 */
public class AdSdkInitializer {
    private static final AdSdkInitializer INSTANCE = new AdSdkInitializer();
    private volatile boolean started;
    /**
     * Becomes true only in the SDK's completion callback.
     */
    private volatile boolean initialized;

    public static AdSdkInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void initSdks() {
        if (started) {
            return;
        }
        // Set before initialize, so a repeat call returns without starting the SDK again.
        started = true;
        MobileAds.initialize(MyApplication.appContext, status -> initialized = true);
    }

    public boolean isInitialized() {
        return initialized;
    }
}
