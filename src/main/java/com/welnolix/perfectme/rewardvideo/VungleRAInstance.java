/*
 * Wraps the Vungle publisher SDK singleton. init registers a default listener that logs events and
 * copies onAdPlayableChanged into isAdPlayable. playAdIncentivized relies on that flag, so it
 * returns false until the SDK reports a playable ad. Each play puts a fresh AutoVungleAdListener
 * for the caller in place of the previous one, requests an incentivized ad and links the SDK's
 * pause and resume to the activity until it is destroyed. A reward is posted to HandlerUtil's
 * handler only when the view ended successfully.
 */
package com.welnolix.perfectme.rewardvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welnolix.perfectme.util.HandlerUtil;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleRAInstance {

    private static final String TAG = VungleRAInstance.class.getSimpleName();

    public static final VungleRAInstance instance = new VungleRAInstance();

    /**
     * Registered once in init and never removed; it is the only code that writes isAdPlayable.
     */
    private final EventListener defultVungleListener = new EventListener() {

        @Override
        @Deprecated
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            Log.d(TAG, String.format("onVideoView"));
        }

        @Override
        public void onAdStart() {
            Log.d(TAG, String.format("onAdStart"));
        }

        @Override
        public void onAdUnavailable(String reason) {
            Log.e(TAG, String.format("onAdUnavailable: %s", (Object[]) new String[]{reason}));
        }

        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Log.e(TAG, String.format("onAdEnd:wasSuccessfulView:wasCallToActionClicked: %s,%s", wasSuccessfulView, wasCallToActionClicked));
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            Log.e(TAG, String.format("onAdPlayableChanged: %s", (Object[]) new Boolean[]{Boolean.valueOf(isAdPlayable)}));
            // Written through the static instance, which is the only VungleRAInstance object.
            instance.isAdPlayable = isAdPlayable;
        }

    };

    private VunglePub vunglePub;

    private String vungleId;

    /**
     * False until the SDK calls onAdPlayableChanged(true) on the default listener.
     */
    private boolean isAdPlayable;//是否有广告内容

    /**
     * Holds the listener from the latest play so the next play can remove it; one caller listener
     * is registered at a time.
     */
    private AutoVungleAdListener currentAdListener;

    private VungleRAInstance() {
    }

    /**
     * isAdPlayable can only become true through the listener registered here, so a play succeeds
     * only after init.
     */
    public void init(Context context, String vungleId) {
        this.vungleId = vungleId;

        vunglePub = VunglePub.getInstance();
        vunglePub.init(context, vungleId);

        vunglePub.addEventListeners(defultVungleListener);
    }

    public boolean isAdPlayable() {
        return isAdPlayable;
    }

    public boolean playAdIncentivized(Activity activity, PIRewardedVideoListener listener) {
        // Returns false without registering anything, which lets RewardedVideoAdInstance fall back
        // to AdMob.
        if (!isAdPlayable) {
            return false;
        }

        // The listener is registered before playAd so that onAdEnd for this play reaches the
        // caller.
        registerActivity(activity, listener);

        AdConfig overrideConfig = new AdConfig();
        // Marks the play as a rewarded view.
        overrideConfig.setIncentivized(true);

        vunglePub.playAd(overrideConfig);

        // True only means playAd was requested; a reward follows only on a successful view.
        return true;
    }

    private void registerActivity(final Activity pActivity, PIRewardedVideoListener listener) {
        final AutoVungleAdListener adListener = new AutoVungleAdListener(listener);
        // Removing the previous listener keeps an earlier caller from also receiving this play's
        // reward.
        if (currentAdListener != null) {
            vunglePub.removeEventListeners(currentAdListener);
        }
        currentAdListener = adListener;
        vunglePub.addEventListeners(adListener);

        pActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Identity comparison, so only the activity that requested the play forwards
                // resume and pause to the SDK.
                if (pActivity == activity) {
                    vunglePub.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (pActivity == activity) {
                    vunglePub.onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (pActivity == activity) {
                    // A later play replaces this listener; otherwise it is removed here when the
                    // activity is destroyed.
                    vunglePub.removeEventListeners(adListener);

                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }


    /**
     * Static nested listener that carries only the caller's callback and ignores every event
     * except onAdEnd.
     */
    public static class AutoVungleAdListener implements EventListener {
        private PIRewardedVideoListener listener;

        public AutoVungleAdListener(PIRewardedVideoListener listener) {
            this.listener = listener;
        }

        @Override
        @Deprecated
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
        }

        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // If the user ends the ad early and the SDK reports wasSuccessfulView as false,
            // onRewarded is not called.
            if (wasSuccessfulView) {
                // Posted to HandlerUtil's handler, so the caller runs there rather than inside the
                // SDK callback.
                HandlerUtil.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewarded();
                    }
                });
            }
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }

    }

}
