/*
 * Static ad utilities: unit ID lookups through a fresh AdUnitIds, request building and SDK
 * start-up that follow PersonalAdManager's personal-ad setting, duration bucketing, and event
 * logging tagged by group. getAdGroup is the one value that both AdUnitIds and logAdEvent branch
 * on, so it steers unit IDs and event names together.
 */
package ads2;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welnolix.perfectme.MyApplication;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import ads.AdSdkInitializer;
import analytics.events.EventLogger;
import app.ads.PersonalAdManager;
import app.util6.Assertions;
import app.util6.ToastUtil;

public abstract class AdsHelper {

    /**
     * Stores the flag inverted: true writes 0 and false writes 1 under "gad_rdp". apply() saves
     * the value without blocking the caller.
     */
    public static void setRestrictedDataProcessing(boolean personalAdsEnabled) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit().putInt("gad_rdp", personalAdsEnabled ? 0 : 1).apply();
    }

    public static String getInterstitialUnitId() {
        return new AdUnitIds().getInterstitialId();
    }

    public static String getBannerUnitId() {
        return new AdUnitIds().getBannerId();
    }

    public static String getNativeUnitId() {
        return new AdUnitIds().getNativeId();
    }

    /**
     * Uses the absolute value in seconds, with each lower bound inclusive. For example, 1500 ms
     * becomes 1.5 s and gives "_1_2", -400 ms gives "_0_0_5", and 3000 ms or more falls into the
     * last bucket.
     */
    public static String durationBucket(long durationMs) {
        float seconds = ((float) Math.abs(durationMs)) / 1000.0f;
        if (seconds < 0.5f) {
            return "_0_0_5";
        }
        if (seconds < 1.0f) {
            return "_0_5_1";
        }
        if (seconds < 2.0f) {
            return "_1_2";
        }
        return seconds < 3.0f ? "_2_3" : "_3以上";
    }

    public static int getAdGroup() {
        return 2;
    }

    /**
     * With personal ads off, adds an AdMob extras bundle with rdp=1; otherwise the request carries
     * no extras.
     */
    public static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!PersonalAdManager.getInstance().isPersonalAdEnabled()) {
            Bundle bundle = new Bundle();
            bundle.putInt("rdp", 1);
            builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        return builder.build();
    }

    /**
     * Returns early once the SDK reports itself initialized. The rdp preference is written before
     * initSdks is called.
     */
    public static void initAds() {
        if (isAdsInitialized()) {
            return;
        }
        setRestrictedDataProcessing(PersonalAdManager.getInstance().isPersonalAdEnabled());
        AdSdkInitializer.getInstance().initSdks();
        ToastUtil.dismiss("广告初始化");
    }

    public static boolean isAdsInitialized() {
        return AdSdkInitializer.getInstance().isInitialized();
    }

    /**
     * eventFormat needs exactly one %s, which is filled with "a" for group 1 or "b" for group 2
     * and then prefixed with "新_". For example, "show_%s" in group 2 logs "新_show_b". Other groups
     * log nothing, and any Throwable from formatting or logging goes to Assertions instead of
     * propagating.
     */
    public static void logAdEvent(String eventFormat) {
        String group;
        int adGroup = AdsHelper.getAdGroup();
        if (adGroup == 1) {
            group = "a";
        } else if (adGroup == 2) {
            group = "b";
        } else {
            return;
        }

        try {
            String targetEvent = "新_" + String.format(eventFormat, group);
            EventLogger.logPriceExperiment(targetEvent);
        } catch (Throwable throwable) {
            Assertions.assertTrueMsg(false, new Exception("sendGa Crash :" + eventFormat));
        }
    }
}
