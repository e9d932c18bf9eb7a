/*
 * Catalogs tutorial videos and manages getting them onto the device. Each video constant is a
 * relative path under one tutorial directory, and getTutorialBeans pairs those paths with a title
 * string and a TutorialType. Videos are checked against app assets by their bare path. Downloads
 * fetch and store them under a "video/" prefix, and a file existing at that local location counts
 * as downloaded. Learned state is kept as "learn_"-prefixed boolean preferences, which toLearnKey
 * builds and getVersion counts.
 */
package com.welnolix.perfectme.helper;

import app.beauty2.TutorialType;

import app.util2.ConfigHelper;

import androidx.core.util.Consumer;

import app.util6.ShaderDownloader;
import app.util6.FileUtils;
import com.welnolix.perfectme.util.PerfectMePrefs;

import app.storage2.DirectoryManager;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.CollegeBean;
import com.welnolix.perfectme.bean.TutorialBean;
import com.welnolix.video.download.DownloadManager;
import com.welnolix.video.download.DownloadState2;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public abstract class TutorialHelper {

    /**
     * Type strings of the FACE, EYE, LIP, NOSE and EYEBREOWS tutorials, read from TutorialType
     * once at class load. Arrays.asList makes this list fixed-size, so adding or removing throws
     * UnsupportedOperationException, while set still works.
     */
    public static final List<String> SUPPORTED_TYPES = Arrays.asList(
            TutorialType.FACE.getType(),
            TutorialType.EYE.getType(),
            TutorialType.LIP.getType(),
            TutorialType.NOSE.getType(),
            TutorialType.EYEBREOWS.getType()
    );

    /**
     * Common prefix for every constant below, computed once at class load from whatever
     * appendRegionSuffix returns for "tutorial/". It must stay declared above them: static fields
     * initialize in textual order, and a later position would make each constant start with
     * "null".
     */
    private static final String TUTORIAL_DIR = ShaderDownloader.appendRegionSuffix("tutorial/");
    /**
     * Each constant is only a path relative to the tutorial directory; where the file comes from,
     * assets or a download, is decided by the methods further down. Suffixes such as _v2 are part
     * of the file name.
     */
    public static final String SLIM_VIDEO = TUTORIAL_DIR + "tutorial_slim_v2.mp4";
    public static final String LEG_VIDEO = TUTORIAL_DIR + "tutorial_leg_2.mp4";
    public static final String ADJUST_VIDEO = TUTORIAL_DIR + "tutorial_adjust.mp4";
    public static final String FACE_VIDEO = TUTORIAL_DIR + "tutorial_face.mp4";
    public static final String TATTOO_VIDEO = TUTORIAL_DIR + "tutorial_tattoo_v2.mp4";
    public static final String ABS_VIDEO = TUTORIAL_DIR + "tutorial_abs_v2.mp4";
    public static final String CLEAVAGE_VIDEO = TUTORIAL_DIR + "tutorial_cleavage_v2.mp4";
    public static final String BACKDROP_VIDEO = TUTORIAL_DIR + "tutorial_backdrop.mp4";
    public static final String BLUR_BACKGROUND_VIDEO = TUTORIAL_DIR + "tutorial_blur_background.mp4";
    public static final String BLUR_BOKEH_VIDEO = TUTORIAL_DIR + "tutorial_blur_bokeh.mp4";
    public static final String BLUR_SHAPE_VIDEO = TUTORIAL_DIR + "tutorial_blur_shape.mp4";
    public static final String BRIGHTEN_VIDEO = TUTORIAL_DIR + "tutorial_brighten.mp4";
    public static final String CLEANSER_VIDEO = TUTORIAL_DIR + "tutorial_cleanser.mp4";
    public static final String EYEBAG_VIDEO = TUTORIAL_DIR + "tutorial_eyebag.mp4";
    public static final String FIRM_VIDEO = TUTORIAL_DIR + "tutorial_firm_2.mp4";
    public static final String FACE_PLUMP_VIDEO = TUTORIAL_DIR + "tutorial_face_plump.mp4";
    public static final String FREEZE_VIDEO = TUTORIAL_DIR + "tutorial_freeze.mp4";
    public static final String MANUAL_SMOOTH_VIDEO = TUTORIAL_DIR + "tutorial_manual_smooth.mp4";
    public static final String MATTE_VIDEO = TUTORIAL_DIR + "tutorial_matte.mp4";
    public static final String HIGHLIGHT_VIDEO = TUTORIAL_DIR + "tutorial_highlight.mp4";
    public static final String NASOLABIAL_VIDEO = TUTORIAL_DIR + "tutorial_nasolabial.mp4";
    public static final String RESHAPE_FACE_VIDEO = TUTORIAL_DIR + "tutorial_reshape_face.mp4";
    public static final String RESHAPE_VIDEO = TUTORIAL_DIR + "tutorial_reshape.mp4";
    public static final String RESHAPE_BODY_VIDEO = TUTORIAL_DIR + "tutorial_reshape_body.mp4";
    public static final String SKIN_VIDEO = TUTORIAL_DIR + "tutorial_skin.mp4";
    public static final String SMOOTH_VIDEO = TUTORIAL_DIR + "tutorial_smooth.mp4";
    public static final String TEETH_VIDEO = TUTORIAL_DIR + "tutorial_teeth.mp4";
    public static final String SLIM_RESHAPE_VIDEO = TUTORIAL_DIR + "tutorial_slim_reshape.mp4";
    public static final String SLIM_FREEZE_VIDEO = TUTORIAL_DIR + "tutorial_slim_freeze_v2.mp4";
    public static final String SHRINK_VIDEO = TUTORIAL_DIR + "tutorial_shrink_v2.mp4";
    public static final String NEW_SMOOTH_HAIR_VIDEO = TUTORIAL_DIR + "tutorial_new_smooth_hair.mp4";
    public static final String GLITTER_VIDEO = TUTORIAL_DIR + "tutorial_glitter.mp4";
    public static final String SEXY_FREEZE_VIDEO = TUTORIAL_DIR + "tutorial_sexy_freeze_v2.mp4";
    public static final String MAKEUP_VIDEO = TUTORIAL_DIR + "tutorial_makeup.mp4";
    public static final String PATCH_VIDEO = TUTORIAL_DIR + "tutorial_patch.mp4";
    public static final String CLAVICLE_VIDEO = TUTORIAL_DIR + "tutorial_clavicle_v2.mp4";
    public static final String REMOVE_VIDEO = TUTORIAL_DIR + "tutorial_remove.mp4";
    public static final String REMOVE_2_VIDEO = TUTORIAL_DIR + "tutorial_remove_2.mp4";
    public static final String AUTO_RESHAPE_VIDEO = TUTORIAL_DIR + "tutorial_auto_reshape_v2.mp4";
    public static final String ENHANCE_VIDEO = TUTORIAL_DIR + "tutorial_enhance.mp4";
    public static final String AUTO_SKIN_VIDEO = TUTORIAL_DIR + "tutorial_auto_skin_v3.mp4";
    public static final String MANUAL_SLIM_FACE_VIDEO = TUTORIAL_DIR + "tutorial_manual_slim_face.mp4";
    public static final String FACE_DETECT_VIDEO = TUTORIAL_DIR + "tutorial_face_detect_v2.mp4";
    public static final String SIDE_FACE_VIDEO = TUTORIAL_DIR + "tutorial_side_face_v2.mp4";
    public static final String MAKEUP_DRAG_VIDEO = TUTORIAL_DIR + "tutorial_makeup_drag.mp4";
    public static final String ARM_VIDEO = TUTORIAL_DIR + "tutorial_arm_v2.mp4";
    public static final String SHOULDER_VIDEO = TUTORIAL_DIR + "tutorial_shoulder_v2.mp4";
    public static final String BELLY_VIDEO = TUTORIAL_DIR + "tutorial_belly_v2.mp4";
    /**
     * The next three are .webp images rather than .mp4 videos, built on the same directory prefix.
     */
    public static final String MATTE_WEBP = TUTORIAL_DIR + "totorial_matte.webp";
    public static final String SIDE_FACE_WEBP = TUTORIAL_DIR + "tutorial_side_face.webp";
    public static final String HAIR_WEBP = TUTORIAL_DIR + "tutorial_hair.webp";
    public static final String HIP_VIDEO = TUTORIAL_DIR + "tutorial_hip_v2.mp4";
    public static final String BREAST_VIDEO = TUTORIAL_DIR + "tutorial_breast.mp4";
    public static final String EXPRESSION_VIDEO = TUTORIAL_DIR + "tutorial_expression.mp4";
    /**
     * Unlike the others this file name has no "tutorial_" prefix; getTutorialBeans pairs it with
     * ENHANCE_FIRST_USE.
     */
    public static final String HD_POP_VIDEO = TUTORIAL_DIR + "hd_pop_video.mp4";

    /**
     * Builds a new fixed-size list on every call, in the order written here. Each entry pairs a
     * title string resource, a path constant and its TutorialType.
     */
    public static List<TutorialBean> getTutorialBeans() {
        return Arrays.asList(
                new TutorialBean(R.string.slim_tip, SLIM_VIDEO, TutorialType.SLIM),
                new TutorialBean(R.string.reshape, RESHAPE_VIDEO, TutorialType.RESHAPE),
                new TutorialBean(R.string.leg, LEG_VIDEO, TutorialType.LEG),
                new TutorialBean(R.string.breast, BREAST_VIDEO, TutorialType.BREAST),
                new TutorialBean(R.string.face, FACE_VIDEO, TutorialType.FACE),
                new TutorialBean(R.string.tattoo, TATTOO_VIDEO, TutorialType.TATTOO),
                new TutorialBean(R.string.abs, ABS_VIDEO, TutorialType.ABS),
                new TutorialBean(R.string.cleavage, CLEAVAGE_VIDEO, TutorialType.CLEAVAGE),
                new TutorialBean(R.string.clavicle, CLAVICLE_VIDEO, TutorialType.CLAVICLE),
                new TutorialBean(R.string.backdrop, BACKDROP_VIDEO, TutorialType.BACKDROP),
                new TutorialBean(R.string.blur_background, BLUR_BACKGROUND_VIDEO, TutorialType.BLUR_BACKGROUND),
                new TutorialBean(R.string.blur_bokeh, BLUR_BOKEH_VIDEO, TutorialType.BLUR_BOKEH),
                new TutorialBean(R.string.blur_shape, BLUR_SHAPE_VIDEO, TutorialType.BLUR_SHAPE),
                new TutorialBean(R.string.brighten, BRIGHTEN_VIDEO, TutorialType.BRIGHTEN),
                new TutorialBean(R.string.cleanser, CLEANSER_VIDEO, TutorialType.CLEANSER),
                new TutorialBean(R.string.eyebag, EYEBAG_VIDEO, TutorialType.EYEBAG),
                new TutorialBean(R.string.firm, FIRM_VIDEO, TutorialType.FIRM2),
                new TutorialBean(R.string.freeze, FREEZE_VIDEO, TutorialType.FREEZE),
                new TutorialBean(R.string.manual_smooth, MANUAL_SMOOTH_VIDEO, TutorialType.MANUAL_SMOOTH),
                new TutorialBean(R.string.matte, MATTE_VIDEO, TutorialType.MATTE),
                new TutorialBean(R.string.highlight, HIGHLIGHT_VIDEO, TutorialType.HIGH_LIGHT),
                new TutorialBean(R.string.nasolabial, NASOLABIAL_VIDEO, TutorialType.NASOLABIAL),
                new TutorialBean(R.string.reshape, RESHAPE_VIDEO, TutorialType.RESHAPE),
                new TutorialBean(R.string.skin, SKIN_VIDEO, TutorialType.SKIN),
                new TutorialBean(R.string.makeup, MAKEUP_VIDEO, TutorialType.MAKE_UP),
                new TutorialBean(R.string.smooth, SMOOTH_VIDEO, TutorialType.SMOOTH),
                new TutorialBean(R.string.teeth, TEETH_VIDEO, TutorialType.TEETH),
                new TutorialBean(R.string.slim_reshape, SLIM_RESHAPE_VIDEO, TutorialType.SLIM_RESHAPE),
                new TutorialBean(R.string.slim_freeze, SLIM_FREEZE_VIDEO, TutorialType.SLIM_FREEZE),
                new TutorialBean(R.string.shrink, SHRINK_VIDEO, TutorialType.SHRINK),
                new TutorialBean(R.string.hair, NEW_SMOOTH_HAIR_VIDEO, TutorialType.HAIR),
                new TutorialBean(R.string.glitter, GLITTER_VIDEO, TutorialType.GLITTER),
                new TutorialBean(R.string.sexy_freeze, SEXY_FREEZE_VIDEO, TutorialType.SEXY_FREEZE),
                new TutorialBean(R.string.patch, PATCH_VIDEO, TutorialType.PATCH),
                new TutorialBean(R.string.remove, REMOVE_VIDEO, TutorialType.REMOVE),
                new TutorialBean(R.string.new_remove, REMOVE_2_VIDEO, TutorialType.NEW_REMOVE),
                new TutorialBean(R.string.auto_reshape, AUTO_RESHAPE_VIDEO, TutorialType.AUTO_RESHAPE),
                new TutorialBean(R.string.auto_skin, AUTO_SKIN_VIDEO, TutorialType.AUTO_SKIN),
                new TutorialBean(R.string.enhance, ENHANCE_VIDEO, TutorialType.ENHANCE),
                new TutorialBean(R.string.manual_Slim_face, MANUAL_SLIM_FACE_VIDEO, TutorialType.MANUAL_SLIM_FACE),
                new TutorialBean(R.string.face_plump, FACE_PLUMP_VIDEO, TutorialType.FACE_PLUMP),
                new TutorialBean(R.string.side_face, SIDE_FACE_VIDEO, TutorialType.SIDE_FACE),
                new TutorialBean(R.string.makeup_drag, MAKEUP_DRAG_VIDEO, TutorialType.MAKEUP_DRAG),
                new TutorialBean(R.string.arm, ARM_VIDEO, TutorialType.ARM),
                new TutorialBean(R.string.shoulder, SHOULDER_VIDEO, TutorialType.SHOULDER),
                new TutorialBean(R.string.belly, BELLY_VIDEO, TutorialType.BELLY),
                new TutorialBean(R.string.hip, HIP_VIDEO, TutorialType.HIP),
                new TutorialBean(R.string.expression, EXPRESSION_VIDEO, TutorialType.EXPRESSION),
                new TutorialBean(R.string.learn_remove_bg2, HD_POP_VIDEO, TutorialType.ENHANCE_FIRST_USE)
        );
    }

    /**
     * Preference key for a category's learned flag: "face" gives "learn_face". getVersion counts
     * keys with this same prefix, so the two must stay in step.
     */
    public static String toLearnKey(String category) {
        return "learn_" + category;
    }

    /**
     * Fetches a college item's video and reports only the end state: true when the listener sees
     * SUCCESS, false when it sees FAIL. The download is keyed by the item's tutorial type, and its
     * source text is resolved by ConfigHelper from the relative path. The target is that same
     * relative path under DirectoryManager, so isCollegeVideoDownloaded checks exactly where this
     * writes.
     */
    public static void downloadCollegeVideo(CollegeBean.ItemBean item, Consumer<Boolean> callback) {
        DownloadManager.getInstance().download(
                item.getTutorialType(),
                ConfigHelper.resolveText(getCollegeVideoRelPath(item)),
                new File(getCollegeVideoPath(item)),
                new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String url, long current, long total, DownloadState2 state) {
                        // Any state other than SUCCESS or FAIL, such as ongoing progress, leaves
                        // the callback untouched.
                        if (state == DownloadState2.SUCCESS) {
                            callback.accept(true);
                            return;
                        }
                        if (state == DownloadState2.FAIL) {
                            callback.accept(false);
                        }
                    }
                });
    }

    /**
     * Same flow as downloadCollegeVideo, but keyed by the type string of the bean's TutorialType
     * and using the bean's path; the callback gets true on SUCCESS and false on FAIL.
     */
    public static void downloadTutorialVideo(TutorialBean item, Consumer<Boolean> callback) {
        DownloadManager.getInstance().download(
                item.getTutorial().getType(),
                ConfigHelper.resolveText(getTutorialVideoRelPath(item)),
                new File(getTutorialVideoPath(item)),
                new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String url, long current, long total, DownloadState2 state) {
                        if (state == DownloadState2.SUCCESS) {
                            callback.accept(true);
                            return;
                        }
                        if (state == DownloadState2.FAIL) {
                            callback.accept(false);
                        }
                    }
                });
    }

    /**
     * Relative path shared by the download source and the local file: a video path "a.mp4" becomes
     * "video/a.mp4".
     */
    private static String getCollegeVideoRelPath(CollegeBean.ItemBean item) {
        return "video/" + item.getVideoPath();
    }

    private static String getTutorialVideoRelPath(TutorialBean item) {
        return "video/" + item.getPath();
    }

    /**
     * Absolute local path under the directory DirectoryManager resolves, built from the same
     * relative path as the download so both sides agree.
     */
    public static String getCollegeVideoPath(CollegeBean.ItemBean item) {
        return DirectoryManager.getChildFile(getCollegeVideoRelPath(item)).getAbsolutePath();
    }

    public static String getTutorialVideoPath(TutorialBean item) {
        return DirectoryManager.getChildFile(getTutorialVideoRelPath(item)).getAbsolutePath();
    }

    /**
     * Only checks that a file exists at the local path that downloads write to.
     */
    public static boolean isCollegeVideoDownloaded(CollegeBean.ItemBean item) {
        return new File(getCollegeVideoPath(item)).exists();
    }

    public static boolean isTutorialVideoDownloaded(TutorialBean item) {
        return new File(getTutorialVideoPath(item)).exists();
    }

    /** The tutorial video ships in the app's assets under its path. */
    public static boolean isAssetVideo(TutorialBean item) {
        // The asset lookup uses the bare path, without the "video/" prefix that local downloads
        // use, so the two locations are checked independently.
        return FileUtils.existsInAssets(item.getPath());
    }

    /**
     * College counterpart of isAssetVideo, checking the item's video path as given, again without
     * the "video/" prefix.
     */
    public static boolean hasAssetsVideo(CollegeBean.ItemBean item) {
        return FileUtils.existsInAssets(item.getVideoPath());
    }

    /**
     * Changes whenever a tutorial is marked learned (the "learn_" flags that BasicsEditActivity
     * sets), so screens can tell that their progress is out of date.
     */
    public static int getVersion() {
        // Returns the number of learned flags rather than a stored counter: for example,
        // learn_face true, learn_eye false and theme true give 1.
        int count = 0;
        for (java.util.Map.Entry<String, ?> e : PerfectMePrefs.preferences.getAll().entrySet()) {
            // Only real Boolean true values count; a prefixed key holding false, a string or any
            // other type is skipped, and Boolean.TRUE.equals needs no null check.
            if (e.getKey().startsWith("learn_") && Boolean.TRUE.equals(e.getValue())) {
                count++;
            }
        }
        return count;
    }
}
