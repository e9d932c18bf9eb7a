package ads;

import android.app.Activity;

import com.prilaren.ad.AdManager;

/**
 * Shows the loaded interstitial through AdManager. Returns false when none is ready; otherwise the
 * callback hears that it was shown and, later, closed.
 */
public class InterstitialAds {

    public interface Callback2 {
        void onAdClosed();

        void onAdShown();

        void onAdFailed();
    }

    public static boolean showInterstitial(Activity activity, Callback2 callback) {
        // onAdClosed is handed to AdManager and runs later; this method never calls onAdFailed.
        boolean shown = AdManager.getInstance().showAd(activity, null, callback::onAdClosed);
        if (shown) {
            callback.onAdShown();
        }
        return shown;
    }
}
