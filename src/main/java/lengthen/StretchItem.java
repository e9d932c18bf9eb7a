package lengthen;

import com.welnolix.perfectme.bean.editmatrix.EditMatrix;

/**
 * Manual stretch of the band between the top and bottom margins (fractions of the image height).
 */
public class StretchItem {
    /**
     * All values start at 0 and the matrix at null.
     */
    private float topMargin;
    private float bottomMargin;
    private float intensity;
    private EditMatrix editMatrix;

    public float getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public boolean isEdited() {
        // Only intensity decides; margins alone do not make it edited.
        return intensity != 0f;
    }

    public EditMatrix getEditMatrix() {
        return editMatrix;
    }

    public void setEditMatrix(EditMatrix editMatrix) {
        this.editMatrix = editMatrix;
    }

    public StretchItem copy() {
        StretchItem item = new StretchItem();
        item.topMargin = topMargin;
        item.bottomMargin = bottomMargin;
        item.intensity = intensity;
        // The matrix is copied too, so the copy and this item share no matrix.
        item.editMatrix = editMatrix == null ? null : editMatrix.copy();
        return item;
    }
}
