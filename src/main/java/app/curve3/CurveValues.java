/*
 * Holds three parallel arrays of eight floats and tests whether any entry is away from zero.
 */
package app.curve3;

import java.util.Arrays;

public class CurveValues {

    public float[] valuesA = new float[8];
    public float[] valuesB = new float[8];
    public float[] valuesC = new float[8];

    /**
     * Copies as many entries as this object's arrays hold, so each source array must have at least
     * eight entries.
     */
    public void copyFrom(CurveValues curveValues) {
        System.arraycopy(curveValues.valuesA, 0, this.valuesA, 0, this.valuesA.length);
        System.arraycopy(curveValues.valuesB, 0, this.valuesB, 0, this.valuesB.length);
        System.arraycopy(curveValues.valuesC, 0, this.valuesC, 0, this.valuesC.length);
    }

    /**
     * An entry counts as set when its magnitude exceeds 0.01; for example, 0.005 everywhere
     * returns false.
     */
    public boolean hasValues() {
        for (float value : this.valuesA) {
            if (Math.abs(value - 0.0f) > 0.01f) {
                return true;
            }
        }
        for (float value : this.valuesB) {
            if (Math.abs(value - 0.0f) > 0.01f) {
                return true;
            }
        }
        for (float value : this.valuesC) {
            if (Math.abs(value - 0.0f) > 0.01f) {
                return true;
            }
        }
        return false;
    }

    /**
     * index must be 0..7, or this throws.
     */
    public boolean hasValueAt(int index) {
        // Uses a tighter 0.001 threshold than hasValues, so 0.005 counts as set here but not
        // there.
        if (Math.abs(this.valuesA[index] - 0.0f) > 1.0E-3f) {
            return true;
        }
        if (Math.abs(this.valuesB[index] - 0.0f) > 1.0E-3f) {
            return true;
        }
        return Math.abs(this.valuesC[index] - 0.0f) > 1.0E-3f;
    }

    public void clearAll() {
        Arrays.fill(this.valuesA, 0.0f);
        Arrays.fill(this.valuesB, 0.0f);
        Arrays.fill(this.valuesC, 0.0f);
    }
}
