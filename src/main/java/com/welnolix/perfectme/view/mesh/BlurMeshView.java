/*
 * Shows an editable blur layer over an image that is fitted into the view. The blur layer comes
 * either from a shape overlay's buffer or from painted strokes, and it is combined with a mask
 * bitmap. Touch coordinates are mapped back through pan and zoom into view-space image coordinates
 * before they reach the stroke renderer or the overlay. Blur center, scale, mode and type are
 * shared through the BlurParams singleton, and the source image and fit parameters through
 * PageCache. setBlurBitmap must run before strokes work, because it creates the renderer and the
 * overlay; loadMaskResource and the overlay methods do nothing until the overlay exists.
 */
package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.perfectme.backdrop.BackdropStroke;
import com.welnolix.perfectme.backdrop.BackdropStrokeRenderer;
import com.welnolix.perfectme.blur.BlurOverlay;
import com.welnolix.perfectme.blur.BlurParams;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class BlurMeshView extends MeshBaseView {

    public int imageWidth; // 图片宽
    public int imageHeight; // 图片高
    public int marginX = 0;
    public int marginY = 0;
    public float fitScale = 1;
    public float zoomScale = 1;
    public boolean hidden;
    public boolean hideEdit;
    public Paint blurPaint;
    public Paint maskPaint;
    public Bitmap maskBitmap;
    public BackdropStrokeRenderer strokeRenderer;
    public BlurOverlay blurOverlay;
    public boolean editing;
    public float panX = 0;
    public float panY = 0;
    public boolean showGrid;
    public boolean drawPaths;
    public boolean dimmed;
    private float dragOffsetX;
    private float dragOffsetY;
    private int lastResourceId;
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private final PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private Runnable pushStepCallback;
    /**
     * Falls back to the PageCache backup bitmap when none is set. The mesh is built only once,
     * while verts is still null, and the resulting margins and fit scale are reported back to
     * PageCache.
     */
    private void initMesh() {
        if (PageCache.getInstance().getBackupBitmap() != null && bitmap == null) {
            bitmap = PageCache.getInstance().getBackupBitmap();
        }
        if (bitmap != null && verts == null) {
            buildMesh();
            PageCache.getInstance().onAdjustParams(marginX, marginY, fitScale);
        }
    }

    public BlurMeshView(Context context) {
        this(context, null);
    }

    public BlurMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
        new ArrayList<>();
        // A software layer gives the view its own buffer, so the SRC_IN/SRC_OUT mask pass in
        // onDraw composites against what this view has drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        blurPaint = new Paint();
        blurPaint.setStrokeWidth(60);
        blurPaint.setStyle(Paint.Style.FILL);
        blurPaint.setStrokeJoin(Paint.Join.ROUND);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setColor(Color.WHITE);
        blurPaint.setAntiAlias(true);
        maskPaint = new Paint();
        // This DST_OUT mode is replaced in onDraw before maskPaint is ever used there.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint.setColor(0xff0000ff);
        hidden = false;
        post(this::initMesh);
    }

    public void setMaskBitmap(Bitmap bitmap) {
        // The old mask is recycled only when a different bitmap replaces it, so setting the same
        // bitmap again does not recycle it.
        if (bitmap != maskBitmap) {
            BitmapUtils.recycle(maskBitmap);
        }
        maskBitmap = bitmap;
        invalidate();
    }

    public void setBlurBitmap(Bitmap bitmap) {
        if (strokeRenderer == null)
            createPathEditor(getWidth(), getHeight());
        if (blurOverlay == null) {
            // The overlay size is the view's shorter side; a 1080x1920 view gives 1080.
            int size = (int) (Math.min(getWidth(), getHeight()) * 1.0f);
            blurOverlay = new BlurOverlay(getWidth(), getHeight(), size);
        }

        // The view-sized bitmap holds the image only inside the margins, so the renderer's source
        // lines up with the on-screen image rectangle.
        Bitmap rt = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(rt);
        if (BitmapUtils.isValid(bitmap)) {
            cas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(marginX,
                            marginY,
                            getWidth() - marginX,
                            getHeight() - marginY), null);
        }
        strokeRenderer.setSourceBitmap(rt);
        BitmapUtils.recycle(rt);
        invalidate();
    }

    /**
     * Undoes pan, then zoom, about the view center. With width 1000, panX 100, zoomScale 2 and a
     * touch at 700: (700 - 500 - 100) / 2 + 500 = 550.
     */
    public float toImageX(float x) {
        float pivotX = getWidth() / 2f;
        return (x - pivotX - panX) / zoomScale + pivotX;
    }

    public float toImageY(float y) {
        float pivotY = getHeight() / 2f;
        return (y - pivotY - panY) / zoomScale + pivotY;
    }

    public void setOverlayScale(float scale) {
        if (blurOverlay == null) return;
        // The scale is clamped to 0.1..4, so 5 becomes 4. It is stored through setAngle, which
        // updateOverlay later reads back as the overlay scale.
        float clampedScale = Math.max(0.1f, Math.min(scale, 4.0f));

        BlurParams.getInstance().setAngle(clampedScale);
        blurOverlay.setScale(clampedScale);
        invalidate();
    }

    /**
     * A no-op until setBlurBitmap has created the renderer.
     */
    public void touchDown(float x, float y) {
        if (strokeRenderer == null) return;
        float imageX = toImageX(x);
        float imageY = toImageY(y);
        strokeRenderer.addStrokePoint(imageX, imageY);
    }

    public void paintStroke(float x, float y, float size, float intensity, boolean erase) {
        if (strokeRenderer == null) return;
        float imageX = toImageX(x);
        float imageY = toImageY(y);
        // Dividing the brush size by zoom keeps the on-screen width constant: a size of 60 at zoom
        // 2 becomes 30 in image units.
        float scaledSize = size / zoomScale;
        strokeRenderer.startStroke(imageX, imageY, scaledSize, intensity, erase);
    }

    public boolean isInOverlay(float x, float y) {
        if (blurOverlay == null) return false;
        float imageX = toImageX(x);
        float imageY = toImageY(y);
        return blurOverlay.contains(imageX, imageY);
    }

    /**
     * Stores the offset between the touch and the current center, so that dragTo moves the center
     * by the finger's motion instead of snapping it to the finger.
     */
    public void startDrag(float startX, float startY) {
        float imgStartX = toImageX(startX);
        float imgStartY = toImageY(startY);

        float[] ds = BlurParams.getInstance().getCenter();
        dragOffsetX = imgStartX - ds[0];
        dragOffsetY = imgStartY - ds[1];
    }

    public void dragTo(float x, float y) {
        float newCenterX = toImageX(x) - dragOffsetX;
        float newCenterY = toImageY(y) - dragOffsetY;

        float f = marginX;
        // Keeps the center within the image area: with width 1000 and marginX 100, x stays in
        // 100..900.
        float clampedX = Math.max(f, Math.min(getWidth() - f, newCenterX));
        float g = marginY;
        float clampedY = Math.max(g, Math.min(getHeight() - g, newCenterY));

        BlurParams.getInstance().setCenter(clampedX, clampedY);
        updateOverlay();
        invalidate();
    }

    public List<BackdropStroke> getWidthPaths() {
        if (strokeRenderer == null) return new ArrayList<>();
        // Returns a copy, so changes to the list do not reach the renderer; with no renderer it
        // returns an empty list.
        return new ArrayList<>(strokeRenderer.getStrokes());
    }

    public void setWidthPaths(List<BackdropStroke> arr) {
        if (strokeRenderer == null) return;
        strokeRenderer.setStrokes(arr);
    }

    @Override
    public void recycleBitmaps() {
        super.recycleBitmaps();
        BitmapUtils.recycle(maskBitmap);
        if (strokeRenderer != null) strokeRenderer.recycle();
        if (blurOverlay != null) blurOverlay.release();
    }

    /**
     * Builds the output at the backup bitmap's size. The blur layer, cropped to the image area, is
     * scaled to full size, and the mask is composited with it (SRC_IN for strokes, SRC_OUT for
     * shape). The backup image is then drawn behind with DST_OVER. Any exception, such as a
     * missing backup bitmap, returns null.
     */
    public Bitmap isVertsChanged() {
        try {
            Paint paint = new Paint();
            paint.setXfermode(null);
            int w = PageCache.getInstance().getBackupBitmap().getWidth();
            int h = PageCache.getInstance().getBackupBitmap().getHeight();
            Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cas = new Canvas(ret);
            // For blur type 22096 the blur and mask steps are skipped, so the result is just a
            // copy of the backup image.
            if (BlurParams.getInstance().getBlurType() != 22096) {
                int x = marginX;
                int y = marginY;
                int width = getWidth();
                // srcRect is the image rectangle inside the view-sized blur layers, without the
                // margins.
                srcRect.set(x, y, width - x, getHeight() - y);
                Rect rect = new Rect(0, 0, w, h);
                if (BlurParams.getInstance().isShape()) {
                    cas.drawBitmap(blurOverlay.getBuffer(), srcRect, rect, paint);
                } else {
                    cas.drawBitmap(strokeRenderer.getResultBitmap(), srcRect, rect, paint);
                }
                paint.setXfermode(BlurParams.getInstance().isShape() ? srcOutMode : srcInMode);
                cas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), rect, paint);
            }
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            cas.drawBitmap(PageCache.getInstance().getBackupBitmap(), 0, 0, paint);
            return ret;
        } catch (Exception ignored) {
        }
        return null;
    }

    public void undoLastStroke() {
        if (strokeRenderer == null) return;
        // Delegates to the renderer's finishStroke; it does nothing before the renderer exists.
        strokeRenderer.finishStroke();
    }

    public void updateOverlay() {
        if (blurOverlay == null) return;
        // Nothing is moved until BlurParams reports an angle, which is where the overlay scale is
        // kept.
        if (!BlurParams.getInstance().hasAngle()) {
            return;
        }
        float[] center = BlurParams.getInstance().getCenter();
        blurOverlay.setPositionAndScale(center[0], center[1], BlurParams.getInstance().getAngle());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only once the mesh exists and a valid mask is set; for blur type 22096 nothing is
        // drawn.
        if (verts != null && BitmapUtils.isValid(maskBitmap)) {
            if (BlurParams.getInstance().getBlurType() == 22096) return;
            int x = marginX;
            int y = marginY;
            int width = getWidth();
            srcRect.set(x, y, width - x, getHeight() - y);

            // The image rectangle is scaled by zoomScale about the base view's center. With
            // centerX 500, width 1000, marginX 100 and zoom 2, left = 500 - 1000 + 200 = -300 and
            // right = 1300.
            dstRect.set((int) (getCenterX() - getWidth() / 2f * zoomScale + marginX * zoomScale),
                    (int) (getCenterY() - getHeight() / 2f * zoomScale + marginY * zoomScale),
                    (int) (getCenterX() + getWidth() / 2f * zoomScale - marginX * zoomScale),
                    (int) (getCenterY() + getHeight() / 2f * zoomScale - marginY * zoomScale));
            try {
                if (!BitmapUtils.isValid(maskBitmap) || hidden) {
                    return;
                }

                int alpha = 255;
                if (dimmed) {
                    // When dimmed, alpha is 120 and the mask pass below is skipped, so the whole
                    // blur layer shows half transparent.
                    alpha = 255 * 120 / 255;
                }
                blurPaint.setAlpha(alpha);
                blurPaint.setXfermode(null);

                if (BlurParams.getInstance().isShape()) {
                    canvas.drawBitmap(blurOverlay.getBuffer(), srcRect, dstRect, blurPaint);
                } else {
                    canvas.drawBitmap(strokeRenderer.getResultBitmap(), srcRect, dstRect, blurPaint);
                }

                if (!dimmed) {
                    // The mask is drawn over the blur layer: SRC_IN for strokes keeps mask pixels
                    // only where the layer has content, and SRC_OUT for shape keeps them only
                    // where it has none.
                    maskPaint.setXfermode(BlurParams.getInstance().isShape() ? srcOutMode : srcInMode);
                    if (BitmapUtils.isValid(maskBitmap))
                        canvas.drawBitmapMesh(maskBitmap, 2, 2, verts, 0, null, 0, maskPaint);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fits the image into the view while keeping its aspect ratio. With a 1080x1920 view and a
     * 2000x1000 image, the ratio 2 exceeds 0.5625, so fitScale = 0.54, the image is 1080x540 and
     * marginY = 690. Only the margin on the padded axis is set. The method needs a bitmap and a
     * laid-out view, and it resets all pan, zoom and rotation.
     */
    public void buildMesh() {
        int meshWidth = 2;
        colCount = meshWidth;
        int meshHeight = 2;
        rowCount = meshHeight;
        int meshVertexCount = (meshWidth + 1) * (meshHeight + 1);
        vertexCount = meshVertexCount;
        originVerts = new float[meshVertexCount * 2];
        verts = new float[meshVertexCount * 2];

        int w = getWidth();
        int h = getHeight();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        float wRatio = w * 1.0f / imageWidth;
        float hRatio = h * 1.0f / imageHeight;
        float ratio = (float) imageWidth / (float) imageHeight;

        if (ratio > w * 1.0f / h) {
            fitScale = wRatio;
            imageWidth = w;
            imageHeight = (int) ((float) imageWidth / ratio);
            marginY = (h - imageHeight) / 2;
        } else {
            fitScale = hRatio;
            imageHeight = h;
            imageWidth = (int) ((float) imageHeight * ratio);
            marginX = (w - imageWidth) / 2;
        }

        int index = 0;
        // Fills a 3x3 grid of vertices row by row, spread evenly over the fitted image and offset
        // by the margins.
        for (int i = 0; i < rowCount + 1; i++) {
            float yValue = ((float) imageHeight / rowCount * i);
            for (int j = 0; j < colCount + 1; j++) {
                float xValue = ((float) imageWidth / colCount * j);
                originVerts[index * 2] = verts[index * 2] = xValue + marginX;
                originVerts[index * 2 + 1] = verts[index * 2 + 1] = yValue + marginY;
                index++;
            }
        }
        savedVerts = originVerts.clone();
        scale = 1;
        zoomScale = 1;
        offsetX = 0;
        offsetY = 0;
        panX = 0;
        panY = 0;
        rotation = 0;
        invalidate();
    }

    public void pushStep() {
        // Requires setToPushStep to have been called first.
        pushStepCallback.run();
    }

    public void setToPushStep(Runnable runnable) {
        pushStepCallback = runnable;
    }

    public void loadMaskResource() {
        if (blurOverlay == null) {
            return;
        }
        int resourceId = BlurParams.getInstance().getMode();
        // A reload is skipped when the mode is unchanged and a scale is already stored. Otherwise
        // the mode's icon is decoded, the center resets to the view's middle and the scale resets
        // to 1.
        if (resourceId == lastResourceId && BlurParams.getInstance().hasAngle()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), BlurParams.getIconRes(resourceId));
        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }
        lastResourceId = resourceId;
        BlurParams.getInstance().setCenter(getWidth() / 2f, getHeight() / 2f);
        BlurParams.getInstance().setAngle(1.0f);
        blurOverlay.setBitmap(bitmap);
        updateOverlay();
        invalidate();
    }

    public void createPathEditor(int w, int h) {
        strokeRenderer = new BackdropStrokeRenderer(w, h);
        // A rendered bitmap triggers a redraw. A finished stroke runs the push-step callback,
        // which must already be set.
        strokeRenderer.setListener(new BackdropStrokeRenderer.PainterListener() {
            @Override
            public void onBitmapRendered(Bitmap bmp) {
                invalidate();
            }

            @Override
            public void onStrokeUpdated(BackdropStroke s, boolean finished) {
                if (finished) {
                    pushStepCallback.run();
                }
            }
        });
    }
}
