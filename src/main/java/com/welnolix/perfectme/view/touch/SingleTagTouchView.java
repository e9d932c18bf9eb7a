/*
 * Turns touches on an overlay into edits of a selected sticker mesh drawn over a base image mesh.
 * onTouchDown picks what a drag will do from the mode and from where the finger lands: a grid
 * point, the rotate-and-scale handle past corner (2, 2), the overturn or change icon, or the
 * sticker body. In modes 3 and 4 it instead stretches or bends the mesh under a brush of size
 * radius and shows a magnifier. onTouchMove applies that choice, and onTouchUp commits stretch and
 * bend edits and stores the touch-down positions that onScroll moves from. Two-finger gestures
 * pass through beginGesture, onMultiTouchMove and constrainScale, and onDraw paints the handles,
 * icons, glow circle and magnifier.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.event.MagnifierEvent;
import com.welnolix.perfectme.util.BitmapUtil;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.mesh.StickerMeshView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Grid points are addressed as getPoint(column, row), and flat index i maps to column i % 3, row i
 * / 3, so points[4..5] is point (2, 0) and points[12..13] is point (0, 2).
 */
public class SingleTagTouchView extends BaseTouchView {

    /**
     * The sticker being edited; when null, touch handlers return early and onDraw skips handles.
     */
    public StickerMeshView selectedMesh;
    /**
     * Sticker offset, and with originScale and originRotation its scale and rotation, taken at
     * touch down or by placeMeshAtRatio; drags apply finger movement relative to these instead of
     * adding up per-event steps.
     */
    public float originX;
    public float originY;
    protected float originScale;
    private float originRotation = 0;
    /**
     * Degrees the two-finger line has turned since beginGesture, refreshed on each constrainScale
     * call.
     */
    private float angleDelta;
    private float currentAngle;
    private float previousAngle;
    /**
     * Flat grid index of the point dragged in dragMode 1, or -1 when none.
     */
    private int selectedIndex = -1;
    /**
     * Drag kind chosen at touch down: 0 idle, 1 single grid point, 2 rotate-and-scale handle, 3
     * move the whole sticker, -1 touch missed the sticker.
     */
    public int dragMode = 0;
    /**
     * Editing mode: 1 shows draggable points and icons, 2 shows the adjust image at the center
     * point, 3 stretches and 4 bends the mesh under the finger, 5 shows only the icons.
     */
    public int mode = 1;
    /**
     * Whether the last touch down landed on the sticker; decides whether a pinch transforms only
     * the sticker and whether rotationOffset is updated at touch up.
     */
    private boolean hitSelected;
    /**
     * Sticker rotation at the end of the last touch on it; two-finger rotation adds angleDelta to
     * this.
     */
    private float rotationOffset;
    private boolean hidden;
    public boolean showCircle = false;
    /**
     * Opacity of the magnifier overlay, 0 to 1, set through setAlpha.
     */
    private float alpha = 0.5f;
    /**
     * Brush size for stretch and bend, also used for the glow circle; setEraseProgress replaces
     * it.
     */
    public float radius = DensityUtil.dp(42) / 2.5f;

    private Bitmap changeBitmap;
    private Bitmap overturnBitmap;
    private Bitmap adjustBitmap;
    /**
     * Finger position at touch down; moves and the rotate handle measure from it.
     */
    private Vector2 touchPoint;
    public int handleSize = 30;
    public int handleHitSize = 30;

    /**
     * Set by onTouchUp so the next onScroll records downX and downY as its starting finger
     * position.
     */
    public boolean firstMove;
    public float downX, downY;

    private boolean pointsHidden;

    public boolean visible = true;
    /**
     * Stickers edited together; when non-empty, touch down saves and stretch or bend touch up
     * commits each of them instead of only selectedMesh.
     */
    public ArrayList<StickerMeshView> selectedMeshes = new ArrayList<>();

    /**
     * Shared paint whose color, alpha and mask filter each drawing step changes, so every step
     * sets what it needs before drawing.
     */
    private Paint paint;
    public boolean overturnEnabled, changeEnabled;
    public EditCallBack callBack;
    /**
     * Latest finger position for drawMagnifier; touch down truncates it to whole pixels.
     */
    private float touchX;
    private float touchY;
    public boolean magnifying;
    /**
     * Offscreen buffer the size of the selected sticker view, reused between frames.
     */
    private Bitmap magnifierBitmap;
    private Canvas magnifierCanvas;
    public boolean magnifierDisabled;
    public boolean gradientEnabled;
    public float glowScale = 1;
    private IconCallBack iconCallBack;
    private Matrix matrix = new Matrix();

    public SingleTagTouchView(Context context) {
        super(context);
    }

    /**
     * Sets up the handle color paint and decodes the three icon bitmaps that onDraw places around
     * the sticker.
     */
    public SingleTagTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.parseColor("#5cb1fd"));
        paint.setStrokeWidth(12);
        changeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_change);
        overturnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_overturn);
        adjustBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.adjust_line2);
    }

    /**
     * Draws a zoomed panel of the area under the finger: a crop of the base image, the sticker's
     * warped pixels over it, and a blurred circle marking the finger. Any exception thrown while
     * building it is caught, and that frame simply has no magnifier.
     */
    private void drawMagnifier(Canvas canvas) {
        try {
            if (!BitmapUtil.isAvailable(selectedMesh.bitmap)) return;
            paint.setMaskFilter(null);
            paint.setAlpha(255);


            // Converts the touch into base image pixels by subtracting the left edge of the scaled
            // image and dividing by scale. Example: center 540, width 1000, scale 0.5 give a left
            // edge of 290, so a touch at 390 maps to 200. width / 2 is integer division done
            // before the multiply.
            int imageX = (int) ((touchX - (baseMesh.getCenterX() - DataManager.getInstance().getBitmap().getWidth() / 2 * baseMesh.scale)) / baseMesh.scale);
            int imageY = (int) ((touchY - (baseMesh.getCenterY() - DataManager.getInstance().getBitmap().getHeight() / 2 * baseMesh.scale)) / baseMesh.scale);


            // Bitmap pixels per view pixel once padding on both sides is removed; e.g. a 2000 px
            // bitmap in a 1080 view with padding 40 gives 2000 / 1000 = 2.
            float scaleX = baseMesh.bitmap.getWidth() / (getWidth() - baseMesh.paddingX * 2f);
            float scaleY = baseMesh.bitmap.getHeight() / (getHeight() - baseMesh.paddingY * 2f);

            // Bitmap pixel under the finger, found from the bitmap center by the finger's scaled
            // distance from the mesh center.
            int selectX = (int) (baseMesh.bitmap.getWidth() / 2 - (baseMesh.getCenterX() - touchX) * scaleX / baseMesh.scale);
            int selectY = (int) (baseMesh.bitmap.getHeight() / 2 - (baseMesh.getCenterY() - touchY) * scaleY / baseMesh.scale);

            // Half-size of the sampled square; dividing by scale keeps it dp(60) on screen at any
            // zoom.
            int magnifierSize = (int) (DensityUtil.dp(60) / baseMesh.scale);

            float right = 0, bottom = 0;

            // Clamps the square inside the bitmap; right and bottom keep how far the finger lies
            // past the clamped center, positive near the right or bottom edge and negative near
            // the left or top, so the marker circle can leave the panel center.
            if (selectX + magnifierSize * scaleX > baseMesh.bitmap.getWidth()) {
                right = selectX + magnifierSize * scaleX - baseMesh.bitmap.getWidth();
                selectX = (int) (baseMesh.bitmap.getWidth() - magnifierSize * scaleX);
            }

            if (selectY + magnifierSize * scaleY > baseMesh.bitmap.getHeight()) {
                bottom = selectY + magnifierSize * scaleY - baseMesh.bitmap.getHeight();
                selectY = (int) (baseMesh.bitmap.getHeight() - magnifierSize * scaleY);
            }

            if (selectX < magnifierSize * scaleX) {
                right = selectX - magnifierSize * scaleX;
                selectX = (int) (magnifierSize * scaleX);
            }

            if (selectY < magnifierSize * scaleY) {
                bottom = selectY - magnifierSize * scaleY;
                selectY = (int) (magnifierSize * scaleY);
            }


            // Crops a square of 2 * magnifierSize * scale pixels per side around the clamped
            // point.
            Bitmap bitmap = Bitmap.createBitmap(baseMesh.bitmap, (int) (selectX - magnifierSize * scaleX), (int) (selectY - magnifierSize * scaleY), (int) (magnifierSize * 2 * scaleX), (int) (magnifierSize * 2 * scaleY));


            matrix.reset();
            // The panel is dp(150) wide; the width factor is used for both axes, so a non-square
            // crop keeps its aspect ratio.
            float width = DensityUtil.dp(150);
            matrix.setScale(width / bitmap.getWidth(), width / bitmap.getWidth());
            // The panel sits at the top-left unless the finger is within the panel size plus 30 px
            // of that corner, in which case it moves to the bottom-left.
            if (touchX < width + 30 && touchY < width + 30) {
                matrix.postTranslate(10, getHeight() - width - 10);
            } else {
                matrix.postTranslate(10, 10);
            }
            canvas.drawBitmap(bitmap, matrix, paint);


            // The buffer is created lazily and replaced only when it is no longer available.
            if (!BitmapUtil.isAvailable(magnifierBitmap) || magnifierCanvas == null) {
                magnifierBitmap = Bitmap.createBitmap(selectedMesh.getWidth(), selectedMesh.getHeight(), Bitmap.Config.ARGB_8888);
                magnifierCanvas = new Canvas(magnifierBitmap);
            }

            magnifierBitmap.eraseColor(Color.TRANSPARENT);

            // Maps the sticker mesh into coordinates relative to the base mesh so its drawing
            // lines up with the crop taken from the base image.
            float[] points = transformPoints(selectedMesh, selectedMesh.offsetX - baseMesh.offsetX, selectedMesh.offsetY - baseMesh.offsetY, selectedMesh.scale / baseMesh.scale);


            magnifierCanvas.drawBitmapMesh(selectedMesh.bitmap, selectedMesh.meshWidth, selectedMesh.meshHeight, points, 0, null, 0, paint);

            // The same square in the sticker's full bitmap: shifted to the square's corner and by
            // the base padding, then clamped so it stays inside the padding on each side.
            imageX = imageX - magnifierSize + baseMesh.paddingX;
            imageY = imageY - magnifierSize + baseMesh.paddingY;

            if (imageX < baseMesh.paddingX) {
                imageX = (int) baseMesh.paddingX;
            }

            if (imageX > selectedMesh.fullBitmap.getWidth() - magnifierSize * 2 - baseMesh.paddingX) {
                imageX = (int) (selectedMesh.fullBitmap.getWidth() - magnifierSize * 2 - baseMesh.paddingX);
            }

            if (imageY < baseMesh.paddingY) {
                imageY = (int) baseMesh.paddingY;
            }
            if (imageY > selectedMesh.fullBitmap.getHeight() - magnifierSize * 2 - baseMesh.paddingY) {
                imageY = (int) (selectedMesh.fullBitmap.getHeight() - magnifierSize * 2 - baseMesh.paddingY);
            }

            // deformBitmap is the mesh-warped sticker and originBitmap the unwarped one for the
            // same square; cutOutBitmap keeps only warped pixels where the unwarped sticker is
            // transparent.
            Bitmap deformBitmap = Bitmap.createBitmap(magnifierBitmap, imageX, imageY, magnifierSize * 2, magnifierSize * 2);

            Bitmap originBitmap = Bitmap.createBitmap(selectedMesh.fullBitmap, imageX, imageY, magnifierSize * 2, magnifierSize * 2);

            originBitmap = cutOutBitmap(originBitmap, deformBitmap, selectedMesh.getAlpha());

            // The warped overlay is drawn over the base crop at the alpha field's opacity.
            paint.setAlpha((int) (alpha * 255));


            matrix.reset();
            matrix.setScale(width / originBitmap.getWidth(), width / originBitmap.getWidth());
            // scaledSize * baseMesh.scale equals dp(60) * 1.3, so startX lands close to the
            // horizontal middle of the dp(150) panel after its 10 px margin.
            float scaledSize = magnifierSize * 1.3f;
            if (touchX < width + 30 && touchY < width + 30) {
                matrix.postTranslate(10, getHeight() - width - 10);
            } else {
                matrix.postTranslate(10, 10);
            }
            canvas.drawBitmap(originBitmap, matrix, paint);


            float startX = baseMesh.scale * scaledSize + 10;
            float startY;
            paint.setAlpha(150);
            paint.setColor(Color.parseColor("#80ffffff"));
            startY = scaledSize * 2 * baseMesh.scale;
            // BlurMaskFilter needs a positive radius, hence the 0.01 floor when radius or
            // glowScale is zero.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(getRadius() / 5 * glowScale, 0.01f), BlurMaskFilter.Blur.NORMAL));
            // The circle follows the finger inside the panel: the clamped right and bottom offsets
            // are converted back to screen units and added to the panel center, then kept 10 px
            // inside the panel; the bottom-left branch adds the panel's top.
            if (touchX < startY + 30 && touchY < startY + 30) {
                float absoluteLeft = Math.max(right / 1.5f / scaleX * 2 * baseMesh.scale + startX, 10);
                float absoluteTop = getHeight() - startY - 10;
                float relativeRight = Math.min(Math.max(startX + bottom / scaleY / 1.5f * 2 * baseMesh.scale, 10), startX * 2 - 10);
                canvas.drawCircle(Math.min(absoluteLeft, startX * 2 - 10), absoluteTop + relativeRight, getRadius() / 1.3f, paint);
            } else {
                float absoluteLeft = Math.max(right / 1.5f / scaleX * 2 * baseMesh.scale + startX, 10);
                float relativeRight = Math.min(Math.max(startX + bottom / scaleY / 1.5f * 2 * baseMesh.scale, 10), startX * 2 - 10);
                canvas.drawCircle(Math.min(absoluteLeft, startX * 2 - 10), relativeRight, getRadius() / 1.3f, paint);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public float constrainScale(float cx, float cy, float newScale) {
        // angleDelta is refreshed before either branch so applyTransform rotates by the finger
        // angle since beginGesture.
        angleDelta = currentAngle - previousAngle;
        // Gesture-start centroid and scale; each call works from these, not from the previous
        // event.
        float thenX = baseX, thenY = baseY;
        float thenScale = baseScale;
        // A pinch that started on the sticker outside stretch and bend modes moves, scales and
        // rotates only the sticker.
        if (hitSelected && selectedMesh != null && !isTransformMode()) {
            applyTransform(cx, cy, newScale, true);
        } else {
            // Otherwise the whole image zooms, with relative size kept within 0.75 to 40. Example:
            // size 2, start scale 100, requested 3000 gives 60, clamped to 100 / 2 * 40 = 2000,
            // exactly 40.
            if ((newScale / thenScale) * baseMesh.size < 0.75f) {
                newScale = thenScale / baseMesh.size * 0.75f;
            }
            if ((newScale / thenScale) * baseMesh.size > 40) {
                newScale = thenScale / baseMesh.size * 40;

            }
            // Base and second mesh pan by the centroid shift and scale around the start point; the
            // sticker gets the same move and scale without rotation, so it stays pinned to the
            // image.
            baseMesh.moveTo(cx - thenX + baseMesh.posX, cy - thenY + baseMesh.posY);
            baseMesh.scaleAt(newScale / thenScale * baseMesh.size, thenX, thenY);
            if (secondMesh != null) {
                secondMesh.moveTo(cx - thenX + secondMesh.posX, cy - thenY + secondMesh.posY);
                secondMesh.scaleAt(newScale / thenScale * secondMesh.size, thenX, thenY);
            }
            if (selectedMesh != null) {
                applyTransform(cx, cy, newScale, false);
            }
        }
        invalidate();
        // Returns the clamped scale; in the sticker branch the input comes back unclamped.
        return newScale;
    }

    /**
     * Returns a bitmap of pntBitmap's size: pntBitmap drawn at alpha opacity, then erased in
     * proportion to originBitmap's opacity at each pixel by DST_OUT.
     */
    public Bitmap cutOutBitmap(Bitmap originBitmap, Bitmap pntBitmap, float alpha) {
        Paint paint = new Paint();
        Bitmap bitmap = Bitmap.createBitmap(pntBitmap.getWidth(), pntBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setAlpha((int) (alpha * 255));

        canvas.drawBitmap(pntBitmap, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        paint.setAlpha(255);
        canvas.drawBitmap(originBitmap, 0, 0, paint);

        return bitmap;
    }


    /**
     * Sets a glow scale on every grouped sticker and on the single selected one, then setGradient
     * turns the glow circle on and stores the value.
     */
    public void applyGradient(float glowScale) {
        for (StickerMeshView selectedMesh : selectedMeshes) {
            selectedMesh.setGlowScale(glowScale);
        }
        if (selectedMesh != null) {
            selectedMesh.setGlowScale(this.glowScale);
        }
        setGradient(glowScale);
    }


    /**
     * Stores the start angle of the two-finger line and lets the sticker capture its rotation, so
     * later moves rotate relative to this moment.
     */
    @Override
    public void beginGesture(float x0, float y0, float x1, float y1) {
        super.beginGesture(x0, y0, x1, y1);
        if (selectedMesh != null) {
            selectedMesh.captureRotation();
        }
        previousAngle = angleBetween(x0, y0, x1, y1);
    }

    /**
     * Moves the sticker by the centroid shift since the gesture began and scales it by newScale /
     * baseScale around the start point, recording the base mesh's scale and offset in the last
     * fields. With angle true it rotates to angleDelta in radians plus rotationOffset; e.g. 90
     * degrees over an offset of 0.5 gives about 2.07.
     */
    public void applyTransform(float cx, float cy, float newScale, boolean angle) {
        selectedMesh.moveTo(cx - baseX + selectedMesh.posX, cy - baseY + selectedMesh.posY);
        selectedMesh.scaleAt(newScale / baseScale * selectedMesh.size, baseX, baseY);
        selectedMesh.lastScale = baseMesh.scale;
        selectedMesh.lastX = baseMesh.offsetX;
        selectedMesh.lastY = baseMesh.offsetY;
        selectedMesh.invalidate();
        if (angle) {
            selectedMesh.rotateTo((float) (angleDelta * Math.PI / 180f) + rotationOffset);
        }
    }

    public void setSelectedMesh(StickerMeshView selectedMesh) {
        this.selectedMesh = selectedMesh;
        invalidate();
    }

    /**
     * Expects a non-null sticker, which also receives the two weights before the redraw.
     */
    public void setSelectedMeshWithWeights(StickerMeshView selectedMesh, float x, float y) {
        this.selectedMesh = selectedMesh;
        this.selectedMesh.setWeightX(x);
        this.selectedMesh.setWeightY(y);
        invalidate();
    }

    /**
     * Returns the mesh's points as they would be with offset plus anchor moved to (x, y) and
     * scaled about the view center by scale / mesh.scale, then restores points, offsets and scale;
     * returns null when the mesh has no points. Example: offset 100, anchor 20, x 50 shift each
     * point by -70; with ratio 2 and center 540, a point at 440 becomes 340.
     */
    public float[] transformPoints(StickerMeshView mesh, float x, float y, float scale) {
        if (mesh.points == null) {
            return null;
        }
        // The copy lets the loops below write into mesh.points in place and still put them back
        // afterwards.
        float[] originPoints = mesh.points.clone();
        float originX = mesh.offsetX;
        float originY = mesh.offsetY;
        float originScale = mesh.scale;
        mesh.offsetX = mesh.offsetX + mesh.anchorX;
        mesh.offsetY = mesh.offsetY + mesh.anchorY;
        float translateX = x - (mesh.offsetX);
        float translateY = y - (mesh.offsetY);
        mesh.offsetX = x;
        mesh.offsetY = y;
        for (int i = 0; i < mesh.pointCount; i++) {
            mesh.points[i * 2] += translateX;
            mesh.points[i * 2 + 1] += translateY;
        }
        float scaleRatio = scale / mesh.scale;
        mesh.scale = scale;

        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        for (int i = 0; i < mesh.pointCount; i++) {
            mesh.points[i * 2] = (mesh.points[i * 2] - centerX) * scaleRatio + centerX;
            mesh.points[i * 2 + 1] = (mesh.points[i * 2 + 1] - centerY) * scaleRatio + centerY;
        }
        float[] result = mesh.points.clone();
        mesh.points = originPoints.clone();
        mesh.offsetX = originX;
        mesh.offsetY = originY;
        mesh.scale = originScale;
        return result;
    }


    /**
     * Shifts the sticker by startX and startY minus the base mesh offset; does nothing without a
     * sticker or its points.
     */
    @Override
    protected void dragMesh(float startX, float startY) {
        if (selectedMesh == null || selectedMesh.points == null) {
            return;
        }
        selectedMesh.moveTo(selectedMesh.offsetX + startX - baseMesh.offsetX, selectedMesh.offsetY + startY - baseMesh.offsetY);
    }

    @Override
    public void onMultiTouchMove(float x0, float y0, float x1, float y1) {
        // Scale is the value ratio() gives for the two fingers, the angle drives sticker rotation,
        // and the midpoint is the pan centroid.
        float newScale = new Vector2(x0, y0).ratio(x1, y1);
        currentAngle = angleBetween(x0, y0, x1, y1);
        constrainScale((x0 + x1) / 2f, (y0 + y1) / 2f, newScale);
    }

    /**
     * Moves a sticker only by how far a target point, given as a fraction of view size, lies
     * outside the base image box. Example: view width 1000 and xRatio 0.5 give 500; with the box's
     * left at 600 the target clamps to 600 and the sticker moves 100 right, while a target inside
     * the box leaves it in place. The result becomes the sticker's new start and last-base
     * reference.
     */
    public void placeMeshAtRatio(StickerMeshView mesh, float xRatio, float yRatio) {
        touchPoint = new Vector2(getWidth() * xRatio, getHeight() * yRatio);
        float x1 = touchPoint.x;
        float y1 = touchPoint.y;
        if (mesh == null || mesh.points == null || baseMesh == null || baseMesh.points == null) {
            invalidate();
            return;
        }
        originX = mesh.offsetX;
        originY = mesh.offsetY;

        // The box spans the base mesh's first point as minimum and its last point as maximum.
        y1 = Math.max(y1, baseMesh.points[1]);
        y1 = Math.min(y1, baseMesh.points[baseMesh.points.length - 1]);


        x1 = Math.max(x1, baseMesh.points[0]);
        x1 = Math.min(x1, baseMesh.points[baseMesh.points.length - 2]);

        x1 = x1 - touchPoint.x + originX;
        y1 = y1 - touchPoint.y + originY;

        mesh.moveTo(x1, y1);
        mesh.lastScale = baseMesh.scale;
        mesh.lastX = baseMesh.offsetX;
        mesh.lastY = baseMesh.offsetY;
        mesh.startX = mesh.offsetX;
        mesh.startY = mesh.offsetY;
        mesh.startPoints = mesh.points.clone();
        invalidate();
    }

    /**
     * Checks run in a fixed order and the first match wins: stretch or bend mode, icon taps, a
     * grid point in mode 1, the rotate-and-scale handle, then the sticker body. Icon taps return
     * false and all other paths return true.
     */
    @Override
    public boolean onTouchDown(float startX, float startY) {
        super.onTouchDown(startX, startY);

        touchX = (int) startX;
        touchY = (int) startY;

        // With no sticker the touch is only flagged noSelection.
        if (selectedMesh == null) {
            noSelection = true;
            return true;
        }
        selectedMesh.touchPoint.set(startX, startY);

        if (callBack != null) {
            callBack.onEditStart();
        }

        // Without points or edit permission the touch is consumed but no drag starts, so dragMode
        // keeps the value reset at the last touch up.
        if (selectedMesh.points == null) {
            return true;
        }
        if (!selectedMesh.canEdit()) {
            return true;
        }

        hitSelected = selectedMesh.hitTest(startX, startY);
        noSelection = false;


        // Stretch and bend begin at the touch point and turn the magnifier on; a MagnifierEvent
        // with false is posted here and one with true at touch up.
        if (mode == 3) {
            magnifying = true;
            stretchMesh(startX, startY);
            invalidate();
            EventBus.getDefault().post(new MagnifierEvent(false));
            return true;
        }


        if (mode == 4) {
            magnifying = true;
            bendMesh(startX, startY);
            invalidate();
            EventBus.getDefault().post(new MagnifierEvent(false));
            return true;
        }

        // Icon hit areas lie past grid point (2, 0) for overturn and (0, 2) for change, 75 units
        // along the center-to-corner direction divided by ratio(); squared radii 1600 and 2000
        // make circles of 40 and about 45 px. A tap resets mode to 1.
        if (overturnEnabled || changeEnabled) {
            float ratio = selectedMesh.getPoint(1, 1).ratio(selectedMesh.getPoint(0, 0));
            float distanceX, distanceY;
            distanceX = -(selectedMesh.getPoint(1, 1).x - selectedMesh.getPoint(2, 0).x) / ratio * 75;
            distanceY = -(selectedMesh.getPoint(1, 1).y - selectedMesh.getPoint(2, 0).y) / ratio * 75;

            ratio = selectedMesh.getPoint(1, 1).ratio(selectedMesh.getPoint(0, 2));
            float otherDistanceX, otherDistanceY;
            otherDistanceX = -(selectedMesh.getPoint(1, 1).x - selectedMesh.getPoint(0, 2).x) / ratio * 75;
            otherDistanceY = -(selectedMesh.getPoint(1, 1).y - selectedMesh.getPoint(0, 2).y) / ratio * 75;

            if (overturnEnabled && new Vector2(startX, startY).distanceSquared(new Vector2(selectedMesh.points[4] + distanceX, selectedMesh.points[5] + distanceY)) < 1600) {
                selectedMesh.overturn();
                mode = 1;
                invalidate();
                if (iconCallBack != null) {
                    iconCallBack.onIconClick();
                }
                return false;
            }


            if (changeEnabled && new Vector2(startX, startY).distanceSquared(new Vector2(selectedMesh.points[12] + otherDistanceX, selectedMesh.points[13] + otherDistanceY)) < 2000) {
                selectedMesh.change();
                mode = 1;
                invalidate();

                if (iconCallBack != null) {
                    iconCallBack.onIconClick();
                }
                return false;
            }
        }

        // State is saved before any drag begins; a coordinate of exactly -1 skips the save.
        if (startX != -1 && startY != -1) {
            if (selectedMeshes.size() > 0) {
                for (StickerMeshView selectedMesh : selectedMeshes) {
                    selectedMesh.saveState();
                }
            } else {
                selectedMesh.saveState();
            }

        }

        touchPoint = new Vector2(startX, startY);
        // In mode 1 the first grid point within about 35 px, squared distance 1200, starts a point
        // drag unless points are hidden.
        if (mode == 1) {
            for (int i = 0; i < selectedMesh.pointCount; i++) {
                if (selectedMesh.getPoint(i % 3, i / 3).distanceSquared(touchPoint) < 1200 && !pointsHidden) {
                    selectedIndex = i;
                    dragMode = 1;
                    return true;
                }
            }
        }


        originX = selectedMesh.offsetX;
        originY = selectedMesh.offsetY;
        originScale = selectedMesh.scale;
        originRotation = selectedMesh.rotation;


        // The rotate-and-scale handle sits past corner (2, 2) by the same construction, hit within
        // 50 px; the origin values above are taken first because that drag scales and rotates from
        // them.
        float ratio = selectedMesh.getPoint(1, 1).ratio(selectedMesh.getPoint(2, 2));
        float distanceX, distanceY;
        distanceX = -(selectedMesh.getPoint(1, 1).x - selectedMesh.getPoint(2, 2).x) / ratio * 75;
        distanceY = -(selectedMesh.getPoint(1, 1).y - selectedMesh.getPoint(2, 2).y) / ratio * 75;
        if (selectedMesh.getPoint(2, 2).offset(distanceX, distanceY).distanceSquared(touchPoint) < 2500) {
            dragMode = 2;
            return true;
        }

        // Otherwise a hit on the sticker moves it, and a miss sets dragMode -1 and noSelection.
        if (hitSelected) {
            dragMode = 3;
        } else {
            dragMode = -1;
            noSelection = true;
        }
        return true;
    }

    /**
     * Angle in degrees, -180 to 180, of the vector from the second point to the first; e.g. (0, 0)
     * and (1, 1) give atan2(-1, -1) = -135.
     */
    public float angleBetween(float x0, float y0, float x1, float y1) {
        float dy = y0 - y1;
        float dx = x0 - x1;
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    @Override
    protected void onTouchMove(float startX, float startY) {
        touchX = startX;
        touchY = startY;

        if (selectedMesh == null) {
            return;
        }
        if (!selectedMesh.canEdit()) {
            return;
        }

        // Stretch and bend redraw and return here, so dragMode is ignored in those modes.
        if (mode == 3) {
            stretchMesh(startX, startY);
            invalidate();
            return;
        }

        if (mode == 4) {
            bendMesh(startX, startY);
            invalidate();
            return;
        }

        // A point drag moves only the chosen grid point to the finger.
        if (dragMode == 1 && selectedIndex != -1) {
            selectedMesh.setPoint(new Vector2(startX, startY), selectedIndex % 3, selectedIndex / 3);
        }

        // Rotation is the angle between the finger's vector from the center point now and at touch
        // down, added to the start rotation; scale is their length ratio times the start scale,
        // e.g. 150 over 100 px from scale 1 gives 1.5.
        if (dragMode == 2) {
            if (selectedMesh.points != null) {
                Vector2 control = selectedMesh.getPoint(1, 1);
                Vector2 fingerVector = new Vector2(startX - control.x, startY - control.y);
                Vector2 originVector = new Vector2(touchPoint.x - control.x, touchPoint.y - control.y);
                double angle = fingerVector.angleTo(originVector);
                selectedMesh.rotateTo((float) angle + originRotation);
                float newScale = fingerVector.length() / originVector.length() * originScale;
                selectedMesh.scaleTo(newScale);
            }
        }

        // The finger is clamped to the base image box before its shift from touchPoint is taken,
        // so moving past the image edge stops moving the sticker on that axis.
        if (dragMode == 3) {
            startY = Math.max(startY, baseMesh.points[1]);
            startY = Math.min(startY, baseMesh.points[baseMesh.points.length - 1]);


            startX = Math.max(startX, baseMesh.points[0]);
            startX = Math.min(startX, baseMesh.points[baseMesh.points.length - 2]);

            startX = startX - touchPoint.x + originX;
            startY = startY - touchPoint.y + originY;

            selectedMesh.moveTo(startX, startY);
        }
        invalidate();
    }

    @Override
    protected void onLongPress(float startX, float startY) {

    }

    /**
     * True in stretch and bend modes, where a pinch zooms the image instead of transforming the
     * sticker.
     */
    public boolean isTransformMode() {
        return mode == 3 || mode == 4;
    }

    /**
     * Ending a handle drag notifies iconCallBack; stretch and bend commit each grouped sticker, or
     * the single one, and turn the magnifier off.
     */
    @Override
    protected void onTouchUp(float startX, float startY) {
        super.onTouchUp(startX, startY);
        if (dragMode == 2) {
            if (iconCallBack != null) {
                iconCallBack.onIconClick();
            }
        }

        if (mode == 3 || mode == 4) {
            if (selectedMeshes.size() > 0) {
                for (StickerMeshView selectedMesh : selectedMeshes) {
                    Log.e("touchUp", "ssss");
                    selectedMesh.commitState();
                }
            } else if (selectedMesh != null) {
                selectedMesh.commitState();
            }
            magnifying = false;
            EventBus.getDefault().post(new MagnifierEvent(true));
        }
        // Keeps the rotation the sticker ended with as the base for the next two-finger rotation.
        if (hitSelected) {
            if (selectedMesh != null) {
                rotationOffset = selectedMesh.rotation;
            }
        }
        selectedIndex = -1;
        dragMode = 0;


        // Re-arms onScroll and stores the offset and points it will move from.
        firstMove = true;

        if (selectedMesh != null) {
            selectedMesh.touchDownX = selectedMesh.offsetX;
            selectedMesh.touchDownY = selectedMesh.offsetY;
            if (selectedMesh.points != null) {
                selectedMesh.touchDownPoints = selectedMesh.points.clone();
            }
            if (callBack != null) {
                callBack.onEditEnd();
            }
        }
        invalidate();
    }

    /**
     * Moves the sticker by the finger's shift since the first scroll event, from touchDownX and
     * touchDownY rather than from its previous position. Example: touchDownX 200, first scroll at
     * 300 and now 350 give 250. Each call also refreshes touchDownPoints and reports onEditEnd.
     */
    @Override
    protected void onScroll(float startX, float startY) {
        if (firstMove) {
            firstMove = false;
            downX = startX;
            downY = startY;
        }
        if (selectedMesh != null) {
            selectedMesh.moveTo(selectedMesh.touchDownX - (downX - startX), selectedMesh.touchDownY - (downY - startY));
            selectedMesh.lastScale = baseMesh.scale;
            selectedMesh.lastX = baseMesh.offsetX;
            selectedMesh.lastY = baseMesh.offsetY;
            if (selectedMesh.points != null) {
                selectedMesh.touchDownPoints = selectedMesh.points.clone();
            }

            if (callBack != null) {
                callBack.onEditEnd();
            }
            invalidate();
        }
    }

    /**
     * Returns the magnifier overlay opacity kept in the alpha field.
     */
    @Override
    public float getAlpha() {
        return alpha;
    }

    public EditCallBack getCallBack() {
        return callBack;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Maps the previous and current finger positions through transformPoints, hands the first
     * resulting pair with the finger and radius to dragPoint, then stores the finger in lastPoint
     * so the next call works on the step since this one.
     */
    protected void stretchMesh(float startX, float startY) {
        float[] points = transformPoints(lastPoint.x, lastPoint.y, startX, startY);
        if (points != null) {
            selectedMesh.dragPoint(points[0], points[1], startX, startY, radius);
        }
        lastPoint.set(startX, startY);
    }

    /**
     * Same flow as stretchMesh, but the step goes to bendPoint.
     */
    protected void bendMesh(float startX, float startY) {
        float[] points = transformPoints(lastPoint.x, lastPoint.y, startX, startY);
        if (points != null) {
            selectedMesh.bendPoint(points[0], points[1], startX, startY, radius);
        }
        lastPoint.set(startX, startY);
    }

    /**
     * Draw order: base content, magnifier while stretching or bending, glow circle at the view
     * center, then, unless invisible or hidden, the handles for the current mode.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (magnifying && !magnifierDisabled && !disabled) {
            drawMagnifier(canvas);
        }
        // The circle is 0.6 times radius, blurred by radius / 5 * glowScale.
        if (gradientEnabled || showCircle) {
            paint.setColor(Color.parseColor("#80ffffff"));
            paint.setMaskFilter(new BlurMaskFilter(Math.max(getRadius() / 5 * glowScale, 0.01f), BlurMaskFilter.Blur.NORMAL));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius() * 0.6f, paint);
        }
        if (!visible) {
            return;
        }

        float distanceX, distanceY;
        paint.setColor(Color.parseColor("#5cb1fd"));
        if (selectedMesh != null && selectedMesh.points != null && !hidden) {
            // Mode 1 draws a dp(7) dot at each grid point unless points are hidden, then the
            // change icon past the last point and, if enabled, the overturn icon past point (2,
            // 0), 66 units (88 * 0.75) along the center-to-corner direction and shifted by fixed
            // pixel amounts; it returns early.
            if (mode == 1) {
                for (int i = 0; i < selectedMesh.pointCount; i++) {
                    if (!pointsHidden) {
                        paint.setMaskFilter(null);
                        canvas.drawCircle(selectedMesh.points[i * 2], selectedMesh.points[i * 2 + 1], DensityUtil.dp(7), paint);
                    }
                }

                float ratio = selectedMesh.getPoint(1, 1).ratio(selectedMesh.getPoint(2, 2));
                distanceX = -(selectedMesh.getPoint(1, 1).x - selectedMesh.getPoint(2, 2).x) / ratio * (88 * 0.75f) - 37;
                distanceY = -(selectedMesh.getPoint(1, 1).y - selectedMesh.getPoint(2, 2).y) / ratio * (88 * 0.75f) - 37;
                canvas.drawBitmap(changeBitmap, selectedMesh.points[selectedMesh.pointCount * 2 - 2] + distanceX, selectedMesh.points[selectedMesh.pointCount * 2 - 1] + distanceY, null);

                if (overturnEnabled) {
                    distanceX = -(selectedMesh.getPoint(1, 1).x - selectedMesh.getPoint(2, 0).x) / ratio * (88 * 0.75f);
                    distanceY = -(selectedMesh.getPoint(1, 1).y - selectedMesh.getPoint(2, 0).y) / ratio * (88 * 0.75f);
                    canvas.drawBitmap(overturnBitmap, selectedMesh.points[4] + distanceX - 30, selectedMesh.points[5] + distanceY - 30, null);

                }
                return;
            }

            if (mode == 2) {
                canvas.drawBitmap(adjustBitmap, selectedMesh.getPoint(1, 1).x - adjustBitmap.getWidth() / 2f, selectedMesh.getPoint(1, 1).y - adjustBitmap.getHeight() / 2f, null);
            } else if (mode == 3 || mode == 4) {
                // Stretch and bend draw only the glow circle, and only with showCircle.
                paint.setColor(Color.parseColor("#80ffffff"));
                if (showCircle) {
                    paint.setMaskFilter(new BlurMaskFilter(Math.max(getRadius() / 5 * glowScale, 0.01f), BlurMaskFilter.Blur.NORMAL));
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius() * 0.6f, paint);

                }
            } else if (mode == 5) {
                // Mode 5 draws the same icons as mode 1 without the grid dots.
                float ratio = selectedMesh.getPoint(1, 1).ratio(selectedMesh.getPoint(2, 2));
                distanceX = -(selectedMesh.getPoint(1, 1).x - selectedMesh.getPoint(2, 2).x) / ratio * (88 * 0.75f) - 37;
                distanceY = -(selectedMesh.getPoint(1, 1).y - selectedMesh.getPoint(2, 2).y) / ratio * (88 * 0.75f) - 37;
                canvas.drawBitmap(changeBitmap, selectedMesh.points[selectedMesh.pointCount * 2 - 2] + distanceX, selectedMesh.points[selectedMesh.pointCount * 2 - 1] + distanceY, null);

                if (overturnEnabled) {
                    distanceX = -(selectedMesh.getPoint(1, 1).x - selectedMesh.getPoint(2, 0).x) / ratio * (88 * 0.75f);
                    distanceY = -(selectedMesh.getPoint(1, 1).y - selectedMesh.getPoint(2, 0).y) / ratio * (88 * 0.75f);
                    canvas.drawBitmap(overturnBitmap, selectedMesh.points[4] + distanceX - 30, selectedMesh.points[5] + distanceY - 30, null);

                }
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        int width = getWidth();
        int height = getHeight();
    }

    /**
     * Stores only the magnifier overlay opacity and does not redraw.
     */
    @Override
    public void setAlpha(float ACSeekBar) {
        this.alpha = ACSeekBar;
    }

    public void setCallBack(EditCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Sets the brush size and redraws.
     */
    public void setEraseProgress(float progress) {
        radius = progress;
        invalidate();
    }

    /**
     * Turns the glow circle on; nothing here clears gradientEnabled afterwards.
     */
    public void setGradient(float progress) {
        gradientEnabled = true;
        glowScale = progress;
        invalidate();
    }

    public void setIconCallBack(IconCallBack iconCallBack) {
        this.iconCallBack = iconCallBack;
    }

    /**
     * Hides handles and icons in onDraw; no redraw is requested here.
     */
    public void setIsHide(boolean isHide) {
        this.hidden = isHide;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * onEditStart fires on touch down with a sticker selected, before the edit checks; onEditEnd
     * fires on touch up with a sticker and on every scroll step.
     */
    public interface EditCallBack {
        void onEditStart();

        void onEditEnd();
    }

    /**
     * Fires after an overturn or change tap and after a rotate-and-scale handle drag ends.
     */
    public interface IconCallBack {
        void onIconClick();
    }
}
