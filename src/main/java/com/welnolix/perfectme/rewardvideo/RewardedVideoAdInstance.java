/*
 * Front for the two rewarded-ad wrappers. The init methods forward to the Vungle and AdMob
 * singletons. _playAd tries Vungle first and falls back to AdMob, and isNetworkConnected reports
 * whether an active network is available.
 */
package com.welnolix.perfectme.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class RewardedVideoAdInstance {

    public static final RewardedVideoAdInstance instance = new RewardedVideoAdInstance();

    private RewardedVideoAdInstance() {
    }

    public void initVungle(Context context, String adUnitId) {
        VungleRAInstance.instance.init(context, adUnitId);
    }

    public void initAdmob(Context context, String appId, String adUnitId) {
        AdmobRAInstance.instance.init(context, appId, adUnitId);
    }

    /**
     * If Vungle reports no playable ad, AdMob is tried; if AdMob has nothing loaded either, the
     * result is false. initAdmob must have run before the fallback reaches AdMob.
     */
    private boolean _playAd(Activity activity, PIRewardedVideoListener listener) {
        boolean suc = VungleRAInstance.instance.playAdIncentivized(activity, listener);

        if (!suc) {
            suc = AdmobRAInstance.instance.playRewardedVideo(activity, listener);
        }

        return suc;
    }

    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when there is no active network, which yields false below.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

}
