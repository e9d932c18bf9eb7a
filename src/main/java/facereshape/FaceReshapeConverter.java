package facereshape;

import app.reshape4.ReshapeUtil;

/**
 * Brings face reshape intensities saved by an older project version into the current
 * ReshapeType layout. Slots keep their index; slots the old array lacks get the type's default.
 */
public abstract class FaceReshapeConverter {

    public static float[] convert(float[] oldIntensities) {
        float[] intensities = ReshapeUtil.createDefaultValues();
        if (oldIntensities != null) {
            // A null array gives all defaults. Values past the current length are dropped, and
            // missing ones keep the defaults.
            System.arraycopy(oldIntensities, 0, intensities, 0, Math.min(oldIntensities.length, intensities.length));
        }
        return intensities;
    }
}
