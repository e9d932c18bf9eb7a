/*
 * Draws a square inset in a corner of the container showing a window of a texture around
 * handlePosition, then blends a second texture over it. update copies an incoming CropState, sizes
 * the inset from the canvas width, picks its corner from the touch point and reports its screen
 * rectangle to the listener. draw points the viewport at the inset, clamps the sampled window to
 * the provider's bounds and renders it. It then draws the second texture centred on a point that
 * shifts toward any edge the window was pushed off. setFilter must come before draw, since draw
 * reads its bounds directly.
 */
package app.mask;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.gl.ShowFilter2;
import app.gl4.Texture;
import app.gl6.GlUtil;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;

public class CropController {
    private ShowFilter2 overlayRenderer;
    private Texture cropTexture;
    private ClipBoundsProvider filter;
    private CropListener listener;
    private CropState cropState = new CropState();

    private void updateMode() {
        // Mode 1 is chosen when the touch falls in the top-left square of side handleSize +
        // margin; any other touch gives mode 0, replacing the mode copied in update.
        if (cropState.touchPoint.x <= cropState.handleSize + cropState.margin && cropState.touchPoint.y <= cropState.handleSize + cropState.margin) {
            cropState.mode = 1;
        } else {
            cropState.mode = 0;
        }
    }

    private void updateHandleSize(int time) {
        // The inset is 0.4 of the given width, capped at maxSize; a 1000-px canvas gives 400 px
        // unless maxSize is smaller.
        cropState.handleSize = Math.min((float) time * cropState.handleRatio, (float) cropState.maxSize);
    }

    private float getOffset(float value) {
        // Turns a screen length into image units by removing padding on both sides and dividing by
        // scale, e.g. (400 - 2*6) / 2 = 194.
        return (value - cropState.padding * 2) / cropState.scale;
    }

    private void updateCenter(int viewWidth, int viewHeight) {
        float centerX, centerY;
        float halfSize = cropState.handleSize / 2f;

        // Mode 0 puts the inset top-left, 1 top-right, 2 bottom-left and any other value
        // bottom-right, each margin pixels from the view edges; with margin 6 and size 400 the
        // top-left centre is (206, 206).
        if (cropState.isCornerTopLeft()) {
            centerX = cropState.margin + halfSize;
            centerY = cropState.margin + halfSize;
        } else if (cropState.isEdgeLeft()) {
            centerX = viewWidth - cropState.margin - halfSize;
            centerY = cropState.margin + halfSize;
        } else if (cropState.isEdgeBottom()) {
            centerX = cropState.margin + halfSize;
            centerY = viewHeight - cropState.margin - halfSize;
        } else {
            centerX = viewWidth - cropState.margin - halfSize;
            centerY = viewHeight - cropState.margin - halfSize;
        }
        cropState.cropCenter.set(centerX, centerY);
        cropState.clampedPoint.set(centerX, centerY);
    }

    private void setViewport(int containerWidth, int containerHeight) {
        // GL viewports count y from the bottom, so the screen y is flipped against
        // containerHeight; the viewport takes the second texture's own pixel size, centred on
        // clampedPoint.
        int x = (int) (cropState.clampedPoint.x - cropTexture.getWidth()  / 2.0f);
        int y = (int) (containerHeight - cropState.clampedPoint.y - cropTexture.getHeight() / 2.0f);
        GLES20.glViewport(x, y, cropTexture.getWidth(), cropTexture.getHeight());
    }

    private void applyViewport(int containerWidth, int containerHeight) {
        float size = cropState.handleSize;
        float halfSize = size / 2f;
        int left = (int) (cropState.cropCenter.x - halfSize);
        // Same bottom-up flip: containerHeight 2000, centre y 206 and half size 200 give bottom
        // 1594, which is the top of the screen.
        int bottom = (int) (containerHeight - cropState.cropCenter.y - halfSize);
        GLES20.glViewport(left, bottom, (int) size, (int) size);
    }

    private void updateCropBounds() {
        float size = getOffset(cropState.handleSize);
        float l = cropState.handlePosition.x - size / 2f;
        float t = cropState.handlePosition.y - size / 2f;
        float r = cropState.handlePosition.x + size / 2f;
        float b = cropState.handlePosition.y + size / 2f;
        // The usable range is the provider's bounds intersected with the image rectangle from 0 to
        // imageWidth and 0 to imageHeight.
        RectF rectF = filter.getBounds();
        float minX = Math.max(0, rectF.left);
        float maxX = Math.min(cropState.imageWidth, rectF.right);
        float minY = Math.max(0, rectF.top);
        float maxY = Math.min(cropState.imageHeight, rectF.bottom);
        cropState.clampedPoint.set(cropState.cropCenter.x, cropState.cropCenter.y);
        // When the window crosses an edge it is moved back inside, and clampedPoint moves by the
        // overshoot times scale. For example, handlePosition.x 50 and size 194 give l = -47, so
        // the window becomes 0 to 194 and clampedPoint.x drops by 94 at scale 2. The right and
        // bottom checks run later, so they win if the window is larger than the range.
        if (l < minX) {
            cropState.clampedPoint.x += (l - minX) * cropState.scale;
            l = minX;
            r = minX + size;
        }
        if (t < minY) {
            cropState.clampedPoint.y += (t - minY) * cropState.scale;
            t = minY;
            b = minY + size;
        }
        if (r >= maxX) {
            cropState.clampedPoint.x += (r - maxX) * cropState.scale;
            l = maxX - size;
            r = maxX;
        }
        if (b >= maxY) {
            cropState.clampedPoint.y += (b - maxY) * cropState.scale;
            t = maxY - size;
            b = maxY;
        }
        PointF pointF = cropState.clampedPoint;
        float h = cropState.handleSize / 2f;
        // Keeps the shifted point inside the inset square, at most half its side from the centre.
        pointF.x = GeometryUtils.clamp(pointF.x, cropState.cropCenter.x - h, cropState.cropCenter.x + h);
        pointF.y = GeometryUtils.clamp(pointF.y, cropState.cropCenter.y - h, cropState.cropCenter.y + h);
        // Normalises by the image size, so imageWidth and imageHeight must be non-zero or the
        // coordinates turn infinite or NaN.
        float texLeft = l / (float) cropState.imageWidth;
        float texTop = t / (float) cropState.imageHeight;
        float texRight = r / (float) cropState.imageWidth;
        float texBottom = b / (float) cropState.imageHeight;
        // Four corners in the order left-bottom, right-bottom, left-top, right-top.
        float[] newTextureCoords = {
                texLeft, texBottom, texRight, texBottom,
                texLeft, texTop, texRight, texTop};
        overlayRenderer.updateTexCoords(newTextureCoords);
    }

    public void draw(int containerWidth, int containerHeight, int overlayTextureId) {
        if (cropState == null) return;

        if (overlayRenderer == null) {
            overlayRenderer = new ShowFilter2();
        }
        // The viewport is set first, and updateCropBounds runs before the first draw so the
        // renderer samples the clamped window and clampedPoint is ready for setViewport.
        applyViewport(containerWidth, containerHeight);
        updateCropBounds();
        overlayRenderer.drawClear(overlayTextureId, null, null, false);

        if (cropTexture != null) {
            GlUtil.setBlendEnabled(true);
            setViewport(containerWidth, containerHeight);
            // The renderer's buffers are reset after updateCropBounds changed its texture
            // coordinates, and blending is switched off again so it does not carry into later
            // draws.
            overlayRenderer.resetBuffers();
            overlayRenderer.drawClear(cropTexture.getId(), null, null, false);
            GlUtil.setBlendEnabled(false);
        }
    }

    public void release() {
        // Frees and clears both GL objects, including the texture handed over through
        // setMaskTexture; a later draw makes a new renderer but skips the second texture until one
        // is set again.
        if (overlayRenderer != null) {
            overlayRenderer.release();
            overlayRenderer = null;
        }
        if (cropTexture != null) {
            cropTexture.release();
            cropTexture = null;
        }
    }

    public void setFilter(ClipBoundsProvider filter) {
        this.filter = filter;
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    public void update(CropState newState, int canvasWidth, int canvasHeight) {
        // Only the mutable fields and points are copied; the dp-based constants and clampedPoint
        // keep their values.
        cropState.copyFrom(newState);
        updateHandleSize(canvasWidth);
        updateMode();
        updateCenter(canvasWidth, canvasHeight);

        if (listener != null) {
            float half = cropState.handleSize / 2f;
            RectF rect = new RectF(
                    cropState.cropCenter.x - half,
                    cropState.cropCenter.y - half,
                    cropState.cropCenter.x + half,
                    cropState.cropCenter.y + half);
            listener.onCropChanged(rect);
        }
    }


    public void setMaskTexture(Texture maskTexture) {
        cropTexture = maskTexture;
    }

    public interface ClipBoundsProvider {
        RectF getBounds();
    }

    public static class CropState {
        public final int maxSize;
        public final float handleRatio;
        public final float padding;
        public final float margin;

        public float scale;
        public float handleSize;
        public int imageWidth;
        public int imageHeight;
        public int mode;
        public PointF cropCenter;
        public PointF handlePosition;
        public PointF touchPoint;

        private PointF clampedPoint;

        public CropState() {
            maxSize = DensityUtil.dpToPx(180.0F);
            handleRatio = 0.4f;
            padding = DensityUtil.dpToPx(2.0F);
            margin = DensityUtil.dpToPx(2.0F);
            scale = 1f;
            mode = 0;

            cropCenter = new PointF();
            handlePosition = new PointF();
            touchPoint = new PointF();
            clampedPoint = new PointF();
        }

        /**
         * Points are copied into new PointF objects, so later changes to other do not reach this
         * state.
         */
        public void copyFrom(CropState other) {
            this.scale = other.scale;
            this.handleSize = other.handleSize;
            this.imageWidth = other.imageWidth;
            this.imageHeight = other.imageHeight;
            this.mode = other.mode;
            this.cropCenter = new PointF(other.cropCenter.x, other.cropCenter.y);
            this.handlePosition = new PointF(other.handlePosition.x, other.handlePosition.y);
            this.touchPoint = new PointF(other.touchPoint.x, other.touchPoint.y);
        }

        public boolean isEdgeBottom() {
            return mode == 2;
        }

        public boolean isCornerTopLeft() {
            return mode == 0;
        }

        public boolean isEdgeLeft() {
            return mode == 1;
        }
    }

    public interface CropListener {
        void onCropChanged(RectF cropRect);
    }
}
