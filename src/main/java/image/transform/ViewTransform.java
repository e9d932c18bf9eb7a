/*
 * Holds a Quad describing a crop box: its size, handles and grid points. It maps positions through
 * the inverse of the matrix supplied by a MatrixProvider. fitToView fits the image into the view,
 * picks a crop rectangle, sets the Quad size and then recomputes the corner points through
 * updateTouchPoint. The provider's matrix is queried fresh on every call, so it must be ready
 * before fitToView or updateTouchPoint runs.
 */
package image.transform;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import app.bean.copy.CropRegion;
import app.layer.Quad;

public class ViewTransform {
    public interface MatrixProvider {
        Matrix getMatrix();
    }

    private final Quad state;
    private MatrixProvider provider;
    private Matrix matrix;
    /**
     * A single reused instance that is overwritten on every getInverseMatrix call, so callers must
     * not keep it across calls.
     */
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Latest corner result from state.mapCorners, replaced on each updateTouchPoint.
     */
    private float[] points;

    private Matrix getInverseMatrix() {
        provider.getMatrix().invert(inverseMatrix);
        return inverseMatrix;
    }

    public Quad getState() {
        return state;
    }

    public void fitToView(int viewWidth, int viewHeight, int imageWidth, int imageHeight, RectF lastCropRect) {
        RectF cropRectF;
        float[] point;

        int width;
        int height;
        // For example, a 1000x800 view with a 2000x1000 image gives ratios of 1.25 and 2.0.
        // Because the view is not wider, the fitted size is 1000x500, with 150 pixels of vertical
        // offset on each side.
        float imageRatio = imageWidth * 1.0F / imageHeight;
        float viewRatio = viewWidth * 1.0F / viewHeight;
        if (viewRatio > imageRatio) {
            width = (int) (viewHeight * imageRatio);
            height = viewHeight;
        } else {
            height = (int) (viewWidth / imageRatio);
            width = viewWidth;
        }
        if (lastCropRect != null) {
            cropRectF = ImageMath.scaleRect(lastCropRect, width, height, imageWidth, imageHeight);
            // The crop origin is shifted by half the unused space so it lines up with the centered
            // image inside the view.
            float cropX = cropRectF.left + (viewWidth - width) / 2.0F;
            float cropY = cropRectF.top + (viewHeight - height) / 2.0F;
            Matrix matrix = provider.getMatrix();
            matrix.mapRect(cropRectF);
            point = new float[]{cropX, cropY};
            matrix.mapPoints(point);
        } else {
            // no previous crop: center a 300x300 box in the view
            cropRectF = new RectF();
            // For an 800x600 view this gives left 250 and top 150. Views smaller than 300 produce
            // negative offsets.
            float cropX = (viewWidth - 300) / 2.0F;
            cropRectF.left = cropX;
            float cropY = (viewHeight - 300) / 2.0F;
            cropRectF.top = cropY;
            cropRectF.right = cropX + 300.0F;
            cropRectF.bottom = cropY + 300.0F;
            point = new float[]{cropX, cropY};
        }
        // The rectangle size is truncated to whole pixels before it is stored in the Quad.
        setSize((int) cropRectF.width(), (int) cropRectF.height());
        updateTouchPoint(point[0], point[1]);
    }

    public void updateTouchPoint(float x, float y) {
        points = state.mapCorners(x, y, getInverseMatrix());
    }

    public void setCropRegion(CropRegion cropRegion) {
        // Reads the first two entries of values and offsets, so both arrays need at least two
        // elements.
        state.handles = ImageMath.toTextureCoords(cropRegion.flags, new Point(cropRegion.values[0], cropRegion.values[1]), new Point(cropRegion.offsets[0], cropRegion.offsets[1]));
    }

    public void setSourcePoints(float[] srcPoints) {
        // Stores the array itself, so later changes to the caller's array show through in the
        // Quad.
        state.gridPoints = srcPoints;
    }

    public void setSize(int width, int height) {
        state.width = width;
        state.height = height;
    }

    public ViewTransform(MatrixProvider provider) {
        this.provider = provider;
        state = new Quad();
        // A new Quad starts from normalized grid points. The constructor that takes a Quad leaves
        // its grid points untouched.
        state.gridPoints = ImageMath.getNormalizedPoints();
        matrix = new Matrix();
    }

    public ViewTransform(Quad state, MatrixProvider provider) {
        this.state = state;
        this.provider = provider;
        matrix = new Matrix();
    }

}
