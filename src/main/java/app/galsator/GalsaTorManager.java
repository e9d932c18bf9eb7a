package app.galsator;

import android.content.Context;

/**
 * Entry point of the cross-promotion pop-up. init keeps the app's identity; downloadConfig asks
 * the promotion server for the pop-up config and reports whether a pop-up can be shown.
 */
public class GalsaTorManager {

    /**
     * Static and set only by init(); null until init() has run.
     */
    public static Context appContext;

    private static final GalsaTorManager instance = new GalsaTorManager();

    private String appKey;

    private String appName;

    public static GalsaTorManager getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, String appName) {
        // The application context, so the static field does not keep an activity alive.
        appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.appName = appName;
    }

    /**
     * No promotion server is configured here, so no config arrives and the callback hears that
     * no pop-up is available.
     */
    public void downloadConfig(PopCallback callback) {
        // A null callback is ignored. Otherwise the result is always false, delivered at once on
        // the caller's thread.
        if (callback != null) {
            callback.onResult(false);
        }
    }

    public interface PopCallback {
        void onResult(boolean dynamic);
    }
}
