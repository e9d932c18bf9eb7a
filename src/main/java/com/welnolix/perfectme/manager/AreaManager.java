/*
 * Decides which of five regional groups the device belongs to and keeps the answer as an integer
 * code from 1 to 5, both in the singleton and in preferences under "area_code". The code is
 * resolved lazily. getArea, getAreaName and the static isX checks all go through detectArea, which
 * uses the in-memory value first, then the stored one, then the region reported by RegionChecker.
 * setAreaCode overrides both copies.
 */
package com.welnolix.perfectme.manager;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import app.util6.PreferenceStore;
import app.util6.RegionChecker;

public class AreaManager {

    private static AreaManager instance;

    /**
     * Zero means not yet resolved. detectArea replaces it on first use, and any value it stores or
     * detects is 1 to 5.
     */
    private int areaCode = 0;

    private AreaManager() {
    }

    /**
     * Codes outside 1..5, including the unresolved 0, give null, so callers comparing names get no
     * match.
     */
    public static String regionName(int areaCode) {
        switch (areaCode) {
        case 1:
            return "european";
        case 2:
            return "asia";
        case 3:
            return "mideast";
        case 4:
            return "southamerica";
        case 5:
            return "other";
        }
        return null;
    }

    public static AreaManager getInstance() {
        if (instance == null) {
            synchronized (AreaManager.class) {
                if (instance == null) {
                    instance = new AreaManager();
                }
            }
        }
        return instance;
    }

    public static boolean isAsia() {
        return getInstance().getArea() == 2;
    }

    public static boolean isEuropean() {
        return getInstance().getArea() == 1;
    }

    public static boolean isMideast() {
        return getInstance().getArea() == 3;
    }

    public static boolean isOther() {
        return getInstance().getArea() == 5;
    }

    public static boolean isSouthAmerica() {
        return getInstance().getArea() == 4;
    }

    /**
     * Writes the in-memory field and the preference together. A later detectArea, which skips its
     * work when the field is non-zero, and a fresh process both see the new code.
     */
    public static void setAreaCode(int areaCode) {
        instance.areaCode = areaCode;
        PreferenceStore.prefsEditor.putInt("area_code", areaCode).apply();
    }

    public int getArea() {
        detectArea();
        return areaCode;
    }

    public String getAreaName() {
        detectArea();
        return regionName(areaCode);
    }

    /**
     * Example: with nothing stored and a region code of "BR", no earlier list matches, so areaCode
     * becomes 4 and is saved. Lists are checked in order, and a code in none of them, or a null
     * code, falls through to 5.
     */
    public void detectArea() {
        if (areaCode == 0) {
            areaCode = PreferenceStore.prefs.getInt("area_code", 0);
            if (areaCode == 0) {
                String region = RegionChecker.getRegionCode();
                List<String> europeanRegion = Arrays.asList("GB", "US", "CA",
                        "AU", "DE", "FR", "IT", "ES", "NL", "PL", "HU", "CH", "BE");
                List<String> asiaRegion = Arrays.asList("VN", "TH", "ID", "PH", "CN", "HK", "TW", "MO", "JP", "KR",
                        "MY", "MM", "MY", "SG", "LA"
                );
                List<String> mideastRegion = Arrays.asList("IN", "PK", "BD", "SA", "AE", "EG", "TR", "MA");
                List<String> southamericaRegion = Arrays.asList("MX", "BR", "AR", "CO", "PE", "CL", "PA", "VE", "EC", "UY");
                if (europeanRegion.contains(region)) {
                    areaCode = 1;
                } else if (asiaRegion.contains(region)) {
                    areaCode = 2;
                } else if (mideastRegion.contains(region)) {
                    areaCode = 3;
                } else if (southamericaRegion.contains(region)) {
                    areaCode = 4;
                } else {
                    areaCode = 5;
                }
                PreferenceStore.prefsEditor.putInt("area_code", areaCode).apply();
            }
        }
    }

    /**
     * Compares against the lower-case region name, so "Asia" matches when the area code is 2. Null
     * or empty input gives false without resolving the area.
     */
    public boolean isCountry(String country) {
        if (TextUtils.isEmpty(country)) {
            return false;
        }
        String areaName = getAreaName();
        return TextUtils.equals(country.toLowerCase(), areaName);
    }

}
