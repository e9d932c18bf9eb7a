/*
 * Holds 4x4 OpenGL matrices, all starting as identity, plus a rotation angle. setRotation rebuilds
 * the rotation matrix around the z axis, and the point methods map 2D points with a rotation of
 * minus that angle or with its inverse. The getters return the live arrays, so a caller's edits
 * change the stored matrices.
 */
package camera.control;

import android.graphics.Matrix;

public class TransformMatrices {

    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] transformMatrix = new float[16];


    /**
     * 2D matrices used only by the point methods and rebuilt from rotation on each call.
     */
    private Matrix rotateMatrix = new Matrix(), inverseRotateMatrix = new Matrix();

    private int rotation;

    public TransformMatrices() {
        android.opengl.Matrix.setIdentityM(projectionMatrix, 0);
        android.opengl.Matrix.setIdentityM(viewMatrix, 0);
        android.opengl.Matrix.setIdentityM(rotationMatrix, 0);
        android.opengl.Matrix.setIdentityM(transformMatrix, 0);
    }

    /**
     * Resets to identity before rotating, so each call gives a pure z-axis rotation of the given
     * angle in degrees rather than adding to the last one.
     */
    private void updateRotationMatrix(int degrees) {
        android.opengl.Matrix.setIdentityM(rotationMatrix, 0);
        android.opengl.Matrix.rotateM(rotationMatrix, 0, degrees, 0, 0, 1);
    }

    public float[] getRotationMatrix() {
        return rotationMatrix;
    }

    public int getRotation() {
        return rotation;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    /**
     * Always 0.
     */
    public int getFixedMode() {
        return 0;
    }


    /**
     * Undoes rotatePoints by applying the inverse of the minus-rotation, rewriting the caller's
     * array in place. With rotation 90, (0, -1) maps back to (1, 0).
     */
    public float[] unrotatePoints(float[] point) {
        rotateMatrix.setRotate(-rotation);
        rotateMatrix.invert(inverseRotateMatrix);
        inverseRotateMatrix.mapPoints(point);
        return point;
    }

    /**
     * Rotates by minus the angle, in place, treating the array as x, y pairs. With rotation 90,
     * (1, 0) becomes (0, -1).
     */
    public float[] rotatePoints(float[] point) {
        rotateMatrix.setRotate(-rotation);
        rotateMatrix.mapPoints(point);
        return point;
    }

    public void setRotation(int rotation) {
        // The GL matrix is rebuilt at once; the 2D matrices pick up the new angle on their next
        // use.
        updateRotationMatrix(rotation);
        this.rotation = rotation;
    }
}
