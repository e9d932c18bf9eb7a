/*
 * Builds the tutorial catalogue as six ordered sections of ItemBean entries and reports how much
 * of each section the user has finished. Each entry pairs string and drawable resources with the
 * editor activity class that opens the tool, a tutorial type string from TutorialType and a
 * TutorialHelper video constant. getColleges builds the list on its first call and then hands back
 * the same list each time. The section-type and progress helpers all reach the data through
 * getColleges, so any of them can trigger the build. Progress is read fresh from the learned flags
 * in PerfectMePrefs on every call, and nothing about it is cached here.
 */
package com.welnolix.perfectme.data;

import app.beauty2.TutorialType;

import app.util2.DeviceTier;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.BlurActivity;
import com.welnolix.perfectme.activity.edit.MultiStickerActivity;
import com.welnolix.perfectme.activity.edit.StickerActivity;
import com.welnolix.perfectme.activity.gledit.GLArmActivity;
import com.welnolix.perfectme.activity.gledit.GLAutoBeautyActivity;
import com.welnolix.perfectme.activity.gledit.GLAutoSkinActivity;
import com.welnolix.perfectme.activity.gledit.GLBackdropActivity;
import com.welnolix.perfectme.activity.gledit.GLBellyActivity;
import com.welnolix.perfectme.activity.gledit.GLBoobActivity;
import com.welnolix.perfectme.activity.gledit.GLCleanserActivity;
import com.welnolix.perfectme.activity.gledit.GLExpressionActivity;
import com.welnolix.perfectme.activity.gledit.GLFacePlumpActivity;
import com.welnolix.perfectme.activity.gledit.GLFirmActivity;
import com.welnolix.perfectme.activity.gledit.GLHDPhotoActivity;
import com.welnolix.perfectme.activity.gledit.GLHairActivity;
import com.welnolix.perfectme.activity.gledit.GLHighLightActivity;
import com.welnolix.perfectme.activity.gledit.GLHipActivity;
import com.welnolix.perfectme.activity.gledit.GLLengthenActivity;
import com.welnolix.perfectme.activity.gledit.GLMatteActivity;
import com.welnolix.perfectme.activity.gledit.GLPatchActivity;
import com.welnolix.perfectme.activity.gledit.GLRemoveActivity;
import com.welnolix.perfectme.activity.gledit.GLReshapeActivity;
import com.welnolix.perfectme.activity.gledit.GLRetouchActivity;
import com.welnolix.perfectme.activity.gledit.GLShoulderActivity;
import com.welnolix.perfectme.activity.gledit.GLShrinkActivity;
import com.welnolix.perfectme.activity.gledit.GLSideFaceActivity;
import com.welnolix.perfectme.activity.gledit.GLSkinActivity;
import com.welnolix.perfectme.activity.gledit.GLSlimActivity;
import com.welnolix.perfectme.activity.gledit.GLManualSmoothActivity;
import com.welnolix.perfectme.activity.gledit.GLTeethActivity;
import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.bean.CollegeBean.ItemBean;
import com.welnolix.perfectme.helper.TutorialHelper;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.manager.RemoveFlowManager;

import java.util.ArrayList;
import java.util.List;

public class CollegeDataManager {
    /**
     * The instance is created eagerly when the class loads, and the private constructor keeps it
     * the only one, so every caller shares one sections list.
     */
    private static final CollegeDataManager instance = new CollegeDataManager();
    /**
     * Stays null until getColleges() first runs buildSections(). After that it keeps the same list
     * for the life of the process, because nothing shown here resets it.
     */
    private List<CollegeBean> sections;

    private CollegeDataManager() {
    }

    public static CollegeDataManager getInstance() {
        return instance;
    }

    /**
     * Sections are added in a fixed order: body (0), face (1), pro tools (2), stickers (3), skin
     * (4) and background (5). getBodyTypes and getFaceTypes fetch sections by index 0 and 1, so
     * reordering these blocks changes what those methods return.
     */
    private void buildSections() {
        // The field is assigned before any item is added, and getColleges calls this method only
        // while the field is null, so one build fills the list that every later call returns.
        sections = new ArrayList<>();


        // Each ItemBean below takes its arguments in the same order: a string resource, a
        // drawable, another string resource, the activity class, the tutorial type and the video.
        // Only the tutorial type and video tell apart entries that share an activity.
        List<ItemBean> list0 = new ArrayList<>();
        CollegeBean collegeBean0 = new CollegeBean();

        list0.add(
                new ItemBean(
                        R.string.beauty_body_slimming,
                        R.drawable.icon_college_slim,
                        R.string.vote_splash_slim,
                        GLSlimActivity.class,
                        TutorialType.SLIM.getType(),
                        TutorialHelper.SLIM_VIDEO
                )
        );
        list0.add(new ItemBean(
                R.string.body_breast_title,
                R.drawable.ic_college_breast,
                R.string.college_breast_des,
                GLBoobActivity.class,
                TutorialType.BREAST.getType(),
                TutorialHelper.BREAST_VIDEO
        ));

        list0.add(new ItemBean(
                R.string.title_leg,
                R.drawable.ic_college_leg,
                R.string.college_leg,
                GLLengthenActivity.class,
                TutorialType.LEG.getType(),
                TutorialHelper.LEG_VIDEO
        ));
        // This entry opens the same GLSlimActivity as the first body entry, so the tool alone does
        // not identify a tutorial. Its SLIM_RESHAPE type gives it its own learned flag and lets a
        // lookup by type find it.
        list0.add(new ItemBean(
                R.string.body_slim_freeze_title,
                R.drawable.icon_college_slim,
                R.string.body_slim_freeze_des,
                GLSlimActivity.class,
                TutorialType.SLIM_RESHAPE.getType(),
                TutorialHelper.SLIM_RESHAPE_VIDEO

        ));

        list0.add(new ItemBean(
                R.string.college_shrink_title,
                R.drawable.icon_college_shrink,
                R.string.college_shrink_des,
                GLShrinkActivity.class,
                TutorialType.SHRINK.getType(),
                TutorialHelper.SHRINK_VIDEO
        ));

        list0.add(new ItemBean(
                R.string.arm_title,
                R.drawable.ic_college_arm,
                R.string.arm_description,
                GLArmActivity.class,
                TutorialType.ARM.getType(),
                TutorialHelper.ARM_VIDEO
        ));

        list0.add(new ItemBean(
                R.string.college_shoulder_title,
                R.drawable.icon_college_shoulder,
                R.string.college_shoulder_des,
                GLShoulderActivity.class,
                TutorialType.SHOULDER.getType(),
                TutorialHelper.SHOULDER_VIDEO
        ));

        list0.add(new ItemBean(
                R.string.college_belly_title,
                R.drawable.ic_college_belly,
                R.string.college_belly_des,
                GLBellyActivity.class,
                TutorialType.BELLY.getType(),
                TutorialHelper.BELLY_VIDEO
        ));

        list0.add(new ItemBean(
                R.string.hip_title,
                R.drawable.icon_college_hip,
                R.string.hip_description,
                GLHipActivity.class,
                TutorialType.HIP.getType(),
                TutorialHelper.HIP_VIDEO
        ));


        collegeBean0.setItemBeanList(list0);
        collegeBean0.setDes(R.string.college_body_des);
        collegeBean0.setTitle(R.string.college_body_title);
        // Once added, this is section 0, whose tutorial types getBodyTypes returns in the order
        // they were added above.
        sections.add(collegeBean0);


        List<ItemBean> list1 = new ArrayList<>();
        CollegeBean collegeBean1 = new CollegeBean();

        list1.add(new ItemBean(
                R.string.college_face_title,
                R.drawable.college_ic_retouch,
                R.string.college_face_des,
                GLRetouchActivity.class,
                TutorialType.FACE.getType(),
                TutorialHelper.FACE_VIDEO
        ));
        list1.add(new ItemBean(
                R.string.college_cleanser_title,
                R.drawable.ic_college_cleanser,
                R.string.college_cleanser_des,
                GLCleanserActivity.class,
                TutorialType.CLEANSER.getType(),
                TutorialHelper.CLEANSER_VIDEO
        ));
        // NASOLABIAL and EYEBAG both open GLAutoBeautyActivity, as SMOOTH and BRIGHTEN do in the
        // skin section. Four entries thus share one activity and differ only by tutorial type and
        // video.
        list1.add(new ItemBean(
                R.string.nasolabial_text,
                R.drawable.college_ic_nasolabial,
                R.string.nasolabial_text_college,
                GLAutoBeautyActivity.class,
                TutorialType.NASOLABIAL.getType(),
                TutorialHelper.NASOLABIAL_VIDEO
        ));
        list1.add(new ItemBean(
                R.string.college_eye_bag_title,
                R.drawable.icon_college_brighten,
                R.string.college_eye_bags_smooth_des,
                GLAutoBeautyActivity.class,
                TutorialType.EYEBAG.getType(),
                TutorialHelper.EYEBAG_VIDEO
        ));

        list1.add(new ItemBean(
                R.string.college_firm_title,
                R.drawable.ic_icon_college_firm,
                R.string.college_firm_des,
                GLFirmActivity.class,
                TutorialType.FIRM2.getType(),
                TutorialHelper.FIRM_VIDEO
        ));
        list1.add(new ItemBean(
                R.string.face_plump_title,
                R.drawable.college_ic_face_plump,
                R.string.college_face_plump,
                GLFacePlumpActivity.class,
                TutorialType.FACE_PLUMP.getType(),
                TutorialHelper.FACE_PLUMP_VIDEO
        ));

        list1.add(new ItemBean(
                R.string.college_teeth_title,
                R.drawable.icon_college_hiden_teeth,
                R.string.college_teeth_des,
                GLTeethActivity.class,
                TutorialType.TEETH.getType(),
                TutorialHelper.TEETH_VIDEO
        ));
        list1.add(new ItemBean(
                R.string.college_side_face_des_title,
                R.drawable.ic_side_face_college,
                R.string.college_side_face_des,
                GLSideFaceActivity.class,
                TutorialType.SIDE_FACE.getType(),
                TutorialHelper.SIDE_FACE_VIDEO
        ));
        list1.add(new ItemBean(
                R.string.college_expression_title,
                R.drawable.icon_college_expression,
                R.string.college_expression_des,
                GLExpressionActivity.class,
                TutorialType.EXPRESSION.getType(),
                TutorialHelper.EXPRESSION_VIDEO
        ));


        collegeBean1.setItemBeanList(list1);
        collegeBean1.setDes(R.string.college_face_des_title);
        collegeBean1.setTitle(R.string.college_face_title_title);
        // This is section 1, which getFaceTypes reads.
        sections.add(collegeBean1);


        List<ItemBean> list2 = new ArrayList<>();
        CollegeBean collegeBean2 = new CollegeBean();
        // The first pro-tools entries use pro_icon as their drawable instead of a tool-specific
        // icon.
        list2.add(new ItemBean(
                R.string.college_slim_freeze_title,
                R.drawable.pro_icon,
                R.string.college_slim_freeze_des,
                GLSlimActivity.class,
                TutorialType.SLIM_FREEZE.getType(),
                TutorialHelper.SLIM_FREEZE_VIDEO
        ));

        list2.add(new ItemBean(
                R.string.sexy_freeze_title,
                R.drawable.pro_icon,
                R.string.sexy_freeze_des,
                GLBoobActivity.class,
                TutorialType.SEXY_FREEZE.getType(),
                TutorialHelper.SEXY_FREEZE_VIDEO
        ));

        list2.add(new ItemBean(
                R.string.enhance_text,
                R.drawable.college_ic_enhance,
                R.string.college_enhance_des,
                GLHDPhotoActivity.class,
                TutorialType.ENHANCE.getType(),
                TutorialHelper.ENHANCE_VIDEO
        ));

        list2.add(new ItemBean(
                R.string.college_patch_des_title,
                R.drawable.ic_college_patch,
                R.string.college_patch_des,
                GLPatchActivity.class,
                TutorialType.PATCH.getType(),
                TutorialHelper.PATCH_VIDEO
        ));
        // The remove entry is added only when DeviceTier reports a high-end device. Section 2
        // therefore has 8 entries on such devices and 7 elsewhere, and its completion total
        // changes with it.
        if (DeviceTier.isHighEndDevice()) {
            // The two remove candidates share the title, icon and activity. They differ in
            // description, tutorial type (REMOVE vs NEW_REMOVE) and video, and only one of them is
            // ever added.
            ItemBean int1=new ItemBean(
                    R.string.college_remove_title,
                    R.drawable.ic_college_remove,
                    R.string.college_remove_des,
                    GLRemoveActivity.class,
                    TutorialType.REMOVE.getType(),
                    TutorialHelper.REMOVE_VIDEO
            );
            ItemBean int2=new ItemBean(
                    R.string.college_remove_title,
                    R.drawable.ic_college_remove,
                    R.string.college_new_remove_des,
                    GLRemoveActivity.class,
                    TutorialType.NEW_REMOVE.getType(),
                    TutorialHelper.REMOVE_2_VIDEO
            );
            RemoveFlowManager removeFlowManager=RemoveFlowManager.INSTANCE;
            // The NEW_REMOVE entry is chosen when RemoveFlowManager says its dialog should show or
            // it already holds remove data; otherwise the REMOVE entry is chosen. The choice is
            // made once, when the list is first built, and the cached list keeps it even if that
            // state changes later.
            if (removeFlowManager.shouldShowRemoveDialog()
                    || removeFlowManager.hasRemoveData()) {
                list2.add(int2);
            }else {
                list2.add(int1);
            }
        }


        list2.add(new ItemBean(
                R.string.college_reshape_title,
                R.drawable.icon_college_reshape,
                R.string.college_reshape_des,
                GLReshapeActivity.class,
                TutorialType.RESHAPE.getType(),
                TutorialHelper.RESHAPE_BODY_VIDEO
        ));


        // FREEZE opens GLReshapeActivity, the same activity as both RESHAPE entries around it.
        list2.add(new ItemBean(
                R.string.college_freeze_title,
                R.drawable.pro_icon,
                R.string.college_freeze_des,
                GLReshapeActivity.class,
                TutorialType.FREEZE.getType(),
                TutorialHelper.FREEZE_VIDEO
        ));

        // This entry repeats the RESHAPE type and resources above and differs only in its video. A
        // lookup that keeps the last match by type, as ActionManager.openTutorial does, lands
        // here, on the face video. countDone reads one learned key for both entries, so learning
        // RESHAPE adds 2 to section 2's done count.
        list2.add(new ItemBean(
                R.string.college_reshape_title,
                R.drawable.icon_college_reshape,
                R.string.college_reshape_des,
                GLReshapeActivity.class,
                TutorialType.RESHAPE.getType(),
                TutorialHelper.RESHAPE_FACE_VIDEO
        ));



        collegeBean2.setItemBeanList(list2);
        collegeBean2.setDes(R.string.college_pro_tools_des);
        collegeBean2.setTitle(R.string.college_pro_tools_title);
        sections.add(collegeBean2);


        List<ItemBean> list3 = new ArrayList<>();
        CollegeBean collegeBean3 = new CollegeBean();

        list3.add(new ItemBean(
                R.string.college_tattoo_title,
                R.drawable.college_ic_tattoo,
                R.string.college_tattoo_des,
                MultiStickerActivity.class,
                TutorialType.TATTOO.getType(),
                TutorialHelper.TATTOO_VIDEO
        ));
        list3.add(new ItemBean(
                R.string.college_abs_title,
                R.drawable.icon_college_abs,
                R.string.college_abs_des,
                StickerActivity.class,
                TutorialType.ABS.getType(),
                TutorialHelper.ABS_VIDEO
        ));
        list3.add(new ItemBean(
                R.string.college_cleavage_title,
                R.drawable.icon_college_cleavage,
                R.string.college_cleavage_des,
                StickerActivity.class,
                TutorialType.CLEAVAGE.getType(),
                TutorialHelper.CLEAVAGE_VIDEO
        ));
        list3.add(new ItemBean(
                R.string.college_clavicle_title,
                R.drawable.ic_college_clavicle,
                R.string.college_clavicle_des,
                StickerActivity.class,
                TutorialType.CLAVICLE.getType(),
                TutorialHelper.CLAVICLE_VIDEO
        ));
        list3.add(new ItemBean(
                R.string.college_hair_title,
                R.drawable.icon_college_smooth_hair,
                R.string.college_smooth_hair_des,
                GLHairActivity.class,
                TutorialType.HAIR.getType(),
                TutorialHelper.NEW_SMOOTH_HAIR_VIDEO
        ));
        // The glitter entry is the only one given a second tutorial type, GLITTER2.
        // getSectionTypes and countDone read only getTutorialType, so GLITTER2 plays no part in
        // the lists or progress computed here.
        ItemBean itemBean = new ItemBean(
                R.string.college_glitter_title,
                R.drawable.icon_college_glitter,
                R.string.college_glitter_des,
                GLSkinActivity.class,
                TutorialType.GLITTER.getType(),
                TutorialHelper.GLITTER_VIDEO
        );
        itemBean.setTutorialType2(TutorialType.GLITTER2.getType());
        list3.add(itemBean);
        // MAKE_UP, GLITTER and the skin-section SKIN entry all open GLSkinActivity and are told
        // apart by their tutorial types.
        list3.add(new ItemBean(
                R.string.college_make_up_title,
                R.drawable.icon_college_makeup,
                R.string.college_make_up_des,
                GLSkinActivity.class,
                TutorialType.MAKE_UP.getType(),
                TutorialHelper.MAKEUP_VIDEO
        ));
        list3.add(new ItemBean(
                R.string.college_auto_skin_des,
                R.drawable.icon_college_auto_skin,
                R.string.college_auto_skin_des_2,
                GLAutoSkinActivity.class,
                TutorialType.AUTO_SKIN.getType(),
                TutorialHelper.AUTO_SKIN_VIDEO
        ));


        collegeBean3.setItemBeanList(list3);
        collegeBean3.setDes(R.string.college_sticker_des);
        collegeBean3.setTitle(R.string.college_sticker_title);
        sections.add(collegeBean3);


        List<ItemBean> list4 = new ArrayList<>();
        CollegeBean collegeBean4 = new CollegeBean();
        list4.add(new ItemBean(
                R.string.college_smooth_des_title,
                R.drawable.icon_college_smooth_tool,
                R.string.college_smooth_des,
                GLAutoBeautyActivity.class,
                TutorialType.SMOOTH.getType(),
                TutorialHelper.SMOOTH_VIDEO
        ));
        list4.add(new ItemBean(
                R.string.college_manual_smooth_title,
                R.drawable.college_ic_manual_smooth,
                R.string.college_manual_smooth_des,
                GLManualSmoothActivity.class,
                TutorialType.MANUAL_SMOOTH.getType(),
                TutorialHelper.MANUAL_SMOOTH_VIDEO
        ));
        list4.add(new ItemBean(
                R.string.college_brighten_title,
                R.drawable.icon_college_brighten,
                R.string.college_brighten_des,
                GLAutoBeautyActivity.class,
                TutorialType.BRIGHTEN.getType(),
                TutorialHelper.BRIGHTEN_VIDEO
        ));
        list4.add(new ItemBean(
                R.string.title_highlight,
                R.drawable.icon_college_highlight,
                R.string.college_highlight_des,
                GLHighLightActivity.class,
                TutorialType.HIGH_LIGHT.getType(),
                TutorialHelper.HIGHLIGHT_VIDEO
        ));
        list4.add(new ItemBean(
                R.string.college_matte_des,
                R.drawable.icon_college_matte,
                R.string.college_matte_des_2,
                GLMatteActivity.class,
                TutorialType.MATTE.getType(),
                TutorialHelper.MATTE_VIDEO
        ));
        list4.add(new ItemBean(
                R.string.college_skin_title,
                R.drawable.icon_college_skin_color,
                R.string.skin_des,
                GLSkinActivity.class,
                TutorialType.SKIN.getType(),
                TutorialHelper.SKIN_VIDEO
        ));


        collegeBean4.setItemBeanList(list4);
        collegeBean4.setDes(R.string.college_skin_des);
        collegeBean4.setTitle(R.string.college_skin_title_title);
        sections.add(collegeBean4);


        List<ItemBean> list5 = new ArrayList<>();
        CollegeBean collegeBean5 = new CollegeBean();
        // The three blur entries all open BlurActivity, and the background section mixes them with
        // GLBackdropActivity for the backdrop entry.
        list5.add(new ItemBean(
                R.string.college_blur_background_title,
                R.drawable.college_ic_blur_background,
                R.string.college_blur_background_des,
                BlurActivity.class,
                TutorialType.BLUR_BACKGROUND.getType(),
                TutorialHelper.BLUR_BACKGROUND_VIDEO
        ));
        list5.add(new ItemBean(
                R.string.college_blur_shape_title,
                R.drawable.icon_college_blur_shape,
                R.string.college_blur_shape_des,
                BlurActivity.class,
                TutorialType.BLUR_SHAPE.getType(),
                TutorialHelper.BLUR_SHAPE_VIDEO
        ));
        list5.add(new ItemBean(
                R.string.college_bokeh_title,
                R.drawable.icon_college_bokeh,
                R.string.college_bokeh_des,
                BlurActivity.class,
                TutorialType.BLUR_BOKEH.getType(),
                TutorialHelper.BLUR_BOKEH_VIDEO
        ));
        list5.add(new ItemBean(
                R.string.title_backdrop_college,
                R.drawable.ic_college_backdrops,
                R.string.college_backdrop_des,
                GLBackdropActivity.class,
                TutorialType.BACKDROP.getType(),
                TutorialHelper.BACKDROP_VIDEO
        ));

        collegeBean5.setItemBeanList(list5);
        collegeBean5.setDes(R.string.college_background_des_title);
        collegeBean5.setTitle(R.string.college_background_title_title);
        sections.add(collegeBean5);

    }


    /**
     * Returns the cached list itself, not a copy, so a caller that adds or removes sections or
     * items changes what every later caller and every progress count sees.
     */
    public List<CollegeBean> getColleges() {
        if (sections == null) {
            buildSections();
        }
        return sections;
    }

    /** Tutorial types of the body section (section 0). */
    public List<String> getBodyTypes() {
        return getSectionTypes(0);
    }

    /** Tutorial types of the face section (section 1). */
    public List<String> getFaceTypes() {
        return getSectionTypes(1);
    }

    /**
     * Collects the primary tutorial type of each item in display order and keeps duplicates. A
     * section index outside 0 to 5 throws IndexOutOfBoundsException from List.get, since the list
     * holds six sections.
     */
    private List<String> getSectionTypes(int section) {
        List<String> types = new ArrayList<>();
        for (ItemBean item : getColleges().get(section).getItemBeanList()) {
            types.add(item.getTutorialType());
        }
        return types;
    }

    /** A tutorial counts as done once it was marked learned (see BasicsEditActivity.markUnlocked). */
    public boolean isTutorialDone(String tutorialType) {
        // The preference key comes from TutorialHelper.toLearnKey, and a type that was never
        // stored reads as false, so a fresh install reports every tutorial as not done.
        return PerfectMePrefs.preferences.getBoolean(TutorialHelper.toLearnKey(tutorialType), false);
    }

    /**
     * Checks each item's learned flag separately, so two entries with the same tutorial type, such
     * as the RESHAPE pair, are both counted when that one flag is set.
     */
    private int countDone(int section) {
        int done = 0;
        for (ItemBean item : getColleges().get(section).getItemBeanList()) {
            if (isTutorialDone(item.getTutorialType())) {
                done++;
            }
        }
        return done;
    }

    /** Share of the section's tutorials that are done, 0 to 100. */
    public int getCompletionPercent(int section) {
        int total = getColleges().get(section).getItemBeanList().size();
        // Integer division truncates toward zero: 3 done out of 8 gives 300 / 8 = 37, and 100 is
        // reached only when every item is done. The zero check keeps an empty section from
        // dividing by zero and reports it as 0.
        return total == 0 ? 0 : countDone(section) * 100 / total;
    }

    /** Done over total, e.g. "3/12". */
    public String getProgressText(int section) {
        // Done and total come from the same section list: a high-end device with the RESHAPE flag
        // set and nothing else in section 2 gives "2/8". The text is rebuilt from preferences on
        // every call, so it reflects flags set since the last call.
        return countDone(section) + "/" + getColleges().get(section).getItemBeanList().size();
    }
}
