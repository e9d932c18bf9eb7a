/*
 * Gives each tutorial a string key and finds constants by that key with a linear scan in
 * declaration order. Both lookups compare against each constant's current key, so changing a key
 * with setType changes what contains and getIndex match for every caller.
 */
package app.beauty2;

public enum TutorialType {
    SLIM("tutorial_slim"),
    LEG("tutorial_leg"),
    SEXY("tutorial_sexy"),
    FACE("tutorial_face"),
    TATTOO("tutorial_tattoo"),
    MALE_TATTOO("tutorial_male_tattoo"),
    ABS("tutorial_abs"),
    CLEAVAGE("tutorial_cleavage"),
    CLAVICLE("tutorial_clavicle"),
    PECTORALIS("tutorial_pectoralis"),
    REMOVE("tutorial_remove"),
    NEW_REMOVE("tutorial_new_remove"),
    BACKDROP("tutorial_backdrop"),

    //BLUR
    BLUR_BACKGROUND("tutorial_blur_background"),
    BLUR_BOKEH("tutorial_blur_bokeh"),
    BLUR_SHAPE("tutorial_blur_shape"),

    BRIGHTEN("tutorial_brighten"),
    CLEANSER("tutorial_cleanser"),
    EYEBAG("tutorial_eyebag"),
    FIRM("tutorial_firm"),
    FIRM2("tutorial_firm_2"),
    FREEZE("tutorial_freeze"),
    MANUAL_SMOOTH("tutorial_manual_smooth"),
    MATTE("tutorial_matte"),
    HIGH_LIGHT("tutorial_high_light"),
    NASOLABIAL("tutorial_nasolabial"),
    RESHAPE("tutorial_reshape"),
    /**
     * Shares its key with RESHAPE, which is declared earlier, so a lookup of this key finds
     * RESHAPE and never this constant.
     */
    RESHAPE_FACE("tutorial_reshape"),
    SKIN("tutorial_skin"),
    MAKE_UP("tutorial_make_up"),
    SMOOTH("tutorial_smooth"),
    TEETH("tutorial_teeth"),
    SLIM_RESHAPE("tutorial_slim_reshape"),
    SLIM_FREEZE("tutorial_slim_freeze"),
    SHRINK("tutorial_shrink"),
    HAIR("tutorial_new_smooth_hair"),
    GLITTER("tutorial_glitter1"),
    GLITTER2("tutorial_glitter2"),
    SEXY_FREEZE("tutorial_sexy_freeze"),
    FACE_PLUMP("tutorial_face_plump"),
    PATCH("tutorial_patch"),
    FRAME("tutorial_frame"),
    AUTO_RESHAPE("tutorial_auto_reshape"),
    MANUAL_SLIM_FACE("tutorial_manual_slim_face"),
    AUTO_SKIN("tutorial_auto_skin"),
    EYE("eye"),
    LIP("lip"),
    NOSE("nose"),
    EYEBREOWS("eyebrows"),

    ENHANCE("enhance"),
    ENHANCE_FIRST_USE("enhance_first_use"),
    FACE_DETECT("face_detect"),

    SIDE_FACE("tutorial_side_face"),
    MAKEUP_DRAG("tutorial_makeup_drag"),
    ARM("arm"),
    BELLY("belly"),
    SHOULDER("shoulder"),
    HIP("hip"),
    BREAST("tutorial_breast"),
    EXPRESSION("tutorial_expression"),
    DARK_CIRCLES("tutorial_dark_circles");

    /**
     * Not final, and each enum constant is one shared instance, so a key changed through setType
     * is seen by all code for the rest of the process.
     */
    private String type;

    TutorialType(String type) {
        this.type = type;
    }

    /**
     * Matching is exact and case-sensitive, and the scan stops at the first constant whose key is
     * equal.
     */
    public static boolean contains(String type) {
        for (TutorialType item : values()) {
            if (item.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the ordinal of the first constant whose key matches, e.g. "tutorial_leg" gives 1. A
     * key that matches nothing also gives 0, the same result as "tutorial_slim".
     */
    public static int getIndex(String type) {
        for (TutorialType item : values()) {
            if (item.getType().equals(type)) {
                return item.ordinal();
            }
        }
        return 0;
    }

    public String getType() {
        return type;
    }

    /**
     * If the new key equals another constant's key, lookups find whichever of the two is declared
     * first.
     */
    public void setType(String type) {
        this.type = type;
    }
}
