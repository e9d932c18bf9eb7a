/*
 * Describes a fixed-size rectangular quad with radius, handle and grid points, which can be copied
 * and have its four corners placed and mapped through a Matrix.
 */
package app.layer;

import android.graphics.Matrix;

import app.util7.DensityUtil;
import image.transform.ImageMath;

public  class Quad{
    public float radius;
    public float[] handles;
    public float[] gridPoints;
    public float[] corners = new float[8];
    public  int height = DensityUtil.dpToPx(143.4F);
    public int width = DensityUtil.dpToPx(150.0F);

    public Quad copy() {
        Quad temp = new Quad();
        temp.height = this.height;
        temp.width = this.width;
        temp.radius = this.radius;
        temp.corners = this.corners.clone();

        if (handles != null) {
            temp.handles=handles.clone();
        }
        if(gridPoints == null){
            // A missing grid falls back to ImageMath.getNormalizedPoints, so every copy has
            // gridPoints set.
            temp.gridPoints = ImageMath.getNormalizedPoints();
        } else {
            temp.gridPoints = gridPoints.clone();
        }
        return temp;
    }
    
    /**
     * Writes corners row by row as top-left, top-right, bottom-left, bottom-right from (x, y):
     * width 100, height 50 at (10, 20) gives 10,20, 110,20, 10,70, 110,70; it then maps them in
     * place and returns a clone.
     */
    public float[] mapCorners(float x, float y, Matrix matrix) {
        int index = 0;

        for(int row = 0; row < 2; ++row) {
            float pointY = this.height * (float)row / 1.0F + y;

            for(int col = 0; col < 2; ++col) {
                float pointX = (float)col * ((float)this.width / 1.0F) + x;
                float[] points = this.corners;
                int offset;
                points[offset = index * 2] = pointX;
                ++offset;
                points[offset] = pointY;
                ++index;
            }
        }

        matrix.mapPoints(this.corners);
        return (float[])this.corners.clone();
    }
}
