/*
 * Picks the price test group for the current install and keeps it stable. The stored install
 * version decides whether the install stays on the original price (0). Otherwise the group comes
 * from preferences, or from the region code on first use, and is then written back and cached in
 * priceTestType. The setter and the test toast act only when Flags.INTEGER_DEFAULT equals
 * Flags.INTEGER_TRUE.
 */
package com.welnolix.perfectme.manager;

import app.attribute.Flags;
import app.util6.PreferenceStore;
import app.util6.RegionChecker;
import app.util6.ToastUtil;
import com.welnolix.perfectme.data.CountryCodes;
import version.AppVersionHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 价格测试管理类
 */
public class PriceTestManager {

    public RemoteConfigLoader.Callback2 getPriceTestInfo() {
        return null;
    }

    /**
     * 适用于当前App的价格测试类型
     */
    public int getPriceTestTypeForApp() {
        // If no install version was stored, the current version code is used, so an install with
        // no record is treated as a current one. For example, a stored value of 250 yields 0,
        // while a missing value on version 270 goes on to loadPriceTestType.
        int installAppVersion = PreferenceStore.prefs.getInt("install_app_version", AppVersionHelper.getInstance().getVersionCode());
        if (installAppVersion < 263) {
            // installs from before version 263 keep the original price
            return 0;
        }
        return loadPriceTestType();
    }

    private int loadPriceTestType() {
        // -1 means not loaded yet, so preferences are read at most once per instance unless
        // setPriceTestType overrides the value.
        if (priceTestType == -1) {
            int storedType = PreferenceStore.getPrefs().getInt("price_test_type", -1);
            priceTestType = storedType;
            if (priceTestType == -1) {
                priceTestType = detectDefaultPriceType();
            }
            // Writes only when the type was newly detected, so detection is persisted once and
            // later launches reuse the stored group.
            if (priceTestType != storedType) {
                PreferenceStore.prefsEditor.putInt("price_test_type", priceTestType).apply();
            }
        }
        return priceTestType;
    }



    /**
     * 国家区域范围
     */
    public boolean isInRegionList() {
        String code = RegionChecker.getRegionCode();
        // The region code is compared as RegionChecker returns it, without the lowercasing that
        // detectDefaultPriceType applies.
        return CountryCodes.developedCountryCodes.contains(code);
    }

    /**
     * 设置价格测试类型
     */
    public void setPriceTestType(int type) {
        if (Flags.INTEGER_DEFAULT != Flags.INTEGER_TRUE) {
            return;
        }
        // Replaces the cached value as well as the stored one, so getPriceTestTypeForApp returns
        // the new type at once.
        priceTestType = type;
        PreferenceStore.prefsEditor.putInt("price_test_type", priceTestType).apply();
    }

    /**
     * 用于测试的应用内弹窗
     */
    public void showTestGroupToast(int groupType) {
        if (Flags.INTEGER_DEFAULT == Flags.INTEGER_TRUE) {
            boolean isDeveloped = isInRegionList();
            // Groups 1 to 3 differ by region, groups 4 and 5 do not, and a value outside 0 to 5
            // shows no toast.
            if (groupType == 0) {
                ToastUtil.showText("原价格");
            } else if (groupType == 1) {
                if (isDeveloped) {
                    ToastUtil.showText("A组  发达");
                } else {
                    ToastUtil.showText("A组  发展中");
                }
            } else if (groupType == 2) {
                if (isDeveloped) {
                    ToastUtil.showText("B组  发达");
                } else {
                    ToastUtil.showText("B组  发展中");
                }
            } else if (groupType == 3) {
                if (isDeveloped) {
                    ToastUtil.showText("C组  发达");
                } else {
                    ToastUtil.showText("C组  发展中");
                }
            } else if (groupType == 4) {
                ToastUtil.showText("欧洲发展中A组");
            } else if (groupType == 5) {
                ToastUtil.showText("欧洲发展中B组");
            }
        }
    }

    private int detectDefaultPriceType() {
        List<String> groupEurope = Arrays.asList(
                "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "gr", "hu", "ie",
                "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
                "is", "li", "no", "al", "by", "mk", "ba", "ru", "me", "xk", "mq", "md",
                "ch", "rs", "tr", "ua"
        );

        //美国
        List<String> groupUS = Collections.singletonList("us");
        //其它发达地区
        List<String> groupDeveloped = Arrays.asList(
                "gb", "ca", "au", "de", "fr", "it", "jp", "kr"
        );

        int priceType;
        // Lowercased with Locale.US so that codes match the lowercase lists under any device
        // locale. For example, "US" becomes "us" and gives 7, "DE" is in groupDeveloped and gives
        // 6, and "BR" falls through to 6.
        String code = RegionChecker.getRegionCode().toLowerCase(Locale.US);
        if (groupUS.contains(code)) {
            priceType = 7;
        } else if (groupEurope.contains(code)) {
            priceType = 7;
        } else if (groupDeveloped.contains(code)) {
            priceType = 6;
        } else {
            priceType = 6;
        }
        return priceType;
    }

    PriceTestManager() {
    }

    /**
     * -1 marks the type as not loaded yet.
     */
    private int priceTestType = -1;

}
