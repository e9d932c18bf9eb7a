/*
 * Shows a face outline over a TargetMeshView that can be moved, turned and scaled, and uses it to
 * warp the mesh. adaptFace places the outline once, when the window gets focus, from EditManager's
 * face box if there is one. Dragging the body moves the outline, and dragging its corner handle
 * turns and scales it. setWeight, driven by the weight SeekBar, pulls the vertices in a ring
 * around the centre toward it, starting from the mesh's saved vertices, and moving or resizing
 * puts the weight back to zero. In morphMode no outline is drawn and touches go to overridable
 * hooks instead.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

public class FaceTouchView extends TouchView {
    /**
     * Radius in pixels at scale 1; adaptFace resets it to a fifth of the mesh height, and radius
     * is this times scaleRate.
     */
    private float MAX_RADIUS = 300;

    private SeekBar weightBar;

    /**
     * Last warp strength from setWeight; non-zero means the mesh is warped, which setPosition,
     * setRadius and touchDown check.
     */
    private float weight;
    private float x, y;
    private float radius;
    /**
     * Outline angle in radians; onDraw converts it to degrees and setWeight takes the warp
     * direction from it.
     */
    public float rotation = 0;
    public float scaleRate = 1;

    private Paint paint;

    public FaceTouchView(Context context) {
        super(context);
        // onDraw and touchDown need both bitmaps, so each constructor decodes them.
        rotateHandler = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_change);
        faceSharp = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_region);
    }

    public FaceTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#ff6f96"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        rotateHandler = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_change);
        faceSharp = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_region);
    }

    /**
     * Must run before the window gains focus, since adaptFace and the setters use meshView and
     * weightBar.
     */
    public void init(TargetMeshView meshView, SeekBar weightBar) {
        this.meshView = meshView;
        this.weightBar = weightBar;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // isAdapt limits the automatic placement to one run; in morphMode the outline isn't used.
        if (!isAdapt && !morphMode) {
            adaptFace();
        }
    }

    private Vector2 downPos;
    /**
     * Scale and angle at the press; touchMoved applies the drag relative to these, so a gesture
     * does not compound.
     */
    public float tempScale = 1;
    public float tempRotation = 1;

    private boolean isAdapt = false;

    public void adaptFace() {
        isAdapt = true;
        // A fifth of the height, e.g. 200 px for a 1000 px tall mesh; if the mesh isn't laid out
        // yet, the height is 0 and so is the radius.
        MAX_RADIUS = meshView.getHeight() * 0.2f;

        if (EditManager.getInstance().faceRect == null) {
            x = meshView.getWidth() * 0.5f;
            y = meshView.getHeight() * 0.4f;

            // With no face box the outline sits at mid-width, 40% down, at 0.6 of MAX_RADIUS, e.g.
            // 120 px for a 1000 px tall mesh.
            setRadius(0.6f);
        } else {
            // This gives radius = face width / 1.2, e.g. 250 px for a 300 px face; the centre then
            // sits a quarter of the face width below the face offset.
            float s = EditManager.getInstance().getFaceWidth() / MAX_RADIUS / 1.2f;
            setRadius(s);

            x = EditManager.getInstance().getFaceOffsetX();
            y = EditManager.getInstance().getFaceOffsetY() + EditManager.getInstance().getFaceWidth() / 4;
        }
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;

        // Moving cancels the warp: weight drops to 0 and the bar goes back to 40, without saving
        // history here, since touchDown saves it beforehand.
        if(weight != 0) {
            weight = 0;
            weightBar.setProgress(40);
        }

        invalidate();
    }

    public void setRadius(float percent) {
        scaleRate = percent;
        radius = MAX_RADIUS * percent;

        // Unlike setPosition, history is saved here before the weight is cleared.
        if (weight != 0) {
            meshView.saveHistory();
            weight = 0;
            weightBar.setProgress(40);
        }

        invalidate();
    }


    private Bitmap rotateHandler;
    private Bitmap faceSharp;
    /**
     * 0 no gesture, 1 moving the outline, 2 turning and scaling by the handle; set in touchDown,
     * cleared in touchUp.
     */
    private int touchType = 0;

    public void setWeight(float percent) {
        weight = percent;

        float[] verts = meshView.verts;
        float[] origs = meshView.savedVerts;

        // v0 is the unit direction the outline faces, (0, -1) at rotation 0; each vertex's angle
        // to it sets its gradient.
        double rx = Math.sin(rotation);
        double ry = -Math.cos(rotation);
        Vector2 v0 = new Vector2((float) rx, (float) ry);

        Vector2 v = new Vector2();

        // verts holds x,y pairs, so i/2 is the vertex index in a grid of colCount+1 per row; the
        // tests skip the last and first columns, row 0 and row rowCount, e.g. with colCount 10,
        // vertex 10 ends row 0.
        for (int i = 0; i < meshView.vertexCount * 2; i += 2) {
            // 跳过边界顶点
            if (((i / 2 + 1) % (meshView.colCount + 1)) == 0
                || (i / 2) % (meshView.colCount + 1) == 0
                || (i / 2) / (meshView.colCount + 1) == 0
                || (i / 2) / (meshView.colCount + 1) == meshView.rowCount) {
                continue;
            }

            // Without saved vertices it returns before writing any vertex and without
            // invalidating.
            if (origs == null) return;
            float dx = x - origs[i];
            float dy = y - origs[i + 1];
            float dd = dx * dx + dy * dy;
            // d is the distance in radius units; only 0.5 < d < 1.5 is moved below.
            float d = (float) Math.sqrt(dd) / radius;

            v.x = dx;
            v.y = dy;

            float gradient = (float) v.angleTo(v0);

            // Angle bands from Vector2.angleTo: 2π/3 to 4π/3 gives 0 (no movement); π/6 to π/2 and
            // 3π/2 to 11π/6 give 1; else sine of 1.5 times the gap to the nearest of 0, 2π/3,
            // 4π/3, 2π, e.g. π/12 gives sin(π/8) ≈ 0.38.
            if (gradient > Math.PI * 2 / 3 && gradient < Math.PI * 4 / 3) {
                gradient = 0;
            } else if (gradient < Math.PI / 2 && gradient > Math.PI / 6) {
                // 第一象限， 顶点的的梯度
                gradient = 1;
            } else if (gradient > Math.PI * 3 / 2 && gradient < Math.PI * 11 / 6) {
                gradient = 1;
            } else {
                // 计算与各边界方向的夹角, 取最小值
                float angle1 = (float) Math.abs(gradient - Math.PI * 2 / 3);
                float angle2 = (float) Math.abs(gradient - Math.PI * 4 / 3);
                float angle3 = (float) Math.abs(gradient);
                float angle4 = (float) Math.abs(gradient - Math.PI * 2);
                gradient = Math.min(angle1, angle2);
                gradient = Math.min(gradient, angle3);
                gradient = Math.min(gradient, angle4);

                gradient = 3 * gradient / 2;
                gradient = (float) Math.sin(gradient);
            }

            // Profile across the ring: 1 at d = 0.5, 2 at 0.75, 1 at 1, 0 at 1.25, back to 1 at
            // 1.5.
            float zoomRate = (float) (Math.sin(Math.PI * (2 * d - 1)) + 1);

            // Negative for positive weight and gradient, so origs - dx * zoomRate pulls the vertex
            // toward the centre; weight 1, gradient 1, d = 0.75 gives -0.16, a 16% pull.
            zoomRate = -0.08f * zoomRate * gradient * weight;

            if (d > 0.5 && d < 1.5) {
                verts[i] = origs[i] - dx * zoomRate;
                verts[i + 1] = origs[i + 1] - dy * zoomRate;
            } else {
                // Vertices outside the ring go back to the saved mesh, so repeated calls do not
                // accumulate.
                verts[i] = origs[i];
                verts[i + 1] = origs[i + 1];
            }
        }

        meshView.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (morphMode) {
            return;
        }

        Matrix matrix = new Matrix();
        // Radians to degrees; a new rotated bitmap is built on every draw.
        matrix.postRotate(rotation * 180 / 3.1415927f);
        Bitmap newBitmap = Bitmap.createBitmap(faceSharp, 0, 0, faceSharp.getWidth(), faceSharp.getHeight(), matrix, true);
        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();

        // The cast binds before the multiply, so radius is truncated first; the height keeps the
        // rotated bitmap's aspect.
        int w = (int) radius * 2;
        int h = (int) radius * 2 * height / width;

        canvas.drawBitmap(newBitmap, new Rect(0, 0, width, height), new Rect((int) x - w / 2, (int) y - h / 2, (int) x + w / 2, (int) y + h / 2), null);
        // 画旋转和缩放的 icon
        int ow = faceSharp.getWidth();
        int oh = faceSharp.getHeight();

        // The handle offset is the unrotated outline's corner, turned by rotation; touchDown
        // repeats this, so both must stay in step.
        int cow = (int) radius;
        int coh = (int) radius * oh / ow;

        Vector2 v2 = new Vector2(cow, coh).rotate(this.rotation);

        canvas.drawBitmap(rotateHandler, v2.x + x - rotateHandler.getWidth() / 2, v2.y + y - rotateHandler.getWidth() / 2, null);
    }

    @Override
    protected boolean touchDown(float x, float y) {
        if (morphMode) {
            onTouchBegin(x, y);
            onTouchDown(x, y);
            return true;
        }

        // Saves the warped mesh before a gesture that will reset the weight.
        if (weight != 0) {
            meshView.saveHistory();
        }

        // The field keeps the press for touchMoved; the local downPos below only serves the hit
        // test.
        downPos = new Vector2(x, y);
        tempScale = scaleRate;
        tempRotation = rotation;

        int ow = faceSharp.getWidth();
        int oh = faceSharp.getHeight();

        int cow = (int) radius;
        int coh = (int) radius * oh / ow;
        Vector2 v2 = new Vector2(cow, coh).rotate(this.rotation);
        Vector2 downPos = new Vector2(x, y);

        // 1600 is 40 px squared: a press within 40 px of the handle starts turning and scaling,
        // and any other press jumps the outline there.
        if (downPos.distanceSquared(v2.x + this.x, v2.y + this.y) < 1600) {
            touchType = 2;
        } else {
            touchType = 1;
            setPosition(x, y);
        }

        invalidate();

        return true;
    }

    @Override
    protected void touchMoved(float x, float y) {
        if (morphMode) {
            onTouchMove(x, y);
            return;
        }
        // 位置移动
        if (touchType == 1) {
            setPosition(x, y);
        } else if (touchType == 2) {
            // 旋转和缩放
            Vector2 vecCur = new Vector2(x - this.x, y - this.y);

            // The angle from the press direction to the current one is added to tempRotation, and
            // the length ratio scales tempScale, e.g. pressed 100 px out at 0.6, dragged to 150
            // px, gives 0.9.
            Vector2 vecPre = downPos.subtract(new Vector2(this.x, this.y));

            double w = vecCur.angleTo(vecPre);

            this.rotation = (float) w + this.tempRotation;

            setRadius(vecCur.length() / vecPre.length() * this.tempScale);
        }

        invalidate();
    }

    @Override
    protected void touchUp(float x, float y) {
        if (morphMode) {
            // onTouchEnd returning false skips onTouchRelease.
            if (onTouchEnd(x, y)) {
                onTouchRelease(x, y);
            }
            return;
        }
        // Clearing it makes moves after release do nothing until the next press.
        touchType = 0;
    }

    // ---- the older face screens' touch view (MorphTouchView, FaceBaseActivity): in morphMode the
    // touches go to these hooks instead of the face region handle ----
    /** Set by the morph screen: no face region handle, the touches go to the hooks below. */
    public boolean morphMode;
    /** The unchanged picture's mesh, moved and zoomed along with meshView. */
    public TargetMeshView baseMeshView;

    public void bindMeshView(TargetMeshView meshView) {
        setTargetMeshView(meshView);
    }

    @Override
    public void setOriginTargetMeshView(TargetMeshView meshView) {
        super.setOriginTargetMeshView(meshView);
        // Also kept as baseMeshView for the morph screens.
        baseMeshView = meshView;
    }

    /**
     * Empty here; morph screens override these hooks, which touchDown, touchMoved and touchUp call
     * in morphMode.
     */
    protected void onTouchBegin(float x, float y) {
    }

    protected void onTouchDown(float x, float y) {
    }

    protected void onTouchMove(float x, float y) {
    }

    /** False when the touch was used up (the release hook is then skipped). */
    protected boolean onTouchEnd(float x, float y) {
        return true;
    }

    protected void onTouchRelease(float x, float y) {
    }

    protected void onTouchCancel(float x, float y) {
    }

    /** The crop around the touch that a face search runs on (none here). */
    public Bitmap getDetectBitmap() {
        return null;
    }

    /** The crop's centre in picture coordinates (none here). */
    public android.graphics.Point getDetectOnlineCenter() {
        return null;
    }

    public void setDetectOnlineCenter(android.graphics.Point center) {
    }

    public void updateMagnifier(float x, float y) {
    }

    /** Starts the searching animation (none here). */
    public void getRotateAngle() {
    }

    public void setFaces(java.util.List<com.welnolix.perfectme.bean.FaceInfoBean> faces) {
    }

    public void setLandmark(int[] landmarks) {
    }
}
