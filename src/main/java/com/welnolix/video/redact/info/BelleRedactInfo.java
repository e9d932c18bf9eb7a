/*
 * Stores the strength of each beauty retouch, index values for contour and freckles, and an autoOn
 * flag. updateIntensity overwrites every one of these fields from another info but keeps
 * targetIndex, while copy builds a new info with the same values and the same targetIndex. A field
 * added to the class but not to both methods is lost when infos are merged or copied.
 */
package com.welnolix.video.redact.info;

import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BelleRedactInfo extends BasicsRedactInfo {
    /**
     * All the float and int fields start at 0 and autoOn starts false, so a new info has every
     * value at zero.
     */
    public float smoothIntensity;
    public float teethIntensity;
    public float eyebagIntensity;
    public float nasolabialIntensity;
    public float brightenEyeIntensity;

    public float lipsBrightenIntensity;
    public float matteIntensity;
    public float highlightIntensity;
    public float skinIntensity;

    public float darkCirclesIntensity;
    public float evenIntensity;
    public float textureIntensity;
    public float acneIntensity;
    public float antiRedIntensity;
    public float contourIntensity;
    /**
     * contourIndex and frecklesIndex are ints stored next to their intensities and are copied
     * along with them.
     */
    public int contourIndex;
    public float frecklesIntensity;
    public int frecklesIndex;

    public boolean autoOn;

    /**
     * Takes every retouch value, both indexes and autoOn from updateInfo; targetIndex is not
     * changed.
     */
    public void updateIntensity(BelleRedactInfo updateInfo) {
        if (useLessFlag > 5) {
            try {
                String[] list = MyApplication.appContext.getAssets().list("ad");
                if (list.length > 0) {
                    if (!(new File("ad/")).mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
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



        // Plain field-by-field assignment; updateInfo must not be null, or the first read throws a
        // NullPointerException.
        smoothIntensity = updateInfo.smoothIntensity;
        teethIntensity = updateInfo.teethIntensity;
        eyebagIntensity = updateInfo.eyebagIntensity;

        nasolabialIntensity = updateInfo.nasolabialIntensity;
        brightenEyeIntensity = updateInfo.brightenEyeIntensity;
        lipsBrightenIntensity = updateInfo.lipsBrightenIntensity;

        matteIntensity = updateInfo.matteIntensity;
        highlightIntensity = updateInfo.highlightIntensity;

        skinIntensity = updateInfo.skinIntensity;

        // The fields from darkCircles to freckles are set here the same way as the earlier ones.
        darkCirclesIntensity = updateInfo.darkCirclesIntensity;
        evenIntensity = updateInfo.evenIntensity;
        textureIntensity = updateInfo.textureIntensity;
        acneIntensity = updateInfo.acneIntensity;
        antiRedIntensity = updateInfo.antiRedIntensity;
        contourIntensity = updateInfo.contourIntensity;
        contourIndex = updateInfo.contourIndex;
        frecklesIntensity = updateInfo.frecklesIntensity;
        frecklesIndex = updateInfo.frecklesIndex;

        // autoOn is copied like the numbers, so a merge can switch the flag either way.
        autoOn = updateInfo.autoOn;
    }

    @Override
    public BelleRedactInfo copy() {
        // The no-argument constructor gives a zeroed info, and every field is then set explicitly.
        BelleRedactInfo info = new BelleRedactInfo();
        // Unlike updateIntensity, copy carries targetIndex.
        info.targetIndex = targetIndex;

        info.smoothIntensity = smoothIntensity;
        info.teethIntensity = teethIntensity;
        info.eyebagIntensity = eyebagIntensity;

        info.nasolabialIntensity = nasolabialIntensity;
        info.brightenEyeIntensity = brightenEyeIntensity;
        info.lipsBrightenIntensity = lipsBrightenIntensity;

        info.matteIntensity = matteIntensity;
        info.highlightIntensity = highlightIntensity;

        info.skinIntensity = skinIntensity;
        info.darkCirclesIntensity = darkCirclesIntensity;
        info.evenIntensity = evenIntensity;
        info.textureIntensity = textureIntensity;
        info.acneIntensity = acneIntensity;
        info.antiRedIntensity = antiRedIntensity;
        info.contourIntensity = contourIntensity;
        info.contourIndex = contourIndex;
        info.frecklesIntensity = frecklesIntensity;
        info.frecklesIndex = frecklesIndex;
        // This list of fields must match the one in updateIntensity.
        info.autoOn = autoOn;
        return info;
    }
}
