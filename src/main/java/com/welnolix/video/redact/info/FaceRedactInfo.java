/*
 * Holds per-side reshape intensities for one face as two float arrays, left and right, indexed by
 * a type index. The code treats 0.5 as the default value, not 0. setIntensities fills both sides
 * from one array or, when given null, allocates arrays sized to ReshapeType.values() and sets
 * every value to 0.5. The isDefault* methods compare against 0.5 with a small tolerance.
 * updateIntensity writes into the existing arrays, while copy allocates new ones.
 */
package com.welnolix.video.redact.info;

import android.util.Log;

import app.reshape4.ReshapeType;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class FaceRedactInfo extends BasicsRedactInfo {

    /**
     * Either array may be null. A null side counts as default in every check below.
     */
    public float[] leftIntensities;
    public float[] rightIntensities;

    /**
     * Fills any existing array with 0.5 but never allocates one, so when both arrays are null
     * nothing changes.
     */
    public void initDefault() {
        if (leftIntensities == null && rightIntensities == null) {
            return;
        }
        if (leftIntensities != null)
            Arrays.fill(leftIntensities, 0.5f);
        if (rightIntensities != null)
            Arrays.fill(rightIntensities, 0.5f);
    }

    /**
     * Returns true when every present value lies within 0.00001 of 0.5. For example, 0.500005
     * passes and 0.5001 fails. When both arrays are null the result is true.
     */
    public boolean isDefault() {
        if (leftIntensities == null && rightIntensities == null) {
            return true;
        }
        if (leftIntensities != null)
            for (float intensity : leftIntensities) {
                if (Math.abs(intensity - 0.5f) > 0.00001)
                    return false;
            }
        if (rightIntensities != null)
            for (float intensity : rightIntensities) {
                if (Math.abs(intensity - 0.5f) > 0.00001)
                    return false;
            }
        return true;
    }

    /**
     * Returns true when either array is null, even if the other array holds a changed value. type
     * must be a valid index into both arrays, or an ArrayIndexOutOfBoundsException follows. The
     * tolerance here, 0.000001, is tighter than the 0.00001 in isDefault. A value of 0.500005 is
     * therefore default for isDefault but not for this method.
     */
    public boolean isDefaultValue(int type) {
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
        if (leftIntensities == null || rightIntensities == null) {
            return true;
        }
        return Math.abs(leftIntensities[type] - 0.5f) < 0.000001 &&
                Math.abs(rightIntensities[type] - 0.5f) < 0.000001;
    }

    /**
     * Checks the left side only. A null left array counts as default whatever the right side
     * holds.
     */
    public boolean isDefaultValueLeft(int type) {
        if (leftIntensities == null) {
            return true;
        }
        return Math.abs(leftIntensities[type] - 0.5f) < 0.000001;
    }

    public boolean isDefaultValueRight(int type) {
        if (rightIntensities == null) {
            return true;
        }
        return Math.abs(rightIntensities[type] - 0.5f) < 0.000001;
    }

    /**
     * Each side gets its own clone, so editing one side changes neither the other side nor the
     * caller's array. With null, new arrays start at zero and initDefault then sets every entry to
     * 0.5.
     */
    public void setIntensities(float[] intensities) {
        if (intensities != null) {
            leftIntensities = intensities.clone();
            rightIntensities = intensities.clone();
        } else {
            leftIntensities = new float[ReshapeType.values().length];
            rightIntensities = new float[ReshapeType.values().length];
            initDefault();
        }
    }

    /**
     * Writes the given values into the existing arrays without replacing them. A null argument, or
     * a null field on that side, skips that side. A source longer than the target throws an
     * exception. A shorter one overwrites only the leading values: copying 3 values into an array
     * of 5 leaves indices 3 and 4 as they were.
     */
    public void updateIntensity(float[] leftIntensities, float[] rightIntensities) {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].lessThan(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int dy = -3; dy <= 3; dy++) {
                for (int dx = -3; dx <= 3; dx++) {
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor blended = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        blended.add(base.multiply(1.0F - ratio));
                        pixels[1206] = blended.alpha << 24 | blended.red << 16 | blended.green << 8 | blended.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        if (leftIntensities != null && this.leftIntensities != null) {
            System.arraycopy(leftIntensities, 0, this.leftIntensities, 0, leftIntensities.length);
        }
        if (rightIntensities != null && this.rightIntensities != null) {
            System.arraycopy(rightIntensities, 0, this.rightIntensities, 0, rightIntensities.length);
        }
    }

    @Override
    public FaceRedactInfo copy() {
        // New arrays of the same length are filled, so the copy and this instance never share an
        // array. A null side stays null.
        FaceRedactInfo faceRedactInfo = new FaceRedactInfo();
        faceRedactInfo.targetIndex = targetIndex;
        if (leftIntensities != null) {
            faceRedactInfo.leftIntensities = new float[leftIntensities.length];
            System.arraycopy(leftIntensities, 0, faceRedactInfo.leftIntensities, 0, leftIntensities.length);
        }
        if (rightIntensities != null) {
            faceRedactInfo.rightIntensities = new float[rightIntensities.length];
            System.arraycopy(rightIntensities, 0, faceRedactInfo.rightIntensities, 0, rightIntensities.length);
        }
        return faceRedactInfo;
    }

}
