/*
 * Decides paid access: the pro entitlement from ProManager, or for one feature, availability of
 * its SKU.
 */
package app.util2;

import com.welnolix.perfectme.data.ProManager;

import java.util.Arrays;
import java.util.List;

public abstract class ProChecker {
    private static final List proIds = Arrays.asList(new Integer[]{1, 2, 70});

    public static boolean isPro() {
        return ProManager.canUseFeature("only.pro");
    }

    public static boolean isUnlocked(String requiredFunctionId) {
        return isPro() || ProManager.isSkuAvailable(requiredFunctionId);
    }
}
