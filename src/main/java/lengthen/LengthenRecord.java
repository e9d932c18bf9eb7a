package lengthen;

import com.welnolix.perfectme.bean.editmatrix.EditMatrix;

/**
 * Auto lengthen of one detected body, with the view transform that fits the stretched image.
 */
public class LengthenRecord {
    /**
     * Fixed at construction; copies keep the same body.
     */
    private final int index;
    private float strength;
    private EditMatrix editMatrix;

    public LengthenRecord(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public boolean isEdited() {
        // Only the strength decides; a matrix alone does not make it edited.
        return strength != 0f;
    }

    public EditMatrix getEditMatrix() {
        return editMatrix;
    }

    public void setEditMatrix(EditMatrix editMatrix) {
        this.editMatrix = editMatrix;
    }

    public LengthenRecord copy() {
        LengthenRecord record = new LengthenRecord(index);
        record.strength = strength;
        // Copied so the record and its copy share no matrix.
        record.editMatrix = editMatrix == null ? null : editMatrix.copy();
        return record;
    }
}
