/*
 * Overlay for a mesh-warping editor that behaves differently depending on SlimActivity.currentTab.
 * In tab 0 it draws a rotatable box with edge, center and rotate handles: onDown picks a drag mode
 * by hit-testing, onMove resizes, moves or rotates the box and recomputes the handle points, and
 * setWeight drives deformMesh, which rebuilds meshView.verts from meshView.savedVerts inside a
 * region around the box. In tab 1 each finger movement past a threshold pushes nearby vertices
 * along with the finger, adding onto the current verts. bind must run before any touch, and an
 * alpha-based lock mask keeps masked vertices in place in both tabs.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;

import com.welnolix.perfectme.activity.edit.SlimActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

public class SlimTouchView extends MeshTouchView {

    /**
     * Press position in tab 1, used by onMove to decide when the finger has moved far enough to
     * push a history snapshot.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Supplies the hasPixels() flag passed with each history push; while it is null no history is
     * pushed from this view.
     */
    private FreezeTouchView freezeView;

    /**
     * The box edges in view coordinates, kept axis-aligned; rotation is applied separately through
     * rotateAngle. leftBound still being 0 is what lets initBounds run.
     */
    private float bottomBound;
    private Bitmap bottomHandleBitmap;
    /**
     * Last pointer position in box-move mode; moveBox applies the delta from here and then
     * advances it, so each move step is incremental.
     */
    private float dragStartX = 0f;
    private float dragStartY = 0f;
    private float leftBound = 0f;
    /**
     * Previous move position in tab 1, compared with the new one using a Manhattan distance of 10
     * px.
     */
    private float lastX3;
    private float lastY3;
    private Bitmap leftBarBitmap;
    private Bitmap leftHandleBitmap;
    private Paint paint;
    /**
     * Handle positions, recomputed in onMove from the bounds and rotateAngle, or built lazily by
     * the getters from the unrotated bounds.
     */
    private PointF bottomPoint;
    private PointF leftPoint;
    private PointF rightPoint;
    private PointF rotatePoint;
    private PointF lastTouchPoint;
    private PointF topPoint;
    /**
     * Reused for every bitmap drawn in onDraw and reset before each one.
     */
    private Matrix matrix = new Matrix();
    /**
     * In tab 1 deformMesh moves vertices by currentPoint minus startPoint; bind creates both
     * points, so touches before bind would fail.
     */
    private PointF startPoint;
    private PointF currentPoint;

    /**
     * 0 none, 1 top, 2 bottom, 3 left, 4 right, 5 move whole box, 6 rotate; onDraw swaps 1/2 and
     * 3/4 when edges cross.
     */
    private int dragMode = 0;
    /**
     * Reused by getRegion for the region outline.
     */
    private Path path;

    /**
     * Strength taken from the seek bar in tab 0; onDown resets it to 0 on every press outside tab
     * 1.
     */
    private float weight = 0.f;
    /**
     * Copy of verts taken at press time in tab 1 and handed to pushHistoryWith once the finger has
     * moved far enough.
     */
    private float[] savedMesh;
    /**
     * Limits history pushes to one per gesture; cleared on press and on pointer lift.
     */
    private boolean meshBackedUp;
    public boolean adjusting;

    /**
     * Cached deformation region for tab 0, rebuilt on pointer lift and built lazily by deformMesh
     * when still null.
     */
    private Region region;

    public boolean R = true;
    /**
     * Box rotation in degrees, measured relative to initAngle.
     */
    private float rotateAngle = 0.0f;
    /**
     * Angle from the box center to the rotate handle when the box was first set up; subtracting it
     * makes the untouched box read 0 degrees.
     */
    private int initAngle;

    /**
     * Minimum distance in px between deformation steps in tab 1.
     */
    private float moveThreshold = 10.0f;


    /**
     * Clamps newScale so the effective zoom newScale / baseScale * lastScale stays between 0.75
     * and 40; for example with baseScale 1 and lastScale 2, a request of 0.3 gives 0.6, which is
     * raised to 0.375. Both mesh views are then moved to the focus point and scaled around the
     * view center, and the clamped value is returned.
     */
    @Override
    public float applyPinchScale(float focusX, float focusY, float newScale) {
        float MIN_SCALE = 0.75f;
        if (newScale / baseScale * meshView.lastScale < MIN_SCALE) {
            newScale = baseScale / meshView.lastScale * MIN_SCALE;
        }

        float MAX_SCALE = 40.f;
        if (newScale / baseScale * meshView.lastScale > MAX_SCALE) {
            newScale = baseScale / meshView.lastScale * MAX_SCALE;
        }

        //首先获得初始数据，同时放大MeshView
        meshView.translate(
                focusX - centerX + meshView.lastOffsetX,
                focusY - centerY + meshView.lastOffsetY);
        meshView.scaleAround(newScale / baseScale * meshView.lastScale, centerX, centerY);
        if (originMeshView != null) {
            originMeshView.translate(
                    focusX - centerX + originMeshView.lastOffsetX,
                    focusY - centerY + originMeshView.lastOffsetY);
            originMeshView.scaleAround(newScale / baseScale * originMeshView.lastScale, centerX, centerY);
        }
        // Replaying a box move at the unchanged drag position gives moveBox a zero delta (unless
        // the clamps apply) but recomputes every handle point after the zoom.
        if (SlimActivity.currentTab == 0) {
            dragMode = 5;
            onMove(dragStartX, dragStartY);
            invalidate();
        }
        return newScale;
    }


    /**
     * A pinch in tab 1 marks the gesture as dragging, so the lift that follows applies no
     * deformation step.
     */
    @Override
    public void onPinchMove(float x1, float y1, float x2, float y2) {
        if (SlimActivity.currentTab == 1) {
            dragging = true;
        }
        super.onPinchMove(x1, y1, x2, y2);
    }

    /**
     * In tab 1 a lift that was not part of a pinch applies one final deformation toward the lift
     * point. In tab 0 it rebuilds the region, since the box may have changed during the gesture.
     */
    @Override
    protected void onPointerLift(float x, float y) {
        if (SlimActivity.currentTab == 1) {
            if (!dragging) {
                currentPoint.set((int) x, (int) y);
                deformMesh();
                invalidate();
            }
        }
        if (SlimActivity.currentTab == 0) {
            region = getRegion();
            invalidate();
        }
        meshBackedUp = false;
    }

    /**
     * Frees the nine bar and handle bitmaps decoded in the constructor; onDraw draws these same
     * bitmaps in tab 0.
     */
    public void recycleBitmaps() {
        BitmapUtils.recycleBitmap(leftBarBitmap);
        BitmapUtils.recycleBitmap(centerBarBitmap);
        BitmapUtils.recycleBitmap(rightBarBitmap);
        BitmapUtils.recycleBitmap(topHandleBitmap);
        BitmapUtils.recycleBitmap(bottomHandleBitmap);
        BitmapUtils.recycleBitmap(leftHandleBitmap);
        BitmapUtils.recycleBitmap(rightHandleBitmap);
        BitmapUtils.recycleBitmap(centerHandleBitmap);
        BitmapUtils.recycleBitmap(rotateHandleBitmap);
    }

    /**
     * Fills lockMask[x][y] with each pixel's alpha scaled to 0..1. The mask is sized by the first
     * bitmap passed and kept after that, so a later bitmap of another size only fills the part
     * that overlaps. Alpha 255 gives 1.0, which isLockedAt treats as locked; alpha 128 gives about
     * 0.502, which is not locked.
     */
    public void setLockImg(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (lockMask == null) {
            lockMask = new float[bitmap.getWidth()][bitmap.getHeight()];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pix = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int index = y * width + x;
                //透明度
                int color = (pix[index] >> 24) & 0xff;
                if (x < lockMask.length && y < lockMask[0].length) {
                    lockMask[x][y] = color / 255f;
                }
            }
        }
    }

    /**
     * Draws a translucent circle of radius adjustWeight × 270 dp while adjusting is set, then
     * draws the tab 0 box once initBounds has run.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (adjusting) {
            paint.setColor(Color.parseColor("#80ffffff"));
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, adjustWeight * DensityUtil.dp2px(270.0f), paint);
            paint.setColor(Color.WHITE);
        }
        if (SlimActivity.currentTab == 0 && initialized) {
            // keep the box edges ordered when a handle is dragged past the opposite one
            if (bottomBound < topBound) {
                float temp = bottomBound;
                bottomBound = topBound;
                topBound = temp;

                // After the swap the edge under the finger is the opposite one, so the resize mode
                // flips to keep following the finger.
                if (dragMode == 1) {
                    dragMode = 2;
                } else {
                    dragMode = 1;
                }
            }

            if (leftBound > rightBound) {
                float temp = leftBound;
                leftBound = rightBound;
                rightBound = temp;

                if (dragMode == 3) {
                    dragMode = 4;
                } else {
                    dragMode = 3;
                }
            }

            // The bars are stretched to the box height every frame. A height of 0 is skipped
            // because Bitmap.createScaledBitmap rejects a zero size.
            int barHeight = (int) Math.abs(topBound - bottomBound);
            matrix.reset();
            if (barHeight != 0) {
                Bitmap leftBar = Bitmap.createScaledBitmap(leftBarBitmap, leftBarBitmap.getWidth(), barHeight, true);
                Bitmap rightBar = Bitmap.createScaledBitmap(rightBarBitmap, rightBarBitmap.getWidth(), barHeight, true);
                Bitmap centerBar = Bitmap.createScaledBitmap(centerBarBitmap, centerBarBitmap.getWidth(), barHeight, true);
                // Each bar is rotated about its own center and then translated so its center lies
                // on its handle point.
                matrix.postRotate(rotateAngle, leftBar.getWidth() / 2.0f, leftBar.getHeight() / 2.0f);
                matrix.postTranslate(getLeftPoint().x - leftBar.getWidth() / 2.0f, getLeftPoint().y - (bottomBound - topBound) / 2.0f);
                canvas.drawBitmap(leftBar, matrix, paint);
                matrix.reset();
                matrix.postRotate(rotateAngle, centerBar.getWidth() / 2.0f, centerBar.getHeight() / 2.0f);
                matrix.postTranslate(getCenterPoint().x, getCenterPoint().y - (bottomBound - topBound) / 2.0f);
                canvas.drawBitmap(centerBar, matrix, paint);
                matrix.reset();
                matrix.postRotate(rotateAngle, rightBar.getWidth() / 2.0f, rightBar.getHeight() / 2.0f);
                matrix.postTranslate(getRightPoint().x - rightBar.getWidth() / 2.0f, getRightPoint().y - (bottomBound - topBound) / 2.0f);
                canvas.drawBitmap(rightBar, matrix, paint);
                // The scaled copies are freed after drawing. createScaledBitmap can return the
                // source bitmap when no scaling is needed, so the originals are compared against
                // and kept.
                if (leftBar != leftBarBitmap) {
                    BitmapUtils.recycleBitmap(leftBar);
                }
                if (rightBar != rightBarBitmap) {
                    BitmapUtils.recycleBitmap(rightBar);
                }
                if (centerBar != centerBarBitmap) {
                    BitmapUtils.recycleBitmap(centerBar);
                }
            }
            // Edge handles are rotated about their own centers. The left and right handles are
            // shifted by a quarter and three quarters of their width so that they sit at the edge.
            matrix.reset();
            matrix.postRotate(rotateAngle, topHandleBitmap.getWidth() / 2.0f, topHandleBitmap.getHeight() / 2.0f);
            matrix.postTranslate(getTopPoint().x - topHandleBitmap.getWidth() / 2.0f, getTopPoint().y - topHandleBitmap.getHeight() / 2.0f);
            canvas.drawBitmap(topHandleBitmap, matrix, paint);
            matrix.reset();
            matrix.postRotate(rotateAngle, bottomHandleBitmap.getWidth() / 2.0f, bottomHandleBitmap.getHeight() / 2.0f);
            matrix.postTranslate(getBottomPoint().x - topHandleBitmap.getWidth() / 2.0f, getBottomPoint().y - bottomHandleBitmap.getHeight() / 2.0f);
            canvas.drawBitmap(bottomHandleBitmap, matrix, paint);
            matrix.reset();
            matrix.postRotate(rotateAngle, leftHandleBitmap.getWidth() / 2.0f, leftHandleBitmap.getHeight() / 2.0f);
            matrix.postTranslate(getLeftPoint().x - leftHandleBitmap.getWidth() / 4.0f, getLeftPoint().y - leftHandleBitmap.getHeight() / 2.0f);
            canvas.drawBitmap(leftHandleBitmap, matrix, paint);
            matrix.reset();
            matrix.postRotate(rotateAngle, rightHandleBitmap.getWidth() / 2.0f, rightHandleBitmap.getHeight() / 2.0f);
            matrix.postTranslate(getRightPoint().x - rightHandleBitmap.getWidth() * 3 / 4.0f, getRightPoint().y - rightHandleBitmap.getHeight() / 2.0f);
            canvas.drawBitmap(rightHandleBitmap, matrix, paint);
            // The center and rotate handles are drawn unrotated; the center handle is placed from
            // the axis-aligned bounds.
            canvas.drawBitmap(centerHandleBitmap, (leftBound + rightBound - topHandleBitmap.getWidth()) / 2.0f + DensityUtil.dp2px(1.0f), (topBound + bottomBound - topHandleBitmap.getHeight()) / 2.0f, paint);
            canvas.drawBitmap(rotateHandleBitmap, getRotatePoint().x, getRotatePoint().y - rotateHandleBitmap.getHeight() / 2.0f, paint);
            paint.setColor(Color.parseColor("#ffffff"));
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Returns early when there is no mesh, while a pan is in progress (isDragEnabled), or in tab
     * 2.
     */
    @Override
    protected void onMove(float currentX, float currentY) {

        if (meshView == null || meshView.verts == null || isDragEnabled) {
            return;
        }

        if (SlimActivity.currentTab == 2) {
            return;
        }

        //首次move超过阈值的时候生成新的备份图片
        if (new Vector2(touchDownX, touchDownY).distance(currentX, currentY) > DensityUtil.dp2px(10.0f) && !meshBackedUp) {
            if (freezeView != null && savedMesh != null) {
                meshBackedUp = true;
                meshView.pushHistoryWith(freezeView.hasPixels(), savedMesh);
            }
        }
        if (SlimActivity.currentTab == 1) {
            //pull
            if (Math.abs(currentX - lastX3) + Math.abs(currentY - lastY3) > 10) {
                angleBetween(new PointF((int) lastX3, (int) lastY3), new PointF((int) currentX, (int) currentY));
            }
            lastX3 = currentX;
            lastY3 = currentY;
            // A step runs only when the finger is more than moveThreshold from the last applied
            // point. For example, with startPoint at (100,100) and the finger at (112,100),
            // vertices move by dX 12 and then startPoint becomes (112,100), so the next step is
            // incremental.
            PointF pointF = new PointF(currentX, currentY);
            if (distance(currentPoint, pointF) > moveThreshold) {
                currentPoint.set(currentX, currentY);
                deformMesh();
                startPoint.set(currentX, currentY);
            }

            lastTouchPoint.set((int) currentX, (int) currentY);

            invalidate();
            return;
        }

        // Only the bounds and rotateAngle change here; the handle points are derived from them
        // below.
        if (dragMode == 1) {
            //resize top
            resizeTop(currentX, currentY);
        } else if (dragMode == 2) {
            //resize bottom
            resizeBottom(currentX, currentY);
        } else if (dragMode == 3) {
            //resize left
            resizeLeft(currentX, currentY);
        } else if (dragMode == 4) {
            //resize right
            resizeRight(currentX, currentY);
        } else if (dragMode == 5) {
            //drag
            moveBox(currentX, currentY);
        } else if (dragMode == 6) {
            //rotate
            rotateAngle = angleBetween(new PointF((int) ((leftBound + rightBound) / 2), (int) ((bottomBound + topBound) / 2)), new PointF((int) currentX, (int) currentY));
            rotateAngle -= initAngle;
        }

        // The four handle points sit on the box axes, rotated by rotateAngle degrees around the
        // center. For a box 100 wide at 90°, the right point lies 50 below the center.
        setRightPoint(new PointF((int) (getCenterPoint().x + (rightBound - leftBound) / 2 * Math.cos(Math.PI * rotateAngle / 180)), (int) (getCenterPoint().y + (rightBound - leftBound) / 2 * Math.sin(Math.PI * rotateAngle / 180))));
        setLeftPoint(new PointF((int) (getCenterPoint().x - (rightBound - leftBound) / 2 * Math.cos(Math.PI * rotateAngle / 180)), (int) (getCenterPoint().y - (rightBound - leftBound) / 2 * Math.sin(Math.PI * rotateAngle / 180))));
        setBottomPoint(new PointF((int) (getCenterPoint().x - (bottomBound - topBound) / 2 * Math.sin(Math.PI * rotateAngle / 180)), (int) (getCenterPoint().y + (bottomBound - topBound) / 2 * Math.cos(Math.PI * rotateAngle / 180))));
        setTopPoint(new PointF((int) (getCenterPoint().x + (bottomBound - topBound) / 2 * Math.sin(Math.PI * rotateAngle / 180)), (int) (getCenterPoint().y - (bottomBound - topBound) / 2 * Math.cos(Math.PI * rotateAngle / 180))));
        // Midpoint m of the right and bottom handles, pushed out to 2m − center. With center
        // (100,100), right (150,100) and bottom (100,140), m is (125,120) and the rotate handle
        // lands at (150,140), the box's bottom-right corner.
        float tempX = (getRightPoint().x + getBottomPoint().x) / 2;
        float tempY = (getRightPoint().y + getBottomPoint().y) / 2;
        tempX = (int) (tempX + (tempX - getCenterPoint().x));
        tempY = (int) (tempY + (tempY - getCenterPoint().y));

        setRotatePoint(new PointF((int) tempX, (int) tempY));
        invalidate();
    }

    /**
     * Sets the box up once: its edges start at 35% and 65% of the mesh view's width and height,
     * clipped to the mesh extents given by the first vertex (top-left) and the last vertex
     * (bottom-right). In a 1000 px wide view with vertices spanning x 50..950, the box spans x
     * 350..650. It then derives the handles and initAngle and marks the view initialized.
     */
    public void initBounds() {

        if (leftBound != 0) {
            return;
        }

        leftBound = Math.max(meshView.getWidth() * 0.35f, meshView.verts[0]);
        rightBound = Math.min(meshView.getWidth() * 0.65f, meshView.verts[meshView.verts.length - 2]);
        topBound = Math.max(meshView.getHeight() * 0.35f, meshView.verts[1]);
        bottomBound = Math.min(meshView.getHeight() * 0.65f, meshView.verts[meshView.verts.length - 1]);

        setRightPoint(new PointF((int) rightBound, (int) ((bottomBound + topBound) / 2)));
        setLeftPoint(new PointF((int) leftBound, (int) ((bottomBound + topBound) / 2)));
        setTopPoint(new PointF((int) ((leftBound + rightBound) / 2), (int) topBound));
        setBottomPoint(new PointF((int) ((leftBound + rightBound) / 2), (int) bottomBound));

        float tempX = (getRightPoint().x + getBottomPoint().x) / 2;
        float tempY = (getRightPoint().y + getBottomPoint().y) / 2;
        tempX = (int) (tempX + (tempX - getCenterPoint().x));
        tempY = (int) (tempY + (tempY - getCenterPoint().y));
        setRotatePoint(new PointF((int) tempX, (int) tempY));

        // For an unrotated box this is the angle toward its bottom-right corner, for example 45
        // for a square box.
        initAngle = angleBetween(getCenterPoint(), rotatePoint);

        PageCache.getInstance().getBackupBitmap().getHeight();
        PageCache.getInstance().getBackupBitmap().getWidth();
        PageCache.getInstance().getBackupBitmap().getWidth();
        PageCache.getInstance().getBackupBitmap().getHeight();

        initialized = true;
        invalidate();
    }

    /**
     * Gates box drawing in onDraw until initBounds has run.
     */
    private boolean initialized;

    public void setBottomPoint(PointF bottomPoint) {
        this.bottomPoint = bottomPoint;
    }

    public void setLeftPoint(PointF leftPoint) {
        this.leftPoint = leftPoint;
    }

    public void setRightPoint(PointF rightPoint) {
        this.rightPoint = rightPoint;
    }

    public void setTopPoint(PointF topPoint) {
        this.topPoint = topPoint;
    }

    private Bitmap centerBarBitmap;
    private Bitmap centerHandleBitmap;
    private Bitmap rightBarBitmap;
    private Bitmap rightHandleBitmap;
    private float rightBound;
    private Bitmap rotateHandleBitmap;
    private Bitmap topHandleBitmap;

    private float topBound;


    public SlimTouchView(Context context) {
        super(context);
        int windowWidth = ScreenUtil.getDisplayMetrics().widthPixels;
    }

    /**
     * Sets up a white, anti-aliased stroke paint with bitmap filtering, and decodes the nine bar
     * and handle bitmaps from resource ids.
     */
    public SlimTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int windowWidth = ScreenUtil.getDisplayMetrics().widthPixels;
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);

        path = new Path();

        leftBarBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231364);
        centerBarBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231365);
        rightBarBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231366);
        topHandleBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231105);
        bottomHandleBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231102);
        leftHandleBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231103);
        rightHandleBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231104);
        centerHandleBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231362);
        rotateHandleBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231361);
    }


    /**
     * Maps a view point onto the mask, treating the first and last vertices as the image bounds;
     * for example, with left 100, right 500 and x 300, a 200-wide mask is read at column 100. A
     * point counts as locked only when its alpha value is exactly 1. Any exception, such as an
     * index outside the mask or verts being null, yields false.
     */
    public boolean isLockedAt(float x, float y) {
        boolean inMask = false;
        try {
            if (lockMask == null) {
                return false;
            }
            float left = meshView.verts[0];
            float top = meshView.verts[1];
            float right = meshView.verts[meshView.verts.length - 2];
            float bottom = meshView.verts[meshView.verts.length - 1];
            float width = right - left;
            float height = bottom - top;
            float px = x - left;
            float py = y - top;
            float dx = px / width;
            float dy = py / height;

            float maskWidth = lockMask.length;
            float maskHeight = lockMask[0].length;

            float maskX = dx * maskWidth;
            float maskY = dy * maskHeight;

            inMask = lockMask[(int) maskX][(int) maskY] == 1f;
        } catch (Exception e) {
            //ignore
        }
        return inMask;
    }

    /**
     * In tab 1 this only records the press, takes a copy of verts and resets the per-gesture
     * flags. Otherwise it hit-tests the box, pushes a history entry when a nonzero weight was
     * applied, and resets the weight and seek bar.
     */
    @Override
    protected boolean onDown(float touchDownX, float touchDownY) {
        isDragEnabled = false;
        if (SlimActivity.currentTab == 1) {
            dragging = false;

            lastX3 = touchDownX;
            lastY3 = touchDownY;

            this.touchDownX = touchDownX;
            this.touchDownY = touchDownY;
            if (meshView != null && meshView.verts != null) {
                //点击时备份vert
                savedMesh = meshView.verts.clone();
            }
            meshBackedUp = false;

            startPoint.set((int) touchDownX, (int) touchDownY);
            lastTouchPoint.set((int) touchDownX, (int) touchDownY);
            return true;
        }
        R = true;
        Vector2 downVec = new Vector2(touchDownX, touchDownY);
        // Region.setPath clips to the full view; this region is the unrotated box, so a press
        // inside a rotated box's corner may miss.
        Region region = new Region(new Rect(0, 0, getWidth(), getHeight()));
        Path path = new Path();
        path.moveTo(leftBound, topBound);
        path.lineTo(rightBound, topBound);
        path.lineTo(rightBound, bottomBound);
        path.lineTo(leftBound, bottomBound);
        path.close();
        region.setPath(path, region);
        // Radii are 50 px for edge handles and 70 px for the rotate handle. When handles overlap
        // on a small box, the order here decides the winner: top, bottom, left, right, then
        // rotate.
        if (downVec.distanceSquared(getTopPoint().x, getTopPoint().y) < 50 * 50) {
            dragMode = 1;
        } else if (downVec.distanceSquared(getBottomPoint().x, getBottomPoint().y) < 50 * 50) {
            dragMode = 2;
        } else if (downVec.distanceSquared(getLeftPoint().x, getLeftPoint().y) < 50 * 50) {
            dragMode = 3;
        } else if (downVec.distanceSquared(getRightPoint().x, getRightPoint().y) < 50 * 50) {
            dragMode = 4;
        } else if (downVec.distanceSquared(getRotatePoint().x, getRotatePoint().y) < 70 * 70) {
            dragMode = 6;
        } else if (region.contains((int) touchDownX, (int) touchDownY)) {
            dragMode = 5;
            dragStartX = touchDownX;
            dragStartY = touchDownY;

        } else if (SlimActivity.currentTab != 2) {
            // A press outside the box starts a pan; onMove then ignores movement until resetDrag
            // clears the flag.
            isDragEnabled = true;
        }

        /* 如果没有在唯一被撤销的步骤上面发生修改，就不能撤销掉它 */
        if (meshView.canUndo() && weight != 0.0f) {
            if (freezeView != null) {
                meshView.pushHistoryWith(freezeView.hasPixels(), null);
            }
        }

        //不管之前如何操作，重新点击到面板的时候，都重置参数
        weight = 0.00f;
        adjustSeekBar.setProgress(0);

        invalidate();

        return true;
    }

    /**
     * Returns twice the midpoint minus the box center; with midpoint (120,100) and center
     * (100,100) the result is (140,100).
     */
    public PointF reflectMidpoint(PointF p1, PointF p2) {
        PointF position = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);

        float x = 2 * position.x - getCenterPoint().x;
        float y = 2 * position.y - getCenterPoint().y;

        return new PointF(x, y);
    }

    private double pointDistance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Works from the three sides of the triangle formed by the segment and the point. A point on
     * either endpoint gives 0, and a zero-length segment gives the distance to the first point. An
     * obtuse angle at one endpoint makes that endpoint the nearest point. Otherwise the result is
     * the triangle height from Heron's area: for the segment (0,0)-(4,0) and the point (2,3), the
     * area is 6 and the distance is 2 × 6 / 4 = 3.
     */
    private double distanceToSegment(float x1, float y1, float x2, float y2, float px, float py) {
        double dist;
        double distLine = pointDistance(x1, y1, x2, y2);
        double distPoint1ToPoint = pointDistance(x1, y1, px, py);
        double distPoint2ToPoint = pointDistance(x2, y2, px, py);
        if (distPoint2ToPoint <= 1.0e-6 || distPoint1ToPoint <= 1.0e-6) {
            dist = 0.0;
        } else if (distLine <= 1.0e-6) {
            dist = distPoint1ToPoint;
        } else if (distPoint2ToPoint * distPoint2ToPoint >= distPoint1ToPoint * distPoint1ToPoint + distLine *
                distLine) {
            dist = distPoint1ToPoint;
        } else if (distPoint1ToPoint * distPoint1ToPoint >= distLine * distLine + distPoint2ToPoint *
                distPoint2ToPoint) {
            dist = distPoint2ToPoint;
        } else {
            double p = (distLine + distPoint1ToPoint + distPoint2ToPoint) / 2;
            double s = Math.sqrt(p * (p - distLine) * (p - distPoint1ToPoint) * (p - distPoint2ToPoint));
            dist = s * 2 / distLine;
        }
        return dist;
    }

    /**
     * Returns y on the line through the two points at x. When x1 equals x2 the float division
     * produces infinities and can give NaN, and any > comparison against NaN is false.
     */
    private float lineYAt(float x1, float y1, float x2, float y2, float x) {
        float a1 = (y2 - y1) / (x2 - x1);
        float b1 = y1 - a1 * x1;

        return a1 * x + b1;
    }

    /**
     * Gives the other leg of a right triangle from hypotenuse a and leg b; for a 5 and b 3 it
     * returns 4. The abs keeps the square root defined when b exceeds a.
     */
    private float lengthFromSquares(float a, float b) {
        float c = (float) Math.sqrt(Math.abs(a * a - b * b));
        return c;
    }

    public void setRotatePoint(PointF rotatePoint) {
        this.rotatePoint = rotatePoint;
    }

    /**
     * Applies the drag delta with clamps that keep the box center inside the mesh extents. With
     * verts[0] 50, a box 200 wide whose left edge is at 200, and dx −300, dx is clamped to −250,
     * which puts the center exactly on 50.
     */
    private void moveBox(float currentX, float currentY) {
        float dx = currentX - dragStartX;
        float dy = currentY - dragStartY;
        if (leftBound + dx < meshView.verts[0] - (rightBound - leftBound) / 2) {
            dx = meshView.verts[0] - (rightBound - leftBound) / 2 - leftBound;
        }
        if (rightBound + dx > meshView.verts[meshView.verts.length - 1 - 1] + (rightBound - leftBound) / 2) {
            dx = meshView.verts[meshView.verts.length - 1 - 1] + (rightBound - leftBound) / 2 - rightBound;
        }
        if (topBound + dy < meshView.verts[1] - (bottomBound - topBound) / 2) {
            dy = meshView.verts[1] - (bottomBound - topBound) / 2 - topBound;
        }
        if (bottomBound + dy > meshView.verts[meshView.verts.length - 1] + (bottomBound - topBound) / 2) {
            dy = meshView.verts[meshView.verts.length - 1] - bottomBound + (bottomBound - topBound) / 2;
        }
        rightBound += dx;
        leftBound += dx;
        dragStartX = currentX;
        topBound += dy;
        bottomBound += dy;
        dragStartY = currentY;
    }

    // the box center, midway to the opposite edge, is kept inside the image
    private void resizeLeft(float currentX, float currentY) {
        // With rightBound 400, verts[0] 50 and the finger at −400, the midpoint falls left of 50,
        // so the edge is set to −300, giving midpoint (400 − 300) / 2 = 50.
        if ((rightBound + currentX) / 2 < meshView.verts[0]) {
            currentX = meshView.verts[0] - (rightBound - meshView.verts[0]);
        }
        if ((rightBound + currentX) / 2 > meshView.verts[meshView.verts.length - 1 - 1]) {
            currentX = meshView.verts[meshView.verts.length - 1 - 1] + (meshView.verts[meshView.verts.length - 1 - 1] - rightBound);
        }
        this.leftBound = currentX;
    }

    /**
     * Same rule as resizeLeft, mirrored: the midpoint with leftBound must stay within the mesh's x
     * extent.
     */
    private void resizeRight(float currentX, float currentY) {
        if ((leftBound + currentX) / 2 > meshView.verts[meshView.verts.length - 1 - 1]) {
            currentX = meshView.verts[meshView.verts.length - 1 - 1] + (meshView.verts[meshView.verts.length - 1 - 1] - leftBound);
        }
        if ((leftBound + currentX) / 2 < meshView.verts[0]) {
            currentX = meshView.verts[0] - (leftBound - meshView.verts[0]);
        }
        this.rightBound = currentX;
    }

    /**
     * Same rule on y: the midpoint with bottomBound is kept between the first and last vertex y.
     */
    private void resizeTop(float currentX, float currentY) {
        if ((bottomBound + currentY) / 2 < meshView.verts[1]) {
            currentY = meshView.verts[1] - (bottomBound - meshView.verts[1]);
        }
        if ((bottomBound + currentY) / 2 > meshView.verts[meshView.verts.length - 1]) {
            currentY = meshView.verts[meshView.verts.length - 1] + (meshView.verts[meshView.verts.length - 1] - bottomBound);
        }
        this.topBound = currentY;
    }

    /**
     * Mirror of resizeTop, using topBound as the fixed edge.
     */
    private void resizeBottom(float currentX, float currentY) {
        if ((topBound + currentY) / 2 > meshView.verts[meshView.verts.length - 1]) {
            currentY = meshView.verts[meshView.verts.length - 1] + (meshView.verts[meshView.verts.length - 1] - topBound);
        }
        if ((topBound + currentY) / 2 < meshView.verts[1]) {
            currentY = meshView.verts[1] - (topBound - meshView.verts[1]);
        }
        this.bottomBound = currentY;
    }

    /**
     * Converts the vector from center to current into degrees in screen coordinates: acos gives
     * 0..180 (written as 180 / (π / acos)), and the sign turns negative when the vector points up.
     * For dx 0 and dy 10 the result is 90. The value is truncated to an int, and a zero-length
     * vector gives NaN, which casts to 0.
     */
    private int angleBetween(PointF center, PointF current) {
        float dy;
        float dx = (lastX3 = current.x - center.x);
        dy = (lastY3 = current.y - center.y);
        double len = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        double rotate_angle;
        rotate_angle = Math.PI / Math.acos(dx / len);
        rotate_angle = 180 / rotate_angle;
        if (dy < 0) {
            rotate_angle = 0 - rotate_angle;
        } else if ((dy == 0) && (dx < 0)) {
            rotate_angle = 180;
        }
        return (int) rotate_angle;
    }

    public float distance(PointF a, PointF b) {
        float x = a.x - b.x;
        float y = a.y - b.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    private BidirectionalSeekBar adjustSeekBar;

    /**
     * Must be called before touches arrive: it creates the tab 1 points and sets the seek bar that
     * onDown resets.
     */
    public void bind(TargetMeshView meshView, BidirectionalSeekBar adjustSeekBar, FreezeTouchView freezeTouchView) {
        this.adjustSeekBar = adjustSeekBar;
        this.meshView = meshView;
        this.startPoint = new PointF();
        this.currentPoint = new PointF();
        this.lastTouchPoint = new PointF(0, 0);

        this.freezeView = freezeTouchView;
    }

    /**
     * Set by a pinch in tab 1 and cleared on the next tab 1 press.
     */
    public boolean dragging;

    /**
     * 视觉调整
     */
    private float adjustWeight = 0.15f;

    /**
     * Indexed [x][y] with alpha values 0..1; null means nothing is locked.
     */
    private float[][] lockMask;

    /**
     * Only takes effect in tab 1; it also turns on the preview circle in onDraw.
     */
    public void setAdjustWeight(float weight) {
        if (SlimActivity.currentTab != 1) {
            return;
        }
        adjusting = true;
        adjustWeight = weight;
        invalidate();
    }

    /**
     * Only takes effect in tab 0. deformMesh rebuilds verts from savedVerts there, so repeated
     * slider moves replace each other rather than adding up.
     */
    public void setWeight(float weight) {
        if (SlimActivity.currentTab != 0) {
            return;
        }
        this.weight = weight;
        deformMesh();
    }

    public void deformMesh() {
        if (meshView == null || meshView.verts == null || meshView.savedVerts == null) {
            return;
        }

        final float[] saved = meshView.savedVerts;
        // Vertices are stored row-major with colCount + 1 per row. With colCount 10, vertex 10 is
        // skipped as a last column, vertex 11 as a first column, and rows 0 and rowCount are
        // skipped entirely.
        for (int i = 0; i < meshView.vertexCount * 2; i += 2) {
            //最边上的顶点不能动
            if ((i / 2 + 1) % (meshView.colCount + 1) == 0) continue;
            if (i / 2 % (meshView.colCount + 1) == 0) continue;
            if (i / 2 / (meshView.colCount + 1) == 0) continue;
            if (i / 2 / (meshView.colCount + 1) == meshView.rowCount) continue;

            if (SlimActivity.currentTab == 0) {
                if (region == null) {
                    region = getRegion();
                }
                float weight = this.weight;

                float a = rotateAngle;

                // fold the rotation angle into the range handled below
                if (a < -180f) {
                    a = a % 90f;
                } else if (a > 90f) {
                    a = -(90f - a % 90f);
                } else if (a < -90f && a > -180f) {
                    a = 90f + a % 90f;
                }

                // Vertices outside the region, or locked by the mask, go back to their saved
                // position, which also undoes any earlier weight.
                if (!(region.contains((int) saved[i], (int) saved[i + 1]) && !isLockedAt(saved[i], saved[i + 1]))) {
                    meshView.verts[i] = saved[i];
                    meshView.verts[i + 1] = saved[i + 1];
                    continue;
                }
                float moveX;
                float moveY;
                // At 0 degrees moveX is the signed horizontal offset to the center line. Otherwise
                // it is the unsigned distance to the top–bottom axis, and its sign is chosen below
                // by which side of that axis line the vertex lies on.
                if (a == 0f) {
                    moveX = (leftBound + rightBound) / 2 - saved[i];
                } else {
                    moveX = (float) distanceToSegment(getTopPoint().x, getTopPoint().y, getBottomPoint().x, getBottomPoint().y, (int) saved[i], (int) saved[i + 1]);
                }

                // moveY is the other leg of the right triangle from the center: roughly the
                // vertex's distance along the axis, scaled by 1.4.
                moveY = lengthFromSquares(distance(getCenterPoint(), new PointF(meshView.verts[i], meshView.verts[i + 1])), moveX);
                moveY *= 1.4F;
                if (saved[i + 1] > lineYAt(getTopPoint().x, getTopPoint().y, getBottomPoint().x, getBottomPoint().y, saved[i])) {
                    if (a < 0f && a > -90f) {
                        moveY = -moveY;
                    } else if (a > 0f && a < 90f) {
                        moveX = -moveX;
                        moveY = -moveY;
                    }
                } else {
                    if (a < 0f && a > -90f) {
                        moveX = -moveX;
                    }
                }

                // Strength = (1 − cos 2πd1)(1 + cos πd2) × 0.05 × weight. It is zero at d1 0 and 1
                // and peaks at d1 0.5, and it fades from double strength at d2 0 to zero at d2 1.
                // With d1 0.5, d2 0 and weight 1 it is 0.2. Vertices with d1 or d2 of 1 or more
                // are restored.
                float d1 = Math.abs(moveX) / (Math.abs(leftBound - rightBound) * 0.75f);
                float d2 = Math.abs(moveY) / Math.abs(topBound - bottomBound);

                float mTranslationStrength = (float) ((1 - Math.cos(d1 * 2.0f * Math.PI)) * (1 + Math.cos(d2 * Math.PI))) * 0.05f * weight;
                if (d2 < 1.0f && d1 < 1.0f) {
                    // The push is split by angle: x gets the (90 − |a%90|)/90 share and y the
                    // |a%90|/90 share, so 0 degrees moves only x and 45 degrees splits the push
                    // evenly.
                    meshView.verts[i] = saved[i] + moveX * mTranslationStrength * (90f - Math.abs(a % 90f)) / 90f;
                    meshView.verts[i + 1] = saved[i + 1] + moveY * mTranslationStrength * Math.abs(a % 90f) / 90f;
                } else {
                    meshView.verts[i] = saved[i];
                    meshView.verts[i + 1] = saved[i + 1];
                }
                continue;
            }
            // Tab 1 adds onto the current verts rather than savedVerts, so each step builds on the
            // previous ones.
            if (SlimActivity.currentTab == 1) {
                float dX, dY;

                dX = currentPoint.x - startPoint.x;
                dY = currentPoint.y - startPoint.y;

                PointF v = new PointF(currentPoint.x, currentPoint.y);
                float dist = Vector2.distance(v, new PointF(meshView.verts[i], meshView.verts[i + 1]));
                if (dist < meshView.verts[meshView.verts.length - 1] * adjustWeight) {
                    float d = dist / meshView.verts[meshView.verts.length - 1];
                    if (isLockedAt(meshView.verts[i], meshView.verts[i + 1])) {
                        continue;
                    }
                    // This equals 0.4 × (d / adjustWeight − 1)², which is 0.4 under the finger and
                    // 0 at the radius edge; with adjustWeight 0.15 and d 0.075 it gives 0.1.
                    float weight = 0.4f / (adjustWeight * adjustWeight) * d * d - 0.8f / adjustWeight * d + 0.4f;
                    float translationX = dX * weight;
                    float translationY = dY * weight;


                    if (isLockedAt(translationX, translationY)) {
                        continue;
                    }
                    // Results are clamped to the box spanned by the first and last vertices, so no
                    // vertex leaves the image extents.
                    meshView.verts[i] = Math.min(Math.max((meshView.verts[i] + translationX), meshView.verts[0]), meshView.verts[meshView.verts.length - 1 - 1]);
                    meshView.verts[i + 1] = Math.min(Math.max(((meshView.verts[i + 1] + translationY)), meshView.verts[1]), meshView.verts[meshView.verts.length - 1]);

                }
            }
        }
        // Redraws the mesh view with the new verts.
        meshView.invalidate();
    }

    /**
     * Empty, so mesh translation and animation callbacks change nothing in this view.
     */
    @Override
    protected void onMeshTranslate(float translationX, float translationY) {

    }

    @Override
    protected void onMeshAnimate(float targetTranslationX, float targetTranslationY) {

    }

    @Override
    protected void onGestureEnd(float x, float y) {

    }


    /**
     * Once a snap animation ends, clears the pan and re-syncs the box handles.
     */
    @Override
    protected void onSnapFinished() {
        super.onSnapFinished();
        resetDrag();
    }

    /**
     * isDragEnabled is cleared first because onMove returns early while it is set. In tab 0 a
     * zero-delta box move then recomputes the handles. Any exception is swallowed.
     */
    public void resetDrag() {
        try {
            if (isDragEnabled) {
                isDragEnabled = false;
            }
            if (SlimActivity.currentTab == 0) {
                dragMode = 5;//center
                onMove(dragStartX, dragStartY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns two points beyond the segment's ends, each pushed outward by a third of its length,
     * with the step truncated to whole pixels. For (0,0)-(10,0) the step is 3, giving (−3,0) and
     * (13,0).
     */
    public PointF[] trisectSegment(PointF start, PointF end) {
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        float distance = new Vector2(start.x, start.y).distance(end.x, end.y);
        float dx = start.x - end.x;
        float dy = start.y - end.y;
        int i = (int) (distance / 3f);
        float dxTrisect = i * dx / distance;
        float dyTrisect = i * dy / distance;
        p1.set((int) (start.x + dxTrisect), (int) (start.y + dyTrisect));
        p2.set((int) (end.x - dxTrisect), (int) (end.y - dyTrisect));
        return new PointF[]{p1, p2};
    }

    /**
     * Combining the extended axis points through reflectMidpoint gives a rotated rectangle 5/3 the
     * size of the box around its center. An unrotated box 300×200 centered at (500,500) yields
     * corners of about (250,333) and (750,667). The region is clipped to the view.
     */
    private Region getRegion() {
        path.reset();
        PointF[] firstLeft = trisectSegment(getLeftPoint(), getRightPoint());
        PointF[] firstTop = trisectSegment(getTopPoint(), getBottomPoint());
        Region global = new Region(new Rect(0, 0, getWidth(), getHeight()));
        PointF firstCenter = reflectMidpoint(firstLeft[0], firstTop[0]);
        path.moveTo(firstCenter.x, firstCenter.y);
        firstCenter = reflectMidpoint(firstLeft[1], firstTop[0]);
        path.lineTo(firstCenter.x, firstCenter.y);
        firstCenter = reflectMidpoint(firstLeft[1], firstTop[1]);
        path.lineTo(firstCenter.x, firstCenter.y);
        firstCenter = reflectMidpoint(firstLeft[0], firstTop[1]);
        path.lineTo(firstCenter.x, firstCenter.y);
        path.close();
        global.setPath(path, global);
        return global;
    }

    /**
     * Runs initBounds on each focus change; its guard makes only the first call take effect.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        initBounds();
    }

    /**
     * Built from the unrotated bounds when onMove or initBounds has not set it yet.
     */
    public PointF getBottomPoint() {
        if (bottomPoint == null) {
            setBottomPoint(new PointF((int) ((leftBound + rightBound) / 2), (int) bottomBound));
        }
        return bottomPoint;
    }

    /**
     * Computed from the axis-aligned bounds on every call; rotation is about this point, so it
     * stays valid at any angle.
     */
    public PointF getCenterPoint() {
        return new PointF(((leftBound + rightBound) / 2), ((bottomBound + topBound) / 2));
    }

    public PointF getLeftPoint() {
        if (leftPoint == null) {
            setLeftPoint(new PointF((int) leftBound, (int) ((bottomBound + topBound) / 2)));
        }
        return leftPoint;
    }

    public PointF getRightPoint() {
        if (rightPoint == null) {
            setRightPoint(new PointF((int) rightBound, (int) ((bottomBound + topBound) / 2)));
        }
        return rightPoint;
    }

    /**
     * Lazily built with the same 2m − center formula that onMove and initBounds use.
     */
    public PointF getRotatePoint() {
        if (rotatePoint == null) {
            float tempX = (getRightPoint().x + getBottomPoint().x) / 2;
            float tempY = (getRightPoint().y + getBottomPoint().y) / 2;
            tempX = (int) (tempX + (tempX - getCenterPoint().x));
            tempY = (int) (tempY + (tempY - getCenterPoint().y));
            setRotatePoint(new PointF((int) tempX, (int) tempY));
        }
        return rotatePoint;
    }

    public PointF getTopPoint() {
        if (topPoint == null) {
            setTopPoint(new PointF((int) ((leftBound + rightBound) / 2), (int) topBound));
        }
        return topPoint;
    }
}
