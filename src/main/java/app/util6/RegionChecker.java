/*
 * Resolves a region code and classifies it as "CN", as one of a fixed list of nine country codes,
 * or as neither. getRegionCode falls back from a cached preference to the cached or SIM-reported
 * phone region and then to the default locale, caching whichever it finds. The instance checks
 * read either that code or a separately stored value, depending on AppVersionHelper.
 */
package app.util6;

import android.content.SharedPreferences;
import android.text.TextUtils;

import version.AppVersionHelper;

import com.welnolix.perfectme.MyApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RegionChecker {
    private static final List COUNTRY_CODES = Arrays.asList("US", "CA", "AU", "GB", "FR", "DE", "IT", "JP", "RU");
    private static final RegionChecker instance = new RegionChecker();

    private RegionChecker() {
    }

    /**
     * When AppVersionHelper.isInstalledAtLeast(9) is false, reads the "nationCode" preference
     * instead; its empty default matches no list entry and is not CN.
     */
    private String getStoredRegion() {
        if (AppVersionHelper.isInstalledAtLeast(9)) {
            return getRegionCode();
        }
        SharedPreferences prefs = MyApplication.appContext.getSharedPreferences("perfectMeData", 0);
        return prefs.getString("nationCode", "");
    }

    public static String getRegionCode() {
        String code = PreferenceStore.prefs.getString("country_code", "");
        if (TextUtils.isEmpty(code)) {
            code = getPhoneRegion();
            if (TextUtils.isEmpty(code)) {
                code = getLocaleCountry();
            }
            // Store fetched value
            PreferenceStore.prefs.edit().putString("country_code", code).apply();
        }
        return code;
    }

    public static String getLocaleCountry() {
        String country = Locale.getDefault().getCountry();
        // An empty locale country falls back to "US", so getRegionCode never stores an empty code.
        return TextUtils.isEmpty(country) ? "US" : country;
    }

    public static RegionChecker getSharedInstance() {
        return instance;
    }

    private static String getPhoneRegion() {
        String simIso = PreferenceStore.prefs.getString("phone_iso", "");
        if (TextUtils.isEmpty(simIso)) {
            simIso = DeviceInfo.getSimCountry();
            if (TextUtils.isEmpty(simIso)) {
                // Returns null without caching, so the SIM country is queried again on the next
                // call.
                return null;
            }
            // Store fetched value
            PreferenceStore.prefs.edit().putString("phone_iso", simIso).apply();
        }
        return simIso;
    }

    public boolean isSupportedRegion() {
        return COUNTRY_CODES.contains(getStoredRegion());
    }

    /**
     * The comparison against "CN" is case-sensitive.
     */
    public boolean isChinaRegion() {
        return getStoredRegion().equals("CN");
    }

    public boolean isGlobalRegion() {
        return !isChinaRegion() && !isSupportedRegion();
    }
}
