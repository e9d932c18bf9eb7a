package com.welnolix.perfectme.util;

import app.util6.RegionChecker;
import app.util6.ThreadUtil;

/**
 * The user's price region, as the pay pages name it: world1 = the supported countries, world2 =
 * China, world3 = everywhere else. The region itself comes from RegionChecker.
 */
public class LocationHelper {

    private static final LocationHelper instance = new LocationHelper();

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return instance;
    }

    /**
     * Resolves and caches the country code off the main thread. No IP lookup service is named in
     * the project, so the code comes from RegionChecker's SIM/locale lookup.
     */
    public static void locateByIp() {
        // The return value is dropped. The call only fills RegionChecker's cache off the main
        // thread.
        ThreadUtil.runOnWorker(RegionChecker::getRegionCode);
    }

    public static String getCountryCode() {
        return RegionChecker.getRegionCode();
    }

    public boolean isInSupportedCountries() {
        return RegionChecker.getSharedInstance().isSupportedRegion();
    }

    public boolean isChinaUser() {
        return RegionChecker.getSharedInstance().isChinaRegion();
    }

    public boolean isOverseas() {
        return RegionChecker.getSharedInstance().isGlobalRegion();
    }

    /**
     * The three world checks are aliases of the region checks and change with them.
     */
    public boolean isWorld1() {
        return isInSupportedCountries();
    }

    public boolean isWorld2() {
        return isChinaUser();
    }

    public boolean isWorld3() {
        return isOverseas();
    }

    /** Face retouch is offered free where it is not sold, i.e. to China users. */
    public boolean isFaceRetouchFree() {
        // Follows the China region check, so it changes whenever isChinaUser does.
        return isChinaUser();
    }
}
