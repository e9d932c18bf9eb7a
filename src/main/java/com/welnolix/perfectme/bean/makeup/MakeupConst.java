/*
 * Fixed string names for makeup effect modes and part types. The mode names split each eye-area
 * effect into separate left and right entries.
 */
package com.welnolix.perfectme.bean.makeup;

public class MakeupConst {
    public static final String MODE_LOOKUP = "lookup";
    public static final String MODE_LIPSTICK = "lips";
    public static final String MODE_LIPSTICK_OVERLAY = "lips_overlay";
    public static final String MODE_EYESHADOW_LEFT = "eyeshadow_left";
    public static final String MODE_EYESHADOW_RIGHT = "eyeshadow_right";
    public static final String MODE_EYELINER_LEFT = "eyeliner_left";
    public static final String MODE_EYELINER_RIGHT = "eyeliner_right";
    public static final String MODE_EYELASH_LEFT = "eyelash_left";
    public static final String MODE_EYELASH_RIGHT = "eyelash_right";
    public static final String MODE_HIGHLIGHT = "highlight";
    public static final String MODE_SHADING = "shading";
    public static final String MODE_SAIHONG = "saihong";
    public static final String MODE_EYEBROW_LEFT = "eyebrow_left";
    public static final String MODE_EYEBROW_RIGHT = "eyebrow_right";
    public static final String MODE_MEITONG = "meitong";
    public static final String MODE_EYELID_LEFT = "eyelid_left";
    public static final String MODE_EYELID_RIGHT = "eyelid_right";
    public static final String MODE_EYEMAZING_LEFT = "eyemazing_left";
    public static final String MODE_EYEMAZING_RIGHT = "eyemazing_right";
    public static final String MODE_MOLE = "mole";
    public static final String MODE_DIMPLE = "dimple";

    /**
     * Positions follow MakeupPartType values, so TYPE_NAMES[type] names a part: LOOKS 0 gives
     * "looks", LOOKUP 10 gives "lookup", and LIPSTICK_MATERIAL 16 gives "lips_mat". Only 0 to 16
     * are in range, so COLLECT_LOOKS (20) and INVALID (-1) would throw.
     */
    public static final String[] TYPE_NAMES = new String[]{//对应 MakeupPartType
            "looks", "lips", "eyeshadow", "eyeliner", "eyelash", "highlight", "shading", "saihong", "eyebrow",
            "meitong", "lookup", "eyelid", "eyemazing", "mole", "freckle", "dimple", "lips_mat"
    };


}
