/*
 * Displays a bitmap warped by a grid of vertices through Canvas.drawBitmapMesh, and layers scale,
 * offset, rotation, hue, alpha and flips on top of that grid. initMesh lays out the grid.
 * scaleAround, setScale2, translate and rotate then move the verts array in place around its
 * centre vertex, while scale, offsetX/offsetY and rotation remember the running totals so each
 * call applies only the difference. saveHistory and pushHistoryWith push snapshots onto undoStack
 * and clear redoStack; undo and redo move snapshots between the two lists and switch the host
 * activity's buttons on or off. Bitmaps are recycled only when PageCache does not hold them.
 */
package com.welnolix.perfectme.view.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welnolix.perfectme.activity.edit.BasicsEditActivity;
import com.welnolix.perfectme.bean.HistoryBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.MainThreadExecutor;

import java.util.ArrayList;

import app.glthread.BitmapProcessor;

public class MeshBaseView extends View {
    public int colCount = 120; // 列数
    public int rowCount = 120; // 行数
    /**
     * Number of grid points: 121 * 121 = 14641 for the default grid. verts holds two floats per
     * point, and initMesh recomputes this count.
     */
    public int vertexCount = (colCount + 1) * (rowCount + 1); // 总点数
    /**
     * Interleaved x,y pairs laid out row by row, colCount + 1 points per row; point i sits at
     * indices 2i and 2i+1.
     */
    public float[] verts; // 操作中顶点数组
    public float[] originVerts; // 最初状态网格顶点数组
    public float[] savedVerts; // 上次操作后的顶点数组
    public float[] initialVerts; // 初始状态网格顶点数组
    public Bitmap bitmap = null; // 图片
    public Bitmap hueBitmap = null; // 色相图片
    /**
     * The last element is the most recent snapshot; undo takes from the end.
     */
    public ArrayList<HistoryBean> undoStack = new ArrayList<>();//操作记录
    public ArrayList<HistoryBean> redoStack = new ArrayList<>();//操作记录
    protected float hue; //色相值
    /**
     * Incremented by each setHue call, so only the newest request's result is applied.
     */
    private int hueRequestId;
    /**
     * Absolute angle in radians; rotate turns the grid by the difference from this value.
     */
    public float rotation = 0.0f;//rad
    public float scale = 1.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    public float initOffsetX = 0.0f;
    public float initOffsetY = 0.0f;

    /**
     * Set by rememberTransform and shifted by scaleAround by the same amount the grid is moved.
     */
    public float lastScale = 1.0f;
    public float lastOffsetX = 0.0f;
    public float lastOffsetY = 0.0f;

    public float tempRotation = 0.0f;
    public float tempScale = 0.0f;

    public Paint fillPaint ;//填充画笔
    protected int mode;

    protected Paint bitmapPaint;

    private BitmapProcessor hueFilter;

    public BasicsEditActivity editActivity;

    // 检测是否改变过网格、位置、色相、透明度或翻转
    public boolean isEdited() {
        // The floats are compared exactly, so an offset counts as unedited only when it is back to
        // exactly initOffsetX/initOffsetY.
        return getAlpha() != 1.0f || getHue() != 0.0f || initOffsetX != offsetX || initOffsetY != offsetY || isVertsChanged() || flippedHorizontal || flippedVertical;
    }

    private boolean isVertsChanged() {
        // With either array missing, the grid counts as unchanged; otherwise only the first
        // min(length) entries are compared.
        if (verts == null || initialVerts == null) {
            return false;
        }
        for (int i = 0; i < verts.length; i++) {
            if (i >= initialVerts.length) {
                break;
            }
            if (verts[i] != initialVerts[i]) {
                return true;
            }
        }
        return false;
    }

    private boolean flippedHorizontal;
    private boolean flippedVertical;

    public void flipHorizontal() {
        Matrix matrix = new Matrix();
        // Mirrors across the vertical axis. createBitmap shifts the result back into positive
        // coordinates, so the size is kept.
        matrix.postScale(-1, 1);
        bitmap = applyMatrix(matrix, bitmap);
        hueBitmap = applyMatrix(matrix, hueBitmap);
        invalidate();

        // The flag toggles, so two flips cancel out, and resetAll reads it to undo a flip.
        flippedHorizontal = !flippedHorizontal;
    }

    public void flipVertical() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        bitmap = applyMatrix(matrix, bitmap);
        hueBitmap = applyMatrix(matrix, hueBitmap);
        invalidate();
        flippedVertical = !flippedVertical;
    }

    public MeshBaseView(Context context) {
        this(context, null);
    }

    public MeshBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new RectF();
        new RectF();
        fillPaint = new Paint();
        mode = 0;
        // The host context must be a BasicsEditActivity, since history changes drive its undo and
        // redo buttons.
        editActivity = (BasicsEditActivity) context;
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        // initMesh replaces this paint with one that has bitmap filtering but no anti-alias flag.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //为画布抗锯齿
        bitmapPaint.setFilterBitmap(true);//开启过滤
    }

    protected void recycleBitmap() {
        // Bitmaps held as PageCache's backup, processed or main bitmap are still referenced there,
        // so only others are recycled.
        if (!isCurrentBitmap(bitmap) && bitmap != null) {
            BitmapUtils.recycleBitmap(bitmap);
        }
    }

    protected void recycleHueBitmap() {
        if (hueBitmap != null && !isCurrentBitmap(hueBitmap)) {
            BitmapUtils.recycleBitmap(hueBitmap);
        }
    }

    protected boolean isCurrentBitmap(Bitmap bitmap) {
        return bitmap == PageCache.getInstance().getBackupBitmap()
                || bitmap == PageCache.getInstance().getProcessedBitmap()
                || bitmap == PageCache.getInstance().getMainBitmapSafe();
    }

    public void recycleBitmaps() {
        recycleBitmap();
        recycleHueBitmap();
    }

    public Paint getFilterBitmapPaint() {
        return bitmapPaint;
    }

    public void initMesh(Bitmap sourceBitmap, int colCount, int rowCount) {
        // A null source leaves the current grid and bitmap untouched.
        if (sourceBitmap == null) {
            return;
        }
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        this.colCount = colCount;
        this.rowCount = rowCount;

        vertexCount = (colCount + 1) * (rowCount + 1);
        originVerts = new float[vertexCount * 2];
        verts = new float[vertexCount * 2];

        // Frees the previous picture before the field is overwritten, unless PageCache holds it.
        recycleBitmap();

        bitmap = sourceBitmap;
        int bmpWidth = sourceBitmap.getWidth();
        int bmpHeight = sourceBitmap.getHeight();

        int index = 0;
        for (int y = 0; y < rowCount + 1; y++) {
            // y 的型变点
            float fy = (float) bmpHeight / rowCount * y;
            for (int x = 0; x < colCount + 1; x++) {
                // x 的型变点
                float fx = (float) bmpWidth / colCount * x;
                // Coordinates are halved, so the grid covers half the bitmap: a 1200 px wide
                // bitmap with 120 columns gives an x step of 10, stored as 5, with the last x at
                // 600.
                originVerts[index * 2 + 0] = fx / 2;
                originVerts[index * 2 + 1] = fy / 2;
                index += 1;
            }
        }
        // verts and savedVerts get their own copies, so warping verts never changes originVerts.
        verts = originVerts.clone();
        savedVerts = originVerts.clone();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (BitmapUtils.isBitmapValid(bitmap)) {
                if (verts != null) {
                    // drawBitmapMesh reads (colCount + 1) * (rowCount + 1) pairs from verts, so
                    // the array and the counts must come from the same initMesh.
                    canvas.drawBitmapMesh(bitmap, colCount, rowCount, verts, 0, null, 0,  bitmapPaint);
                }
            }
        } catch (Exception e) {
        }
    }

    public void saveHistory() {
        // The undo button is enabled before the push when the list was empty.
        if (undoStack.size() == 0)
            editActivity.setUndoEnabled(true);
        if (verts == null) {
            return;
        }
        // The snapshot holds a copy of verts with scale, offsets, hue and alpha. Any new step
        // drops the redo history.
        undoStack.add(new HistoryBean(verts.clone(), scale, offsetX, offsetY, hue, getAlpha()));
        savedVerts = verts.clone();
        redoStack.clear();
        editActivity.setRedoEnabled(false);
    }

    public void pushHistoryWith(boolean resetOp, float[] targetVerts) {
        if (undoStack.size() == 0)
            editActivity.setUndoEnabled(true);
        if (targetVerts == null && verts == null) {
            return;
        }
        // Snapshots the given vertices, or the current ones when none are given, tagged with
        // resetOp and without hue or alpha.
        targetVerts = (targetVerts != null) ? targetVerts.clone() : verts.clone();
        undoStack.add(new HistoryBean(targetVerts, scale, offsetX, offsetY, resetOp));

        savedVerts = targetVerts.clone();
        redoStack.clear();
        editActivity.setRedoEnabled(false);
    }

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Scales while keeping the view point (wx,wy) fixed. Example: scale 1 to 2, centre (100,100),
     * w (150,100): the grid first shifts by (100-150)*(2-1) = -50, moving the centre to 50, then
     * the scale about it maps 100 to 50+(100-50)*2 = 150. The change must be computed before
     * setScale2 updates scale.
     */
    public void scaleAround(float newScale, float wx, float wy) {
        if (verts == null) {
            return;
        }
        float change = newScale / scale;
        float cx = verts[vertexCount / 2 * 2];
        float cy = verts[vertexCount / 2 * 2 + 1];
        lastOffsetX += (cx - wx) * (change - 1);
        lastOffsetY += (cy - wy) * (change - 1);
        translate(offsetX + (cx - wx) * (change - 1), offsetY + (cy - wy) * (change - 1));
        setScale2(newScale);
        invalidate();
    }

    // 记录当前的缩放和平移
    public void rememberTransform() {
        lastOffsetX = offsetX;
        lastOffsetY = offsetY;
        lastScale = scale;
    }

    // 恢复到初始状态：顶点、翻转、色相、透明度和偏移
    public void resetAll() {
        verts = initialVerts.clone();
        if (flippedHorizontal) {
            flipHorizontal();
        }
        if (flippedVertical) {
            flipVertical();
        }
        setHue(0.0f);
        setAlpha(1.0f);
        offsetX = initOffsetX;
        offsetY = initOffsetY;
        invalidate();
    }

    /**
     * change is the ratio to the current scale; going from 1.5 to 3 doubles every distance from
     * the centre vertex.
     */
    public void setScale2(float newScale) {
        if (verts == null){
            return;
        }
        float change = newScale / scale;
        scale = newScale;
        // Index vertexCount / 2 is the middle point when both counts are even: 14641 / 2 = 7320,
        // which is row 60, column 60. The centre is skipped because it would not move.
        float cx = verts[vertexCount / 2 * 2];
        float cy = verts[vertexCount / 2 * 2 + 1];
        for (int index = 0; index < vertexCount; index++) {
            if (index != vertexCount / 2) {
                float px = verts[index * 2];
                float py = verts[index * 2 + 1];
                float rx = (px - cx) * change + cx;
                float ry = (py - cy) * change + cy;
                verts[index * 2] = rx;
                verts[index * 2 + 1] = ry;
            }
        }
        invalidate();
    }

    /**
     * x and y are absolute offsets; the grid shifts by the difference, so with offsetX 10,
     * translate(30, ...) adds 20 to every x.
     */
    public void translate(float x, float y) {
        if (verts == null) {
            return;
        }
        float dx = x - this.offsetX;
        float dy = y - this.offsetY;
        this.offsetX = x;
        this.offsetY = y;
        for (int index = 0; index < vertexCount; index++) {
            float vx = verts[index * 2];
            float vy = verts[index * 2 + 1];
            verts[index * 2] = vx + dx;
            verts[index * 2 + 1] = vy + dy;
        }
        invalidate();
    }

    /**
     * Turns each vertex by the difference in angle about the centre vertex, using the standard 2D
     * rotation; the centre never moves, so reading it inside the loop is stable.
     */
    public void rotate(float rad) {
        if (verts == null) return;
        float dr = rad - rotation;
        rotation = rad;
        for (int index = 0; index < vertexCount; index++) {
            if (index != vertexCount / 2) {
                float px = verts[index * 2];
                float py = verts[index * 2 + 1];
                float cx = verts[vertexCount / 2 * 2];
                float cy = verts[vertexCount / 2 * 2 + 1];
                float rx = (float) ((px - cx) * Math.cos(dr) - (py - cy) * Math.sin(dr) + cx);
                float ry = (float) ((px - cx) * Math.sin(dr) + (py - cy) * Math.cos(dr) + cy);
                verts[index * 2] = rx;
                verts[index * 2 + 1] = ry;
            }
        }
        invalidate();
    }

    public void resetTransform(float newScale, float newOffsetX, float newOffsetY) {
        if (originVerts == null) {
            return;
        }
        // Restarts from the laid-out grid with the transform totals reset to their defaults, so
        // setScale2 and translate apply the new values in full: scale about the original centre
        // first, then offset.
        verts = originVerts.clone();
        scale = 1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
        setScale2(newScale);
        translate(newOffsetX, newOffsetY);
    }

    public void undoOnce(boolean resetOp) {
        if (!canUndo()) return;
        if (verts == null) {
            return;
        }
        if (redoStack.size() == 0)
            editActivity.setRedoEnabled(true);
        // The current state goes onto the redo list tagged with resetOp before the top undo
        // snapshot replaces verts, scale and offsets.
        redoStack.add(new HistoryBean(verts.clone(), scale, offsetX, offsetY, resetOp));
        verts = undoStack.get(undoStack.size() - 1).getVerts();
        undoStack.get(undoStack.size() - 1).getFaceTempVerts();

        scale = undoStack.get(undoStack.size() - 1).getScale();
        offsetX = undoStack.get(undoStack.size() - 1).getOffsetX();
        offsetY = undoStack.get(undoStack.size() - 1).getOffsetY();

        savedVerts = verts.clone();

        undoStack.remove(undoStack.size() - 1);
        invalidate();
        if (undoStack.size() == 0)
            editActivity.setUndoEnabled(false);
    }

    @Nullable
    public HistoryBean undo() {
        if (!canUndo()) return null;
        if (verts == null) {
            return null;
        }

        HistoryBean lastCheckpoint = undoStack.get(undoStack.size() - 1);

        // The redo entry inherits the checkpoint's resetOp, so redoByOp can match it with the same
        // operation.
        HistoryBean current = new HistoryBean(verts.clone(), scale, offsetX, offsetY, hue, getAlpha());
        current.resetOp = lastCheckpoint.resetOp;
        redoStack.add(current);

        verts = lastCheckpoint.getVerts();
        lastCheckpoint.getFaceTempVerts();
        scale = lastCheckpoint.getScale();
        offsetX = lastCheckpoint.getOffsetX();
        offsetY = lastCheckpoint.getOffsetY();
        savedVerts = verts.clone();
        // 色相，透明度
        setHue(lastCheckpoint.getHue());
        setAlpha(lastCheckpoint.getAlpha());

        undoStack.remove(undoStack.size() - 1);
        invalidate();
        editActivity.setUndoEnabled(undoStack.size() != 0);
        editActivity.setRedoEnabled(redoStack.size() != 0);
        // Returns the popped snapshot so the caller can restore any extra state it carries.
        return lastCheckpoint;
    }

    public void redoOnce(boolean resetOp) {
        if (!canRedo()) return;
        if (verts == null) return;
        if (undoStack.size() == 0)
            editActivity.setUndoEnabled(true);
        // The current state is pushed back onto the undo list before the top redo snapshot is
        // applied.
        undoStack.add(new HistoryBean(verts.clone(), scale, offsetX, offsetY, resetOp));
        scale = redoStack.get(redoStack.size() - 1).getScale();
        offsetX = redoStack.get(redoStack.size() - 1).getOffsetX();
        offsetY = redoStack.get(redoStack.size() - 1).getOffsetY();
        verts = redoStack.get(redoStack.size() - 1).getVerts();
        redoStack.get(redoStack.size() - 1).getFaceTempVerts();
        savedVerts = verts.clone();

        redoStack.remove(redoStack.size() - 1);
        invalidate();
        if (redoStack.size() == 0)
            editActivity.setRedoEnabled(false);
    }

    @Nullable
    public HistoryBean redo() {
        if (!canRedo()) return null;
        if (verts == null) {
            return null;
        }
        HistoryBean nextCheckpoint = redoStack.get(redoStack.size() - 1);
        // The undo entry records hue and alpha, so undo can restore them later.
        undoStack.add(new HistoryBean(verts.clone(), scale, offsetX, offsetY, hue, getAlpha()));
        scale = nextCheckpoint.getScale();
        offsetX = nextCheckpoint.getOffsetX();
        offsetY = nextCheckpoint.getOffsetY();
        verts = nextCheckpoint.getVerts();
        nextCheckpoint.getFaceTempVerts();
        savedVerts = verts.clone();

        setHue(nextCheckpoint.getHue());
        setAlpha(nextCheckpoint.getAlpha());

        redoStack.remove(redoStack.size() - 1);
        invalidate();
        editActivity.setUndoEnabled(undoStack.size() != 0);
        editActivity.setRedoEnabled(redoStack.size() != 0);
        return nextCheckpoint;
    }

    @Nullable
    public HistoryBean undoByOp(int lastOperation) {
        if (!canUndo()) return null;
        // Undoes only when the top snapshot was tagged with this operation; otherwise both lists
        // stay as they are and null is returned.
        if (undoStack.size() > 0 && undoStack.get(undoStack.size() - 1).resetOp == lastOperation)
            return undo();
        return null;
    }

    @Nullable
    public HistoryBean redoByOp(int lastOperation) {
        if (!canRedo()) return null;
        if (redoStack.size() > 0 && redoStack.get(redoStack.size() - 1).resetOp == lastOperation)
            return redo();
        return null;
    }

    public HistoryBean getCurStatusBean() {
        // Requires a laid-out grid, since verts is cloned.
        return new HistoryBean(verts.clone(), scale, offsetX, offsetY, hue, getAlpha());
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        // Captures this call's id before the result arrives, so a newer call can supersede it.
        int requestId = ++hueRequestId;
        this.hue = hue;
        if (hueFilter == null) {
            hueFilter = new BitmapProcessor();
        }
        if (hueBitmap == null) {
            // hueBitmap is kept as the base picture, so each hue is applied to the same base
            // rather than on top of the last result. bitmap must be set on the first call.
            hueBitmap = bitmap.copy(bitmap.getConfig(), true);
        }
        if (!BitmapUtils.isBitmapValid(hueBitmap)) {
            return;
        }
        hueFilter.process(hueBitmap, hue, result -> MainThreadExecutor.runOnUiThread(() -> {
            // Runs on the UI thread. A result from an older request is dropped; otherwise it
            // replaces bitmap, and the replaced bitmap is recycled unless PageCache holds it.
            if (hueRequestId != requestId) {
                return;
            }
            Bitmap old = bitmap;
            bitmap = result;
            if (!isCurrentBitmap(old)) {
                BitmapUtils.recycleBitmap(old);
            }
            invalidate();
        }));
    }

    private Bitmap applyMatrix(Matrix matrix, Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap resultBmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, so the source is recycled only when a new
        // bitmap came back and PageCache does not hold it.
        if (resultBmp != source && !isCurrentBitmap(source)) {
            BitmapUtils.recycleBitmap(source);
        }
        return resultBmp;
    }

    public float getCenterX() {
        // Coordinates of the centre vertex; a grid must already be laid out.
        return verts[vertexCount / 2 * 2];
    }

    public float getCenterY() {
        return verts[vertexCount / 2 * 2 + 1];
    }
}
