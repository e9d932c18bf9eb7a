/*
 * Abstract holder for a static hook that takes a load listener and a result flag.
 */
package app.ads2;

public abstract class AdHelper {

    public static void handleResult(AdCacheManager.AdLoadListener listener, boolean result) {
    }

}
