/*
 * Builds, in a static initializer, a fixed list of eight hue palettes with ids 1 to 8, each
 * pairing a display color with an HslColorParam of swatch colors, and offers two linear lookups by
 * id over it. The list is a raw, public, mutable ArrayList, so entries are cast to HslItem on
 * read; anything else added to it would make those casts throw ClassCastException.
 */
package app.color.palette;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class HslColors {

    /**
     * List order follows the add calls, so ids 1 to 8 sit at indexes 0 to 7.
     */
    public static final List palettes = new ArrayList();

    static {
        //Red红 Red红 Red红
        palettes.add(new HslItem(1, Color.parseColor("#C13D51"),
                new HslColorParam(new String[]{"#222222", "#FF0000", "#FF5527"},
                        new String[]{"#222222", "#5C5C5C", "#FF2B2B"},
                        new String[]{"#222222", "#FF2B2B", "#FFFFFF"})));

        //EF8E57 Orange橙 Orange橙 Orange橙
        palettes.add(new HslItem(2, Color.parseColor("#EF8E57"),
                new HslColorParam(new String[]{"#DF2F3B", "#DED236"},
                        new String[]{"#AFAFAF", "#E95800"},
                        new String[]{"#1B0600", "#E95901", "#FCF8F5"})));

        //FAE566 Yellow黄 Yellow黄 Yellow黄
        palettes.add(new HslItem(3, Color.parseColor("#FAE566"),
                new HslColorParam(new String[]{"#222222", "#FFA00A", "#85EF13"},
                        new String[]{"#222222", "#5C5C5C", "#F0CD06"},
                        new String[]{"#222222", "#EFCC07", "#FFFFFF"})));


        //85FB66 Green绿 Green绿 Green绿
        palettes.add(new HslItem(4, Color.parseColor("#85FB66"),
                new HslColorParam(new String[]{"#222222", "#80FF0F", "#00EAB0"},
                        new String[]{"#222222", "#5C5C5C", "#ACFF0C"},
                        new String[]{"#222222", "#A3FF11", "#FFFFFF"})));

        //63d5e9  Cyan青 Cyan青 Cyan青
        palettes.add(new HslItem(5, Color.parseColor("#63d5e9"),
                new HslColorParam(new String[]{"#222222", "#00D80A", "#2865FF"},
                        new String[]{"#222222", "#5C5C5C", "#00CA05"},
                        new String[]{"#222222", "#07D307", "#FFFFFF"})));

        //5F9BF8  S blue蓝 S blue蓝 S blue蓝
        palettes.add(new HslItem(6, Color.parseColor("#5F9BF8"),
                new HslColorParam(new String[]{"#222222", "#00C6FF", "#2837FF"},
                        new String[]{"#222222", "#5C5C5C", "#0BF1FF"},
                        new String[]{"#222222", "#0AD2F0", "#FFFFFF"})));

        //A74FF6  Purple紫 Purple紫 Purple紫
        palettes.add(new HslItem(7, Color.parseColor("#A74FF6"),
                new HslColorParam(new String[]{"#222222", "#2C07E5", "#8E17F3"},
                        new String[]{"#222222", "#5C5C5C", "#113EFF"},
                        new String[]{"#222222", "#1B50F9", "#FFFFFF"})));

        //EA44A3  M purple洋 M purple洋 M purple洋
        palettes.add(new HslItem(8, Color.parseColor("#EA44A3"),
                new HslColorParam(new String[]{"#222222", "#BC02EB", "#FE0D8F"},
                        new String[]{"#222222", "#5C5C5C", "#F500CA"},
                        new String[]{"#222222", "#DF20E6", "#FFFFFF"})));
    }


    /**
     * Scans for the first item with a matching id and returns its position; for example,
     * indexOfId(3) gives 2.
     */
    public static int indexOfId(int id) {
        for (int i = 0; i < palettes.size(); i++) {
            if (((HslItem) palettes.get(i)).getId() == id) {
                return i;
            }
        }

        // An unknown id also yields 0, which is the index of the id 1 palette, so callers can't
        // tell a miss from a match on the first entry.
        return 0;
    }

    /**
     * Runs the same scan as indexOfId but returns the item itself.
     */
    public static HslItem findById(int id) {
        for (int i = 0; i < palettes.size(); i++) {
            if (((HslItem) palettes.get(i)).getId() == id) {
                return (HslItem) palettes.get(i);
            }
        }
        // Unlike indexOfId, a miss returns null here, so callers must check the result before
        // using it.
        return null;
    }

}
