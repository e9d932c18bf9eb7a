/*
 * Drives a blemish-cleansing brush over a TargetMeshView. While one finger is down it draws the
 * brush circle and a magnified view of the bitmap under the finger. When the finger lifts, unless
 * a pinch happened, it maps the point into bitmap pixels and cleans a circle there through
 * CLeanserUtil.clean. Each applied circle goes into cleanseHistory. Undo moves the last circle to
 * redoStack and replays the rest asynchronously on a copy of the PageCache backup bitmap, while
 * redo reapplies only the restored circle to the current bitmap. A mesh view must be set, for
 * example through setTargetMeshView2, or onDown declines the touch.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.perfectme.activity.edit.BasicsEditActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.CLeanserUtil;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import java.util.ArrayList;

public class CleanserTouchView extends MeshTouchView {

    private Paint circlePaint;//外圈画笔
    private boolean showCircle;////是否显示外圈
    /**
     * Bumped on every setNeedShowCircle call, so a delayed hide runs only if no later call came in
     * first.
     */
    private int circleVersion;///显示外圈的计数
    /**
     * Brush radius in view pixels; applyCleanse converts it to bitmap pixels.
     */
    private float radius = 15;//半径

    private int touchX = 0;
    private int touchY = 0;

    private boolean touching = false;//是否在触碰
    /**
     * Set when a pinch starts and cleared on the next down, so a gesture that pinched applies no
     * cleanse on lift.
     */
    private boolean pinching = false;

    /**
     * Left empty so the base class's translate, animate and lift hooks do nothing in this tool.
     */
    @Override
    protected void onMeshTranslate(float dx, float dy) {

    }

    @Override
    public void onPinchStart(float sx, float sy, float ex, float ey) {
        super.onPinchStart(sx, sy, ex, ey);
        pinching = true;
    }

    @Override
    protected void onMeshAnimate(float x, float y) {
    }

    @Override
    protected void onPointerLift(float x, float y) {
    }

    public void setTargetMeshView2(TargetMeshView meshView) {
        this.meshView = meshView;
    }

    //在视图中心画外圈
    private void drawCursor(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, circlePaint);
    }

    /**
     * Applied circles in bitmap coordinates, oldest first; undo rebuilds the image by replaying
     * them all.
     */
    public ArrayList<Circle> cleanseHistory = new ArrayList<>();
    /**
     * Circles taken back by undo; the last element is the next to redo, and any new cleanse
     * empties the list.
     */
    private ArrayList<Circle> redoStack = new ArrayList<>();

    public CleanserTouchView(Context context) {
        this(context, null);
    }

    public CleanserTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        circlePaint = new Paint();
        circlePaint.setStrokeWidth(6);
        circlePaint.setColor(Color.parseColor("#eeeeee"));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setFilterBitmap(true);
    }


    @Override
    protected boolean onDown(float x, float y) {
        // Dragging is turned off for this gesture; returning false with no mesh view declines the
        // whole touch.
        isDragEnabled = false;
        if (meshView == null) {
            return false;
        }

        touching = true;
        pinching = false;

        touchX = (int) x;
        touchY = (int) y;
        invalidate();

        return true;
    }

    @Override
    protected void onMove(float x, float y) {
        touchX = (int) x;
        touchY = (int) y;
        invalidate();
    }

    public boolean hasCleanses() {
        return cleanseHistory.size() > 0;
    }

    @Override
    protected void onTouchUp(float x, float y) {
        if (!pinching) {
            applyCleanse(x, y);
        }

        touching = false;
        if (getContext() != null) {
            ((BasicsEditActivity) getContext()).magnifierView.setVisibility(View.VISIBLE);
        }

        invalidate();
    }

    //清除
    public void applyCleanse(float x, float y) {
        try {
            if (meshView == null || meshView.verts == null || meshView.bitmap == null) {
                return;
            }

            // View pixels per bitmap pixel: bounds 540 wide over a 1080-pixel bitmap gives 0.5.
            float bot = (meshView.boundsRight - meshView.boundsLeft) / meshView.bitmap.getWidth();

            // Undo the zoom about the view center, then the pan offset, then map the drawn bounds
            // to bitmap pixels; with center 540, scale 2 and touch 640, x becomes 540 + 100 / 2 =
            // 590.
            x = meshView.getCenterX() + (x - meshView.getCenterX()) / meshView.scale;
            y = meshView.getCenterY() + (y - meshView.getCenterY()) / meshView.scale;

            x = x - meshView.offsetX;
            y = y - meshView.offsetY;

            x = (x - meshView.boundsLeft) / bot;
            y = (y - meshView.boundsTop) / bot;

            // Brush radius in bitmap pixels: radius 15, bot 0.5 and scale 2 give 15 / 0.5 / 2 =
            // 15.
            float tempRadius = (radius / bot) / meshView.scale;
            meshView.bitmap = CLeanserUtil.clean(meshView.bitmap, (int) x, (int) y, (int) tempRadius);
            meshView.invalidate();


            // The history keeps bitmap-space values, so undo and redo can replay them without the
            // current zoom or pan.
            addCleanse(x, y, tempRadius);

        } catch (Exception e) {

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The magnifier is drawn before the centered cursor circle.
        drawPreview(canvas);
        if (showCircle) {
            drawCursor(canvas);
        }
    }

    /**
     * With true, the centered circle hides itself after 500 ms unless another call came in
     * meanwhile, because the version captured in ver must still match circleVersion.
     */
    public void setNeedShowCircle(boolean needShowCircle) {
        showCircle = needShowCircle;

        int ver = ++circleVersion;
        this.invalidate();

        if (needShowCircle) {
            postDelayed(() -> {
                if (ver == circleVersion) {
                    setNeedShowCircle(false);
                }
            }, 500);
        }
    }

    public void setRadius(float r) {
        radius = r;
    }


    //放大镜
    public void drawPreview(Canvas canvas) {
        try {
            if (touching && !pinching) {
                canvas.drawCircle(touchX, touchY, radius, circlePaint);

                // Bitmap pixels per view pixel on each axis, taking the view size less an offsetX4
                // or offsetY4 margin on both sides.
                float bot = meshView.bitmap.getWidth() / (float) (getWidth() - meshView.offsetX4 * 2);
                float bot2 = meshView.bitmap.getHeight() / (float) (getHeight() - meshView.offsetY4 * 2);

                // Bitmap point under the finger: its distance from the view center, undone for
                // zoom, measured from the bitmap center.
                int left = (int) (meshView.bitmap.getWidth() / 2 - ((meshView.getCenterX() - touchX) * bot / meshView.scale));
                int top = (int) (meshView.bitmap.getHeight() / 2 - (meshView.getCenterY() - touchY) * bot2 / meshView.scale);

                // Half-size of the sampled square in view units: 30 dp reduced by the current
                // zoom.
                int r = (int) (DensityUtil.dp2px(30) / meshView.scale);

                float off_x = 0;
                float off_y = 0;

                // Keeps the sampled square inside the bitmap so createBitmap gets a valid
                // rectangle; off_x and off_y record how far the finger went past the clamp so the
                // inner marker can move toward that edge.
                if (left + r * bot > meshView.bitmap.getWidth()) {
                    off_x = left + r * bot - meshView.bitmap.getWidth();
                    left = (int) (meshView.bitmap.getWidth() - r * bot);
                }
                if (top + r * bot2 > meshView.bitmap.getHeight()) {
                    off_y = top + r * bot2 - meshView.bitmap.getHeight();
                    top = (int) (meshView.bitmap.getHeight() - r * bot2);
                }
                if (left < r * bot) {
                    off_x = left - r * bot;
                    left = (int) (r * bot);
                }
                if (top < r * bot2) {
                    off_y = top - r * bot2;
                    top = (int) (r * bot2);
                }

                Bitmap bitmap = Bitmap.createBitmap(meshView.bitmap,
                        (int) (left - r * bot),
                        (int) (top - r * bot2),
                        (int) (r * 2 * bot),
                        (int) (r * 2 * bot2));

                // Resampled to 2r and then scaled by twice the zoom, so the magnifier is about 4 ×
                // 30 dp = 120 dp wide.
                bitmap = BitmapUtils.scaleToSize(bitmap, r * 2, r * 2);

                Matrix matrix = new Matrix();
                matrix.setScale(meshView.scale * 2, meshView.scale * 2);
                // The magnifier normally sits in the top-left corner and moves to the bottom-left
                // when the finger is inside that corner area.
                if (touchX < bitmap.getHeight() * 2 * meshView.scale + 30 && touchY < bitmap.getHeight() * 2 * meshView.scale + 30) {
                    matrix.postTranslate(10, getHeight() - bitmap.getHeight() * 2 * meshView.scale - 10);
                } else {
                    matrix.postTranslate(10, 10);
                }
                canvas.drawBitmap(bitmap, matrix, circlePaint);

                // Horizontal center of the magnifier: a 10-pixel margin plus half its drawn width.
                float centreX = 10 + meshView.scale * bitmap.getWidth();

                if (touchX < bitmap.getHeight() * 2 * meshView.scale + 30 && touchY < bitmap.getHeight() * 2 * meshView.scale + 30) {
                    // The marker is kept between 10 and centreX * 2 - 10, within the magnifier's
                    // bounds, on each axis.
                    canvas.drawCircle(
                            Math.min(Math.max(centreX + off_x / bot * 2f * meshView.scale, 10), centreX * 2 - 10),
                            getHeight() - bitmap.getHeight() * 2 * meshView.scale - 10 + Math.min(Math.max(centreX + off_y / bot2 * 2f * meshView.scale, 10), centreX * 2 - 10),
                            radius,
                            circlePaint);
                } else {
                    canvas.drawCircle(
                            Math.min(Math.max(centreX + off_x / bot * 2f * meshView.scale, 10), centreX * 2 - 10),
                            Math.min(Math.max(centreX + off_y / bot2 * 2f * meshView.scale, 10), centreX * 2 - 10),
                            radius,
                            circlePaint);
                }
            }
        } catch (Exception e) {
        }
    }

    //使用步骤
    public void addCleanse(float x, float y, float radius) {
        // Undo is enabled only when the history goes from empty to non-empty.
        if (cleanseHistory.size() == 0) {
            meshView.editActivity.setUndoEnabled(true);
        }
        cleanseHistory.add(new Circle(x, y, radius));
        // A new cleanse drops every pending redo.
        redoStack.clear();
    }

    public void redo(CLeanserUtil.CleanseCallback callback) {
        if (!canRedo()) {
            return;
        }

        if (cleanseHistory.size() == 0) {
            meshView.editActivity.setUndoEnabled(true);
        }
        Circle cleanserBean = redoStack.get(redoStack.size() - 1);
        cleanseHistory.add(cleanserBean);

        // Coordinates are cut to whole pixels, matching the int arguments applyCleanse passes to
        // clean.
        Circle bean2 = new Circle((int) cleanserBean.x, (int) cleanserBean.y, (int) cleanserBean.radius);

        ArrayList<Circle> list = new ArrayList<>();
        list.add(bean2);
        // Only this circle is applied, to the current bitmap; the result comes back through
        // callback.
        CLeanserUtil.cleanseAsync(meshView.bitmap, list, callback);
        redoStack.remove(redoStack.size() - 1);

        if (redoStack.size() == 0) {
            meshView.editActivity.setRedoEnabled(false);
        }
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo(CLeanserUtil.CleanseCallback cleanseCallback) {
        if (!hasCleanses()) {
            return;
        }
        if (redoStack.size() == 0) {
            meshView.editActivity.setRedoEnabled(true);
        }
        // Move the newest circle onto the redo stack before rebuilding from the history that is
        // left.
        redoStack.add(cleanseHistory.get(cleanseHistory.size() - 1));
        cleanseHistory.remove(cleanseHistory.size() - 1);

        // Replays every remaining circle on a fresh mutable ARGB_8888 copy of the backup, so the
        // removed circle is absent from the result.
        CLeanserUtil.cleanseAsync(PageCache.getInstance().getBackupBitmap().copy(Bitmap.Config.ARGB_8888, true), cleanseHistory, cleanseCallback);

        if (cleanseHistory.size() == 0) {
            meshView.editActivity.setUndoEnabled(false);
        }
    }

    /** One cleanse step: a circle in bitmap pixels. */
    public static class Circle {
        public float x;
        public float y;
        public float radius;

        public Circle(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }
    }
}
