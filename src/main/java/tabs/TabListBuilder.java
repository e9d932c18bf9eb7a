/*
 * Appends the beauty-tool tabs to the caller's list in a fixed order. Each TabBean gets a numeric
 * id, a label read from app resources, an icon selector and a short key. Device checks from
 * DeviceTier and the googlePlay flag decide whether some tabs are added at all. Plan and premium
 * flags decide whether a tab is marked "free" or "pro", and some tabs are flagged pro outright.
 */
package tabs;

import app.util2.DeviceTier;

import app.channel.VersionHolder;
import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.manager.BackwardPlanManager;
import com.welnolix.video.bean.TabBean;

import java.util.List;

public abstract class TabListBuilder {
    public static void addTabs(List<TabBean> vjTabBeans, boolean googlePlay) {
        vjTabBeans.add(new TabBean(20, MyApplication.appContext.getString(2131887023), R.drawable.selector_smooth, "smooth"));
        // "even" is free whenever the backward plan is enabled, and pro otherwise.
        vjTabBeans.add(new TabBean(35, MyApplication.appContext.getString(2131886404), R.drawable.selector_skin_even, "even").addFuncState(BackwardPlanManager.isPlanEnabled() ? "free" : "pro"));
        vjTabBeans.add(new TabBean(22, MyApplication.appContext.getString(2131887020), R.drawable.selector_eye, "eyebag"));
        // Acne appears only when the RAM check passes; if it is skipped, every later tab moves up
        // one position in the list.
        if (DeviceTier.hasEnoughRamForTier()) {
            // This tab is free when premium is not enabled and pro when it is.
            TabBean acne = new TabBean(30, MyApplication.appContext.getString(2131886398), R.drawable.selector_acne, "acne")
                    .addFuncState(!VersionHolder.getInstance().isPremiumEnabled() ? "free" : "pro");
            vjTabBeans.add(acne);
        }
        // Skin is free when premium is off; with premium on it depends on the plan, so premium on
        // and plan off gives "pro".
        vjTabBeans.add(new TabBean(28, MyApplication.appContext.getString(2131886410), R.drawable.selector_skin, "skin")
                .addFuncState(!VersionHolder.getInstance().isPremiumEnabled() ? "free" :
                        (BackwardPlanManager.isPlanEnabled() ? "free" : "pro")));
        // Dark circle is left out when googlePlay is true; it uses the constructor that takes a
        // null and a true before the key.
        if (!googlePlay)
            vjTabBeans.add(new TabBean(36, MyApplication.appContext.getString(2131886403), R.drawable.selector_dark_circle, null, true, "darkcircle").setPro(true));
        vjTabBeans.add(new TabBean(23, MyApplication.appContext.getString(2131887022), R.drawable.selector_nasolabial_fold, "nasolabial"));
        vjTabBeans.add(new TabBean(34, MyApplication.appContext.getString(2131886413), R.drawable.selector_texture, "texture").setPro(true));
        vjTabBeans.add(new TabBean(21, MyApplication.appContext.getString(2131887024), R.drawable.selector_teeth, "teeth").setPro(true));
        vjTabBeans.add(new TabBean(24, MyApplication.appContext.getString(2131887019), R.drawable.selector_bright_eye, "brighteye"));
        vjTabBeans.add(new TabBean(27, MyApplication.appContext.getString(2131887021), R.drawable.selector_bright_mouth, "brightlips").setPro(true));
        vjTabBeans.add(new TabBean(31, MyApplication.appContext.getString(2131886399), R.drawable.selector_antiredness, null, true, "antired"));
        vjTabBeans.add(new TabBean(26, MyApplication.appContext.getString(2131886944), R.drawable.selector_highlight, "highlight").setPro(true));
        vjTabBeans.add(new TabBean(25, MyApplication.appContext.getString(2131886407), R.drawable.selector_clear_makeup, "matte").setPro(true));
        // Contour and freckles share one memory check and are added or skipped together, always as
        // the last two entries.
        if (DeviceTier.hasEnoughMemoryForTier()) {
            TabBean contour = new TabBean(33, MyApplication.appContext.getString(2131886402), R.drawable.selector_contour, null, true, "contour");
            vjTabBeans.add(contour);

            TabBean freckles = new TabBean(32, MyApplication.appContext.getString(2131886406), R.drawable.selector_freckles, null, true, "freckles");
            vjTabBeans.add(freckles);
        }
    }
}
