/*
 * Abstract touch view that edits a sticker mesh (a 3x3 grid of vertices) drawn over a target mesh
 * image. onTouchDown inspects the touch point and the current mode to pick the gesture: a flip
 * handle, a grid vertex, the rotate-and-scale corner handle, a move of the whole sticker, or a
 * pass-through. onTouchMove applies the chosen gesture using the anchor values captured at the
 * down. onTouchEnd detects taps and double taps, resets the gesture state and notifies
 * IconCallBack. Modes 3 and 4 instead forward each touch to the subclass hooks and show a zoomed
 * magnifier, which onDraw renders along with the handles for the current mode.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import app.media2.SkinResources;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.event.MagnifierEvent;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.video.view.operate.utils.MathUtils;

import java.util.ArrayList;

import app.util7.DensityUtil;
import app.util6.Vector2D;

import qa.c;

public abstract class StickerEditView extends DragTouchView {
    /**
     * Built lazily in onDraw and rebuilt whenever eraseRadius or gradient changes, using the
     * formula in updateBlurFilter.
     */
    private BlurMaskFilter blurFilter;
    /**
     * Offscreen surface sized to stickerView, allocated once by drawMagnifier, cleared and reused
     * each frame, and recycled on detach.
     */
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    public StickerMeshView stickerView;
    public int gridSizeX = 30;
    public int gridSizeY = 30;
    public float offsetX = 0f;
    public float offsetY = 0f;
    public boolean showHandles = true;
    public boolean hasFlipHandle;
    public boolean hasRotateHandle;
    public boolean magnifying;
    /**
     * 1 shows vertex handles and the grid outline, 2 shows only the center icon, 3 and 4 forward
     * touches to onDragHandle or onDragCenter with the magnifier, 5 shows the move and rotate
     * icons, and 7 shows the flip and move icons, where a tap on the (2,0) handle deletes.
     */
    public int mode = 1;
    public boolean gradientSet;
    /**
     * Finger position at the last down; moves are measured from it rather than from the previous
     * move, so rounding errors do not build up.
     */
    protected Vector2D touchPoint;
    private float touchX;
    private float touchY;
    /**
     * Sticker offset, scale and rotation captured at the down; move and rotate-scale drags add
     * their change to these values.
     */
    public float anchorX;
    public float anchorY;
    protected float anchorScale;
    private float anchorRotation;
    public boolean showCenter = false;
    protected float centerX2;
    protected float centerY2;
    private boolean hideHandles;
    private boolean hidden;
    private float alphaValue = 0.5f;
    /**
     * Starting brush radius of dp(42)/2.5; setEraseProgress replaces it with the raw progress
     * value.
     */
    public float eraseRadius = DensityUtil.dp(42) / 2.5f;
    public float baseScale = 1f;

    private IconCallBack iconCallBack;
    protected boolean handled;
    /**
     * Release time of the last tap; setStickerView resets it so a tap on a previous sticker cannot
     * pair into a double tap with one on the new sticker.
     */
    private long lastTapTime;
    public boolean touchReleased;
    private float savedRotation;
    private boolean hitSticker;
    protected long downTime = -1L;
    /**
     * Index of the grabbed grid vertex, or -1; index i maps to column i % 3 and row i / 3, so i =
     * 5 is column 2, row 1.
     */
    private int activeHandle = -1;
    /**
     * 0 idle, 1 vertex drag, 2 rotate-and-scale from the corner handle, 3 move, -1 touch missed
     * the sticker and is passed through.
     */
    public int dragMode = 0;
    protected boolean dragging = false;
    private float rotationAngle;

    public boolean paused;
    /**
     * When non-empty, these views replace stickerView for the state snapshot at the down and for
     * endTouch in modes 3 and 4; applyScale reaches both these views and stickerView.
     */
    public ArrayList<StickerMeshView> selectedViews = new ArrayList<>();
    public float gradient = 1.0f;
    protected StickerMeshView meshView2;
    private Matrix drawMatrix = new Matrix();
    private PointF tmpPoint = new PointF();
    private Bitmap moveIcon, rotateIcon, flipIcon, centerIcon;

    private int[] cornerIndices = {0, 2, 6, 8};

    private Paint paint = new Paint();

    public StickerEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shared paint whose color, alpha, stroke width and mask filter are changed during
        // drawing; the stroke width goes back to 12 after the outline is drawn.
        paint.setColor(Color.parseColor("#5cb1fd"));
        paint.setStrokeWidth(12);
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Handle icons are loaded once here and drawn centered on the points from
        // computeHandlePosition.
        moveIcon = SkinResources.getInstance().getBitmap(context, R.drawable.ic_move_handle);
        rotateIcon = SkinResources.getInstance().getBitmap(context, R.drawable.ic_rotate_handle);
        flipIcon = SkinResources.getInstance().getBitmap(context, R.drawable.ic_flip_handle);
        centerIcon = SkinResources.getInstance().getBitmap(context, R.drawable.ic_center_handle);
    }


    /**
     * Vertex (1,1) is the middle of the 3x3 grid and serves as the sticker's center for handle
     * placement.
     */
    private void fillCenter(PointF point) {
        Vector2D v = stickerView.getVertex(1, 1);
        point.set(v.coordX, v.coordY);
    }

    /**
     * Returns the direction from the second point to the first in degrees, in the range of -180 to
     * 180; for example (1,1) against (0,0) gives atan2(1,1) = 45.
     */
    public float angleBetween(float x1, float y1, float x2, float y2) {
        return (float)
                Math.toDegrees(
                        Math.atan2(
                                y1 - y2,
                                x1 - x2
                        )
                );
    }

    public void setStickerView(StickerMeshView view) {
        this.stickerView = view;
        lastTapTime = 0;
        invalidate();
    }

    /**
     * Same as setStickerView, but also sets the sticker's x and y weights before redrawing.
     */
    public void setStickerWithWeight(StickerMeshView view, float wx, float wy) {
        this.stickerView = view;
        lastTapTime = 0;
        view.setWeightX(wx);
        view.setWeightY(wy);
        invalidate();
    }

    /**
     * tx and ty are fractions of the view size. touchPoint keeps the unclamped point, so the
     * translation is the sticker's own offset plus only the amount the clamp moved the point. For
     * example, with width 1000, tx 0.2 gives 200; if the target's left bound is 300, the offset
     * shifts by +100.
     */
    public void setTouchPosition(StickerMeshView view, float tx, float ty) {
        this.touchPoint = new Vector2D(tx * this.getWidth(), ty * this.getHeight());
        float clampedX = tx * this.getWidth();
        float clampedY = ty * this.getHeight();
        if (view != null && view.verts != null) {
            if (this.targetMeshView != null && this.targetMeshView.verts != null) {
                anchorX = view.offsetX;
                anchorY = view.offsetY;
                // Treats the target's first vertex pair as the top-left bound and its last pair as
                // the bottom-right bound.
                clampedY = Math.max(clampedY, this.targetMeshView.verts[1]);
                clampedY = Math.min(clampedY, this.targetMeshView.verts[this.targetMeshView.verts.length - 1]);
                clampedX = Math.max(clampedX, this.targetMeshView.verts[0]);
                clampedX = Math.min(clampedX, this.targetMeshView.verts[this.targetMeshView.verts.length - 2]);
                view.translate(clampedX - this.touchPoint.coordX + this.anchorX, clampedY - this.touchPoint.coordY + this.anchorY);
            }
        }
        this.invalidate();
    }

    /**
     * Returns the sticker's vertices as they would be if its anchor plus offset moved to (tx, ty)
     * and its scale became the given value, scaled about the view center. The mesh's vertices,
     * offset and scale are restored before returning. mv.scale must be nonzero.
     */
    public float[] transformMesh(StickerMeshView mv, float tx, float ty, float scale) {
        if (mv.verts == null) return null;
        float[] origVerts = mv.verts.clone();
        float saveOX = mv.offsetX;
        float saveOY = mv.offsetY;
        float saveS = mv.scale;
        float cx = mv.anchorX + saveOX;
        float cy = mv.anchorY + saveOY;
        float txN = tx - cx;
        float tyN = ty - cy;
        mv.offsetX = tx;
        mv.offsetY = ty;
        for (int i = 0; i < mv.vertCount; i++) {
            float[] v = mv.verts;
            v[i * 2] += txN;
            v[i * 2 + 1] += tyN;
        }
        // Scale ratio relative to the current scale; for example, going from 1 to 0.5 moves a
        // vertex 100px right of the view center to 50px right of it.
        float s = scale / mv.scale;
        mv.scale = scale;
        float fixedX = getWidth() / 2.0f;
        float fixedY = getHeight() / 2.0f;
        for (int i = 0; i < mv.vertCount; i++) {
            float[] v = mv.verts;
            v[i * 2] = (v[i * 2] - fixedX) * s + fixedX;
            v[i * 2 + 1] = (v[i * 2 + 1] - fixedY) * s + fixedY;
        }
        float[] res = mv.verts.clone();
        // Restores a second copy so the returned array and the sticker's own array stay distinct.
        mv.verts = origVerts.clone();
        mv.offsetX = saveOX;
        mv.offsetY = saveOY;
        mv.scale = saveS;
        return res;
    }

    /**
     * True only when a sticker with vertices exists and setIsHide has not hidden it; onDraw skips
     * all handles otherwise.
     */
    protected boolean isEditable() {
        return stickerView != null && isReady(stickerView != null, stickerView.verts != null, hidden);
    }

    private boolean isReady(boolean hasSticker, boolean hasVerts, boolean isHidden) {
        return hasSticker && hasVerts && !isHidden;
    }

    /**
     * Copies the target mesh's scale and offset into the sticker's copied fields and lets the
     * sticker apply them; does nothing if either mesh or its vertices are missing.
     */
    public void copyMeshState(StickerMeshView sticker) {
        if (sticker == null || sticker.verts == null || this.targetMeshView == null || this.targetMeshView.verts == null)
            return;
        sticker.copiedScale = this.targetMeshView.scale;
        sticker.copiedOffsetX = this.targetMeshView.offsetX;
        sticker.copiedOffsetY = this.targetMeshView.offsetY;
        sticker.applyCopiedState();
    }

    /**
     * Passes the same progress to every selected view and the current sticker, then through
     * setGradient, which also resizes the blur.
     */
    public void applyScale(float progress) {
        for (StickerMeshView mv : selectedViews) {
            mv.applyScale(progress);
        }
        // The current sticker gets the same progress value as the selected views.
        if (stickerView != null) stickerView.applyScale(progress);
        setGradient(progress);
    }

    /**
     * Returns the value stored by the setAlpha override below, which does not call super;
     * drawMagnifier uses it as the overlay alpha.
     */
    @Override
    public float getAlpha() {
        return alphaValue;
    }

    public CallBack getCallBack() {
        return null;
    }

    public float getRadius() {
        return eraseRadius;
    }

    /**
     * Each down first resets handled and calls onStart. The checks then run in a fixed order: mode
     * 3/4 delegation, the flip handles, the vertex handles, the rotate-scale handle, and finally a
     * hit test on the sticker. The first match wins.
     */
    @Override
    public boolean onTouchDown(float x, float y) {
        super.onTouchDown(x, y);
        handled = false;
        if (iconCallBack != null) iconCallBack.onStart();
        // Truncated to an integer here, while onTouchMove stores raw floats; drawMagnifier reads
        // these to locate the finger.
        touchX = (int) x;
        touchY = (int) y;
        downTime = System.currentTimeMillis();
        touchPoint = new Vector2D(x, y);
        // With no sticker the touch is marked passThrough but still consumed.
        if (stickerView == null) {
            passThrough = true;
            return true;
        }
        stickerView.touchDownPoint.set(x, y);
        // Without vertices or while inactive, the down is consumed and the previous dragMode is
        // left as it was.
        if (stickerView.verts == null) return true;
        if (!stickerView.isActive()) return true;
        hitSticker = stickerView.hitTest(x, y);

        dragging = true;
        passThrough = false;

        // Mode 3 records the down point, turns the magnifier on, forwards to the subclass and
        // posts MagnifierEvent(false). It returns before any handle test, so handles do not react
        // in this mode.
        if (mode == 3) {
            centerX2 = x;
            centerY2 = y;
            magnifying = true;
            onDragHandle(x, y);
            invalidate();
            c.c().n(new MagnifierEvent(false));
            return true;
        }

        // Mode 4 behaves like mode 3 but forwards to onDragCenter.
        if (mode == 4) {
            centerX2 = x;
            centerY2 = y;
            magnifying = true;
            onDragCenter(x, y);
            invalidate();
            c.c().n(new MagnifierEvent(false));
            return true;
        }

        // The handle beyond vertex (2,0) is where onDraw puts rotateIcon. A down within 50px of
        // it, with hasRotateHandle set, flips the sticker horizontally, resets mode to 1, confirms
        // and returns false.
        computeHandlePosition(2, 0, tmpPoint);
        if (hasRotateHandle) {
            Vector2D v = new Vector2D(x, y);
            if (v.distanceTo(tmpPoint.x, tmpPoint.y) < 50) {
                handled = true;
                stickerView.flipHorizontal();
                mode = 1;
                invalidate();
                if (iconCallBack != null) iconCallBack.onConfirm();
                return false;
            }
        }

        // The handle beyond vertex (0,2), guarded by hasFlipHandle, flips the sticker vertically
        // in the same way.
        computeHandlePosition(0, 2, tmpPoint);
        if (hasFlipHandle) {
            Vector2D v = new Vector2D(x, y);
            if (v.distanceTo(tmpPoint.x, tmpPoint.y) < 50) {
                handled = true;
                stickerView.flipVertical();
                mode = 1;
                invalidate();
                if (iconCallBack != null) iconCallBack.onConfirm();
                return false;
            }
        }

        // A squared distance under 1200 is a grab radius of about 34.6px. Vertices are tested in
        // index order, so the lowest index wins when two overlap.
        if (mode == 1) {
            for (int i = 0; i < stickerView.vertCount; i++) {
                Vector2D v = stickerView.getVertex(i % 3, i / 3);
                if (v.distanceSquaredTo(touchPoint) < 1200 && !hideHandles) {
                    activeHandle = i;
                    dragMode = 1;
                    // The state snapshot is skipped when both coordinates equal -1.
                    if (x != -1 && y != -1) refreshMeshes();
                    return true;
                }
            }
        }

        // Anchors are captured only on the rotate-scale and move paths; the vertex-drag path
        // returned earlier.
        anchorX = stickerView.offsetX;
        anchorY = stickerView.offsetY;
        anchorScale = stickerView.scale;
        anchorRotation = stickerView.rotation;

        // The corner handle is tested before the sticker hit test, so a down on the handle rotates
        // and scales even when it also lies inside the sticker.
        computeHandlePosition(2, 2, tmpPoint);
        if (touchPoint.distanceTo(tmpPoint.x, tmpPoint.y) < 50) {
            handled = true;
            dragMode = 2;
        } else {
            if (hitSticker) {
                dragMode = 3;
            } else {
                dragMode = -1;
                passThrough = true;
            }
        }
        // Snapshots only when the gesture is not passed through.
        if (!passThrough && x != -1 && y != -1) refreshMeshes();
        return true;
    }

    /**
     * Saves the state of the selected views, or of the current sticker when none is selected,
     * before a drag changes them.
     */
    private void refreshMeshes() {
        if (selectedViews.size() > 0) {
            for (StickerMeshView mv : selectedViews) {
                mv.saveState();
            }
        } else {
            stickerView.saveState();
        }
    }

    /**
     * touchX and touchY update before the sticker checks, so the magnifier follows the finger even
     * when the sticker cannot be edited.
     */
    @Override
    protected void onTouchMove(float x, float y) {
        touchX = x;
        touchY = y;
        if (stickerView == null || !stickerView.isActive()) return;

        if (mode == 3) {
            onDragHandle(x, y);
            invalidate();
            return;
        }

        if (mode == 4) {
            onDragCenter(x, y);
            invalidate();
            return;
        }

        if (dragMode == 1 && activeHandle != -1) {
            stickerView.moveVertex(new Vector2D(x, y), activeHandle % 3, activeHandle / 3);
        }

        // The angle between the finger's current vector from the center and its vector at the down
        // is added to anchorRotation. Scale is anchorScale times the length ratio; for example, a
        // down 100px from the center dragged to 150px gives anchorScale * 1.5.
        if (dragMode == 2 && stickerView.verts != null) {
            Vector2D center = stickerView.getVertex(1, 1);
            Vector2D cur = new Vector2D(x - center.coordX, y - center.coordY);
            Vector2D la = touchPoint.subtract(center);
            double angle = cur.angleTo(la);
            stickerView.rotateMesh((float) angle + anchorRotation);
            stickerView.scaleMesh(cur.length() / la.length() * anchorScale);
        }

        // The finger is clamped to the target mesh bounds, then the offset becomes the anchor plus
        // the clamped movement; for example, anchor 20, down at x 300 and finger at 350 give 70.
        // This path reads targetMeshView.verts directly.
        if (dragMode == 3) {
            float nx = x;
            float ny = y;
            ny = Math.max(ny, this.targetMeshView.verts[1]);
            ny = Math.min(ny, this.targetMeshView.verts[this.targetMeshView.verts.length - 1]);
            nx = Math.max(nx, this.targetMeshView.verts[0]);
            nx = Math.min(nx, this.targetMeshView.verts[this.targetMeshView.verts.length - 2]);
            float dx = nx - touchPoint.coordX + anchorX;
            float dy = ny - touchPoint.coordY + anchorY;
            stickerView.translate(dx, dy);
        }
        invalidate();
    }

    /**
     * Saves the sticker's transform at the start of a pinch and stores the angle of the line
     * between the two fingers in rotationAngle.
     */
    @Override
    public void startZoom(float x1, float y1, float x2, float y2) {
        super.startZoom(x1, y1, x2, y2);
        if (stickerView != null) {
            stickerView.saveTransform();
        }
        rotationAngle = angleBetween(x1, y1, x2, y2);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BitmapUtil.recycle(cacheBitmap);
    }

    /**
     * Draw order: the magnifier (only while magnifying, not paused and not pinching), then the
     * blurred brush preview at the view center with radius 0.6 * eraseRadius, then the handles for
     * the current mode. Handles are drawn only when showHandles is set and isEditable passes.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurFilter == null) updateBlurFilter();

        if (magnifying && !paused && !pinching) {
            drawMagnifier(canvas);
        }

        if (gradientSet || showCenter) {
            paint.setColor(Color.parseColor("#80ffffff"));
            paint.setMaskFilter(blurFilter);
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, eraseRadius * 0.6f, paint);
        }

        if (!showHandles) return;
        paint.setColor(Color.parseColor("#ffffff"));
        if (!isEditable()) return;
        if (mode == 1) {
            for (int i = 0; i < stickerView.vertCount; i++) {
                if (!hideHandles) {
                    paint.setMaskFilter(null);
                    float vx = stickerView.verts[i * 2];
                    float vy = stickerView.verts[i * 2 + 1];
                    canvas.drawCircle(vx, vy, DensityUtil.dp(7), paint);
                }
            }
            // The eight lines join vertices 0, 1, 2, 5, 8, 7, 6, 3 and back to 0, tracing the
            // border of the 3x3 grid clockwise without the inner lines.
            if (stickerView.vertCount >= 8) {
                paint.setStrokeWidth(6);
                canvas.drawLine(stickerView.verts[0], stickerView.verts[1], stickerView.verts[2], stickerView.verts[3], paint);
                canvas.drawLine(stickerView.verts[2], stickerView.verts[3], stickerView.verts[4], stickerView.verts[5], paint);
                canvas.drawLine(stickerView.verts[4], stickerView.verts[5], stickerView.verts[10], stickerView.verts[11], paint);
                canvas.drawLine(stickerView.verts[10], stickerView.verts[11], stickerView.verts[16], stickerView.verts[17], paint);
                canvas.drawLine(stickerView.verts[16], stickerView.verts[17], stickerView.verts[14], stickerView.verts[15], paint);
                canvas.drawLine(stickerView.verts[14], stickerView.verts[15], stickerView.verts[12], stickerView.verts[13], paint);
                canvas.drawLine(stickerView.verts[12], stickerView.verts[13], stickerView.verts[6], stickerView.verts[7], paint);
                canvas.drawLine(stickerView.verts[6], stickerView.verts[7], stickerView.verts[0], stickerView.verts[1], paint);
                paint.setStrokeWidth(12);
            }
            // The move icon sits beyond corner vertex (2,2), the same spot onTouchDown tests for
            // rotate-scale.
            computeHandlePosition(2, 2, tmpPoint);
            canvas.drawBitmap(moveIcon, tmpPoint.x - moveIcon.getWidth() / 2.0f, tmpPoint.y - moveIcon.getHeight() / 2.0f, null);
            if (hasRotateHandle) {
                computeHandlePosition(2, 0, tmpPoint);
                canvas.drawBitmap(rotateIcon, tmpPoint.x - rotateIcon.getWidth() / 2.0f, tmpPoint.y - rotateIcon.getHeight() / 2.0f, null);
            }
        } else if (mode == 2) {
            Vector2D center = stickerView.getVertex(1, 1);
            canvas.drawBitmap(centerIcon, center.coordX - centerIcon.getWidth() / 2.0f, center.coordY - centerIcon.getHeight() / 2.0f, null);
        } else if (mode == 3 || mode == 4) {
            paint.setColor(Color.parseColor("#80ffffff"));
            if (showCenter) {
                paint.setMaskFilter(blurFilter);
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, eraseRadius * 0.6f, paint);
            }
        } else if (mode == 5) {
            computeHandlePosition(2, 2, tmpPoint);
            canvas.drawBitmap(moveIcon, tmpPoint.x - moveIcon.getWidth() / 2.0f, tmpPoint.y - moveIcon.getHeight() / 2.0f, null);
            if (hasRotateHandle) {
                computeHandlePosition(2, 0, tmpPoint);
                canvas.drawBitmap(rotateIcon, tmpPoint.x - rotateIcon.getWidth() / 2.0f, tmpPoint.y - rotateIcon.getHeight() / 2.0f, null);
            }
        } else if (mode == 7) {
            computeHandlePosition(2, 0, tmpPoint);
            canvas.drawBitmap(flipIcon, tmpPoint.x - flipIcon.getWidth() / 2.0f, tmpPoint.y - flipIcon.getHeight() / 2.0f, null);
            computeHandlePosition(2, 2, tmpPoint);
            canvas.drawBitmap(moveIcon, tmpPoint.x - moveIcon.getWidth() / 2.0f, tmpPoint.y - moveIcon.getHeight() / 2.0f, null);
        }
    }


    /**
     * Resets centerX2 and centerY2 to the view center, where the view's size is known.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        centerX2 = getWidth() / 2.0f;
        centerY2 = getHeight() / 2.0f;
    }

    @Override
    protected void onPointerUp(float x, float y) {

    }

    /**
     * A release counts as a tap when it comes within 300ms of the down and within 20px of the down
     * point.
     */
    @Override
    protected void onTouchEnd(float x, float y) {
        super.onTouchEnd(x, y);
        long now = System.currentTimeMillis();
        boolean tap = now - downTime <= 300 && touchPoint != null && MathUtils.distance(touchPoint.coordX, touchPoint.coordY, x, y) < 20.0F;

        // Releasing a rotate-scale drag always confirms.
        if (dragMode == 2) {
            handled = true;
            if (iconCallBack != null) iconCallBack.onConfirm();
        }

        // Ends the touch on the selected views, or on the sticker when none is selected, then
        // hides the magnifier and posts MagnifierEvent(true).
        if (mode == 3 || mode == 4) {
            if (selectedViews.size() > 0) {
                for (StickerMeshView mv : selectedViews) {
                    mv.endTouch();
                }
            } else if (stickerView != null) {
                stickerView.endTouch();
            }
            magnifying = false;
            c.c().n(new MagnifierEvent(true));
        }

        // In mode 7 a tap within 50px of the (2,0) handle asks the callback to delete.
        if (mode == 7 && tap && stickerView.verts != null) {
            computeHandlePosition(2, 0, tmpPoint);
            Vector2D v = new Vector2D(x, y);
            if (v.distanceTo(tmpPoint.x, tmpPoint.y) < 50) {
                handled = true;
                if (iconCallBack != null) iconCallBack.onDelete();
            }
        }

        // A double tap on the sticker calls onRotate. For example, a tap released at 1000ms and a
        // second at 1400ms give a 400ms gap, which is under 500.
        if (dragMode == 3 && tap && now - lastTapTime < 500 && iconCallBack != null) {
            iconCallBack.onRotate();
        }

        if (hitSticker && stickerView != null) {
            savedRotation = stickerView.rotation;
        }

        dragging = false;
        activeHandle = -1;
        dragMode = 0;
        touchReleased = true;
        // lastTapTime moves only on taps, so a drag between two taps does not reset the double-tap
        // window.
        lastTapTime = !tap ? lastTapTime : now;

        // Records the offset and a copy of the vertices as the sticker's previous state for the
        // next gesture.
        if (stickerView != null) {
            stickerView.prevOffsetX = stickerView.offsetX;
            stickerView.prevOffsetY = stickerView.offsetY;
            if (stickerView.verts != null) {
                stickerView.lastVerts = stickerView.verts.clone();
            }
        }
        if (iconCallBack != null) iconCallBack.onEnd();
        invalidate();
    }

    /**
     * Subclass hook called on the down and on every move while mode is 3.
     */
    protected abstract void onDragHandle(float x, float y);

    /**
     * Subclass hook called on the down and on every move while mode is 4.
     */
    protected abstract void onDragCenter(float x, float y);

    @Override
    public void setAlpha(float alpha) {
        this.alphaValue = alpha;
    }

    public void setCallBack(CallBack callBack) {
    }

    /**
     * The progress becomes the radius directly; the preview circle drawn in onDraw is 0.6 times
     * this value.
     */
    public void setEraseProgress(float progress) {
        eraseRadius = progress;
        updateBlurFilter();
        invalidate();
    }

    /**
     * Sets gradientSet, and nothing in this class clears it, so after the first call onDraw keeps
     * drawing the center preview circle.
     */
    public void setGradient(float progress) {
        gradientSet = true;
        this.gradient = progress;
        updateBlurFilter();
        invalidate();
    }

    private void updateBlurFilter() {
        // The blur radius is eraseRadius / 5 * gradient; for example, radius 20 and gradient 1
        // give 4. The 0.01 floor keeps the radius above zero when gradient is 0, since
        // BlurMaskFilter rejects a radius of 0 or less.
        blurFilter = new BlurMaskFilter(Math.max(eraseRadius / 5.0f * gradient, 0.01f), BlurMaskFilter.Blur.NORMAL);
    }

    public void setIconCallBack(IconCallBack callBack) {
        iconCallBack = callBack;
    }

    /**
     * A hidden sticker fails isEditable, which hides its handles.
     */
    public void setIsHide(boolean hide) {
        hidden = hide;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    // Draws a zoomed preview of the area under the finger: the target image, then the sticker overlay, then the brush circle.
    private void drawMagnifier(Canvas canvas) {
        // Any exception, such as a crop rectangle outside a bitmap, is caught below, so that frame
        // simply draws no magnifier.
        try {
            int naturalNearestX;
            int naturalNearestY;
            float bitmapScaleX;
            float bitmapScaleY;
            float nearestXRight;
            float nearestXMiddle;
            float nearestYDown;
            float nearestYMiddle;
            float leftOffset;
            float upOffset;


            if (!BitmapUtil.isAvailable(stickerView.bitmap)) {
                return;
            }
            paint.setMaskFilter(null);
            paint.setAlpha(255);

            // Maps the finger into scaled-bitmap pixels by subtracting the scaled bitmap's left
            // edge and dividing by scale; for example, center 540, width 1000 and scale 0.5 put
            // the edge at 290, so a touch at 390 maps to 200.
            int touchX2 = (int) ((touchX - (targetMeshView.getCenterX() - (EditHistory.getInstance().getScaledBitmap().getWidth() / 2 * targetMeshView.scale))) / targetMeshView.scale);
            int touchY2 = (int) ((touchY - (targetMeshView.getCenterY() - (EditHistory.getInstance().getScaledBitmap().getHeight() / 2 * targetMeshView.scale))) / targetMeshView.scale);

            // Target bitmap pixels per view pixel in the inset content area; for example, a 2000px
            // bitmap in a 1080px view with insetX 40 gives 2000 / 1000 = 2.
            float scaleX2 = (1.0f * targetMeshView.bitmap.getWidth()) / (getWidth() - (2 * targetMeshView.insetX));
            float scaleY2 = (1.0f * targetMeshView.bitmap.getHeight()) / (getHeight() - (2 * targetMeshView.insetY));

            // Bitmap center minus the finger's offset from the mesh center, converted into bitmap
            // pixels.
            naturalNearestX = (int) (((targetMeshView.bitmap.getWidth() / 2))-(targetMeshView.getCenterX() - touchX) * scaleX2 / targetMeshView.scale);
            naturalNearestY = (int) (((targetMeshView.bitmap.getHeight() / 2))-(targetMeshView.getCenterY() - touchY) * scaleY2 / targetMeshView.scale);

            // Half the crop size in view units, kept at 60dp on screen by dividing by the mesh
            // scale.
            int halfCropSize = (int) (DensityUtil.dp(60) / targetMeshView.scale);

            bitmapScaleX = halfCropSize * scaleX2;
            bitmapScaleY = halfCropSize * scaleY2;

            // Keeps the crop inside the bitmap horizontally, while leftOffset records how far the
            // finger's point ends up from the crop center. For example, with width 2000, a
            // half-width of 120 and a point at 1950, the right edge 2070 gives leftOffset 70 and
            // the point moves to 1880.
            leftOffset = 0f;
            nearestXRight = (naturalNearestX + bitmapScaleX);
            if (nearestXRight > targetMeshView.bitmap.getWidth()) {
                leftOffset = nearestXRight - targetMeshView.bitmap.getWidth();
                naturalNearestX = (int) (targetMeshView.bitmap.getWidth() - bitmapScaleX);
            }
            nearestXMiddle = naturalNearestX;
            if (nearestXMiddle < bitmapScaleX) {
                leftOffset = nearestXMiddle - bitmapScaleX;
                naturalNearestX = (int) bitmapScaleX;
            }

            // Applies the same clamp vertically and records upOffset.
            upOffset = 0f;
            nearestYDown = (naturalNearestY + bitmapScaleY);
            if (nearestYDown > targetMeshView.bitmap.getHeight()) {
                upOffset = nearestYDown - targetMeshView.bitmap.getHeight();
                naturalNearestY = (int) (targetMeshView.bitmap.getHeight() - bitmapScaleY);
            }
            nearestYMiddle = naturalNearestY;
            if (nearestYMiddle < bitmapScaleY) {
                upOffset = nearestYMiddle - bitmapScaleY;
                naturalNearestY = (int) bitmapScaleY;
            }


            Bitmap crop = Bitmap.createBitmap(
                    targetMeshView.bitmap,
                    (int) (naturalNearestX - bitmapScaleX),
                    (int) (naturalNearestY - bitmapScaleY),
                    (int) (2 * halfCropSize * scaleX2),
                    (int) (2 * halfCropSize * scaleY2));
            drawMatrix.reset();
            // The preview is 150dp wide and scaled uniformly by the width ratio. It sits at the
            // top-left, or at the bottom-left when the finger is within 150dp + 30 of that corner,
            // so the finger does not cover it.
            float dstWidth = DensityUtil.dp(150);
            drawMatrix.setScale(dstWidth / crop.getWidth(), dstWidth / crop.getWidth());
            if (touchX < dstWidth + 30 && touchY < dstWidth + 30) {
                drawMatrix.postTranslate(10, getHeight() - dstWidth - 10);
            } else {
                drawMatrix.postTranslate(10, 10);
            }
            canvas.drawBitmap(crop, drawMatrix, paint);
            BitmapUtil.recycle(crop);

            // The cache is allocated at the sticker view's size only when missing, then cleared to
            // transparent each frame.
            if (!BitmapUtil.isAvailable(cacheBitmap) || cacheCanvas == null) {
                cacheBitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cacheBitmap);
            }
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            // Renders the sticker mesh relative to the target using the difference in offsets and
            // the ratio of scales; transformMesh leaves the sticker itself unchanged.
            float[] cachedMesh = transformMesh(stickerView, stickerView.offsetX - targetMeshView.offsetX, stickerView.offsetY - targetMeshView.offsetY, stickerView.scale / targetMeshView.scale);

            if (BitmapUtil.isAvailable(stickerView.bitmap)) {
                cacheCanvas.drawBitmapMesh(stickerView.bitmap, stickerView.meshCols, stickerView.meshRows, cachedMesh, 0, null, 0, paint);
            }

            // The crop window's top-left is the finger point minus half the crop, shifted by the
            // inset, then clamped so the square stays inside sourceBitmap less the inset.
            touchX2 = touchX2 - halfCropSize + targetMeshView.insetX;
            touchY2 = touchY2 - halfCropSize + targetMeshView.insetY;

            touchX2 = Math.max(touchX2, targetMeshView.insetX);
            touchX2 = Math.min(touchX2, stickerView.sourceBitmap.getWidth() - (2 * halfCropSize) - targetMeshView.insetX);
            touchY2 = Math.max(touchY2, targetMeshView.insetY);
            touchY2 = Math.min(touchY2, stickerView.sourceBitmap.getHeight() - (2 * halfCropSize) - targetMeshView.insetY);

            // Both crops use the same window, so the sticker render lines up with the source
            // pixels under it.
            Bitmap stickerCrop = Bitmap.createBitmap(cacheBitmap, touchX2, touchY2, 2 * halfCropSize, 2 * halfCropSize);
            Bitmap targetCrop = Bitmap.createBitmap(stickerView.sourceBitmap, touchX2, touchY2, 2 * halfCropSize, 2 * halfCropSize);

            // maskBitmap recycles both crops, so only the composite is used and recycled after
            // drawing.
            Bitmap composite = maskBitmap(targetCrop, stickerCrop, stickerView.getAlpha());
            paint.setAlpha((int) (alphaValue * 255));

            drawMatrix.reset();
            drawMatrix.setScale(dstWidth / composite.getWidth(), dstWidth / composite.getWidth());
            float gapOffset = (float) halfCropSize * 1.3f;
            if (touchX < dstWidth + 30 && touchY < dstWidth + 30) {
                drawMatrix.postTranslate(10, getHeight() - dstWidth - 10);
            } else {
                drawMatrix.postTranslate(10, 10);
            }
            canvas.drawBitmap(composite, drawMatrix, paint);
            BitmapUtil.recycle(composite);

            // The circle center is the crop-center position in the preview, moved by leftOffset
            // and upOffset converted back to screen units, then clamped to between 10 and 2 *
            // bottomRel - 10.
            float bottomRel = 10.0f + (gapOffset * targetMeshView.scale);
            paint.setAlpha(150);
            paint.setColor(Color.parseColor("#80ffffff"));
            float xOffset2 = 2.0f * gapOffset * targetMeshView.scale;
            // Same blur formula as updateBlurFilter, built fresh for the magnifier circle.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(eraseRadius / 5.0f * gradient, 0.01f), BlurMaskFilter.Blur.NORMAL));
            // Moves the circle to the bottom-left preview when the finger is near the top-left
            // corner, using xOffset2 + 30 as the threshold.
            if (touchX < xOffset2 + 30 && touchY < xOffset2 + 30) {
                float circX = (((((leftOffset / 1.5f) / scaleX2) * 2.0f) * targetMeshView.scale) + bottomRel);
                float circY = (((((upOffset / scaleY2) / 1.5f) * 2.0f) * targetMeshView.scale) + bottomRel);
                circX =Math.max(circX, 10.0f);
                circX =Math.min(circX, (2 * bottomRel) - 10f);
                circY =Math.max(circY, 10.0f);
                circY =Math.min(circY, (2 * bottomRel) - 10f);
                canvas.drawCircle(circX, (getHeight() - xOffset2 - 10f) + circY, eraseRadius / 1.3f, paint);
            } else {
                float circX = (((((leftOffset / 1.5f) / scaleX2) * 2.0f) * targetMeshView.scale) + bottomRel);
                float circY = (((((upOffset / scaleY2) / 1.5f) * 2.0f) * targetMeshView.scale) + bottomRel);
                circX =Math.max(circX, 10.0f);
                circX =Math.min(circX, (2 * bottomRel) - 10f);
                circY =Math.max(circY, 10.0f);
                circY =Math.min(circY, (2 * bottomRel) - 10f);
                canvas.drawCircle(circX, circY, eraseRadius / 1.3f, paint);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The result takes the mask's size. The mask is drawn at paintAlpha, then DST_OUT removes it
     * wherever src is opaque, so each pixel's alpha is mask alpha * (1 - src alpha); for example,
     * 200 and half-opaque src give about 100. Both inputs are recycled, so callers must not reuse
     * them.
     */
    public Bitmap maskBitmap(Bitmap src, Bitmap mask, float paintAlpha) {
        Paint paint = new Paint();
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        paint.setAlpha((int) (255.0f * paintAlpha));
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setAlpha(255);
        canvas.drawBitmap(src, 0, 0, paint);
        BitmapUtil.recycle(src);
        BitmapUtil.recycle(mask);
        return result;
    }

    // Places a handle 70px beyond the given grid vertex, on the side away from the sticker's center.
    public void computeHandlePosition(int col, int row, PointF out) {
        // fillCenter writes into tmpPoint, and callers pass tmpPoint as out, so the center is
        // copied into locals before out is overwritten.
        fillCenter(tmpPoint);
        float centerX1 = tmpPoint.x;
        float centerY1 = tmpPoint.y;
        Vector2D v = stickerView.getVertex(col, row);
        float dist = v.distanceTo(centerX1, centerY1);
        // For example, a vertex 100px from the center gives a ratio of 0.7, placing the handle
        // 170px from the center. A vertex on the center gives a distance of 0.
        float ratio = (70.0f) / dist;
        float rawX = v.coordX - (centerX1 - v.coordX) * ratio;
        float rawY = v.coordY - (centerY1 - v.coordY) * ratio;
        out.set(rawX, rawY);
    }
    public interface CallBack {
    }

    /**
     * onStart fires on every down and onEnd on every release. onConfirm follows a flip or a
     * rotate-scale release, onDelete follows a mode 7 handle tap, and onRotate follows a double
     * tap on the sticker.
     */
    public interface IconCallBack {
        void onConfirm();

        void onDelete();

        void onRotate();

        void onEnd();

        void onStart();
    }
}
