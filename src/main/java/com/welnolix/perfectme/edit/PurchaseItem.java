package com.welnolix.perfectme.edit;

import java.util.Locale;

/**
 * Paid editing items. The name is the type stored in a history step's SaveBean and handed to the
 * pro page.
 */
public enum PurchaseItem {
    ABS, CLEAVAGE, CLAVICLE, TATTOOS, SKIN, AUTO_SKIN, AUTO, AUTO_BEAUTY_SKIN, AUTO_RESHAPE,
    BACKDROP, BRIGHTEN, COLLAGE, EFFECT, EVEN, EYE, EYEBAG, EYEBROW, EYES_COLOR, EYES_WHITEN,
    FILTER, FIRM, FREEZE, HAIR, HIGHLIGHT, LIPS, LIPS_BRIGHTEN, MAKEUP, MANUAL_EVEN, MATTE, NOSE,
    PATCH, SHAPE, SHRINK, STICKER, TEETH, TEXTURE;

    /**
     * Locale.US keeps the result the same on every device locale; for example, AUTO_SKIN always
     * becomes "auto_skin".
     */
    public String getName() {
        return name().toLowerCase(Locale.US);
    }

    /** The feature product SKU that unlocks the item of this name, or null when it has none. */
    public static String getSku(String name) {
        // A switch on a String throws NullPointerException for a null name. Names must match
        // getName() output; for example, "abs" gives "com.welnolix.perfectme.abs".
        switch (name) {
            case "abs":
            case "cleavage":
            case "tattoos":
            case "skin":
            case "backdrop":
            case "freeze":
                return "com.welnolix.perfectme." + name;
            case "collage":
                return "com.welnolix.perfectme.poster";
            case "filter":
                return "com.welnolix.perfectme.profilter";
            case "sticker":
                return "com.welnolix.perfectme.stickerspack";
            default:
                return null;
        }
    }
}
