/*
 * Text layer holding the text, its colors, stroke, shadow, font, size, position, rotation and
 * drawer style. An optional font pack is its only checked material. Drawer and the int constants
 * give the values that these int fields take.
 */
package com.welnolix.perfectme.bean.effect.layer;

import android.text.TextUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TextEffectLayer extends EffectLayerBean {
    public String text;
    /**
     * Default pattern in date-format letters: a two-digit year, month and day separated by dots.
     */
    public String pattern = "yy.MM.dd";
    public String color;
    public String shadowColor;
    public String fontPack;
    public String strokeColor;
    public String program;
    public int fontSize;
    public int direction;
    public int marginDir;
    public int relX;
    public int relY;
    public int rotation;
    public int shadowDx;
    public int shadowDY;
    public int shadowRadius;
    public int strokeWidth;
    public int drawer = Drawer.NORMAL;
    // Extra picture files of the layer (date/calendar drawers draw extRes[0]).
    public String[] extRes;

    public float letterSpace = 0.05f;


    @Retention(RetentionPolicy.SOURCE)
    public @interface Drawer {
        int NORMAL = 0, IOS16TOP = 1, IOS16BOT = 2;
    }

    @Override
    public boolean isMaterialsExist(File dir) {
        // A null or empty fontPack has no file to check, so the check passes.
        if (TextUtils.isEmpty(fontPack)) {
            return true;
        }
        return new File(dir, fontPack).exists();
    }

    /**
     * The two groups of constants reuse the values 1 and 2 (LB and B, RT and R), so a value has
     * meaning only within the group it is read against.
     */
    public static final int LB = 1;
    public static final int RT = 2;

    public static final int LT = 0;
    public static final int B = 1;
    public static final int R = 2;
    public static final int RB = 3;
}
