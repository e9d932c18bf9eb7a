/*
 * Holds the interstitial, reward and banner ad unit IDs given at construction. While being built,
 * it also calls CdnManager.getVersion with true for the two ad config paths.
 */
package com.prilaren.ad.config;

import android.content.Context;

import app.cdn.CdnManager;

public class AdConfig {
    private String interstitialAdId;
    private String rewardAdId;
    private String bannerAdId;

    public AdConfig(Context context, String interstitialAdId, String rewardAdId, String bannerId, String templateId, String productId, String premiumId) {
        this.interstitialAdId = interstitialAdId;
        this.rewardAdId = rewardAdId;
        this.bannerAdId = bannerId;
        CdnManager.getInstance().getVersion(true, "gzy/ad.json");
        CdnManager.getInstance().getVersion(true, "gzy/banner.json");
    }

    public String getInterstitialAdId() {
        return interstitialAdId;
    }

    public String getRewardAdId() {
        return rewardAdId;
    }

    public String getBannerAdId() {
        return bannerAdId;
    }
}
