/*
 * Draws a zoomed loupe inset of the image area under a touch point. magnify maps the view-space
 * touch back into image-local pixels through the inverse of the caller's matrix, places the loupe
 * rectangle on screen, derives a zoom factor and crops texture coordinates around the point. It
 * then builds a mapping from the zoomed crop onto the loupe and posts the result to a callback on
 * the main thread. The helpers read touchPoint, localPoint and currentScale, so they only give
 * meaningful results after magnify has written those fields. applyEffect draws the loupe with the
 * renderer only while enabled.
 */
package app.redact2;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.gl.ShowFilter2;
import app.gl4.Texture;
import app.util7.DensityUtil;
import app.util6.ThreadUtil;

import preview.BaseDrawer;

public class MagnifierFilter extends FilterBase {

    /**
     * Lower bound on the zoom factor computeScale returns.
     */
    public static float maxZoom = 1.2f;

    public static int loupeWidth = DensityUtil.dpToPx(150);
    public static int loupeHeight = DensityUtil.dpToPx(150);
    public static int loupeMargin = DensityUtil.dpToPx(45);

    private boolean enabled = false;
    /**
     * Last touch in view pixels, read by updateLoupeBounds to keep the loupe away from the finger.
     */
    private final float[] touchPoint = new float[2];
    /**
     * Touch point mapped into output-area pixels, i.e. inverse-mapped and shifted by the centring
     * offset.
     */
    private final float[] localPoint = new float[2];

    private ShowFilter2 renderer;

    /**
     * Y scale taken from the caller's matrix; it shrinks the crop so the zoom is relative to what
     * is on screen.
     */
    private float currentScale = 1;
    private final float[] matrixValues = new float[9];
    private final Matrix inverseMatrix = new Matrix();

    private final RectF srcRect = new RectF();
    private final RectF dstRect = new RectF();

    private final Matrix transform = new Matrix();

    public MagnifierFilter(BaseDrawer drawer) {
        super(drawer);
        renderer = new ShowFilter2();
    }

    private float[] transformPoints(float[] srcRect, float[] dstRect, float[] points, Matrix matrix) {
        matrix.reset();
        // With two point pairs, the matrix maps the (left, top) to (right, bottom) diagonal of the
        // first rectangle onto that of the second; the passed matrix is overwritten.
        matrix.setPolyToPoly(srcRect,0,dstRect,0,2);
        float[] result = points.clone();
        matrix.mapPoints(result);
        return result;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled){
            ensureRenderer();
        }
    }

    private float computeScale(){
        // Example: loupe 450 px, output 1080x1920, currentScale 1 gives region 1080 and 450/1080 =
        // 0.42, so maxZoom 1.2 wins; at currentScale 0.25 the region is 270 and the scale is 1.67.
        float regionSize = Math.min(outWidth, outHeight) * currentScale;
        float scale = loupeWidth * 1.0f / regionSize;
        return Math.max(scale, maxZoom);
    }

    private float[] updateCropRegion(float scale) {
        float localX = localPoint[0];
        float localY = localPoint[1];

        // Half size of the crop in output pixels; with a 450 px loupe, scale 1.2 and currentScale
        // 1 this is 187.5.
        float halfW = loupeWidth / scale / currentScale * 0.5f;
        float halfH = loupeHeight / scale / currentScale * 0.5f;

        // Clamping the centre keeps the crop inside the output area near its edges; the clamped
        // centre is what gets returned.
        localX = Math.min(Math.max(localX, halfW), outWidth - halfW);
        localY = Math.min(Math.max(localY, halfH), outHeight - halfH);

        float left = localX - halfW;
        float top = localY - halfH;
        float right = localX + halfW;
        float bottom = localY + halfH;

        srcRect.set(left, top, right, bottom);

        float left1 = left / outWidth;
        // Texture space has y pointing up, so top and bottom are flipped: a top of 0 maps to 1.
        float top1 = 1 - top / outHeight;
        float right1 = right / outWidth;
        float bottom1 = 1 - bottom / outHeight;

        // Corner order is bottom-left, bottom-right, top-left, top-right, matching
        // updateLoupeBounds.
        renderer.updateTexCoords(new float[]{
                left1, bottom1,
                right1, bottom1,
                left1, top1,
                right1, top1
        });
        return new float[]{localX, localY};
    }

    private float[] updateLoupeBounds() {
        float left = 0;
        float top = 0;

        float right = left + loupeWidth;
        float bottom = top + loupeHeight;

        // Move the loupe to the bottom when the touch point is under it
        if (touchPoint[0] < right + 20 && touchPoint[1] < bottom + 20) {
            // Example: viewHeight 1920, loupe 450 and margin 135 put the top at 1335.
            top = viewHeight - loupeHeight - loupeMargin;
            bottom = top + loupeHeight;
        }

        float[] dstRect = new float[]{
                left, top,
                right, bottom
        };

        // Pixels to normalized device coordinates with y up; a 450 px right edge in a 1080 px view
        // gives 450/1080*2-1 = -0.17.
        float normLeft = left / viewWidth * 2 - 1;
        float normTop = (1 - top / viewHeight) * 2 - 1;
        float normRight = right / viewWidth * 2 - 1;
        float normBottom = (1 - bottom / viewHeight) * 2 - 1;

        renderer.updateVertices(new float[]{
                normLeft, normBottom,
                normRight, normBottom,
                normLeft, normTop,
                normRight, normTop,
        });
        return dstRect;
    }

    @Override
    public void release() {
        super.release();
        // Cleared so applyEffect does not use the nulled renderer; setEnabled(true) recreates it.
        enabled = false;
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public Texture applyEffect(Texture texture, int width, int height) {
        // The input is returned retained in both branches; the loupe is only drawn on top.
        Texture output = texture.retain();
        if (enabled) {
            renderer.drawBlend(output.getId(), null, null, false, true);
        }
        return output;
    }

    protected void ensureRenderer() {
        if (this.renderer == null) {
            this.renderer = new ShowFilter2();
        }
    }

    public void magnify(float[] srcPoint,
                        Matrix srcMatrix,
                        MagnifierCallback callback) {
        // On a disabled filter or bad input no callback is made; only a redraw is requested.
        if (!enabled
                || srcPoint == null || srcPoint.length != 2
                || touchPoint == null || touchPoint.length != 2
                || srcMatrix == null) {
            requestRedraw();
            return;
        }

        transform.set(srcMatrix);

        touchPoint[0] = srcPoint[0];
        touchPoint[1] = srcPoint[1];

        // Offset that centres the output area inside the larger texture; it is subtracted here and
        // added back below.
        float offsetX = (texWidth - outWidth) / 2f;
        float offsetY = (texHeight - outHeight) / 2f;

        transform.invert(inverseMatrix);
        inverseMatrix.mapPoints(localPoint, srcPoint);
        localPoint[0] -= offsetX;
        localPoint[1] -= offsetY;

        transform.getValues(matrixValues);
        currentScale = matrixValues[Matrix.MSCALE_Y];

        // Order matters: currentScale must be set before computeScale, and updateCropRegion needs
        // the scale and fills srcRect.
        float[] newDstRect = updateLoupeBounds();
        float scale = computeScale();
        float[] pointAfterCrop = updateCropRegion(scale);

        // dstRect is reused scratch: the crop rectangle moved back into texture space.
        dstRect.set(srcRect);
        dstRect.offset(offsetX, offsetY);
        pointAfterCrop[0] += offsetX;
        pointAfterCrop[1] += offsetY;

        // Zooms about the crop centre, so mapRect gives the screen rectangle of the enlarged crop
        // and mapPoints gives where its centre lands.
        transform.preScale(scale,scale,pointAfterCrop[0],pointAfterCrop[1]);
        transform.mapRect(dstRect);
        transform.mapPoints(pointAfterCrop);

        float[] newSrcRect = new float[]{
                dstRect.left, dstRect.top,
                dstRect.right, dstRect.bottom
        };
        // Maps the zoomed centre through the diagonal-to-diagonal mapping from the enlarged crop
        // onto the loupe rectangle; transform is overwritten by this call.
        float[] newMatrix = transformPoints(newSrcRect,newDstRect,pointAfterCrop,transform);
        // newMatrix and scale are captured locals, so later magnify calls cannot change what the
        // callback receives.
        ThreadUtil.runOnMain(()->{
            if (callback != null){
                callback.onMagnified(newMatrix,scale);
            }
        });
    }

    public interface MagnifierCallback {
        void onMagnified(float[] matrix, float scaleFactor);
    }
}
