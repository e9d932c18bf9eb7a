/*
 * Plain integer codes for the kinds of edit. The values are not in order or contiguous, and some
 * of them also occur among the TabConst menu codes (11 is FILTER here and MENU_EYES there), so the
 * two sets of codes must not be mixed.
 */
package com.welnolix.video.redact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RedactType {
    public static final int STRETCH = 1;
    public static final int FACE = 4;
    public static final int BEAUTY = 33;
    public static final int BREAST = 44;
    public static final int SHRINK = 45;
    public static final int TONE = 46;
    public static final int HIP = 47;
    public static final int BELLY = 48;
    public static final int NECK = 49;
    public static final int LEGS_SLIM = 50;
    public static final int AUTO_RESHAPE = 52;
    public static final int EYES = 35;
    public static final int MANUAL_SLIM_FACE = 54;
    public static final int AUTO_SKIN = 29;
    public static final int MAKEUP = 31;
    public static final int EFFECT = 30;
    public static final int SLIM = 32;

    public static final int FILTER = 11;

    /**
     * Kept only in source, so the annotation leaves nothing in the compiled class and declares no
     * members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FuncEnum {

    }
}
