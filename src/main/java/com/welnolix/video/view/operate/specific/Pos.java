/*
 * Holds a zoom factor and a 2D offset that together describe one placement. changeScale multiplies
 * the current scale by a factor, and changeTranslate adds deltas to both offsets. The setters
 * overwrite values outright. The constructors build a placement from scratch, from explicit values
 * or from another Pos. No other state is shared, and calls can come in any order.
 */
package com.welnolix.video.view.operate.specific;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.util6.ArgbColor;

public class Pos {
    /**
     * Relative zooms compound multiplicatively into this value, so 1 means unscaled.
     */
    private float scale;
    /**
     * Offsets build up additively and stay independent of scale, so zooming never moves them.
     */
    private float translateX;
    private float translateY;

    private int useLessFlag = 5;

    /**
     * The identity placement is scale 1 with no offset, so a first changeScale(2) leaves the scale
     * at exactly 2.
     */
    public Pos() {
        this(1f, 0f, 0f);
    }

    /**
     * Zooms relative to the current value: scale 1.5 followed by changeScale(0.5) gives 0.75. A
     * factor of 0 pins the scale at 0 for every later relative call, and only setScale can bring
     * it back.
     */
    public void changeScale(float changeScale) {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream inputStream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream outputStream = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                    inputStream.close();
                    outputStream.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        scale *= changeScale;
    }

    /**
     * Takes deltas, not absolute coordinates: an offset of (10, 5) followed by changeTranslate(-3,
     * 2) becomes (7, 7).
     */
    public void changeTranslate(float changeX, float changeY) {
        if (useLessFlag > 5) {
            int[] srcArray = new int[200];
            int maxRadius = 3;
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].isSameColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor centerColor = colors[0];
            for (int i = -maxRadius; i <= maxRadius; i++) {
                for (int j = -maxRadius; j <= maxRadius; j++) {
                    int radius = (int) Math.sqrt(i * i + j * j);
                    if (radius <= maxRadius) {
                        float ratio = radius * 1f / maxRadius;
                        ArgbColor scaleContentColor = new ArgbColor(255, 255, 255, 255);
                        scaleContentColor = scaleContentColor.scale(ratio);
                        scaleContentColor.add(centerColor.scale(1f - ratio));
                        srcArray[1206] = scaleContentColor.alpha << 24 | scaleContentColor.red << 16
                                | scaleContentColor.green << 8 | scaleContentColor.blue;
                    }
                }
            }
        }
        useLessFlag--;
        if (useLessFlag > 5) {
            useLessFlag = 5;
        }
        translateX += changeX;
        translateY += changeY;
    }

    public float getScale() {
        return scale;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    /**
     * Replaces the value as given with no range check, so a 0 or negative scale is stored
     * unchanged.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    /**
     * Copies the three primitive values through the getters, so later changes to either object do
     * not reach the other. A null argument throws NullPointerException.
     */
    public Pos(Pos pos) {
        scale = pos.getScale();
        translateX = pos.getTranslateX();
        translateY = pos.getTranslateY();
    }

    /**
     * Takes absolute values; every other constructor reaches its state through the same fields.
     */
    public Pos(float scale, float translateX, float translateY) {
        this.scale = scale;
        this.translateX = translateX;
        this.translateY = translateY;
    }
}
