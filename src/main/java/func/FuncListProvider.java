/*
 * Builds the fixed function bar lists for the photo and video editors. Each method returns a new
 * list of new AppEvent items on every call, so a caller may reorder or trim its copy without
 * touching another's. Only the body and face entries pass false for arrowHidden; every other item
 * uses the three-argument constructor, which passes true. Because AppEvent.isUsed reads stepCounts
 * at the item id, entries that share an id across lists share that used state.
 */
package func;

import com.welnolix.perfectme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The items of the editor's function bar: the level-1 row and the body and face pages. Ids are the
 * function ids that CoreActivity.openEditFunction routes (3 and 43 switch to the face and body
 * page).
 */
public class FuncListProvider {

    /**
     * The photo editor's top row has thirteen items. Body and face come first and switch the page;
     * the rest are tools chosen by id.
     */
    public static List<AppEvent> level1List() {
        return new ArrayList<>(Arrays.asList(
                new AppEvent(43, R.drawable.icon_func_body, R.string.str_body, false),
                new AppEvent(3, R.drawable.icon_func_face, R.string.str_face, false),
                new AppEvent(55, R.drawable.icon_func_hd_photo, R.string.hd_photo),
                new AppEvent(46, R.drawable.icon_func_edit, R.string.edit),
                new AppEvent(11, R.drawable.icon_func_filter, R.string.filter),
                new AppEvent(30, R.drawable.icon_func_effect, R.string.effect),
                new AppEvent(17, R.drawable.icon_func_backdrop, R.string.backdrop),
                new AppEvent(18, R.drawable.icon_func_blur, R.string.blur),
                new AppEvent(28, R.drawable.icon_func_remove, R.string.remove),
                new AppEvent(25, R.drawable.icon_func_patch, R.string.patch),
                new AppEvent(7, R.drawable.icon_func_crop, R.string.crop),
                new AppEvent(12, R.drawable.icon_func_sticker, R.string.sticker),
                new AppEvent(14, R.drawable.icon_func_collage, R.string.collage)));
    }

    /**
     * The photo body page has twelve items. Labels are not tied to ids: some of these ids carry
     * other labels and icons on the video body page.
     */
    public static List<AppEvent> bodyList() {
        return new ArrayList<>(Arrays.asList(
                new AppEvent(52, R.drawable.icon_func_auto_reshape, R.string.auto_slim),
                new AppEvent(6, R.drawable.icon_func_slim, R.string.slim),
                new AppEvent(1, R.drawable.icon_func_height, R.string.height),
                new AppEvent(24, R.drawable.icon_func_reshape, R.string.reshape),
                new AppEvent(44, R.drawable.icon_func_adjust, R.string.adjust),
                new AppEvent(32, R.drawable.icon_func_meldevex, R.string.meldevex),
                new AppEvent(2, R.drawable.icon_func_abs, R.string.abs),
                new AppEvent(22, R.drawable.icon_func_cleavage, R.string.cleavage),
                new AppEvent(27, R.drawable.icon_func_clavicle, R.string.clavicle),
                new AppEvent(5, R.drawable.icon_func_tattoo, R.string.tattoo),
                new AppEvent(29, R.drawable.icon_func_auto_skin, R.string.auto_skin),
                new AppEvent(23, R.drawable.icon_func_skin, R.string.skin)));
    }

    /**
     * The photo face page has fifteen items. Id 53 is labelled side_face here, while the video
     * face page gives that icon to id 54.
     */
    public static List<AppEvent> faceList() {
        return new ArrayList<>(Arrays.asList(
                new AppEvent(33, R.drawable.icon_func_auto_beauty, R.string.auto_beauty),
                new AppEvent(4, R.drawable.icon_func_retouch, R.string.retouch),
                new AppEvent(45, R.drawable.icon_func_shrink, R.string.shrink),
                new AppEvent(53, R.drawable.icon_func_side_face, R.string.side_face),
                new AppEvent(35, R.drawable.icon_func_eyes, R.string.eyes),
                new AppEvent(31, R.drawable.icon_func_makeup, R.string.makeup),
                new AppEvent(8, R.drawable.icon_func_smooth, R.string.smooth),
                new AppEvent(36, R.drawable.icon_func_touch_up, R.string.touch_up),
                new AppEvent(37, R.drawable.icon_func_even, R.string.even),
                new AppEvent(9, R.drawable.icon_func_cleanser, R.string.cleanser),
                new AppEvent(38, R.drawable.icon_func_teeth, R.string.teeth),
                new AppEvent(39, R.drawable.icon_func_firm, R.string.firm),
                new AppEvent(41, R.drawable.icon_func_highlight, R.string.highlight),
                new AppEvent(42, R.drawable.icon_func_matte, R.string.matte),
                new AppEvent(40, R.drawable.icon_func_hair, R.string.hair)));
    }

    // The video editor's bar: the reshape tools that RedactActivity routes.
    public static List<AppEvent> videoLevel1List() {
        // The video top row keeps five of the photo row's items, with the same ids and resources,
        // body and face included.
        return new ArrayList<>(Arrays.asList(
                new AppEvent(43, R.drawable.icon_func_body, R.string.str_body, false),
                new AppEvent(3, R.drawable.icon_func_face, R.string.str_face, false),
                new AppEvent(46, R.drawable.icon_func_edit, R.string.edit),
                new AppEvent(11, R.drawable.icon_func_filter, R.string.filter),
                new AppEvent(30, R.drawable.icon_func_effect, R.string.effect)));
    }

    /**
     * The video body page has nine items. Ids 32 and 44 reappear with other labels and icons than
     * in the photo body list: 32 is slim here and meldevex there, 44 is boob here and adjust
     * there. Ids 47 to 50 appear only here.
     */
    public static List<AppEvent> videoBodyList() {
        return new ArrayList<>(Arrays.asList(
                new AppEvent(52, R.drawable.icon_func_auto_reshape, R.string.auto_slim),
                new AppEvent(32, R.drawable.icon_func_slim, R.string.slim),
                new AppEvent(1, R.drawable.icon_func_height, R.string.height),
                new AppEvent(50, R.drawable.icon_func_reshape, R.string.legs),
                new AppEvent(44, R.drawable.icon_func_cleavage, R.string.boob),
                new AppEvent(47, R.drawable.icon_func_adjust, R.string.hip),
                new AppEvent(48, R.drawable.icon_func_abs, R.string.belly),
                new AppEvent(49, R.drawable.icon_func_clavicle, R.string.neck),
                new AppEvent(29, R.drawable.icon_func_auto_skin, R.string.auto_skin)));
    }

    /**
     * The video face page has six items: 33, 4, 45, 35 and 31 match the photo face page, and 54
     * takes the side-face icon with the plain face label.
     */
    public static List<AppEvent> videoFaceList() {
        return new ArrayList<>(Arrays.asList(
                new AppEvent(33, R.drawable.icon_func_auto_beauty, R.string.auto_beauty),
                new AppEvent(4, R.drawable.icon_func_retouch, R.string.retouch),
                new AppEvent(54, R.drawable.icon_func_side_face, R.string.face),
                new AppEvent(45, R.drawable.icon_func_shrink, R.string.shrink),
                new AppEvent(35, R.drawable.icon_func_eyes, R.string.eyes),
                new AppEvent(31, R.drawable.icon_func_makeup, R.string.makeup)));
    }
}
