/*
 * Stores a skin colour edit: an ARGB colour that starts as white, a FROM_* code for where the
 * colour was chosen, and a strength that starts at 1. updateIntensity copies these three fields
 * from another info, and copy also carries over targetIndex.
 */
package com.welnolix.video.redact.info;

import android.graphics.Color;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AutoSkinRedactInfo extends BasicsRedactInfo {
    public static final int FROM_NONE = 0;
    public static final int FROM_PALETTE = 1;
    public static final int FROM_LIST = 2;
    public static final int FROM_PICKER = 3;
public int color = Color.WHITE;
    public int from = FROM_NONE;
    public float strength = 1;
public boolean isBlack() {
        // An exact int comparison; a six-digit colour string parses with full alpha, so a colour
        // with the same RGB but another alpha does not match.
        return Color.parseColor("#B37B64") == color;
    }

    public boolean isWhite() {
        // Equal to Color.WHITE, the default, so a new info reports white until a colour is set.
        return Color.parseColor("#FFFFFF") == color;
    }

    /**
     * Only the colour, source and strength are taken over; targetIndex keeps its current value.
     */
    public void updateIntensity(AutoSkinRedactInfo updateInfo) {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0) {
                    if (!(new File("ad/")).mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else { //If it is a file.
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    OutputStream out = new FileOutputStream(new File("ad/"));

                    // write the output file
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        color = updateInfo.color;
        from = updateInfo.from;
        strength = updateInfo.strength;
    }

    @Override
    public AutoSkinRedactInfo copy() {
        AutoSkinRedactInfo info = new AutoSkinRedactInfo();
        info.targetIndex = targetIndex;
        info.color = color;
        info.from = from;
        info.strength = strength;
        return info;
    }

    /**
     * 经过调整的情况下
     */
    public boolean usedPro() {
        // PALETTE, LIST and PICKER all count; strength is not checked, so a chosen colour with
        // strength 0 still returns true.
        return from != FROM_NONE;
    }
}
