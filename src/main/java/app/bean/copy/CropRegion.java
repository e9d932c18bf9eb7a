/*
 * Holds a mask's crop data (two int arrays, flags and a blend mode) and extends the Mask copy
 * chain to carry them. copyTo first copies the base fields through Mask, then copies this type's
 * fields only when the target is also a CropRegion.
 */
package app.bean.copy;

import java.util.Arrays;

public class CropRegion extends Mask {
    public int blendMode;
    public int flags;
    public int[] offsets;
    public int[] values;

    @Override // app.bean.copy.Mask
    public Mask newInstance() {
        return new CropRegion();
    }

    @Override // app.bean.copy.Mask
    public void copyTo(Mask dst) {
        super.copyTo(dst);
        if (dst instanceof CropRegion) {
            copyArraysTo((CropRegion) dst);
        }
    }

    /**
     * Each non-null array goes to the target as a new array of the same length, so later writes to
     * either side do not reach the other. A null array in the source leaves the target's array as
     * it was instead of clearing it.
     */
    private void copyArraysTo(CropRegion dst) {
        int[] srcValues = this.values;
        if (srcValues != null) {
            dst.values = Arrays.copyOf(srcValues, srcValues.length);
        }
        int[] srcOffsets = this.offsets;
        if (srcOffsets != null) {
            dst.offsets = Arrays.copyOf(srcOffsets, srcOffsets.length);
        }
        dst.flags = this.flags;
        dst.blendMode = this.blendMode;
    }
}
