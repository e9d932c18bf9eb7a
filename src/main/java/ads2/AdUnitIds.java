/*
 * Stores seven ad unit ID strings fixed at construction and returns the one to use per ad format.
 * The interstitial and native picks branch on AdsHelper.getAdGroup(), while the banner pick does
 * not.
 */
package ads2;

public class AdUnitIds {
    private final boolean adsEnabled = true;
    private final String bannerUnitId;
    private final String interstitialUnitId;
    private final String nativeUnitId;
    private final String rewardUnitId;
    private final String splashUnitId;
    private final String openingUnitId;
    private final String videoUnitId;

    public AdUnitIds() {
        this.bannerUnitId = "ca-app-pub-0000000000000000/0000000001";
        this.interstitialUnitId = "ca-app-pub-0000000000000000/0000000002";
        this.nativeUnitId = "ca-app-pub-0000000000000000/0000000003";
        this.rewardUnitId = "ca-app-pub-0000000000000000/0000000004";
        this.splashUnitId = "ca-app-pub-0000000000000000/0000000005";
        this.openingUnitId = "ca-app-pub-0000000000000000/0000000006";
        this.videoUnitId = "ca-app-pub-0000000000000000/0000000007";

    }


    /**
     * Group 1 gives the reward unit, group 2 the opening unit, and any other group the
     * interstitial unit. Because getAdGroup returns 2, this yields openingUnitId.
     */
    public String getInterstitialId() {
        int adGroup = AdsHelper.getAdGroup();
        if (adGroup == 1) return this.rewardUnitId;
        if (adGroup == 2) return this.openingUnitId;
        return this.interstitialUnitId;
    }

    public String getBannerId() {
        return this.bannerUnitId;
    }

    /**
     * Uses the same group switch as getInterstitialId: 1 gives the splash unit, 2 the video unit,
     * and anything else the native unit.
     */
    public String getNativeId() {
        int adGroup = AdsHelper.getAdGroup();
        if (adGroup == 1) return this.splashUnitId;
        if (adGroup == 2) return this.videoUnitId;
        return this.nativeUnitId;
    }

}
