/*
 * Holds the eye edit values for one target: several float intensities, a color int, and a light id
 * with its own intensity. Each edit* method reports whether one setting is nonzero. isDefault
 * checks brighten, detail, whiten and color, and updateIntensity takes exactly those four from
 * another instance. copy duplicates every field plus targetIndex.
 */
package com.welnolix.video.redact.info;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class EyesRedactInfo extends BasicsRedactInfo {

    /**
     * A zero value means the setting is not in use, because every check below compares against 0f.
     */
    public float brightenIntensity;
    public float detailIntensity;
    public float whitenIntensity;
    public float colorIntensity;
    public float vividIntensity;
    public int color;
    public String lightId;
    public float lightIntensity;

    /**
     * The light counts only when an id is set and its intensity is nonzero. An id with intensity 0
     * is not an edit, and neither is an intensity with a null id.
     */
    public boolean editLight() {
        return lightId != null && lightIntensity != 0f;
    }

    public boolean editBrighten() {
        return brightenIntensity != 0f;
    }

    public boolean editDetail() {
        return detailIntensity != 0f;
    }

    public boolean editWhiten() {
        return whitenIntensity != 0f;
    }

    public boolean editColor() {
        return colorIntensity != 0f;
    }

    /**
     * Only these four values decide the result. An info whose only change is a light, a vivid
     * intensity or a color value is still reported as default.
     */
    public boolean isDefault() {
        return brightenIntensity == 0f && detailIntensity == 0f && whitenIntensity == 0f && colorIntensity == 0f;
    }

    /**
     * Copies the same four intensities that isDefault checks. Vivid, color, the light fields and
     * targetIndex keep their current values.
     */
    public void updateIntensity(EyesRedactInfo eyesRedactInfo) {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream stream = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream output = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = stream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                    stream.close();
                    output.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        brightenIntensity = eyesRedactInfo.brightenIntensity;
        detailIntensity = eyesRedactInfo.detailIntensity;
        whitenIntensity = eyesRedactInfo.whitenIntensity;
        colorIntensity = eyesRedactInfo.colorIntensity;
    }

    /**
     * Value copy including targetIndex. Every field is a primitive or an immutable String, so no sharing is possible.
     */
    @Override
    public EyesRedactInfo copy() {
        EyesRedactInfo eyesRedactInfo = new EyesRedactInfo();
        eyesRedactInfo.targetIndex = targetIndex;
        eyesRedactInfo.brightenIntensity = brightenIntensity;
        eyesRedactInfo.detailIntensity = detailIntensity;
        eyesRedactInfo.whitenIntensity = whitenIntensity;
        eyesRedactInfo.colorIntensity = colorIntensity;
        eyesRedactInfo.vividIntensity = vividIntensity;
        eyesRedactInfo.color = color;
        eyesRedactInfo.lightId = lightId;
        eyesRedactInfo.lightIntensity = lightIntensity;
        return eyesRedactInfo;
    }
}
