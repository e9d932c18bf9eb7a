/*
 * Reads network and region facts through the Context held by AppContextHolder, which must be set
 * before any method here runs. Region checks use either the configuration locale's country or the
 * prefix of the SIM operator code. getNetworkType classifies the active connection.
 */
package app.util7;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public abstract class NetworkUtils {

    private static String getSimOperator() {
        // Yields null when there is no telephony service or when reading the operator throws.
        TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        try {
            return telephonyManager.getSimOperator();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isInChina() {
        String country = AppContextHolder.appContext.getResources().getConfiguration().locale.getCountry();
        // Upper-cases the country before a substring check, so "cn" matches; an empty country
        // gives false.
        if (TextUtils.isEmpty(country) || !country.toUpperCase(Locale.US).contains("CN")) {
            return false;
        }
        return true;
    }

    /**
     * "wifi", "mobile", "other" or "none" for the active network.
     */
    public static String getNetworkType() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) AppContextHolder.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both end as "none".
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, reports "other".
        return info.getType() == android.net.ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static boolean isChineseOperator() {
        String simOperator = getSimOperator();
        // True only when an operator is present and begins with "460": "46001" passes, while
        // "310260" or "" fails.
        if (isEmptyOperator(simOperator) || !simOperator.startsWith("460")) {
            return false;
        }
        return true;
    }

    private static boolean isEmptyOperator(String operator) {
        // Treats null, the empty string, or text containing "null" in any letter case as no
        // operator.
        if (operator == null || operator.equals("") || operator.toLowerCase(Locale.US).contains("null")) {
            return true;
        }
        return false;
    }
}
