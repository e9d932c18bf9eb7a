/*
 * Builds the body-editing tab lists, the group headers that jump into them, and the lookups that
 * tie the two together, each in a female and a male variant chosen by the stored mode. The mode is
 * set once: fromProfile sets 33 for a "male" profile, and isMale gates every later choice, so
 * getTabs, getManualTabs, buildGroupItems and findTabIndexes all follow the same variant. The pro
 * and funcState flags on each tab depend on the caller's limited flag and on VersionHolder's
 * isLimited, which is read fresh on each build. Group positions come from scanning a built tab
 * list, so that list must be built first and then passed to findTabIndexes.
 */
package body.shape;

import android.content.Context;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.MeldeVexGroupAdapter;
import com.welnolix.video.bean.TabBean;

import app.channel.VersionHolder;

import java.util.ArrayList;
import java.util.List;

public class BodyTabBuilder {

    /**
     * Only 33 counts as male. 0, the default when no mode is passed, and any other value such as 1
     * give the female lists.
     */
    private int mode;

    public BodyTabBuilder() {
    }

    public BodyTabBuilder(int mode) {
        this();
        this.mode = mode;
    }

    /**
     * A null profile, a missing gender record, or any gender other than "male" in some letter case
     * falls back to the no-argument builder, which is the female variant.
     */
    public static BodyTabBuilder fromProfile(UserProfile profile) {
        if (profile != null && profile.genderInfo != null) {
            if ("male".equalsIgnoreCase(profile.genderInfo.getGender())) {
                return new BodyTabBuilder(33);
            }
        }
        return new BodyTabBuilder();
    }

    public List getTabs(Context context, boolean limited) {
        if (isMale()) {
            return buildCompactTabs(context, limited);
        }
        return buildFullTabs(context, limited);
    }

    public List buildFullTabs(Context context, boolean limited) {
        List tabs = new ArrayList();
        // limitFree comes from the installed version and limited comes from the caller. free is
        // true when either holds, and pro is true only when limited holds without limitFree.
        // Example: limitFree false with limited true gives free true and pro true; limitFree true
        // gives free true and pro false whatever limited is; both false gives both false.
        boolean limitFree = VersionHolder.getInstance().isLimited();
        boolean free = limitFree || limited;
        boolean pro = !limitFree && limited;

        tabs.add(new TabBean(60, context.getString(R.string.slim_waist), R.drawable.selector_adjust_slim_waist, "waist_slim").setPro(pro));
        tabs.add(new TabBean(61, context.getString(R.string.waist_instrument), R.drawable.selector_adjust_waist_instrument, "waist1").setPro(free));
        tabs.add(new TabBean(62, context.getString(R.string.waist_standard), R.drawable.selector_adjust_waist_standard, "waist2").setPro(free));
        tabs.add(new TabBean(63, context.getString(R.string.waist_high), R.drawable.selector_adjust_waist_high, "waist3").setPro(free));
        tabs.add(new TabBean(2222));
        tabs.add(new TabBean(100, context.getString(R.string.tab_breast), R.drawable.selector_adjust_breast, "boob").setPro(pro));
        tabs.add(new TabBean(40, context.getString(R.string.tab_begin_taller), R.drawable.selector_adjust_begin_taller, "taller"));
        tabs.add(new TabBean(42, context.getString(R.string.leg_shape), R.drawable.selector_adjust_leg_shape, "legs").setPro(pro));
        // Under limited the slim-legs entry is dropped, which moves every later entry one place
        // earlier. Indexes from findTabIndexes must therefore come from a list built with the same
        // limited setting.
        if( !limited ) tabs.add(new TabBean(45, context.getString(R.string.slim_legs), R.drawable.selector_adjust_slim_legs, "legs").setPro(pro));
        tabs.add(new TabBean(140, context.getString(R.string.belly), R.drawable.selector_adjust_belly, "belly").setPro(true));
        // Shrink is pro exactly when BackwardPlanManager reports the plan disabled.
        tabs.add(new TabBean(70, context.getString(R.string.shrink), R.drawable.selector_adjust_shrink, "shrink").setPro(!com.welnolix.perfectme.manager.BackwardPlanManager.isPlanEnabled()));

        // The two hip tabs carry a state string instead of the pro flag, and pro overrides the
        // version check. limitFree true gives "limit_free", pro gives "pro", and otherwise the
        // state is "free". Because pro needs limitFree to be false, the two cases never collide.
        String func2 = limitFree ? "limit_free" : "free";
        func2 = pro ? "pro" : func2;
        tabs.add(new TabBean(120, context.getString(R.string.hip), R.drawable.selector_adjust_hip, "hip").addFuncState(func2));
        tabs.add(new TabBean(122, context.getString(R.string.hip_lifting), R.drawable.selector_adjust_hip_lifting, "lift").addFuncState(func2));
        tabs.add(new TabBean(2222));

        // Body skin is pro only when the version is not limit-free and the plan is disabled.
        tabs.add(new TabBean(73, context.getString(R.string.bodyskin), R.drawable.selector_adjust_bodyskin, "skin").setPro(!limitFree && !com.welnolix.perfectme.manager.BackwardPlanManager.isPlanEnabled()));


        tabs.add(new TabBean(44, context.getString(R.string.tab_body_smooth_shoulder), R.drawable.selector_adjust_body_smooth, "bodysmooth"));
        tabs.add(new TabBean(2222));

        // The arm tabs, like the shoulder tabs below them, are pro regardless of any flag.
        tabs.add(new TabBean(160, context.getString(R.string.arm_shape), R.drawable.selector_adjust_arm_shape, "arms").setPro(true));
        tabs.add(new TabBean(161, context.getString(R.string.upper_arm_l), R.drawable.selector_adjust_upper_arm_shape, "upperL").setPro(true));
        tabs.add(new TabBean(162, context.getString(R.string.farearm_l), R.drawable.selector_adjust_farearm_shape, "forearmL").setPro(true));
        tabs.add(new TabBean(163, context.getString(R.string.upper_arm_r), R.drawable.selector_adjust_upper_arm_shape_r, "upperR").setPro(true));
        tabs.add(new TabBean(164, context.getString(R.string.farearm_r), R.drawable.selector_adjust_farearm_shape_r, "forearmR").setPro(true));
        tabs.add(new TabBean(2222));

        tabs.add(new TabBean(71, context.getString(R.string.tab_shoulder_slim), R.drawable.selector_adjust_shoulder_slim, "longer").setPro(true));
        tabs.add(new TabBean(110, context.getString(R.string.tab_neck), R.drawable.selector_adjust_neck, "neck").setPro(true));
        tabs.add(new TabBean(111, context.getString(R.string.shrug_shoulders), R.drawable.selector_adjust_shrug_shoulders, "shoulder").setPro(true));
        tabs.add(new TabBean(112, context.getString(R.string.broad_shoulders), R.drawable.selector_adjust_broad_shoulders, "broad").setPro(true));
        return tabs;
    }

    public List buildCompactTabs(Context context, boolean limited) {
        // Uses the same pro rule as buildFullTabs: true only when the caller passes limited and
        // the version is not limited.
        boolean pro = !VersionHolder.getInstance().isLimited() && limited;
        List tabs = new ArrayList();
        // The male list reuses ids with different labels and keys from the female list; for
        // example, id 100 is the breast-muscle tab and id 45 is body shape.
        tabs.add(new TabBean(60, context.getString(R.string.waist_instrument), R.drawable.selector_adjust_waist_instrument, "waist1"));
        tabs.add(new TabBean(63, context.getString(R.string.waist_standard), R.drawable.selector_adjust_waist_standard, "waist2"));
        tabs.add(new TabBean(2222));

        tabs.add(new TabBean(100, context.getString(R.string.breast_muscle), R.drawable.selector_adjust_breast, "muscle").setPro(true));
        tabs.add(new TabBean(40, context.getString(R.string.tab_begin_taller_male), R.drawable.selector_adjust_begin_taller, "taller"));
        tabs.add(new TabBean(42, context.getString(R.string.tab_slim_legs), R.drawable.selector_adjust_leg_shape, "legs").setPro(pro));
        // As in the full list, limited removes this tab and moves each later entry one place
        // earlier.
        if( !limited ) tabs.add(new TabBean(45, context.getString(R.string.body_shape), R.drawable.selector_adjust_slim_legs, "shape").setPro(pro));
        tabs.add(new TabBean(140, context.getString(R.string.belly), R.drawable.selector_adjust_belly, "belly").setPro(true));
        tabs.add(new TabBean(120, context.getString(R.string.tab_hip), R.drawable.selector_adjust_hip, "hip"));
        tabs.add(new TabBean(122, context.getString(R.string.tab_hip_lifting), R.drawable.selector_adjust_hip_lifting, "lift"));
        tabs.add(new TabBean(71, context.getString(R.string.tab_shoulder_slim), R.drawable.selector_adjust_shoulder_slim, "longer").setPro(true));
        tabs.add(new TabBean(70, context.getString(R.string.shrink), R.drawable.selector_adjust_shrink, "shrink").setPro(!com.welnolix.perfectme.manager.BackwardPlanManager.isPlanEnabled()));

        tabs.add(new TabBean(2222));
        tabs.add(new TabBean(160, context.getString(R.string.arm_shape), R.drawable.selector_adjust_arm_shape, "arms").setPro(true));
        tabs.add(new TabBean(161, context.getString(R.string.upper_arm_l), R.drawable.selector_adjust_upper_arm_shape, "upperL").setPro(true));
        tabs.add(new TabBean(162, context.getString(R.string.farearm_l), R.drawable.selector_adjust_farearm_shape, "forearmL").setPro(true));
        tabs.add(new TabBean(163, context.getString(R.string.upper_arm_r), R.drawable.selector_adjust_upper_arm_shape_r, "upperR").setPro(true));
        tabs.add(new TabBean(164, context.getString(R.string.farearm_r), R.drawable.selector_adjust_farearm_shape_r, "forearmR").setPro(true));

        return tabs;
    }

    /**
     * Each group's id is the id of the tab it leads to, in the same order findTabIndexes looks
     * them up, so entry i here pairs with position i of that result. The female variant has five
     * groups and the male variant has three.
     */
    public List buildGroupItems() {
        List items = new ArrayList<>();
        if( !isMale() ) {
            items.add(new MeldeVexGroupAdapter.GroupItem(R.string.body, 60, "slim"));
            items.add(new MeldeVexGroupAdapter.GroupItem(R.string.breast, 100, "curve"));
            items.add(new MeldeVexGroupAdapter.GroupItem(R.string.skin, 73, "skin"));
            items.add(new MeldeVexGroupAdapter.GroupItem(R.string.arm, 160, "arm"));
            items.add(new MeldeVexGroupAdapter.GroupItem(R.string.shoulder, 71, "shoulder"));
        } else {
            items.add(new MeldeVexGroupAdapter.GroupItem(R.string.waist, 60, "slim"));
            items.add(new MeldeVexGroupAdapter.GroupItem(R.string.chest, 100, "curve"));
            items.add(new MeldeVexGroupAdapter.GroupItem(R.string.arms, 160, "arm"));
        }
        return items;
    }

    /**
     * Returns the list position of each group's first tab. Worked example for the female list from
     * buildFullTabs with limited false: ids 60, 100, 73, 160 and 71 sit at positions 0, 5, 14, 17
     * and 23. With limited true the slim-legs tab is gone and the last three become 13, 16 and 22.
     * For the male compact list with limited false the positions are 0, 3 and 13.
     */
    public List findTabIndexes(List allTabs) {
        if( isMale() ) {
            return findIndexes(allTabs, 60, 100, 160);
        }
        return findIndexes(allTabs, 60, 100, 73, 160, 71);
    }

    /**
     * Manual tabs come from a separate pair of builders, and the same isMale switch as in getTabs
     * picks between them.
     */
    public List getManualTabs(Context context, boolean limited) {
        if (isMale()) {
            return buildManualMaleTabs(context, limited);
        }
        return buildManualTabs(context, limited);
    }

    /**
     * The male and female manual lists hold the same ids in the same order. They differ in labels,
     * icons and keys, and the keys here carry a manual_ prefix.
     */
    public List buildManualMaleTabs(Context context, boolean limited) {
        List tabs = new ArrayList();
        tabs.add(new TabBean(64, context.getString(R.string.tab_waist), R.drawable.selector_adjust_waist_instrument, "manual_waist"));
        tabs.add(new TabBean(101, context.getString(R.string.breast_muscle), R.drawable.selector_adjust_breast, "manual_breast"));
        // Without limited, a pro shrink tab is added and the height tab uses id 50. With limited,
        // shrink is left out and the height tab uses id 41, so the list is one entry shorter.
        if( !limited ) tabs.add(new TabBean(76, context.getString(R.string.shrink), R.drawable.selector_adjust_shrink, "manual_shrink").setPro(true));
        if( limited ) tabs.add(new TabBean(41, context.getString(R.string.raise_amount), R.drawable.selector_adjust_begin_taller, "manual_height"));
        else tabs.add(new TabBean(50, context.getString(R.string.raise_amount), R.drawable.selector_adjust_begin_taller, "manual_height"));
        tabs.add(new TabBean(43, context.getString(R.string.tab_slim_legs), R.drawable.selector_adjust_body_shape, "manual_slim_legs"));
        tabs.add(new TabBean(121, context.getString(R.string.hip_manual), R.drawable.selector_adjust_hip, "manual_hip"));
        tabs.add(new TabBean(123, context.getString(R.string.hip_lifting), R.drawable.selector_adjust_hip_lifting, "manual_lift"));
        tabs.add(new TabBean(141, context.getString(R.string.belly_manual), R.drawable.selector_adjust_belly, "manual_belly").setPro(true));
        tabs.add(new TabBean(165, context.getString(R.string.arm_shape), R.drawable.selector_adjust_arm_shape, "manual_arms").setPro(true));

        return tabs;
    }

    public List buildManualTabs(Context context, boolean limited) {
        List tabs = new ArrayList();
        tabs.add(new TabBean(64, context.getString(R.string.tab_waist), R.drawable.selector_adjust_waist_lifting, "waist"));
        tabs.add(new TabBean(101, context.getString(R.string.tts_breast), R.drawable.selector_adjust_breast, "breast"));
        if( !limited ) tabs.add(new TabBean(76, context.getString(R.string.shrink), R.drawable.selector_adjust_shrink, "shrink").setPro(true));
        if( limited ) tabs.add(new TabBean(41, context.getString(R.string.raise_amount), R.drawable.selector_adjust_begin_taller, "height"));
        else tabs.add(new TabBean(50, context.getString(R.string.raise_amount), R.drawable.selector_adjust_begin_taller, "height"));
        tabs.add(new TabBean(43, context.getString(R.string.slimming_down), R.drawable.selector_adjust_body_shape, "slim_legs"));
        tabs.add(new TabBean(121, context.getString(R.string.hip_manual), R.drawable.selector_adjust_hip, "hip"));
        tabs.add(new TabBean(123, context.getString(R.string.hip_lifting), R.drawable.selector_adjust_hip_lifting, "lift"));
        // Belly and arms are the only manual tabs that are always pro; shrink is pro whenever it
        // is present.
        tabs.add(new TabBean(141, context.getString(R.string.belly_manual), R.drawable.selector_adjust_belly, "belly").setPro(true));
        tabs.add(new TabBean(165, context.getString(R.string.arm_shape), R.drawable.selector_adjust_arm_shape, "arms").setPro(true));

        return tabs;
    }


    // Position of each given tab id in the list, -1 where it is absent
    public List findIndexes(List allTabs, final int...indexes) {
        // A null or empty id array gives an empty list, not a list of -1 values.
        if (indexes == null || indexes.length == 0) return new ArrayList<>();
        List result = new ArrayList();
        // Each requested id gets exactly one slot, pre-filled with -1, so the result has the same
        // length and order as the ids. The inner scan stops at the first match, so an id that
        // appears twice in allTabs reports its earliest position. Example: ids 60 and 999 over a
        // list starting with id 60 give [0, -1].
        for (int i = 0, n = indexes.length; i < n; i++) {
            result.add(-1);
            for (int j = 0, m = allTabs.size(); j < m; j++) {
                // Every element must be a TabBean, or the cast throws ClassCastException.
                TabBean bean = (TabBean) allTabs.get(j);
                if (bean.id == indexes[i]) {
                    result.set(i, j);
                    break;
                }
            }
        }
        return result;
    }

    // 33 marks the male mode
    public boolean isMale() {
        return mode == 33;
    }

}
