/*
 * Process-wide singleton that sets up the ad SDKs and shows interstitials. init builds an AdConfig
 * from the unit ids, starts Google Mobile Ads with test device ids, preloads an interstitial and
 * initializes Audience Network and AppLovin. Afterward showAd and popupNextAd pass to
 * InterstitialAdManager, but only after init has set the initialized flag. popupNextAd first finds
 * the Activity behind a view, then turns the ad's close callback into a popup close event.
 */
package com.prilaren.ad;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.prilaren.ad.interstitial.AdUnitIds;
import com.prilaren.ad.interstitial.InterstitialAdManager;
import com.prilaren.ad.config.AdConfig;
import com.prilaren.ad.display.AdCallback;
import com.prilaren.ad.display.SuccessListener;
import com.prilaren.utils.AppHolder;

import java.util.Arrays;

public class AdManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdManager instance = new AdManager();
    
    private Context context;
    private AdConfig config;
    /**
     * Set in a finally block, so it turns true even when a call in the try throws.
     */
    private boolean initialized = false;
    
    private AdManager() {
    	
    }
    
    public static AdManager getInstance() {
    	return instance;
    }
    
    /**
     * Reads AppHolder.context, so that must be set before this call. Test device ids come from
     * AdUnitIds.
     */
    public void init(String interstitialAdId, String rewardAdId, String bannerAdId, String adId4, String adId5, String adId6) {
    	context = AppHolder.context;
    	config = new AdConfig(context, interstitialAdId, rewardAdId, bannerAdId, adId4, adId5, adId6);
    	
    	// Initialization runs in the background, and nothing here waits for the empty completion
    	// callback.
    	MobileAds.initialize(context, new OnInitializationCompleteListener() {

			@Override
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

			}

		});
    	MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(AdUnitIds.ids)).build());
		
		// One try covers all three calls, so an exception in the interstitial load skips the other
		// two SDKs.
		try {
			InterstitialAdManager.getInstance().load(context);
			AudienceNetworkAds.initialize(context);
	    	AppLovinSdk.initializeSdk(context);
		} catch (Exception e) {
        	e.printStackTrace();
        }
		finally {
	    	initialized = true;
		}
    }

    public Context getContext()
    {
        return context;
    }
    
    public boolean isInitialized() {
    	return initialized;
    }
    
    public boolean showAd(Activity activity, SuccessListener listener, AdCallback adCallback) {
    	// Before init, no ad is attempted and the caller gets false.
    	if (!initialized) {
    		return false;
    	}
    	
    	return InterstitialAdManager.getInstance().show(activity, listener, adCallback);
    }

	/**
	 * Pops up the next full-screen ad over the anchor's activity. Returns false when no ad could be
	 * shown; otherwise closeListener is told when the ad is closed.
	 */
	public boolean popupNextAd(android.view.View anchor, SuccessListener listener, com.prilaren.ad.popad.OnPopAdWindowCloseListener closeListener) {
		android.content.Context c = anchor.getContext();
		// Unwraps ContextWrapper layers until an Activity is found; for a view inflated with a
		// ContextThemeWrapper around an activity, one step reaches that activity.
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		// An application context or a chain without an Activity cannot host the ad.
		if (!(c instanceof Activity)) {
			return false;
		}
		// The ad callback calls closeListener when the ad closes; a null closeListener is allowed
		// and ignored.
		return showAd((Activity) c, listener, () -> {
			if (closeListener != null) {
				closeListener.onPopAdWindowClose();
			}
		});
	}

	public AdConfig getConfig() {
		return config;
	}

}
