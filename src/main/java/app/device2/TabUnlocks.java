package app.device2;

import com.welnolix.perfectme.data.ProManager;
import com.welnolix.video.bean.TabBean;

/**
 * Unlock state as the menus and tabs ask for it: everything is unlocked for a pro user, a single
 * package when its SKU was bought (or pro covers it). The state itself is ProManager's.
 */
public abstract class TabUnlocks {

    public static boolean isPro() {
        return ProManager.isPro();
    }

    public static boolean isAllUnlocked() {
        return isPro();
    }

    public static boolean isPackageUnlocked(String sku) {
        return ProManager.canUseFeature(sku);
    }

    /** Tabs carry no SKU of their own: a pro tab is unlocked with everything else. */
    public static boolean isTabUnlocked(TabBean tab) {
        // The tab is never read, so any tab, null included, gets the pro answer.
        return isAllUnlocked();
    }
}
