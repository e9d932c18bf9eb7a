/*
 * Tracks, per editing feature, whether the picture being saved used that feature, and turns those
 * marks into analytics events. Each constant holds a mutable flag plus an event name and content.
 * Editing code calls setSave(true) on the features it applied; sendEvent then logs every marked
 * constant in declaration order and clears its flag, and reset clears all flags without logging.
 * Enum constants exist once per process, so the flags are shared by every screen, and marks stay
 * until reset or sendEvent runs.
 */
package com.welnolix.perfectme.edit;

import android.text.TextUtils;
import analytics.events.EventLogger;
import app.beauty2.AutoBeautyType;

/**
 * Each constant is built as (isSave, name, content), and every one starts unmarked; the name
 * decides which EventLogger call sendEvent uses for it.
 */
public enum SaveEvent {

    /**
     * The first two entries carry a page name, so they are logged as pairs, e.g. SMOOTH as
     * ("save_page", "Face_Editsavewith_smooth"); the entries after them, with an empty name, go
     * out as single resource-use events.
     */
    SMOOTH(false, "save_page", "Face_Editsavewith_smooth"),
    CLEANSER(false, "Face_Edit", "FaceEdit_faceclean_save"),
    RETOUCH(false, "", "faceedit_retouch_save"),
    SHAPE(false, "", "Face_Editsavewithshape"),
    SHAPE_NATURE(false, "","FaceEdit_shapenature_save"),
    SHAPE_BEAUTY(false, "","FaceEdit_shapebeauty_save"),
    SHAPE_NARROW(false, "","FaceEdit_shapenarrow_save"),
    SHAPE_BABY(false, "","FaceEdit_shapebaby_save"),
    SHAPE_JAWLINE(false, "","FaceEdit_shapejawline_save"),
    FACE(false, "", "Face_Editsavewithface"),
    FACE_WIDTH(false, "", "FaceEdit_facewidth_save"),
    FACE_CHEEK(false, "", "FaceEdit_facecheek_save"),
    FACE_JAW(false, "", "FaceEdit_facejaw_save"),
    FACE_CHIN(false, "", "FaceEdit_facechin_save"),
    FACE_TEMPLE(false, "", "faceretouch_face_temple_save"),
    FACE_CHEEKBONE(false, "", "faceretouch_face_cheekbone_save"),
    FACE_V(false, "", "faceretouch_face_v_save"),
    FACE_SHARP(false, "", "faceretouch_face_sharp_save"),
    FACE_HAIRLINE(false, "", "faceretouch_face_hairline_save"),
    FACE_FOREHEAD(false, "", "faceretouch_face_forehead_save"),
    FACE_TOP(false, "", "faceretouch_face_top_save"),
    FACE_SHRINK_HEAD(false, "", "faceretouch_shrink_head_save"),
    FACE_UPPER_FACE(false, "", "faceretouch_upper_face_save"),
    FACE_MIDDLE_FACE(false, "", "faceretouch_middle_face_save"),
    FACE_LOWER_FACE(false, "", "faceretouch_lower_face_save"),

    /**
     * Eye shaping entries; all have an empty name, so each is logged by its content alone.
     */
    EYES(false, "", "Face_Editsavewitheyes"),
    EYES_SIZE(false, "", "FaceEdit_eyessize_save"),
    EYES_WIDTH(false, "", "FaceEdit_eyeswidth_save"),
    EYES_HEIGHT(false, "", "FaceEdit_eyesheight_save"),
    EYES_DISTANCE(false, "", "FaceEdit_eyesdistance_save"),
    EYES_ANGLE(false, "", "FaceEdit_eyesangle_save"),
    EYES_DROP(false, "", "FaceEdit_eyesdrop_save"),
    EYES_RISE(false, "", "FaceEdit_eyesrise_save"),

    EYES_INNER(false, "", "FaceEdit_eyesrise_inner"),
    EYES_OUTER(false, "", "FaceEdit_eyesrise_outer"),
    EYES_PUPIL(false, "", "FaceEdit_eyesrise_pupil"),
    EYES_SMILEY(false, "", "FaceEdit_eyesrise_smiley"),

    NOSE(false, "", "Face_Editsavewithnose"),
    NOSE_NARROW(false, "", "FaceEdit_nosenarrow_save"),
    NOSE_SIZE(false, "", "FaceEdit_nosesize_save"),
    NOSE_WIDTH(false, "", "FaceEdit_nosewidth_save"),
    NOSE_HEIGHT(false, "", "FaceEdit_noseheight_save"),
    NOSE_TIP(false, "", "faceedit_nose_tip_save"),
    NOSE_PHILTRUM(false, "", "faceretouch_nose_philtrum_save"),
    NOSE_BRIDGE(false, "", "faceretouch_nose_bridge_save"),
    NOSE_POSITION(false, "", "faceretouch_nose_position_save"),
    LIP(false, "", "Face_Editsavewithlip"),
    LIPS_SIZE(false, "", "FaceEdit_lipssize_save"),
    LIPS_WIDTH(false, "", "FaceEdit_lipswidth_save"),
    LIPS_HEIGHT(false, "", "FaceEdit_lipsheight_save"),
    LIPS_BRIGHTEN(false, "", "FaceEdit_lipsbright_save"),
    LIPS_LOWER(false, "", "faceedit_lips_lower_save"),
    LIPS_UPPER(false, "", "faceedit_lips_upper_save"),
    WHITE_TEETH(false, "", "FaceEdit_teeth_save"),
    /**
     * From here to MATTE every entry carries a page name such as "BodyEdit" or "Face_Edit", so
     * each takes the pair path in sendEvent; the content texts mix spaces, underscores and case,
     * and are logged exactly as written.
     */
    BACKDROP(false, "Backdrop Edit", "Savewithbackdrop"),
    BLUR(false, "Blur Edit", "Savewithblur"),
    SKIN(false, "BodyEdit",  "save with paint"),
    EYES_BROWS(false, "Face_Edit", "save_with_eyebrows"),
    EYES_BAG(false, "Face_Edit", "savewitheyebag"),
    NASOLABIAL(false, "Face_Edit", "savewithnasolabial"),
    MANUAL_SMOOTH(false, "Face_Edit", "savewith_smoothfree"),
    RESHAPE(false, "BodyEdit", "save_with_reshape"),
    REFINE(false, "BodyEdit", "save_with_refine"),
    RESIZE(false, "BodyEdit", "save_with_resize"),
    RESTORE(false, "BodyEdit", "save_with_restore"),
    FREEZE(false, "BodyEdit", "save_with_freeze"),
    UNFREEZE(false, "BodyEdit", "save_with_unfreeze"),
    FILL(false, "BodyEdit", "save_with_fill"),
    CLEAR(false, "BodyEdit", "save_with_clear"),
    BOKEH(false, "BlurEdit",  "savewith_blurbokeh"),
    SLIM_FREEZE(false, "BodyEdit", "save_with_waist_freeze"),
    SLIM_ADJUST(false, "BodyEdit", "save_with_adjust"),
    FIRM(false, "Face_Edit", "save_with_firm"),
    HIGH_LIGHT(false, "Face_Edit", "save_with_highlighter"),
    MATTE(false, "Face_Edit", "save_with_matte"),

    /**
     * Empty names again, so these go out through logResourceUseSimple.
     */
    WAIST_RESHAPE(false, "", "savewith_waistreshape"),
    WAIST_FREEZE(false, "", "savewith_waistfreeze"),

    TATTOO(false,   "", "save_with_Tattoo"),
    SHRINK(false,   "", "save_with_shrink"),
    HAIR(false,     "", "save_with_hair"),
    MAKEUP(false,   "", "save_with_makeup"),
    GLITTER(false,  "", "save_with_glitter1"),
    GLITTER2(false, "", "save_with_glitter2"),
    CLEAVAGE(false, "", "save_with_cleavage"),
    /**
     * The only entry from TATTOO to AUTO_BEAUTY with a page name, so it alone in that block is
     * logged as a pair.
     */
    WAIST_ADJUST(false, "BodyEdit", "Save_with_Waist_adjust"),
    ADJUST_FREEZE(false, "", "savewith_boobbuttsfreeze"),
    FRAME(false,    "", "save_with_frame"),
    PATCH(false,    "", "savewith_patch"),
    AUTO_BEAUTY(false,    "", "savewith_autobeauty"),
    /**
     * The event text is built once, when the enum class is first loaded, so a later change in
     * AutoBeautyType.getEventType() does not reach this or the other concatenated AUTO_BEAUTY_TYPE
     * entries unless setContent is called.
     */
    AUTO_BEAUTY_AUTO(false,    "", "savewith_faceedit_" + AutoBeautyType.getEventType() + "_auto"),
    /**
     * Unlike AUTO_BEAUTY_AUTO and the AUTO_BEAUTY_TYPE group, these contents are fixed literals
     * and do not depend on the auto beauty type.
     */
    AUTO_BEAUTY_EVEN(false,    "", "savewith_faceedit_even"),
    AUTO_BEAUTY_ANTIRED(false,    "", "savewith_faceedit_antired"),
    AUTO_BEAUTY_TEXTURE(false,    "", "savewith_faceedit_texture"),
    AUTO_BEAUTY_ACNE(false,    "", "savewith_faceedit_acne"),
    AUTO_BEAUTY_MOLE(false,    "", "savewith_faceedit_mole"),
    AUTO_BEAUTY_FRECKLES(false,    "", "savewith_faceedit_freckles"),
    AUTO_BEAUTY_CONTOUR(false,    "", "savewith_faceedit_contour"),
    AUTO_BEAUTY_TEETH(false,    "", "savewith_faceedit_teeth"),
    AUTO_BEAUTY_HIGHLIGHT(false,    "", "savewith_faceedit_highlight"),
    AUTO_BEAUTY_MATTE(false,    "", "savewith_faceedit_matte"),
    AUTO_BEAUTY_SKIN(false,    "", "savewith_faceedit_skin"),
    AUTO_BEAUTY_NASOLABIAL(false,    "", "savewith_faceedit_nasolabial"),
    AUTO_BEAUTY_BRIGHTEN(false,    "", "savewith_beauty_brighteye"),
    AUTO_BEAUTY_LIPS_BRIGHTEN(false,    "", "savewith_beauty_brightlips"),
    AUTO_BEAUTY_DARK_CIRCLES(false,    "", "savewith_beauty_darkcircles"),
    AUTO_BEAUTY_EYEBAG(false,    "", "savewith_faceedit_eyebag"),
    AUTO_BEAUTY_SMOOTH(false,    "", "savewith_faceedit_smooth"),
    /**
     * Worked example: if AutoBeautyType.getEventType() returned "x" at class load, this content is
     * "savewith_beauty_auto_x" and AUTO_BEAUTY_TYPE_SMOOTH's is "savewith_beauty_auto_x_smooth".
     */
    AUTO_BEAUTY_TYPE(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType()),
    AUTO_BEAUTY_TYPE_SMOOTH(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType() + "_smooth"),
    AUTO_BEAUTY_TYPE_ACNE(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType() + "_acne"),
    AUTO_BEAUTY_TYPE_HIGHLIGHT(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType() + "_highlight"),
    AUTO_BEAUTY_TYPE_TEETH(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType() + "_teeth"),
    AUTO_BEAUTY_TYPE_EYEBAG(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType() + "_eyebag"),
    AUTO_BEAUTY_TYPE_NASOLABIAL(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType() + "_nasolabial"),
    AUTO_BEAUTY_TYPE_EVEN(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType() + "_even"),
    AUTO_BEAUTY_TYPE_BRIGHTEN(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType() + "_brighteye"),
    AUTO_BEAUTY_TYPE_LIPS_BRIGHTEN(false,    "", "savewith_beauty_auto_" + AutoBeautyType.getEventType() + "_brightlips"),

    /**
     * Eye editing entries, told apart by "auto" or "manual" in their content; all have empty
     * names.
     */
    EYES_EDIT(false, "", "savewith_eyes"),
    EYES_AUTO(false, "", "savewith_eyes_auto"),
    EYES_MANUAL(false, "", "savewith_eyes_manual"),
    EYES_BRIGHTEN(false, "", "savewith_eyes_auto_brighteye"),
    EYES_DETAIL(false, "", "savewith_eyes_auto_details"),
    EYES_WHITEN(false, "", "savewith_eyes_auto_whiten"),
    EYES_VIVID(false, "", "savewith_eyes_auto_vivid"),
    EYES_LIGHT(false, "", "savewith_eyes_auto_light"),
    EYES_LIGHT_INTENSITY(false, "", "savewith_eyes_auto_light_intensity"),
    EYES_COLOR(false, "", "savewith_eyes_auto_color"),
    EYES_COLOR_INTENSITY(false, "", "savewith_eyes_auto_color_intensity"),
    EYES_MANUAL_BRIGHTEN(false, "", "savewith_eyes_manual_brighteye"),
    EYES_MANUAL_DETAIL(false, "", "savewith_eyes_manual_details"),
    EYES_MANUAL_WHITEN(false, "", "savewith_eyes_manual_whiten"),
    EYES_MANUAL_COLOR(false, "", "savewith_eyes_manual_color"),
    EVEN_MANUAL(false, "", "save_with_even"),
    BACKDROP_MOVE(false, "", "savewith_backdrop_move"),
    HAIR_PICKER_COLOR(false, "", "hair_picker_save"),
    HAIR_PALETTE_COLOR(false, "", "hair_palette_save"),
    HAIR_BRIGHTNESS(false, "", "hair_brightness_save"),
    EDIT_SKIN(false, "", "edit_skin_save"),
    CLAVICLE(false, "", "savewith_clavicle"),

    REMOVE_REMOVE(false, "", "savewith_remove"),
    REMOVE_MASK(false, "", "savewith_mask");

    /**
     * Set by setSave(true) when the feature was applied; cleared by sendEvent right after logging,
     * and by reset.
     */
    private boolean isSave;
    /**
     * Category passed as the first argument of logEventPair; when empty, the content is logged on
     * its own.
     */
    private String name;

    /**
     * Event text logged for this feature; it is not final, so setContent replaces it for every
     * later sendEvent.
     */
    private String content;

    /**
     * Enum constructors run once, when the class loads, so these are only starting values; the
     * setters below overwrite them for the rest of the process.
     */
    SaveEvent(boolean isSave, String name, String content) {
        this.isSave = isSave;
        this.name = name;
        this.content = content;
    }

    /**
     * Clears every flag without logging, so marks made before this call are dropped; values()
     * returns the constants in declaration order, each call giving a new array of the same
     * constants.
     */
    public static void reset() {
        for (int i = 0; i < values().length; i++) {
            values()[i].setSave(false);
        }
    }

    /**
     * Logs each marked constant once and unmarks it, so a second call straight after logs nothing;
     * constants are visited in declaration order, which is the order the events reach EventLogger.
     */
    public static void sendEvent() {
        for (int i = 0; i < values().length; i++) {
            if (values()[i].isSave()) {
                // TextUtils.isEmpty is true for null as well as "", so a name set to null through
                // setName also falls back to the single-content event.
                if (!TextUtils.isEmpty(values()[i].getName()))
                    EventLogger.logEventPair(values()[i].getName(), values()[i].getContent());
                else
                    EventLogger.logResourceUseSimple(values()[i].getContent());
                // Clearing right after logging keeps one save from being counted again by a later
                // sendEvent.
                values()[i].setSave(false);
            }
        }
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public boolean isSave() {
        return isSave;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Changing the name can switch which EventLogger call sendEvent uses for this constant.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the flag changes; name and content stay as they are.
     */
    public void setSave(boolean save) {
        isSave = save;
    }
}
