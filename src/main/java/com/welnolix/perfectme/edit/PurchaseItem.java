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

    public String getName() {
        return name().toLowerCase(Locale.US);
    }
}
