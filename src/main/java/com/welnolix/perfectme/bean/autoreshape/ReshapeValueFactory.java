/*
 * Maps reshape type strings to preset objects and to the menu entries shown for them. The
 * display-list methods build fresh DisplayItem lists in display order, getReshapeValueAdapter
 * turns a chosen type into a new BaseReshapeValue or null, and proItem decides from the type and
 * BackwardPlanManager.isPlanEnabled() whether an entry is marked pro.
 */
package com.welnolix.perfectme.bean.autoreshape;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.manager.BackwardPlanManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ReshapeValueFactory {

    /**
     * SOURCE retention keeps this annotation in source only, for static checks; the String values
     * are what get compared, and two differ from their constant names: BANANA is "Macho" and
     * MAN_NATURAL is "Robust".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AutoReshapeType {
        String NONE = "NONE";
        String NATURAL = "Natural";
        String HOURGLASS = "Hourglass";
        String SLIM = "Slim";
        String ATHLETICS = "Athletics";
        String WHITEN = "Whiten";
        String TANNED = "Tanned";
        String TOP = "Top";
        String BANANA = "Macho";
        String MAN_NATURAL = "Robust";
    }

    /**
     * Returns a new mutable list on each call, with NONE first; TOP, BANANA and MAN_NATURAL appear
     * only in the male list below.
     */
    public static List<DisplayItem> getDisplayItems() {
        List<DisplayItem> autoReshapeTypes = new ArrayList<>();
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.NONE, "reshape/athletics.webp", R.string.none));
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.NATURAL, "reshape/natural.webp",R.string.natural));
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.HOURGLASS, "reshape/hourglass.webp",R.string.hourglass));
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.SLIM, "reshape/slim.webp",R.string.slim));
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.ATHLETICS, "reshape/athletics.webp",R.string.athletics));
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.WHITEN, "reshape/whiten.webp",R.string.whiten));
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.TANNED, "reshape/tanned.webp",R.string.tanned));
        return autoReshapeTypes;
    }

    public static List<DisplayItem> getMaleDisplayItems() {
        List<DisplayItem> autoReshapeTypes = new ArrayList<>();
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.NONE, "reshape/athletics.webp", R.string.none));
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.MAN_NATURAL, "reshape/macho.webp", R.string.robust));
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.BANANA, "reshape/robust.webp", R.string.macho));
        autoReshapeTypes.add(new DisplayItem(AutoReshapeType.TOP, "reshape/top.webp", R.string.top));
        return autoReshapeTypes;
    }

    @Nullable
    public static BaseReshapeValue getReshapeValueAdapter(@AutoReshapeType String autoReshapeType) {
        // Also guards the switch, which would throw NullPointerException on a null string.
        if (TextUtils.isEmpty(autoReshapeType))
            return null;
        switch (autoReshapeType) {
            case AutoReshapeType.NONE:
                return null;
            case AutoReshapeType.NATURAL:
                return new NaturalAutoReshape();
            case AutoReshapeType.HOURGLASS:
                return new HourglassAutoReshape();
            case AutoReshapeType.SLIM:
                return new SlimAutoReshape();
            case AutoReshapeType.ATHLETICS:
                return new AthleticsAutoReshape();
            case AutoReshapeType.WHITEN:
                return new WhitenAutoReshape();
            case AutoReshapeType.TANNED:
                return new TannedAutoReshape();
            case AutoReshapeType.BANANA:
                return new BananaAutoReshape();
            case AutoReshapeType.MAN_NATURAL:
                return new ManNaturalAutoReshape();
            case AutoReshapeType.TOP:
                return new TopAutoReshape();
            default:
                return null;
        }
    }

    /**
     * NONE is never pro; every other type, null and unknown strings included, is pro unless the
     * plan check passes and the type is NATURAL. E.g. "Natural" with isPlanEnabled() true gives
     * !true || !true = false.
     */
    public static boolean proItem(String autoReshapeType) {
        if (AutoReshapeType.NONE.equals(autoReshapeType)) {
            return false;
        }

        return !BackwardPlanManager.isPlanEnabled() || !AutoReshapeType.NATURAL.equals(autoReshapeType);
    }
}
