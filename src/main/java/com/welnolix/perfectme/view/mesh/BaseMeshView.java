/*
 * Draws a bitmap through a deformable vertex grid with Canvas.drawBitmapMesh and lets callers
 * translate, scale, rotate, zoom, flip and retint it. initMesh has to run first, because it builds
 * the vertex arrays that every geometric operation changes in place around the middle vertex.
 * saveState, undo and redo move HistoryBean snapshots between two stacks and tell the
 * ToggleListener whether each stack still has entries. When a bitmap is replaced, the old one is
 * recycled unless isCachedBitmap matches it against the shared history or image cache.
 */
package com.welnolix.perfectme.view.mesh;

import app.glthread.BitmapProcessor;

import app.util2.DeviceTier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.perfectme.bean.HistoryBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.manager.BitmapCache;
import com.welnolix.perfectme.util.BitmapUtil;

import java.util.ArrayList;

import app.util6.ThreadUtil;
import app.util6.ToggleListener;

public abstract class BaseMeshView extends View {
    /**
     * The grid has 62 cells per side when isAndroid13OrNewer returns true and 120 otherwise. For
     * example, 62 gives 63 * 63 = 3969 vertices, which is 7938 floats.
     */
    public static final int GRID_SIZE = DeviceTier.isAndroid13OrNewer() ? 62 : 120;
    /**
     * Return whether has changes.
     */
    public boolean hasChanges() {
        // Each term compares current state with its neutral or base value: alpha 1, hue 0, the
        // base offsets, baseVerts and both flip flags unset.
        return getAlpha() != 1f
                || getHue() != 0f
                || baseOffsetX != offsetX
                || baseOffsetY != offsetY
                || isMeshModified()
                || flippedHorizontally
                || flippedVertically;
    }
    private String currentSku;
    protected float hue;
    protected float baseAlpha;
    protected int editMode;
    private boolean flippedHorizontally;
    private boolean flippedVertically;
    public int meshRows;
    public int meshCols;
    /**
     * Interleaved x,y pairs in row-major grid order, with length vertCount * 2. This is the array
     * passed to drawBitmapMesh.
     */
    public float[] verts;
    /**
     * The undeformed grid built by initMesh.
     */
    public float[] initVerts;
    /**
     * Refreshed with a copy of verts after every save, undo and redo.
     */
    public float[] lastVerts;
    /**
     * The reference mesh for isMeshModified and reset. reset clones it, so it must be set before
     * reset is called.
     */
    public float[] baseVerts;
    public float[] faceTempVerts;
    public int vertCount;
    public String curBitmapPath;
    public Bitmap bitmap;
    /**
     * An untinted copy of the bitmap that serves as the source for every hue pass, so tints do not
     * stack.
     */
    public Bitmap hueBitmap;
    /**
     * Incremented on each setHue call; an asynchronous result whose captured serial no longer
     * matches is dropped.
     */
    private int hueSerial;
    private BitmapProcessor hueProcessor;
    public ArrayList undoStack;
    public ArrayList redoStack;

    /**
     * Radians, as passed to Math.cos and Math.sin; rotateMesh applies only the difference from
     * this value.
     */
    public float rotation;
    /**
     * The absolute scale; scaleMesh and zoomAt apply the ratio between the new value and this one.
     */
    public float scale;
    public float offsetX;
    public float offsetY;
    public float baseOffsetX;
    public float baseOffsetY;
    /**
     * Written by saveTransform; zoomAt also shifts the saved offsets by its correction.
     */
    public float savedScale;
    public float savedOffsetX;
    public float savedOffsetY;
    public float anchorX;
    public float anchorY;
    public RectF bounds;
    public RectF tempBounds;
    public ToggleListener editActivity;
    protected Paint bitmapPaint;
    public Paint fillPaint;

    public BaseMeshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        meshRows = meshCols = GRID_SIZE;
        vertCount = (meshCols + 1) * (meshRows + 1);
        curBitmapPath = null;
        bitmap = null;
        hueBitmap = null;
        undoStack = new ArrayList();
        redoStack = new ArrayList();

        rotation = 0f;
        scale = 1f;
        offsetX = offsetY = 0f;
        baseOffsetX = baseOffsetY = 0f;
        savedScale = 1f;
        savedOffsetX = savedOffsetY = 0f;
        anchorX = anchorY = 0f;
        bounds = new RectF();
        tempBounds = new RectF();
        fillPaint = new Paint();
        baseAlpha = 1f;
        editMode = 0;


        if (context instanceof ToggleListener) {
            editActivity = (ToggleListener) context;
        }

        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
    }

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    protected boolean isCachedBitmap(Bitmap bitmap) {
        return bitmap == EditHistory.getInstance().getCurrentBitmap()
            || bitmap == EditHistory.getInstance().getScaledBitmap()
            || bitmap == EditHistory.getInstance().getPreviewBitmap()
            || bitmap == BitmapCache.getInstance().getImage();
    }

    public float getCenterX() {
        // Index vertCount / 2 is the middle vertex. With 3969 vertices that is 1984, which is row
        // 31, column 31 (31 * 63 + 31).
        return verts[vertCount / 2 * 2];
    }

    public float getCenterY() {
        return verts[vertCount / 2 * 2 + 1];
    }

    public String getCurBitmapPath() {
        return curBitmapPath;
    }

    public HistoryBean getCurStatusBean() {
        // snapshotVerts returns its argument unchanged here; the clone keeps the snapshot apart
        // from later edits.
        return new HistoryBean(snapshotVerts(verts.clone()), scale, offsetX, offsetY, hue, getAlpha());
    }

    public String getCurrentSku() {
        return currentSku;
    }

    public Paint getFilterBitmapPaint() {
        return bitmapPaint;
    }

    public float getHue() {
        return hue;
    }

    /**
     * Flip the bitmap horizontally.
     */
    public void flipHorizontal() {
        Matrix flipMatrix = new Matrix();
        flipMatrix.postScale(-1, 1);
        // Both bitmaps are flipped so that later hue passes keep the same orientation. The toggled
        // flag lets reset undo the flip by flipping again.
        bitmap = flipBitmap(flipMatrix, bitmap);
        hueBitmap = flipBitmap(flipMatrix, hueBitmap);
        invalidate();
        flippedHorizontally = !flippedHorizontally;
    }

    private Bitmap flipBitmap(Matrix reverseMatrix, Bitmap sourceBitmap) {
        if (sourceBitmap == null) {
            return null;
        }
        Bitmap flipBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), reverseMatrix, true);
        // createBitmap can return the source itself, so the source is recycled only when a
        // distinct copy was made and the source is not a cached bitmap.
        if (flipBitmap != sourceBitmap && !isCachedBitmap(sourceBitmap)) {
            BitmapUtil.recycle(sourceBitmap);
        }
        return flipBitmap;
    }

    public void initMesh(Bitmap bitmap, int cols, int rows) {
        if (bitmap == null) return;
        // This replaces the constructor's paint with one that has no anti-alias flag but keeps
        // bitmap filtering.
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        meshCols = cols;
        meshRows = rows;
        vertCount = (cols + 1) * (rows + 1);
        initVerts = new float[vertCount * 2];
        verts = new float[vertCount * 2];
        // The previous bitmap is released before the field is overwritten on the next line.
        recycleBitmaps();
        this.bitmap = bitmap;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int index = 0;
        for (int y = 0; y < meshRows + 1; y++) {
            // the grid step is computed in float, so the grid spans the whole bitmap
            float fy = (float) bitmapHeight / meshRows * y;
            for (int x = 0; x < meshCols + 1; x++) {
                float fx = (float) bitmapWidth / meshCols * x;
                // Coordinates are halved, so the mesh covers half the bitmap's pixel size. With
                // width 1240 and 62 columns the step is 20, and column 62 lands at 1240 / 2 = 620.
                initVerts[index * 2 + 0] = fx / 2;
                initVerts[index * 2 + 1] = fy / 2;
                ++index;
            }
        }
        verts = initVerts.clone();
        lastVerts = initVerts.clone();
    }

    private boolean isMeshModified() {
        if (verts == null || baseVerts == null) return false;
        // Only the overlapping prefix of the two arrays is compared; if either array is null the
        // mesh counts as unmodified.
        for (int i = 0; i < verts.length; i++) {
            if (i >= baseVerts.length) {
                break;
            }

            if (verts[i] != baseVerts[i]) {
                return true;
            }
        }
        return false;
    }

    public float[] snapshotVerts(float[] verts) {
        return verts;
    }

    public float[] restoreVerts(float[] verts) {
        return verts;
    }

    public void translate(float x, float y) {
        if (verts == null) return;
        // x and y are absolute offsets, and only the change is applied. For example, offsetX 10
        // followed by translate(25, …) moves every vertex 15 right.
        float dx = x - offsetX;
        float dy = y - offsetY;
        offsetX = x;
        offsetY = y;
        for (int i = 0; i < vertCount; i++) {
            float vx = verts[i * 2 + 0];
            float vy = verts[i * 2 + 1];
            verts[i * 2 + 0] = vx + dx;
            verts[i * 2 + 1] = vy + dy;
        }
        invalidate();
    }

    public HistoryBean undoWithOp(int op) {
        if (canUndo()) {
            // The top entry is undone only when its resetOp equals op; otherwise null is returned
            // and both stacks stay untouched.
            if ((undoStack.size() > 0) && (((HistoryBean) undoStack.get(undoStack.size() - 1)).resetOp == op)) {
                return undo();
            }
            return null;
        }
        return null;
    }

    public HistoryBean undo() {
        if (!canUndo() || verts == null) {
            return null;
        }
        HistoryBean undoBean = (HistoryBean) undoStack.get(undoStack.size() - 1);
        HistoryBean redoBean = new HistoryBean(
                snapshotVerts(verts.clone()),
                scale,
                offsetX,
                offsetY,
                hue,
                getAlpha()
        );
        // Carrying resetOp over lets redoWithOp match the same operation later.
        redoBean.resetOp = undoBean.resetOp;
        redoStack.add(redoBean);
        // The bean's array is adopted directly after passing through the restoreVerts hook.
        verts = restoreVerts(undoBean.getVerts());
        faceTempVerts = undoBean.getFaceTempVerts();
        scale = undoBean.getScale();
        offsetX = undoBean.getOffsetX();
        offsetY = undoBean.getOffsetY();
        lastVerts = verts.clone();
        setHue(undoBean.getHue());
        setAlpha(undoBean.getAlpha());
        undoStack.remove(undoStack.size() - 1);
        invalidate();

        // onEnabledChanged reports whether undo is still possible, and onSelectedChanged whether
        // redo is.
        editActivity.onEnabledChanged(undoStack.size() != 0);
        editActivity.onSelectedChanged(redoStack.size() != 0);
        return undoBean;
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Save the current state to the undo stack.
     */
    public void saveState() {
        // The listener is told undo is available on the first save, before the verts check runs.
        if (undoStack.size() == 0) editActivity.onEnabledChanged(true);

        if (verts == null) return;
        float[] snapshot = snapshotVerts(verts.clone());
        undoStack.add(new HistoryBean(
                snapshot,
                scale,
                offsetX,
                offsetY,
                hue,
                getAlpha()
        ));
        lastVerts = verts.clone();
        // A new edit discards the redo history, and the listener is told that redo is unavailable.
        redoStack.clear();

        editActivity.onSelectedChanged(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // Drawing happens only with a valid bitmap and an existing mesh; any exception while
            // drawing is caught and that frame is skipped.
            if (BitmapUtil.isValid(bitmap)) {
                if (verts != null) {
                    canvas.drawBitmapMesh(bitmap, meshCols, meshRows, verts, 0, null, 0, bitmapPaint);
                }
            }
        } catch (Exception e) {
        }
    }

    public HistoryBean redoWithOp(int op) {
        if (canRedo()) {
            // Mirrors undoWithOp: the top redo entry is applied only when its resetOp equals op.
            if ((redoStack.size() > 0) && (((HistoryBean) redoStack.get(redoStack.size() - 1)).resetOp == op)) {
                return redo();
            }
            return null;
        }
        return null;
    }

    public HistoryBean redo() {
        if (!canRedo() || verts == null) {
            return null;
        }
        HistoryBean redoBean = (HistoryBean) redoStack.get(redoStack.size() - 1);
        // The current state is pushed onto the undo stack before the redo entry overwrites it.
        undoStack.add(
                new HistoryBean(
                        snapshotVerts(verts.clone()),
                        scale,
                        offsetX,
                        offsetY,
                        hue,
                        getAlpha()
                )
        );
        scale = redoBean.getScale();
        offsetX = redoBean.getOffsetX();
        offsetY = redoBean.getOffsetY();
        verts = restoreVerts(redoBean.getVerts());
        faceTempVerts = redoBean.getFaceTempVerts();
        lastVerts = verts.clone();
        setHue(redoBean.getHue());
        setAlpha(redoBean.getAlpha());
        redoStack.remove(redoStack.size() - 1);
        invalidate();

        editActivity.onEnabledChanged(undoStack.size() != 0);
        editActivity.onSelectedChanged(redoStack.size() != 0);

        return redoBean;
    }

    protected void recycleBitmaps() {
        if (!isCachedBitmap(bitmap)) {
            if (bitmap != null) {
                BitmapUtil.recycle(bitmap);
            }
        }
        // hueBitmap is nulled after recycling so that setHue makes a fresh copy from the next
        // bitmap. The bitmap field itself keeps its reference.
        if (!isCachedBitmap(hueBitmap)) {
            if (hueBitmap != null) {
                BitmapUtil.recycle(hueBitmap);
                hueBitmap = null;
            }
        }
    }

    public void release() {
        recycleBitmaps();
    }

    public void setCurBitmapPath(String path) {
        curBitmapPath = path;
    }

    public void setCurrentSku(String sku) {
        currentSku = sku;
    }

    public void setEditActivity(ToggleListener editActivity) {
        this.editActivity = editActivity;
    }

    public void setHue(float hue) {
        // The serial is captured so the callback can tell whether a newer hue request has started
        // since.
        int serial = ++hueSerial;
        this.hue = hue;

        if (hueProcessor == null) {
            hueProcessor = new BitmapProcessor();
        }

        // keep an untinted copy as the source for hue processing
        if (hueBitmap == null) {
            // The copy is taken only on the first call, from whatever bitmap is current at that
            // moment.
            hueBitmap = bitmap.copy(bitmap.getConfig(), true);
        }
        if (!BitmapUtil.isValid(hueBitmap)) return;

        // The processed result replaces bitmap on the main thread, and the old bitmap is recycled
        // unless it is cached.
        hueProcessor.process(hueBitmap, hue, bitmap -> {
            ThreadUtil.runOnMain(() -> {
                // a newer hue request supersedes this result
                if (hueSerial != serial) return;
                final Bitmap oldBitmap = this.bitmap;
                this.bitmap = bitmap;
                if (!isCachedBitmap(oldBitmap)) {
                    BitmapUtil.recycle(oldBitmap);
                }
                invalidate();
            });
        });
    }

    public void reset() {
        verts = baseVerts.clone();
        // Flipping again clears each flip, because the flip methods toggle their flags. setHue(0)
        // finishes asynchronously.
        if (flippedHorizontally) flipHorizontal();
        if (flippedVertically) flipVertical();
        setHue(0);
        setAlpha(1);
        offsetX = baseOffsetX;
        offsetY = baseOffsetY;
        invalidate();
    }

    /**
     * Rotate mesh.
     */
    public void rotateMesh(float rotation) {
        if (verts == null) return;
        // Only the change in angle is applied. For example, going from 0 to 0.5 rotates every
        // vertex by 0.5 rad about the middle vertex.
        float rad = rotation - this.rotation;
        this.rotation = rotation;
        for (int i = 0; i < vertCount; i++) {
            // The pivot vertex is skipped because it would map onto itself.
            if (i == vertCount / 2) continue;
            float vx = verts[i * 2 + 0];
            float vy = verts[i * 2 + 1];
            float rx = verts[vertCount / 2 * 2];
            float ry = verts[vertCount / 2 * 2 + 1];
            verts[i * 2 + 0] = (float) ((vx - rx) * Math.cos(rad) - (vy - ry) * Math.sin(rad) + rx);
            verts[i * 2 + 1] = (float) ((vx - rx) * Math.sin(rad) + (vy - ry) * Math.cos(rad) + ry);
        }
        invalidate();
    }

    public void saveTransform() {
        savedOffsetX = offsetX;
        savedOffsetY = offsetY;
        savedScale = scale;
    }

    /**
     * Scale mesh.
     */
    public void scaleMesh(float scale) {
        if (verts == null) return;
        // Going from scale 1 to 2 gives s = 2, so a vertex 10 units from the middle moves to 20
        // units away.
        float s = scale / this.scale;
        this.scale = scale;
        float rx = verts[vertCount / 2 * 2];
        float ry = verts[vertCount / 2 * 2 + 1];
        for (int i = 0; i < vertCount; i++) {
            if (i == vertCount / 2) continue;
            float vx = verts[i * 2 + 0];
            float vy = verts[i * 2 + 1];
            verts[i * 2 + 0] = (vx - rx) * s + rx;
            verts[i * 2 + 1] = (vy - ry) * s + ry;
        }
        invalidate();
    }

    public void zoomAt(float scale, float x, float y) {
        if (verts == null) return;
        float s = scale / this.scale;
        float rx = verts[vertCount / 2 * 2];
        float ry = verts[vertCount / 2 * 2 + 1];

        // This shift keeps the point (x, y) fixed. With middle x 100, x = 60 and s = 2, dx = 40
        // and the middle moves to 140; the point was 40 to its left, becomes 80 to its left after
        // scaling, and so stays at 60.
        float dx = (rx - x) * (s - 1);
        savedOffsetX += dx;
        float dy = (ry - y) * (s - 1);
        savedOffsetY += dy;

        translate(offsetX + dx, offsetY + dy);
        scaleMesh(scale);
        invalidate();
    }

    public void flipVertical() {
        Matrix flipMatrix = new Matrix();
        flipMatrix.postScale(1, -1);
        // Same as flipHorizontal along the vertical axis, toggling flippedVertically.
        bitmap = flipBitmap(flipMatrix, bitmap);
        hueBitmap = flipBitmap(flipMatrix, hueBitmap);
        invalidate();
        flippedVertically = !flippedVertically;
    }
}
