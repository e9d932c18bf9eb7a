/*
 * Plain holder of blur settings in public fields, including size, a value array and stroke layers,
 * with no behavior.
 */
package com.welnolix.perfectme.blur;

import com.welnolix.perfectme.backdrop.BackdropStroke;

import java.util.List;

public final class BlurData {
    public int type;
    public int sampleCount;
    public float strength;
    public int width;
    public int height;
    public float[] values;
    public List<BackdropStroke> layers;
    public float angle;
}
