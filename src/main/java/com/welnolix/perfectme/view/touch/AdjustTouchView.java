/*
 * Lets the user place a circle over a mesh image and push mesh vertices inside it away from or
 * toward its centre, with undo and redo. A touch can start on the resize handle at the circle's
 * lower-right, inside the circle to move it, or elsewhere, where it falls through to the base
 * class drag; onMove then calls dragCircle or moveCircle. setWeight rebuilds meshView.verts from
 * meshView.savedVerts each time, so the seek bar weight works against a baseline instead of adding
 * up. History entries snapshot vertices, circle, weight and view transform, and setState restores
 * all of them. meshView, seekBar and activity come from bind.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.AdjustActivity;
import com.welnolix.perfectme.bean.AdjustHistoryBean;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 局部调整
 */
public class AdjustTouchView extends MeshTouchView {


    /**
     * Set in onDown when the gesture starts on the resize handle; onMove then resizes instead of
     * moving, and onTouchUp clears it.
     */
    private boolean touchingCircle;
    /**
     * Set when the gesture starts inside the circle, so onMove moves the circle.
     */
    private boolean touchingMesh;


    /**
     * In pixels. setRadius maps 0..1 onto dp(28) .. dp(28)+0.6*maxRadius, and dragCircle keeps to
     * the same range.
     */
    public float radius;

    /**
     * Starts at dp(120) and is recomputed once from the mesh size on the first window focus.
     */
    private float maxRadius;


    /**
     * Indexed [x][y] and holding alpha/255 of the lock image. isLocked treats only an exact 1 as
     * locked.
     */
    private float[][] lockMask;


    /**
     * 按下点相对圆心的偏移
     */
    private float offsetX;
    /**
     * Added to the touch point in moveCircle, so the circle keeps its position under the finger
     * instead of jumping to it. Zeroed on touch up.
     */
    private float offsetY;
    /**
     * 控制移动mesh时 局部中心位置。
     */
    private float centerX2;
    /**
     * moveCircle clamps it to the mesh corners and to the view, keeping a dp(40) margin at the
     * bottom.
     */
    private float centerY2;
    /**
     * The newest entry is last. redo pushes here, and undo pops from here.
     */
    public List<AdjustHistoryBean> undoStack;
    public List<AdjustHistoryBean> redoStack;
    private BidirectionalSeekBar seekBar;


    private Paint paint;
    private Bitmap circleBitmap;

    public boolean locked;
    public AdjustActivity activity;

    private boolean initialized;

    /**
     * pushHistory marks it not useful after each push.
     */
    public AdjustHistoryBean pendingHistory;

    public AdjustTouchView(Context context) {
        super(context);
        maxRadius = DensityUtil.dp(120f);
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
    }

    public AdjustTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxRadius = DensityUtil.dp(120f);
        undoStack = new ArrayList<>();
        redoStack = new ArrayList<>();
        paint = new Paint();
        paint.setStrokeWidth(6f);
        paint.setColor(Color.parseColor("#f6f6f6"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        circleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.move_slim_mesh_icon);
    }

    /**
     * The handle sits at 45° on the lower-right of the circle, offset r/√2 on each axis; r=100
     * puts it about 70.7 px right of and below the centre.
     */
    private double getAdjustX() {
        return centerX2 + radius / Math.sqrt(2);
    }

    private double getAdjustY() {
        return centerY2 + radius / Math.sqrt(2);
    }

    /**
     * 设置扩大的球的位置
     *
     * @param x touch位置
     * @param y touch位置
     */
    private void dragCircle(float x, float y) {
        // The finger's distance from the centre becomes the radius, clamped to [dp(28),
        // dp(28)+0.6*maxRadius]. If dp(28) is 84 px and maxRadius is 300, the range is 84..264.
        radius = (float) Math.sqrt((x - centerX2) * (x - centerX2) + (y - centerY2) * (y - centerY2));
        radius = Math.max(radius, DensityUtil.dp(28f));
        radius = Math.min(radius, DensityUtil.dp(28f) + maxRadius * 0.6f);
        // verts[0],verts[1] is the first (top-left) vertex and the last pair is the last
        // (bottom-right) vertex; throughout this class they serve as the mesh's left, top, right
        // and bottom bounds.
        if (centerX2 < meshView.verts[0]) {
            radius = centerX2 - meshView.verts[0];
        }
        if (centerX2 > meshView.verts[meshView.verts.length - 2]) {
            radius = meshView.verts[meshView.verts.length - 2] - centerX2;
        }
        if (centerY2 < meshView.verts[1]) {
            radius = centerY2 - meshView.verts[1];
        }
        if (centerY2 > meshView.verts[meshView.verts.length - 1]) {
            radius = meshView.verts[meshView.verts.length - 1] - centerY2;
        }
        invalidate();
    }

    public void bind(AdjustActivity activity, TargetMeshView meshView, BidirectionalSeekBar seekBar) {
        this.meshView = meshView;
        this.seekBar = seekBar;
        this.activity = activity;
    }

    /**
     * Snapshot of the circle and mesh left edge taken by saveState and setState. isChanged and the
     * history entries built here read it, while weight is the current warp strength.
     */
    public float startX, startY, startRadius, weight, startLeft;
    /**
     * Baseline vertices that this view writes into history entries. It is kept apart from
     * meshView.savedVerts, which setWeight warps from.
     */
    public float[] savedVerts;


    public AdjustHistoryBean redo(boolean lastTouch) {
        // Restores the newest redoStack entry after saving the current state onto undoStack.
        if (!canRedo() || meshView.verts == null) {
            return null;
        }
        // The undo button turns on when the first entry arrives.
        if (undoStack.size() == 0) {
            meshView.editActivity.setUndoEnabled(true);
        }
        // The pushed entry is built from the savedVerts baseline and the start snapshot, not from
        // the live vertices.
        undoStack.add(new AdjustHistoryBean(savedVerts.clone(), radius, new PointF(startX, startY), weight, meshView.scale, meshView.offsetX, meshView.offsetY, false, lastTouch));
        AdjustHistoryBean adjustHistoryBean = redoStack.get(redoStack.size() - 1);
        setState(adjustHistoryBean);
        redoStack.remove(redoStack.size() - 1);
        if (redoStack.size() == 0) {
            meshView.editActivity.setRedoEnabled(false);
        }
        return adjustHistoryBean;
    }

    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    @Override
    protected boolean onDown(float x, float y) {
        isDragEnabled = false;
        // Hit test for the handle uses half the bitmap width plus dp(5) as the touch radius.
        double distance = Math.sqrt((x - getAdjustX()) * (x - getAdjustX()) + (y - getAdjustY()) * (y - getAdjustY()));
        if (distance < (circleBitmap.getWidth() / 2f + DensityUtil.dp(5f))) { //Touch到圆圈右下角的拖拽图标
            touchingCircle = true;
            resetSeekBar();
            return true;
        }
        touchingCircle = false;

        // Storing centre minus finger means the moveCircle call just below adds it back and lands
        // on the current centre, so the circle is only re-clamped and does not move.
        if (Vector2.distance(centerX2, centerY2, x, y) < radius) {
            offsetX = centerX2 - x;
            offsetY = centerY2 - y;
            resetSeekBar();
            touchingMesh = true;
            moveCircle(x,y);
        } else {
            // A touch outside both the handle and the circle lets the base class pan the mesh.
            isDragEnabled = true;
        }
        return true;
    }

    @Override
    protected void onMeshTranslate(float x, float y) {

    }

    @Override
    protected void onPointerLift(float x, float y) {

    }



    @Override
    protected void onSnapFinished() {
        super.onSnapFinished();
        // After the snap animation the mesh bounds may have changed. restoreVerts re-clamps the
        // centre to them and rebases meshView.savedVerts.
        restoreVerts();
    }

    @Override
    protected void onMove(float x, float y) {
        if (touchingCircle) {
            // The handle only works toward the lower-right, so drags left of or above the centre
            // are ignored.
            if (x < centerX2 || y < centerY2) {
                return;
            }
            dragCircle(x, y);
        } else if (touchingMesh) {
            // The circle stays still during a pinch.
            if(isPinching){
                return;
            }
            moveCircle(x, y);
        }
    }

    @Override
    protected void onMeshAnimate(float x, float y) {

    }

    @Override
    protected void onTouchUp(float x, float y) {
        resetSeekBar();
        offsetX = 0;
        offsetY = 0;

        // Only after a gesture that neither resized nor moved the circle, such as a pan, does
        // meshView.savedVerts take the current vertices. savedVerts follows too, but only while
        // both stacks are empty.
        if (!touchingCircle&&!touchingMesh){
        if (meshView != null && meshView.verts != null) {
            meshView.savedVerts = meshView.verts.clone();
            if (undoStack.size() == 0 && redoStack.size() == 0) {
                savedVerts = meshView.verts.clone();
            }
        }
        }

        if (touchingCircle) {
            touchingCircle = false;
        }
        if (touchingMesh) {
            touchingMesh = false;

        }
    }

    public void restoreVerts() {
        // Any exception, for example when meshView is not bound yet, is swallowed and the state is
        // left as it was.
        try {
            moveCircle(centerX2, centerY2);
            meshView.savedVerts = meshView.verts.clone();
        } catch (Exception e) {
        }
    }

    public boolean isChanged() {
        if (meshView.verts == null) {
            return false;
        }
        // Comparing the left edge x also counts a pan or zoom of the mesh as a change.
        boolean result = startX != centerX2 || startY != centerY2 || radius != startRadius || startLeft != meshView.verts[0];
        return result;
    }

    public void moveCircle(float x, float y) {
        if (meshView == null || meshView.verts == null) {
            return;
        }
        x += offsetX;
        y += offsetY;

        // Mesh bounds are applied first and view bounds second, so where they disagree the view
        // bound wins.
        if (x < meshView.verts[0]) {
            x = meshView.verts[0];
        }
        if (x > meshView.verts[meshView.verts.length - 2]) {
            x = meshView.verts[meshView.verts.length - 2];
        }
        if (y < meshView.verts[1]) {
            y = meshView.verts[1];
        }
        if (y > meshView.verts[meshView.verts.length - 1]) {
            y = meshView.verts[meshView.verts.length - 1];
        }
        if (x < 0) {
            x = 0;
        }
        if (x > getWidth()) {
            x = getWidth();
        }
        if (y < 0) {
            y = 0;
        }
        if (y > getHeight() - DensityUtil.dp(40f)) {
            y = getHeight() - DensityUtil.dp(40f);
        }
        centerX2 = x;
        centerY2 = y;
        invalidate();
    }

    public void resetSeekBar() {
        seekBar.setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX2, centerY2, radius, paint);
        // The handle bitmap is centred on getAdjustX/getAdjustY and nudged by dp(1). The stroke
        // style of the paint does not affect bitmaps.
        canvas.drawBitmap(circleBitmap, (int) (getAdjustX() - circleBitmap.getWidth() / 2) + DensityUtil.dp(1f), (int) (getAdjustY() - (circleBitmap.getHeight() / 2)) + DensityUtil.dp(1f), paint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once. maxRadius = min(0.2*view height, mesh width/1.5, mesh height/1.5). A 2000 px
        // view over a 1080×1440 mesh gives min(400, 720, 960) = 400. The circle is then centred at
        // 0.3 size, and saveState records the baseline.
        if (!initialized) {
            maxRadius = Math.min(meshView.getHeight() * 0.2f, (meshView.verts[meshView.verts.length - 2] - meshView.verts[0]) / 1.5f);
            maxRadius = Math.min(maxRadius, (meshView.verts[meshView.verts.length - 1] - meshView.verts[1]) / 1.5f);
            centerX2 = meshView.getWidth() * 0.5f;
            centerY2 = meshView.getHeight() * 0.5f;
            setRadius(0.3f);
            moveCircle(centerX2, centerY2);
            saveState();
            if (savedVerts == null) {
                savedVerts = meshView.verts.clone();
            }

            initialized = true;
        }
    }

    public void setLockImg(Bitmap lockImg) {
        if (lockImg == null) {
            return;
        }
        // The mask is sized by the first image. Later images only write cells inside that size.
        if (lockMask == null) {
            lockMask = new float[lockImg.getWidth()][lockImg.getHeight()];
        }

        int w = lockImg.getWidth();
        int h = lockImg.getHeight();
        int[] pix = new int[lockImg.getWidth() * lockImg.getHeight()];
        lockImg.getPixels(pix, 0, w, 0, 0, w, h);
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // The top byte of the ARGB pixel is alpha. Alpha 255 gives 1.0 (locked), and alpha
                // 128 gives about 0.502 (not locked).
                int alpha = (pix[i * w + j] >> 24) & 0xff;
                float v = alpha / 255.0f ;
                if(j < lockMask.length && i < lockMask[0].length)  {
                    lockMask[j][i] = v;
                }
            }
        }
    }

    /**
     * 设置大小
     *
     * @param value 0~1 的小数
     */
    public void setRadius(float value) {
        // With maxRadius 400, value 0.5 gives dp(28)+120.
        radius = DensityUtil.dp(28f) + maxRadius * value * 0.6f;
        invalidate();

    }

    public void saveState() {
        startX = centerX2;
        startY = centerY2;
        startRadius = radius;
        // Storing the mesh left edge lets isChanged detect pans.
        startLeft = meshView.verts[0];
        weight = 0;
    }

    public void setState(AdjustHistoryBean adjustHistoryBean) {
        // The view transform is restored first, then the circle and weight. Each vertex copy is
        // cloned so later edits do not change the history entry. setWeight then re-applies the
        // warp from the restored baseline.
        meshView.scale = adjustHistoryBean.getScale();
        meshView.offsetX = adjustHistoryBean.getOffsetX();
        meshView.offsetY = adjustHistoryBean.getOffsetY();
        centerX2 = adjustHistoryBean.getLocation().x;
        centerY2 = adjustHistoryBean.getLocation().y;
        radius = adjustHistoryBean.getRadius();
        weight = adjustHistoryBean.getWeight();
        // Maps weight -1..1 onto progress 0..100; weight 0.2 gives 60.
        seekBar.setProgress((int) ((weight + 1) / 2 * 100));
        savedVerts = adjustHistoryBean.getVerts().clone();
        meshView.savedVerts = adjustHistoryBean.getVerts().clone();
        meshView.verts = adjustHistoryBean.getVerts().clone();
        startX = centerX2;
        startY = centerY2;
        startRadius = radius;
        // This inverts setRadius: radius dp(28)+72 with maxRadius 400 gives 72/0.6/400 = 0.3, so
        // progress 30.
        if (activity != null) activity.setSeekProgress((int) (((startRadius-DensityUtil.dp(28f))/0.6f/maxRadius)*100));
        setWeight(weight);
        meshView.invalidate();
        invalidate();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void pushHistory(AdjustHistoryBean adjustHistoryBean, boolean isLandscape,boolean lastTouch) {
        if (undoStack.size() == 0) {
            meshView.editActivity.setUndoEnabled(true);
        }
        if (meshView.verts == null) {
            return;
        }
        // A supplied bean is reused only when it is useful and the stack already holds entries.
        // Otherwise portrait builds the entry from the baseline and start snapshot, and landscape
        // builds it from the live vertices and circle, flagged true.
        if (adjustHistoryBean != null && adjustHistoryBean.isUseful() && undoStack.size() != 0) {
            undoStack.add(adjustHistoryBean);
        } else {
            if (!isLandscape) {
                undoStack.add(new AdjustHistoryBean(savedVerts.clone(), startRadius, new PointF(startX, startY), weight, meshView.scale, meshView.offsetX, meshView.offsetY, false,lastTouch));
            } else {
                undoStack.add(new AdjustHistoryBean(meshView.verts.clone(), radius, new PointF(centerX2, centerY2), weight, meshView.scale, meshView.offsetX, meshView.offsetY, true,lastTouch));
            }
        }
        // Any new push clears the redo stack.
        redoStack.clear();
        if (pendingHistory != null) {
            pendingHistory.setUseful(false);
        }
        meshView.editActivity.setRedoEnabled(false);
    }

    public void undo(boolean lastTouch) {
        if (!canUndo() || meshView.verts == null) {
            return;
        }
        if (redoStack.size() == 0) {
            meshView.editActivity.setRedoEnabled(true);
        }
        // When a weight is applied, the top entry's vertices replace savedVerts before the redo
        // entry is built from it.
        if (undoStack.size() > 0 && weight != 0) {
            savedVerts = (undoStack.get(undoStack.size() - 1).getVerts()).clone();
        }
        redoStack.add(new AdjustHistoryBean(savedVerts.clone(), startRadius, new PointF(startX, startY), weight, meshView.scale, meshView.offsetX, meshView.offsetY, false,lastTouch));
        AdjustHistoryBean adjustHistoryBean = undoStack.get(undoStack.size() - 1);
        setState(adjustHistoryBean);
        undoStack.remove(undoStack.size() - 1);
        // After the last entry is popped, the restored vertices become the new baseline.
        if (undoStack.size() == 0) {
            savedVerts = meshView.verts.clone();
        }
        if (undoStack.size() == 0) {
            meshView.editActivity.setUndoEnabled(false);
        }
    }

    public void setWeight(float w) {
        weight = w;
        if (meshView == null || meshView.verts == null || meshView.savedVerts == null) {
            return;
        }
        // Border vertices are skipped: columns where index mod (colCount+1) is 0 or colCount, and
        // the first and last rows. That keeps the image edges fixed.
        for (int i = 0; i < meshView.vertexCount * 2; i += 2) {
            int vertexIndex = i / 2;
            if ((vertexIndex + 1) % (meshView.colCount + 1) == 0 || vertexIndex % (meshView.colCount + 1) == 0) {
                continue;
            }
            if (vertexIndex / (meshView.colCount + 1) == 0 || vertexIndex / (meshView.colCount + 1) == meshView.rowCount) {
                continue;
            }
            float d = (float) Math.sqrt((centerX2 - meshView.savedVerts[i]) * (centerX2 - meshView.savedVerts[i]) + (centerY2 - meshView.savedVerts[i + 1]) * (centerY2 - meshView.savedVerts[i + 1]));
            // k = -0.4*weight*(cos(πd/r)+1). At d=0 this is -0.8w, at d=r/2 it is -0.4w, and it
            // falls smoothly to 0 at d=r. A positive weight therefore moves vertices away from the
            // centre, and a negative one pulls them in.
            double cos = Math.cos(d / radius * Math.PI);
            float k = -(float) (cos + 1) * 0.4f * weight;
            // Vertices outside the circle keep their baseline. A vertex also stays put when its
            // own position or its target position is locked.
            if (!(d / radius < 1)) {
                meshView.verts[i] = meshView.savedVerts[i];
                meshView.verts[i + 1] = meshView.savedVerts[i + 1];
            } else if (isLocked(meshView.savedVerts[i], meshView.savedVerts[i + 1])) {
                meshView.verts[i] = meshView.savedVerts[i];
                meshView.verts[i + 1] = meshView.savedVerts[i + 1];
            } else if (!isLocked(meshView.savedVerts[i] + k * (centerX2 - meshView.savedVerts[i]),
                    meshView.savedVerts[i + 1] + k * (centerY2 - meshView.savedVerts[i + 1]))) {
                meshView.verts[i] = meshView.savedVerts[i] + k * (centerX2 - meshView.savedVerts[i]);
                meshView.verts[i + 1] = meshView.savedVerts[i + 1] + k * (centerY2 - meshView.savedVerts[i + 1]);
            } else {
                meshView.verts[i] = meshView.savedVerts[i];
                meshView.verts[i + 1] = meshView.savedVerts[i + 1];
            }
        }
        meshView.invalidate();
    }

    /**
     * Maps the point proportionally onto the mask across the mesh bounds. With the mesh spanning
     * 100..1100 and a mask 500 wide, x=600 gives column 250. An out-of-range index throws, is
     * caught, and the method returns false.
     */
    public boolean isLocked(float x, float y) {
        try{
        if (lockMask == null) {
            return false;
        }
            float w = meshView.verts[meshView.verts.length - 2] - meshView.verts[0];
            float h = meshView.verts[meshView.verts.length - 1] - meshView.verts[1];
            float x1 = (x - meshView.verts[0]) / w * lockMask.length;
            float y1 = (y - meshView.verts[1]) / h * lockMask[0].length;
            if (lockMask[((int) x1)][((int) y1)] == 1) {
                return true;
            }
        }catch (Exception e){

        }
        return false;
    }

    @Override
    public float applyPinchScale(float px, float py, float raw) {
        float min = 0.75f;
        float max = 40f;
        float scale = raw;
        if (scale / baseScale * meshView.lastScale < min) {
            scale = baseScale / meshView.lastScale * min;
        }
        if (scale / baseScale * meshView.lastScale > max) {
            scale = baseScale / meshView.lastScale * max;
        }
        float dx = px - centerX + meshView.lastOffsetX * 1;
        float dy = py - centerY + meshView.lastOffsetY * 1;
        float rel = scale / baseScale;
        float target = meshView.lastScale * rel;
        meshView.translate(dx, dy);
        meshView.scaleAround(target, centerX, centerY);
        if (originMeshView != null) {
            originMeshView.translate(px - centerX + originMeshView.lastOffsetX, py - centerY + originMeshView.lastOffsetY);
            originMeshView.scaleAround(rel * originMeshView.lastScale, centerX, centerY);
        }
        return scale;
    }

}
