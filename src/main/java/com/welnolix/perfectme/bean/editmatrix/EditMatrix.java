package com.welnolix.perfectme.bean.editmatrix;

import android.graphics.Matrix;

/**
 * A transform applied to the edited image, identified by id so one edit's own transform can be
 * left out when the others are applied.
 */
public class EditMatrix {
    private final int id;
    /**
     * Final, but changed in place through getMatrix, so every holder of this EditMatrix sees the
     * change.
     */
    private final Matrix matrix = new Matrix();

    public EditMatrix(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public EditMatrix copy() {
        EditMatrix editMatrix = new EditMatrix(id);
        // The copy gets its own Matrix, so later edits to one never reach the other.
        editMatrix.matrix.set(matrix);
        return editMatrix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditMatrix)) return false;
        EditMatrix that = (EditMatrix) o;
        return id == that.id && matrix.equals(that.matrix);
    }

    @Override
    public int hashCode() {
        // Uses only id. This keeps equal objects hashing alike while their matrices change.
        return id;
    }
}
