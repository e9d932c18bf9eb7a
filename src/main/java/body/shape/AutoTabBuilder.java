/*
 * Builds the automatic tab list for body editing in one of two variants chosen at construction:
 * mode 1 gives the male list, and any other value gives the female one. fromProfile sets 1 only
 * when the gender string equals "male" ignoring case, so a null profile, gender record or gender
 * string falls back to female. getTabs builds a new list on each call, with labels read from the
 * passed Context.
 */
package body.shape;

import android.content.Context;

import com.welnolix.perfectme.R;
import com.welnolix.video.bean.TabBean;

import app.channel.VersionHolder;

import java.util.ArrayList;
import java.util.List;

public class AutoTabBuilder {

    private int mode;

    public AutoTabBuilder() {
        this.mode = 0;
    }

    public AutoTabBuilder(int mode) {
        this.mode = mode;
    }

    public static AutoTabBuilder fromProfile(UserProfile profile) {
        if (profile != null && profile.genderInfo != null) {
            if ("male".equalsIgnoreCase(profile.genderInfo.getGender())) {
                return new AutoTabBuilder(1);
            }
        }
        return new AutoTabBuilder();
    }

    private List buildMaleTabs(Context context) {
        List tabs = new ArrayList(2);
        // Ids do not carry the same label across lists: here 60 is the waist-instrument tab, while
        // the female list uses 60 for slim waist.
        tabs.add(new TabBean(60, context.getString(R.string.waist_instrument), R.drawable.selector_adjust_waist_instrument, "auto_waist1"));
        tabs.add(new TabBean(63, context.getString(R.string.waist_standard), R.drawable.selector_adjust_waist_standard, "auto_waist2"));
        tabs.add(new TabBean(64, context.getString(R.string.manual), R.drawable.btn_manual, "manual"));
        return tabs;
    }

    private List buildFemaleTabs(Context context) {
        List tabs = new ArrayList(2);
        // Slim waist is pro unless the version is trial-only. The three waist presets after it are
        // always pro, and the manual tab never sets the flag.
        tabs.add(new TabBean(60, context.getString(R.string.slim_waist), R.drawable.selector_adjust_slim_waist, "auto_slim").setPro(!VersionHolder.getInstance().isTrialOnly()));
        tabs.add(new TabBean(61, context.getString(R.string.waist_instrument), R.drawable.selector_adjust_waist_instrument, "auto_waist1").setPro(true));
        tabs.add(new TabBean(62, context.getString(R.string.waist_standard), R.drawable.selector_adjust_waist_standard, "auto_waist2").setPro(true));
        tabs.add(new TabBean(63, context.getString(R.string.waist_high), R.drawable.selector_adjust_waist_high, "auto_waist3").setPro(true));
        tabs.add(new TabBean(64, context.getString(R.string.manual), R.drawable.btn_manual, "manual"));
        return tabs;
    }

    public List getTabs(Context context) {
        if (mode == 1) {
            return buildMaleTabs(context);
        }
        return buildFemaleTabs(context);
    }

    public boolean isMale() {
        return mode == 1;
    }
}
