/*
 * Shows a sticker bitmap warped by a movable mesh, with a view-sized mask bitmap on top that brush
 * strokes paint into and erase from. Whatever the mask holds is cut out of the sticker: onDraw,
 * drawTo, captureBitmap and exportMesh all composite the mask with DST_OUT. layoutMesh places and
 * fits the mesh once the view has a size, and moveAndScale, rotateVertices and replaceBitmap
 * change the vertices after that. Strokes are recorded as WidthPathBean segment lists in undoPaths
 * and redoPaths, so the mask can be cleared and replayed. restoreOrigin tags a stroke and a mesh
 * history entry with the same resetOp, and the ByOp undo and redo calls use that tag to undo both
 * together.
 */
package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.activity.edit.MultiStickerActivity;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.VectorMath;
import com.welnolix.perfectme.util.Vector2;

import java.util.ArrayList;

/**
 * pointInMesh, isNearMesh and replaceBitmap index a 3x3 vertex grid. The default meshCols and
 * meshRows of 2 give that grid through getVertex's row stride of colCount + 1.
 */
public class StickerMeshView extends MeshTouchView {
    /**
     * Mask drawn over the sticker with DST_OUT. It is created once at the view's size by
     * ensureCanvas and keeps that size.
     */
    public Bitmap stickerBitmap;
    public Canvas stickerCanvas;
    /**
     * Set by layoutMesh and cleared by clearMesh. While it is true, layout passes and focus
     * changes do not place the mesh again.
     */
    public boolean positioned = false;
    public float centerX;
    public float centerY;
    public int meshCols = 2;
    public int meshRows = 2;
    public StickerBean.ResourceBean selectedResource;
    /**
     * Fraction of the view width (weightY: height) where layoutMesh puts the center vertex. A zero
     * in either one means unset, and layoutMesh then centers the mesh and stores 0.5.
     */
    private float weightX;
    private float weightY;
    public float tempRotateAngle;
    /**
     * The mask is drawn scaled by zoom about its own center and shifted by panX/panY. The stroke
     * methods invert the same mapping.
     */
    public float zoom = 1;
    public float panX = 0;
    public float panY = 0;

    /**
     * Stroke history for the mask, kept apart from the base class's undoStack and redoStack of
     * mesh edits.
     */
    public ArrayList<WidthPathBean> undoPaths = new ArrayList<>();
    public ArrayList<WidthPathBean> redoPaths = new ArrayList<>();

    public float brushScale = 1;
    /**
     * Last accepted brush point in view coordinates. The add and erase strokes share it, and each
     * new segment starts from it.
     */
    public PointF lastPoint = new PointF();
    /**
     * A null xfermode paints with the default source-over mode, so added strokes put opaque white
     * into the mask.
     */
    private Xfermode addXfermode;
    private Xfermode eraseXfermode;
    /**
     * Set by setScale. onDraw applies pendingScale just before drawing.
     */
    private boolean scaleDirty;
    private float pendingScale;

    /**
     * When set, strokes go through the static MultiStickerActivity.sharedPath, so several views
     * can record one stroke.
     */
    public boolean sharedMode;

    public WidthPathBean currentPath;
    public Paint brushPaint;
    public Paint stickerPaint;

    public String resourcePath;
    public boolean isPro;

    /**
     * Only a positive value replaces the computed fit in layoutMesh; -1 leaves the fit in place.
     */
    public float initialScale = -1;
    // Placement the sticker screens set right after creating the view, before layout; layoutMesh
    // reads them. placeOffsetY moves the placed sticker down by that many sticker heights
    // (EasySticker's per-item values: choker 1.2 below, hat/ear/crown 1.5 and glasses 0.2 above the
    // weight point); fitDivisor replaces the 2 of the default fit getWidth() / 2 / bitmapWidth (the
    // screens pass 3). fitHeightDivisor, when set, also bounds that fit by getHeight() the same way.
    private float placeOffsetY;
    private float fitDivisor = 2;
    private float fitHeightDivisor;
    // Background (target mesh) transform the sticker was last placed against, and the sticker
    // offset at the end of the last gesture; set by the tag touch views.
    public float refScale = 1, refOffsetX, refOffsetY;
    public float startOffsetX, startOffsetY;

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public boolean isPro() {
        return isPro;
    }

    /**
     * Only the two-argument constructor sets up the paints, the xfermodes, the software layer and
     * the layout listener. With this one, brushPaint and stickerPaint stay null.
     */
    public StickerMeshView(Context context) {
        super(context);
    }

    public StickerMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        addXfermode = null;
        eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        // With a software layer, the view draws into its own buffer, so DST_OUT removes only this
        // view's pixels.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        brushPaint = new Paint();
        brushPaint.setStrokeWidth(60);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setColor(0xffffffff);

        stickerPaint = new Paint();
        stickerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Lays out the mesh on the first layout pass after the view has a size and both the mesh
        // and the bitmap exist.
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!positioned) layoutMesh();
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A scale set before layout or between frames is applied here, before the base class draws
        // the mesh.
        if (scaleDirty) {
            scaleDirty = false;
            setScale2(pendingScale);
        }
        super.onDraw(canvas);
        if (null != stickerBitmap && !stickerBitmap.isRecycled()) {
            // The destination rect follows the zoom and pan. With a 1000 px wide mask, zoom 2 and
            // panX 0, it runs from -500 to 1500, so each mask pixel covers two screen pixels
            // around the center.
            canvas.drawBitmap(stickerBitmap,
                    new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight()),
                    new Rect((int) (stickerBitmap.getWidth() * (1 - zoom) / 2f + panX),
                            (int) (stickerBitmap.getHeight() * (1 - zoom) / 2f + panY),
                            (int) (stickerBitmap.getWidth() * (1 + zoom) / 2f + panX),
                            (int) (stickerBitmap.getHeight() * (1 + zoom) / 2f + panY)),
                    stickerPaint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // On focus the view has its final size, so the mask can be created at getWidth() x
            // getHeight().
            ensureCanvas(getWidth(), getHeight());
            if (!positioned) {
                layoutMesh();
            }
        }
    }

    /**
     * Drops the bitmap and the mesh and resets the transform. The weights are kept, so the next
     * layoutMesh places the mesh at the same spot.
     */
    public void clearMesh() {
        bitmap = null;
        verts = null;
        positioned = false;
        offsetX = 0;
        offsetY = 0;
        scale = 1;
    }

    public void layoutMesh() {
        // Layout cannot run until the view has a width and the mesh has been built from a bitmap.
        if (getWidth() == 0 || verts == null || bitmap == null) {
            return;
        }
        positioned = true;
        // Moves the center vertex (index vertexCount / 2) to the weight point. Example: weights
        // 0.5/0.3 on a 1080x1920 view put it at (540, 576).
        if (weightX != 0 && weightY != 0) {
            translate(getWidth() * weightX - verts[vertexCount / 2 * 2], getHeight() * weightY - verts[vertexCount / 2 * 2 + 1]);
        } else {
            translate(getWidth() / 2f - verts[vertexCount / 2 * 2], getHeight() / 2f - verts[vertexCount / 2 * 2 + 1]);
            setWeightX(0.5f);
            setWeightY(0.5f);
        }
        // The default scale fits the bitmap to half the view width (fitDivisor 2). A 1080 px view
        // with a 540 px bitmap gives 1.0. A positive initialScale overrides it.
        float fitScale = getWidth() * 1f / fitDivisor / bitmap.getWidth();
        // Height bound example: a 1080x1920 view, a 540x1200 bitmap, fitDivisor 2 and
        // fitHeightDivisor 4 give min(1.0, 1920 / 4 / 1200 = 0.4) = 0.4.
        if (fitHeightDivisor > 0) {
            fitScale = Math.min(fitScale, getHeight() * 1f / fitHeightDivisor / bitmap.getHeight());
        }
        setScale2(fitScale);
        // Runs after the fit, so it replaces the fit rather than multiplying it.
        if (initialScale > 0) {
            setScale2(initialScale);
        }
        if (placeOffsetY != 0) {
            // Sticker height from the first to the last vertex row, after scaling.
            translate(offsetX, offsetY + placeOffsetY * (verts[vertexCount * 2 - 1] - verts[1]));
        }
    }

    // Vertical offset in sticker heights (positive is down) and the default fit divisor; see the
    // fields.
    public void setOffset(float offsetY, float fitDivisor) {
        this.placeOffsetY = offsetY;
        this.fitDivisor = fitDivisor;
    }

    // StickerActivity's body stickers (3.5f, 4.0f) and MultiStickerActivity's tattoos (its
    // setMeshSize(2.5f, 3) and (2, 3), a size, not a placement): the default fit takes at most
    // 1 / widthDivisor of the view width and 1 / heightDivisor of its height (both halved like the
    // plain fit). Tablets and small screens still override it with initialScale.
    public void setScaleRange(float widthDivisor, float heightDivisor) {
        this.fitDivisor = widthDivisor;
        this.fitHeightDivisor = heightDivisor;
    }

    /**
     * Makes the mask bitmap on the first call and rebinds the existing canvas on later calls. The
     * size is taken only on creation.
     */
    public void ensureCanvas(int width, int height) {
        try {
            if (stickerBitmap == null) {
                // If creation throws, for example with a zero size, the exception is swallowed and
                // stickerBitmap and stickerCanvas stay null. The stroke methods return early in
                // that case.
                stickerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                stickerCanvas = new Canvas(stickerBitmap);
            } else if (stickerCanvas != null) {
                stickerCanvas.setBitmap(stickerBitmap);
            }
            if (stickerCanvas == null) {
                stickerCanvas = new Canvas(stickerBitmap);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Empties both the mesh history and the stroke history. It does not clear the mask pixels.
     */
    public void clearAll() {
        undoStack.clear();
        redoStack.clear();
        undoPaths.clear();
        redoPaths.clear();
    }

    public boolean hasNoBitmap() {
        return bitmap == null;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    public boolean hasNoMesh() {
        return verts == null;
    }

    /**
     * Hit test for the mesh handles. It checks each vertex within about 28 px (a squared distance
     * below 800) and a rotate handle past the bottom-right vertex.
     */
    public boolean isNearMesh(float x, float y) {
        for (int i = 0; i < vertexCount; i++) {
            if (getVertex(i % 3, i / 3).distanceSquared(x, y) < 800) {
                return true;
            }
        }

        float rotatePointDistance = 75;
        float verticalDistance = getVertex(1, 1).distance(getVertex(2, 2));
        // Unit vector from vertex (1,1) to (2,2), times 75. The handle therefore sits 75 px beyond
        // the bottom-right corner along the diagonal from the center.
        float offsetX = -(getVertex(1, 1).x - getVertex(2, 2).x) / verticalDistance * rotatePointDistance;
        float offsetY = -(getVertex(1, 1).y - getVertex(2, 2).y) / verticalDistance * rotatePointDistance;

        // Integer division makes the limit 2500, a radius of 50 px around the handle.
        return getVertex(2, 2).translate(offsetX, offsetY).distanceSquared(x, y) < 5000 / 2;
    }

    // Ray casting over the outer ring of the 3x3 mesh vertices.
    public boolean pointInMesh(float x, float y) {
        // Vertex indexes walked around the border of the 3x3 grid: top row, right column, bottom
        // row backwards, then up the left column.
        int[] indexes = {0, 1, 2, 5, 8, 7, 6, 3};
        boolean found = false;
        for (int i = 0; i < 8; i++) {
            int nextIdx = (i + 1) % 8;
            // The half-open test (one end above, the other at or below y) counts a vertex lying on
            // the ray for only one of its two edges.
            if ((y > verts[indexes[nextIdx] * 2 + 1] && y <= verts[indexes[i] * 2 + 1]
                    || y > verts[indexes[i] * 2 + 1] && y <= verts[indexes[nextIdx] * 2 + 1])
                    && (verts[indexes[nextIdx] * 2] <= x || verts[indexes[i] * 2] <= x)) {
                // X where the edge crosses the horizontal line through y. Each crossing to the
                // left of x flips found, so an odd count means the point is inside.
                float nextx = verts[indexes[nextIdx] * 2] + (y - verts[indexes[nextIdx] * 2 + 1])
                        / (verts[indexes[i] * 2 + 1] - verts[indexes[nextIdx] * 2 + 1])
                        * (verts[indexes[i] * 2] - verts[indexes[nextIdx] * 2]);
                if (nextx < x) found = !found;
            }
        }
        return found;
    }

    /**
     * x and y are absolute offsets. The vertices move by the change from the current offset, then
     * scale about the view center by the ratio of the new scale to the old one.
     */
    public void moveAndScale(float x, float y, float scale) {
        if (verts == null) {
            return;
        }
        if (stickerBitmap != null) {
            int bitW = stickerBitmap.getWidth();
            int bitH = stickerBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.setTranslate(x - offsetX, y - offsetY);
            matrix.postScale(scale / this.scale, scale / this.scale, bitW / 2f,
                    bitH / 2f);
        }
        float deltaX = x - offsetX;
        float deltaY = y - offsetY;
        offsetX = x;
        offsetY = y;
        for (int i = 0; i < vertexCount; i++) {
            float vx = verts[i * 2];
            float vy = verts[i * 2 + 1];
            verts[i * 2] = vx + deltaX;
            verts[i * 2 + 1] = vy + deltaY;
        }
        // Example: the scale goes from 1 to 2 with the view center at 540, so a vertex at x 640
        // moves to 740.
        float scaleFactor = scale / this.scale;
        this.scale = scale;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < vertexCount; i++) {
            float vx = verts[i * 2];
            float vy = verts[i * 2 + 1];
            verts[i * 2] = (vx - centerX) * scaleFactor + centerX;
            verts[i * 2 + 1] = (vy - centerY) * scaleFactor + centerY;
        }
    }

    // Repositions every vertex except the center one relative to the saved vertices.
    public void rotateVertices(float rotation) {
        if (verts == null) {
            return;
        }
        // savedVerts supplies the reference layout, so it must hold a snapshot before this is
        // called. The center vertex keeps its current position and is the pivot.
        float[] oldVertices = savedVerts;
        for (int i = 0; i < vertexCount; i++) {
            if (i == vertexCount / 2) {
                continue;
            }

            float originX = verts[vertexCount / 2 * 2];
            float originY = verts[vertexCount / 2 * 2 + 1];

            float dstX = oldVertices[i * 2];

            float moveX = dstX - oldVertices[vertexCount / 2 * 2];

            // Horizontal offsets from the center shrink by sin(rotation). At rotation pi/2, sin is
            // 1 and cos is 0, so the saved shape comes back moved to the current center.
            verts[i * 2] = originX + moveX * (float) Math.sin(rotation);
            verts[i * 2 + 1] = originY - oldVertices[vertexCount / 2 * 2 + 1] + oldVertices[i * 2 + 1] +
                    moveX * (float) Math.cos(rotation) * (oldVertices[i * 2 + 1] - originY) / 2000;
        }
        invalidate();
    }

    @Override
    public void recycleBitmaps() {
        super.recycleBitmaps();
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
            stickerBitmap = null;
            System.gc();
        }
    }


    @Override
    public void ignoreTouch(final float x, final float y) {

    }

    public void setTempRotateAngle(float tempRotateAngle) {
        this.tempRotateAngle = tempRotateAngle;
    }

    public float getTempRotateAngle() {
        return tempRotateAngle;
    }

    public void setWeightX(float weightX) {
        this.weightX = weightX;
    }

    public void setWeightY(float weightY) {
        this.weightY = weightY;
    }
    public float getWeightX() {
        return weightX;
    }
    public float getWeightY() {
        return weightY;
    }


    /**
     * Row-major index with colCount + 1 vertices per row. With colCount 2, vertex (1,1) is index
     * 4, the center.
     */
    public Vector2 getVertex(int col, int row) {
        return new Vector2(verts[((colCount + 1) * row + col) * 2], verts[(row * (colCount + 1) + col) * 2 + 1]);
    }

    public void setVertex(Vector2 v, int col, int row) {
        verts[((colCount + 1) * row + col) * 2] = v.x;
        verts[(row * (colCount + 1) + col) * 2 + 1] = v.y;
        invalidate();
    }

    public void initMesh(Bitmap bitmap) {
        initMesh(bitmap, meshCols, meshRows);
    }

    /**
     * True when the top mesh entry or the top stroke is an ordinary edit rather than a reset
     * marker.
     */
    public boolean hasUndoableAction() {
        return !undoStack.isEmpty() && !undoStack.get(undoStack.size() - 1).isReset()
                || !undoPaths.isEmpty() && !undoPaths.get(undoPaths.size() - 1).isReset();
    }

    public boolean hasUndoPaths() {
        return undoPaths.size() > 0;
    }

    public boolean hasRedoPaths() {
        return redoPaths.size() > 0;
    }

    public void setUndoAble(boolean b) {
        editActivity.setUndoEnabled(b);
    }

    public void setRedoAble(boolean b) {
        editActivity.setRedoEnabled(b);
    }

    /**
     * Swaps the sticker image but keeps its placement. The old center vertex, scale and rotation
     * are captured, the mesh is rebuilt as a 3x3 grid with the transform reset, and then
     * translate, scale and rotate are applied again in that order.
     */
    public void replaceBitmap(Bitmap bitmap) {
        if (verts == null) {
            setBitmap(bitmap);
            return;
        }
        // verts[8] and verts[9] hold the center vertex of the 3x3 grid.
        float oldCenterX = verts[8];
        float oldCenterY = verts[9];

        float oldScale = scale;
        float oldRotation = rotation;

        offsetX = 0;
        offsetY = 0;
        scale = 1;
        rotation = 0;

        initMesh(bitmap, 2, 2);

        translate(oldCenterX - verts[8], oldCenterY - verts[9]);
        setScale2(oldScale);
        rotate(oldRotation);

        invalidate();
    }

    /**
     * Only the first bitmap builds a mesh. A later, different bitmap replaces the old one after
     * recycleBitmap and keeps the existing vertices.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap == null) {
            initMesh(bitmap);
        } else if (this.bitmap != bitmap) {
            recycleBitmap();
            this.bitmap = bitmap;
        }
        invalidate();
    }

    /**
     * Deferred: onDraw applies the value through setScale2.
     */
    public void setScale(float scale) {
        pendingScale = scale;
        scaleDirty = true;
    }

    /**
     * Renders the sticker at the target image's resolution and draws the part over the target
     * bitmap onto mainCanvas, stretched to fill it. An exception before the final draw leaves
     * mainCanvas unchanged.
     */
    public void drawTo(Canvas mainCanvas, TargetMeshView targetMeshView) {
        try {
            // Image pixels per displayed pixel. A 3000 px wide target bitmap shown 1000 px wide
            // gives 3, so every vertex coordinate is tripled.
            float tempScale = targetMeshView.bitmap.getWidth() * 1.0f / targetMeshView.meshWidth;
            float[] stickerVerts = verts.clone();
            for (int i = 0; i < stickerVerts.length; i++) {
                stickerVerts[i] *= tempScale;
            }
            Bitmap stickerTempBitmap = Bitmap.createBitmap((int) (targetMeshView.getWidth() * tempScale), (int) (targetMeshView.getHeight() * tempScale), Bitmap.Config.ARGB_8888);
            Canvas stickerTempCanvas = new Canvas(stickerTempBitmap);
            Paint paint = new Paint();
            paint.setAlpha((int) (getAlpha() * 255));
            paint.setAntiAlias(true);

            if (BitmapUtils.isBitmapValid(bitmap)) {
                stickerTempCanvas.drawBitmapMesh(bitmap, colCount, rowCount,
                        stickerVerts, 0, null, 0, bitmapPaint);
            }
            if (BitmapUtils.isBitmapValid(stickerBitmap)) {
                // The view-sized mask is stretched over the whole enlarged buffer, so mask pixels
                // line up with the scaled vertices.
                stickerTempCanvas.drawBitmap(stickerBitmap,
                        new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight()),
                        new Rect(0, 0, stickerTempBitmap.getWidth(), stickerTempBitmap.getHeight()),
                        stickerPaint);
            }
            // Crops from the target's scaled bounds origin, limited to the target bitmap's size.
            // Example: boundsLeft 40 at scale 3 gives left 120.
            int left = Math.max(0, (int) (targetMeshView.boundsLeft * tempScale));
            int top = Math.max(0, (int) (targetMeshView.boundsTop * tempScale));
            int width = Math.min(stickerTempBitmap.getWidth() - left, targetMeshView.bitmap.getWidth());
            int height = Math.min(stickerTempBitmap.getHeight() - top, targetMeshView.bitmap.getHeight());
            mainCanvas.drawBitmap(stickerTempBitmap,
                    new Rect(left, top, left + width, top + height),
                    new Rect(0, 0, mainCanvas.getWidth(), mainCanvas.getHeight()),
                    paint);
            BitmapUtils.recycleBitmap(stickerTempBitmap);
        } catch (Exception ignored) {
        }

    }

    /**
     * Same render and crop as drawTo, but the buffer is sized from this view, and the cropped
     * bitmap is returned for the caller to own.
     */
    public Bitmap captureBitmap(TargetMeshView targetMeshView) {
        float tempScale = targetMeshView.bitmap.getWidth() * 1.0f / targetMeshView.meshWidth;
        float[] stickerVerts = verts.clone();
        for (int i = 0; i < stickerVerts.length; i++) {
            stickerVerts[i] *= tempScale;
        }
        Bitmap stickerTempBitmap = Bitmap.createBitmap((int) (getWidth() * tempScale), (int) (getHeight() * tempScale), Bitmap.Config.ARGB_8888);
        Canvas stickerTempCanvas = new Canvas(stickerTempBitmap);
        Paint paint = new Paint();
        paint.setAlpha((int) (getAlpha() * 255));
        if (BitmapUtils.isBitmapValid(bitmap)) {
            stickerTempCanvas.drawBitmapMesh(bitmap, colCount, rowCount,
                    stickerVerts, 0, null, 0, paint);
        }
        // On API levels above Q, DST_IN with white at alpha a multiplies each pixel's alpha by a /
        // 255 after the mesh is drawn.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            stickerTempCanvas.drawColor(Color.argb((int) (getAlpha() * 255), 255, 255, 255), PorterDuff.Mode.DST_IN);
        }
        if (BitmapUtils.isBitmapValid(stickerBitmap)) {
            stickerTempCanvas.drawBitmap(stickerBitmap,
                    new Rect(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight()),
                    new Rect(0, 0, stickerTempBitmap.getWidth(), stickerTempBitmap.getHeight()),
                    stickerPaint);
        }
        int left = Math.max(0, (int) (targetMeshView.boundsLeft * tempScale));
        int top = Math.max(0, (int) (targetMeshView.boundsTop * tempScale));
        Bitmap finalBitmap = Bitmap.createBitmap(stickerTempBitmap, left, top,
                Math.min(stickerTempBitmap.getWidth() - left, targetMeshView.bitmap.getWidth()),
                Math.min(stickerTempBitmap.getHeight() - top, targetMeshView.bitmap.getHeight()));
        // createBitmap can return its source when the crop covers the whole image, so the buffer
        // is recycled only when a separate crop came back.
        if (stickerTempBitmap != finalBitmap && !stickerTempBitmap.isRecycled()) {
            stickerTempBitmap.recycle();
            System.gc();
        }
        return finalBitmap;
    }

    /**
     * Renders at view resolution, without the target scaling or crop. If the mesh, the sticker or
     * the mask is missing, it returns the cached backup bitmap instead.
     */
    public Bitmap exportMesh() {
        if (verts != null && BitmapUtils.isBitmapValid(bitmap) && BitmapUtils.isBitmapValid(stickerBitmap)) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAlpha((int) (getAlpha() * 255));
            canvas.drawBitmapMesh(this.bitmap, colCount, rowCount,
                    verts, 0, null, 0, paint);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                canvas.drawColor(Color.argb((int) (getAlpha() * 255), 255, 255, 255), PorterDuff.Mode.DST_IN);
            }
            // The mask is drawn at its own 0,0 with DST_OUT, without the zoom and pan that onDraw
            // applies.
            canvas.drawBitmap(stickerBitmap, 0, 0, stickerPaint);
            return bitmap;
        } else {
            return PageCache.getInstance().getBackupBitmap();
        }
    }

    /**
     * Moves the last stroke to redoPaths, clears the mask and replays the remaining strokes in
     * order, because a blurred stroke cannot be subtracted back out. The undo and redo buttons are
     * switched only when a list goes between empty and non-empty.
     */
    @Nullable
    public WidthPathBean undoStroke() {
        if (!hasUndoPaths()) {
            return null;
        }
        if (redoPaths.size() == 0) {
            setRedoAble(true);
        }
        WidthPathBean pathBean = undoPaths.get(undoPaths.size() - 1);
        redoPaths.add(pathBean);
        undoPaths.remove(undoPaths.size() - 1);
        stickerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (WidthPathBean widthPath : undoPaths) {
            drawPath(widthPath);
        }
        invalidate();

        if (undoPaths.size() == 0) {
            setUndoAble(false);
        }

        return pathBean;
    }

    /**
     * Replaying only the restored stroke on top is enough, because strokes are applied in list
     * order.
     */
    @Nullable
    public WidthPathBean redoStroke() {
        if (!hasRedoPaths()) {
            return null;
        }
        if (undoPaths.size() == 0) {
            setUndoAble(true);
        }
        WidthPathBean pathBean = redoPaths.get(redoPaths.size() - 1);
        redoPaths.remove(redoPaths.size() - 1);
        undoPaths.add(pathBean);

        drawPath(pathBean);
        invalidate();
        if (redoPaths.size() == 0) {
            setRedoAble(false);
        }

        return pathBean;
    }

    /**
     * Undoes a stroke only when the top stroke carries currentOp as its resetOp, so the stroke
     * part of a reset is undone together with its mesh part.
     */
    @Nullable
    public WidthPathBean undoStrokeByOp(int currentOp) {
        if (!canUndo()) {
            return null;
        }
        if (undoPaths.size() > 0 && undoPaths.get(undoPaths.size() - 1).resetOp == currentOp) {
            return undoStroke();
        }
        return null;
    }

    /**
     * Redo counterpart: redoes the top stroke only if it was tagged with redoOp.
     */
    @Nullable
    public WidthPathBean undoStrokeByRedoOp(int redoOp) {
        if (!hasRedoPaths()) {
            return null;
        }
        if (redoPaths.size() > 0 && redoPaths.get(redoPaths.size() - 1).resetOp == redoOp) {
            return redoStroke();
        }
        return null;
    }

    /**
     * Paints a blurred segment into the mask, which hides the sticker underneath. The passed
     * previous point is replaced by lastPoint, and moves shorter than 8 px from lastPoint are
     * dropped.
     */
    public void addStroke(float prevMeshX, float prevMeshY, float meshX, float meshY, float brushWidth) {
        if (stickerCanvas == null) return;
        if (VectorMath.distance(new float[]{lastPoint.x, lastPoint.y}, new float[]{meshX, meshY}) < 8) {
            return;
        }

        prevMeshX = lastPoint.x;
        prevMeshY = lastPoint.y;
        lastPoint.set(meshX, meshY);
        // Maps view coordinates into mask coordinates by undoing the zoom and pan. With a 1000 px
        // wide mask, zoom 2 and panX 0, x 700 maps to (700 - 500) / 2 + 500 = 600.
        meshX = (meshX - stickerBitmap.getWidth() / 2f - panX) / zoom + stickerBitmap.getWidth() / 2f;
        meshY = (meshY - stickerBitmap.getHeight() / 2f - panY) / zoom + stickerBitmap.getHeight() / 2f;
        prevMeshX = (prevMeshX - stickerBitmap.getWidth() / 2f - panX) / zoom + stickerBitmap.getWidth() / 2f;
        prevMeshY = (prevMeshY - stickerBitmap.getHeight() / 2f - panY) / zoom + stickerBitmap.getHeight() / 2f;
        brushWidth = brushWidth / zoom;
        // A new path starts when no stroke is open. In shared mode it also starts when the shared
        // stroke was just committed, even if currentPath is still set.
        if (currentPath == null) {
            Path path = new Path();
            currentPath = new WidthPathBean(path, brushWidth, true,
                    Math.max((brushWidth / 5) * 2 * brushScale, 0.01f), new ArrayList<>());
            path.moveTo(prevMeshX, prevMeshY);
        }
        if (sharedMode && MultiStickerActivity.sharedPath == null) {
            Path path = new Path();
            currentPath = new WidthPathBean(path, brushWidth, true,
                    Math.max((brushWidth / 5) * 2 * brushScale, 0.01f), new ArrayList<>());
            path.moveTo(prevMeshX, prevMeshY);
        }
        currentPath.path.lineTo(meshX, meshY);
        brushPaint.setXfermode(addXfermode);
        brushPaint.setStrokeWidth(brushWidth);
        // The blur radius is 2/5 of the brush width times brushScale, with a minimum of 0.01.
        // Example: width 60 and scale 1 give 24.
        brushPaint.setMaskFilter(new BlurMaskFilter(Math.max((brushWidth / 5) * 2 * brushScale, 0.01f), BlurMaskFilter.Blur.NORMAL));
        stickerCanvas.drawLine(prevMeshX, prevMeshY, meshX, meshY, brushPaint);
        currentPath.getPointList().add(WidthPathBean.getPointFList(prevMeshX, prevMeshY, meshX, meshY));
        if (sharedMode) {
            // Publishes the stroke so that commitPendingStroke, in whichever view commits it,
            // records this one.
            MultiStickerActivity.sharedPath = currentPath;
        }
        invalidate();
    }


    public void setBrushScale(float brushScale) {
        this.brushScale = brushScale;
    }

    /**
     * Replays a recorded stroke as independent line segments, using the stroke's own mode, width
     * and blur, so the replay matches the live drawing.
     */
    public void drawPath(WidthPathBean bean) {
        if (bean == null || brushPaint == null || stickerCanvas == null) {
            return;
        }
        // Each entry in the point list is a pair of points, flattened into x0, y0, x1, y1 for
        // drawLines.
        float[] pts = new float[bean.getPointList().size() * 4];
        for (int i = 0; i < bean.getPointList().size(); i++) {
            pts[i * 4] = bean.getPointList().get(i).get(0).x;
            pts[i * 4 + 1] = bean.getPointList().get(i).get(0).y;
            pts[i * 4 + 2] = bean.getPointList().get(i).get(1).x;
            pts[i * 4 + 3] = bean.getPointList().get(i).get(1).y;
        }
        brushPaint.setXfermode(bean.addMode ? addXfermode : eraseXfermode);
        brushPaint.setStrokeWidth(bean.radius);
        brushPaint.setMaskFilter(new BlurMaskFilter(bean.maskRadius, BlurMaskFilter.Blur.NORMAL));
        stickerCanvas.drawLines(pts, brushPaint);
        invalidate();
    }

    /**
     * Resets the mask and the mesh. Both resulting history entries get the same resetOp taken from
     * the incremented mode, so one undo step can undo both.
     */
    public void restoreOrigin() {
        if (verts == null || originVerts == null) {
            return;
        }
        int resetOp = ++mode;

        // Clears the mask pixels, then commits any open stroke so that the tag lands on the newest
        // stroke entry.
        if (undoPaths.size() != 0) {
            stickerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            commitPendingStroke();
            if (undoPaths.size() != 0) {
                undoPaths.get(undoPaths.size() - 1).resetOp = resetOp;
            }
        }

        // saveHistory records the current vertices before originVerts overwrites them, which keeps
        // the reset undoable.
        if (undoStack.size() != 0) {
            saveHistory();

            if (undoStack.size() != 0) {
                undoStack.get(undoStack.size() - 1).resetOp = resetOp;
            }

            System.arraycopy(originVerts, 0, verts, 0, originVerts.length);

            offsetX = 0;
            offsetY = 0;
            scale = 1;
            rotation = 0;


            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The midpoint of the first (top-left) and last (bottom-right) vertex is the mesh
            // center. Example: x from 0 to 300 gives 150, and a 1080 px view shifts it by 390.
            float oldCx = (verts[0] + verts[verts.length - 2]) / 2f;
            float oldCy = (verts[1] + verts[verts.length - 1]) / 2f;
            translate(cx - oldCx, cy - oldCy);
        }

        invalidate();
    }

    /**
     * Moves the open stroke into undoPaths and clears redoPaths, because a new edit makes redo
     * invalid. In shared mode the static sharedPath is the stroke that gets moved.
     */
    public void commitPendingStroke() {
        // Enables undo whenever the list was empty, before checking whether there is a stroke to
        // commit.
        if (undoPaths.size() == 0) {
            setUndoAble(true);
        }

        if (sharedMode) {
            if (MultiStickerActivity.sharedPath != null) {
                undoPaths.add(MultiStickerActivity.sharedPath);
                MultiStickerActivity.sharedPath = null;
            } else {
                return;
            }
        } else {
            if (currentPath != null) {
                undoPaths.add(currentPath);
                currentPath = null;
            } else {
                return;
            }
        }
        redoPaths.clear();
    }

    /**
     * Mirror of addStroke using DST_OUT on the mask. It removes mask coverage and so reveals the
     * sticker again, and it records addMode false so replays erase as well.
     */
    public void eraseStroke(float prevMeshX, float prevMeshY, float meshX, float meshY, float brushWidth) {
        if (stickerCanvas == null) return;
        try {
            if (VectorMath.distance(new float[]{lastPoint.x, lastPoint.y}, new float[]{meshX, meshY}) < 8) {
                return;
            }
            prevMeshX = lastPoint.x;
            prevMeshY = lastPoint.y;
            lastPoint.set(meshX, meshY);
            meshX = (meshX - stickerBitmap.getWidth() / 2f - panX) / zoom + stickerBitmap.getWidth() / 2f;
            meshY = (meshY - stickerBitmap.getHeight() / 2f - panY) / zoom + stickerBitmap.getHeight() / 2f;
            prevMeshX = (prevMeshX - stickerBitmap.getWidth() / 2f - panX) / zoom + stickerBitmap.getWidth() / 2f;
            prevMeshY = (prevMeshY - stickerBitmap.getHeight() / 2f - panY) / zoom + stickerBitmap.getHeight() / 2f;
            brushWidth = brushWidth / zoom;
            if (currentPath == null) {
                Path path = new Path();
                currentPath = new WidthPathBean(path, brushWidth, false,
                        Math.max((brushWidth / 5) * 2 * brushScale, 0.01f), new ArrayList<>());
                path.moveTo(prevMeshX, prevMeshY);
            }
            if (sharedMode && MultiStickerActivity.sharedPath == null) {
                Path path = new Path();
                currentPath = new WidthPathBean(path, brushWidth, false,
                        Math.max((brushWidth / 5) * 2 * brushScale, 0.01f), new ArrayList<>());
                path.moveTo(prevMeshX, prevMeshY);
            }
            currentPath.path.lineTo(meshX, meshY);
            // Erasing uses DST_OUT on the mask, the opposite of the source-over painting in
            // addStroke.
            brushPaint.setXfermode(eraseXfermode);
            brushPaint.setStrokeWidth(brushWidth);
            brushPaint.setMaskFilter(new BlurMaskFilter(Math.max((brushWidth / 5) * 2 * brushScale, 0.01f), BlurMaskFilter.Blur.NORMAL));
            stickerCanvas.drawLine(prevMeshX, prevMeshY, meshX, meshY, brushPaint);
            currentPath.getPointList().add(WidthPathBean.getPointFList(prevMeshX, prevMeshY, meshX, meshY));
            invalidate();
            if (sharedMode) {
                MultiStickerActivity.sharedPath = currentPath;
            }
        } catch (Exception ignored) {

        }
    }

    /** What MeshBinder attaches to the sticker's mesh parameters. */
    public interface Listener {
    }
}
