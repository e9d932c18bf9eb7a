/*
 * Reads the device's country from the locale or the SIM and keeps four boolean flags in the
 * "perfectMeData" SharedPreferences file. Each flag pairs a reader, which gives false until a
 * value is stored, with an update method that stores one through apply; the keys are
 * sendStatistics, sendSimLocation, sendSimOrCountryLocation and sendIpApiLocation. The SIM lookups
 * fall back to "A" or to the default locale's country when there is no telephony service or no SIM
 * country.
 */
package com.welnolix.perfectme.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class LocationUtils {

    private static final LocationUtils ourInstance = new LocationUtils();

    public static LocationUtils getInstance() {
        return ourInstance;
    }

    private LocationUtils() {
    }

    /**
     * 获取系统地区的国家代码
     *
     * @param applicationContext 上下文环境
     * @return 国家代码
     */
    public static String getCountryZipCode(Context applicationContext) {
        String CountryID = "";
        Configuration config = applicationContext.getResources().getConfiguration();
        // config.locale is the configuration's primary locale; its country is an upper-case code
        // such as "US", or an empty string when the locale has no region.
        CountryID = config.locale.getCountry();
        return CountryID;
    }

    //读取sendStatistics状态
    public boolean sendStatistics(Context applicationContext) {
        // Every flag method here opens the same file in the same mode, so all four flags live in
        // one preferences file.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("perfectMeData", Activity.MODE_PRIVATE);
        // Returns false until updateSendStatisticsState has stored a value.
        return sharedPreferences.getBoolean("sendStatistics", false);
    }

    /**
     * 更新sendStatistics状态
     */
    public void updateSendStatisticsState(Context applicationContext, boolean sendStatistics) {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("perfectMeData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("sendStatistics", sendStatistics);
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // following sendStatistics call already sees the new value.
        editor.apply();
    }

    /**
     * 获取SIM卡的国家代码，获取不到时返回"A"
     *
     * @return Sim卡所属的国家编码
     */
    public String getSimCountryIso(Context applicationContext) {
        TelephonyManager tManager = (TelephonyManager) applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSimCountryIso is called up to three times; no telephony service, no SIM or an empty
        // code all return "A".
        if (tManager == null || tManager.getSimCountryIso() == null || tManager.getSimCountryIso().equals("")) {
            return "A";
        } else {
            // The SIM code is returned as the system gives it, in lower case such as "us", unlike
            // the upper-case locale codes.
            return tManager.getSimCountryIso();
        }
    }


    /**
     * 获取SIM卡的国家代码，获取不到时返回系统默认地区的国家代码
     */
    public String getSimIsoOrCountry(Context applicationContext) {
        TelephonyManager tManager = (TelephonyManager) applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tManager == null || tManager.getSimCountryIso() == null || tManager.getSimCountryIso().equals("")) {
            // Falls back to the JVM default locale rather than the resource configuration read by
            // getCountryZipCode, so the two can differ when the app changes its configuration.
            return Locale.getDefault().getCountry();
        } else {
            return tManager.getSimCountryIso();
        }
    }


    /**
     * 是否发送过从sim获取的iso
     * @param applicationContext 上下文环境
     */
    public boolean sendSimLocation(Context applicationContext) {
        // Returns false until updateSendSimLocationState has stored a value.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("perfectMeData", Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("sendSimLocation", false);
    }

    /**
     * 更新发送过sim国家的状态
     * @param applicationContext 上下文环境
     * @param sendStatistics     是否已经发送
     */
    public void updateSendSimLocationState(Context applicationContext, boolean sendStatistics) {
        // The parameter named sendStatistics holds the value for the sendSimLocation key.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("perfectMeData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("sendSimLocation", sendStatistics);
        editor.apply();
    }

    /**
     * 是否发送过从simCountry获取的国家缩写
     * @param applicationContext 上下文环境
     */
    public boolean sendSimOrCountryLocation(Context applicationContext) {
        // Returns false until updateSendSimOrCountryLocationState has stored a value.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("perfectMeData", Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("sendSimOrCountryLocation", false);
    }

    /**
     * 更新发送过simCountry获取的国家缩写的状态
     * @param applicationContext 上下文环境
     * @param sendStatistics     是否已经发送
     */
    public void updateSendSimOrCountryLocationState(Context applicationContext, boolean sendStatistics) {
        // Writes the sendSimOrCountryLocation key read by sendSimOrCountryLocation; the parameter
        // name is shared with the other update methods.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("perfectMeData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("sendSimOrCountryLocation", sendStatistics);
        editor.apply();
    }

    /**
     * 是否发送过从IpApi获取的国家缩写
     * @param applicationContext 上下文环境
     */
    public boolean sendIpApiLocation(Context applicationContext) {
        // Returns false until updateIpApiLocationState has stored a value.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("perfectMeData", Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean("sendIpApiLocation", false);
    }

    /**
     * 更新发送过IpApi获取的国家缩写的状态
     * @param applicationContext 上下文环境
     * @param sendStatistics     是否已经发送
     */
    public void updateIpApiLocationState(Context applicationContext, boolean sendStatistics) {
        // Writes the sendIpApiLocation key read by sendIpApiLocation.
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("perfectMeData", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("sendIpApiLocation", sendStatistics);
        editor.apply();
    }

}
