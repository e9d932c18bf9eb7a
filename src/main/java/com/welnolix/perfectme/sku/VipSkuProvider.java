/*
 * Maps a group number to a VipSkuGroup of four SKU items looked up by fixed product ids; nothing
 * is cached, so each getGroup call builds a new group.
 */
package com.welnolix.perfectme.sku;

import com.welnolix.perfectme.sku.bean.VipSkuGroup;

public final class VipSkuProvider {
    public static final VipSkuProvider INSTANCE = new VipSkuProvider();

    private VipSkuProvider() {
    }

    /**
     * The four ids are resolved in the given order through SkuManager.getSkuItem and passed by
     * position, together with the group number.
     */
    private final VipSkuGroup buildGroup(int i, String str, String str2, String str3, String str4) {
        return new VipSkuGroup(i, SkuManager.getSkuItem(str), SkuManager.getSkuItem(str2), SkuManager.getSkuItem(str3), SkuManager.getSkuItem(str4));
    }

    /**
     * Groups 4 and 6 share one id set and groups 5 and 7 share another, while 1, 2 and 3 each have
     * their own; any other number, such as 0 or 8, falls to the default set and keeps that number
     * in the returned group.
     */
    public final VipSkuGroup getGroup(int i) {
        if (i == 1) {
            return buildGroup(i, "com.welnolix.perfectme.monthlyproa", "com.welnolix.perfectme.yearlypro", "com.welnolix.perfectme.onetimepurchasea", "com.welnolix.perfectme.yearlyprowith3daysa");
        }
        if (i == 2) {
            return buildGroup(i, "com.welnolix.perfectme.monthlyprob", "com.welnolix.perfectme.yearlyprob", "com.welnolix.perfectme.onetimepurchaseb", "com.welnolix.perfectme.yearlyprowith3daysb");
        }
        if (i != 3) {
            if (i == 4) {
                return buildGroup(i, "com.welnolix.perfectme.monthlyvip", "com.welnolix.perfectme.yearlyvip", "com.welnolix.perfectme.vipforever", "com.welnolix.perfectme.yearlywith3days");
            }
            if (i == 5) {
                return buildGroup(i, "com.welnolix.perfectme.monthvip", "com.welnolix.perfectme.yearvip", "com.welnolix.perfectme.viplifetime", "com.welnolix.perfectme.yearly20off");
            }
            if (i != 6) {
                return i != 7 ? buildGroup(i, "com.welnolix.perfectme.monthly", "com.welnolix.perfectme.yearly", "com.welnolix.perfectme.vippack", "com.welnolix.perfectme.yearly20200331") : buildGroup(i, "com.welnolix.perfectme.monthvip", "com.welnolix.perfectme.yearvip", "com.welnolix.perfectme.viplifetime", "com.welnolix.perfectme.yearly20off");
            }
            return buildGroup(i, "com.welnolix.perfectme.monthlyvip", "com.welnolix.perfectme.yearlyvip", "com.welnolix.perfectme.vipforever", "com.welnolix.perfectme.yearlywith3days");
        }
        return buildGroup(i, "com.welnolix.perfectme.groupcmonthlyvip", "com.welnolix.perfectme.groupcyearlyvip", "com.welnolix.perfectme.groupconetimepurchase", "com.welnolix.perfectme.yearlyvipplanw3d");
    }
}
