/*
 * A touch overlay that lets the user move, pinch, rotate and reshape the quad of the layer that
 * `stickersData.findBackground()` returns, or erase strokes into a mask. `onTouchDown` resets
 * per-gesture state, refreshes the screen-space corner and edge-midpoint caches and picks a
 * target: an action handle, an edge handle, a grid corner or the sticker body. `onTouchMove` and
 * `onTwoFingerMove` turn finger deltas into changes to the quad. `onTouchUp` treats a short, still
 * touch as a tap and otherwise passes the pre-gesture layer copy to the history. `transformMatrix`
 * and `inverseMatrix` are shared scratch matrices that many methods reset and overwrite.
 * `callback` and `touchState` must be set before any touch or draw.
 */
package com.welnolix.perfectme.sticker.view;

import app.blur.FaceDetectState;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.overlay.HandleDrawable;
import app.overlay.OutlineDrawable;
import app.overlay.PointDrawable;
import app.overlay.RectDrawable;

import app.bean.copy.CropRegion;
import app.layer.Layer;
import app.layer.LayerHistory;
import app.layer.Quad;
import app.util7.DensityUtil;
import app.util6.GeometryUtils;
import app.util6.Vector2D;
import image.transform.ImageMath;
import image.transform.PointMath;
import touch.TouchState;

import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.view.operate.utils.MathUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GLStickerTouchView extends GLFaceTouchView {
   /**
    * Endpoints for the `setEraseRadius` slider mapping, converted from dp to pixels once at class
    * load.
    */
   private static final float[] radiusRange;
   /**
    * Endpoints for the `setEraseBlur` slider mapping.
    */
   private static final float[] blurRange;
   private GLStickerTouchView.StickerCallback callback;
   private long touchDownTime;
   private float downX;
   private float downY;
   private boolean stickerSelected = true;
   private boolean interacting = false;
   /**
    * Count of `beginInteraction` calls not yet matched by `endInteraction`. The sticker overlay is
    * hidden until it drops back to zero.
    */
   private int busyCount = 0;
   /**
    * Token bumped by each `showEraseHintBriefly` call, so only the most recent delayed hide clears
    * the hint.
    */
   private int eraseHintSeq = 0;
   private boolean showEraseHint = false;
   private MaskDrawView eraseView;
   private float eraseRadius;
   private float eraseBlur;
   private LayerHistory stickersData;
   private OutlineDrawable borderRenderer;
   private PointDrawable maskRenderer;
   private RectDrawable frameRenderer;
   private HandleDrawable brushRenderer;
   private TouchState touchState;
   /**
    * Maps perimeter position to corner slot. Corners are stored top-left, top-right, bottom-left,
    * bottom-right, so {0,1,3,2} walks them clockwise around the outline.
    */
   private static final int[] cornerOrder = new int[]{0, 1, 3, 2};
   /**
    * Screen positions of the four quad corners in the stored slot order. They are refreshed only
    * by `updateHitArea`, so hit tests read stale values unless that runs first.
    */
   private float[] cornerPoints;
   private float[] handlePoints;
   /**
    * Indices into `Quad.gridPoints` of the movable grid points, derived from the crop region flags
    * on each touch down. The array is empty when the layer has no `CropRegion` mask.
    */
   private int[] cornerIndices;
   /**
    * Per-corner signs that push a point diagonally outward from each corner slot, used to place
    * action handles.
    */
   private static final float[] unitCorners = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
   /**
    * Unit-square positions of the first three corner slots, used as the source of the
    * `setPolyToPoly` mapping in `toNormalizedPoints`.
    */
   private static final float[] unitUvs = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
   /**
    * Copy of the layer taken at touch down, before any change. It is pushed to history on a
    * non-tap release.
    */
   private Layer pendingItemInfo;
   /**
    * Corner snapshot from touch down, restored by `snapBackIfOutside`.
    */
   private float[] savedPosArray;
   private GLStickerTouchView.StickerAction action;
   /**
    * -1 when nothing is selected. Values below `cornerIndices.length` are grid corners, and higher
    * values are edge handles offset by that length.
    */
   private int selectedIndex;
   /**
    * Screen position of the grabbed grid point, accumulated from move deltas.
    */
   private float[] selectionOffset;
   private float lastX;
   private float lastY;
   private float lastDistance;
   private float lastRotation;
   /**
    * True when touch down landed on the body away from any handle. Single-finger moves then
    * translate the sticker, and a second finger switches to two-finger pinch.
    */
   private boolean pinching;
   private boolean idleTouch;
   private boolean gestureBlocked;
   private boolean showGuides;
   /**
    * Set by `computeGuideInfo`: how far the magnifier source window extends past the texture edge.
    * `drawEraseBrush` uses it to shift the brush preview off-center.
    */
   private float offsetX;
   private float offsetY;
   /**
    * Screen-space center of the sticker, or the two-finger midpoint while pinching.
    */
   private PointF pivot;
   private final Matrix transformMatrix;
   private final Matrix inverseMatrix;
   private final Region hitRegion;
   private final Path hitPath;

   static {
      radiusRange = new float[]{DensityUtil.dp2px(5.0F), DensityUtil.dp2px(17.5F)};
      blurRange = new float[]{0.0F, 20.0F};
   }

   public GLStickerTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      this.selectedIndex = -1;
      this.selectionOffset = new float[2];
      this.pinching = false;
      this.showGuides = false;
      this.transformMatrix = new Matrix();
      this.inverseMatrix = new Matrix();
      this.hitRegion = new Region();
      this.hitPath = new Path();
      this.initRenderers();
   }

   private void initRenderers() {
      this.brushRenderer = new HandleDrawable(this.getContext());
      this.frameRenderer = new RectDrawable();
      this.borderRenderer = new OutlineDrawable();
      this.maskRenderer = new PointDrawable();
   }

   /**
    * Also stores the result in `idleTouch`, which `onTouchMove` reads right after calling this. A
    * touch counts as idle only if nothing was grabbed and the view is not in erase mode.
    */
   private boolean isIdleTouch() {
      boolean idle = !this.pinching && this.selectedIndex < 0 && this.action == GLStickerTouchView.StickerAction.NONE && !this.isScaleMode();
      this.idleTouch = idle;
      return idle;
   }

   /**
    * Reverts the quad to its touch-down corners when its screen center has left the callback
    * bounds or its corners no longer form a convex shape. This runs only while a handle or grid
    * corner is selected.
    */
   private void snapBackIfOutside() {
      if (this.getStickerPosInfo() != null && this.selectedIndex >= 0) {
         RectF bounds = this.callback.getBounds();
         PointF poinF = this.centerOf((float[])this.getStickerPosInfo().corners.clone());
         if (poinF.x < bounds.left || poinF.x > bounds.right || poinF.y < bounds.top || poinF.y > bounds.bottom || !this.isQuadConvex()) {
            this.getStickerPosInfo().corners = (float[])this.savedPosArray.clone();
            this.invalidate();
         }
      }
   }

   /**
    * Returns true only for DELETE and EDIT, so `handleTap` skips the selection hit test when a tap
    * lands on one of those handles.
    */
   private boolean handleActionItem() {
      if (this.action == null) {
         return false;
      } else {
         switch (this.action) {
            case DELETE:
               this.callback.onDelete();
               return true;
            case EDIT:
               this.callback.onEditRequested();
               return true;
            default:
               return false;
         }
      }
   }

   /**
    * The region is rebuilt from fresh corner points on every call. The coordinates are truncated
    * to whole pixels before the containment check.
    */
   private boolean hitTest(float x, float y) {
      this.rebuildHitPath();
      return this.hitRegion.contains((int)x, (int)y);
   }

   private void updateGuideFlags() {
      // Guides show in erase mode (flag 4 or 8), or when flag 2 is set and a grid point is
      // selected. The `&&` binds only to the flag 2 test.
      this.showGuides = this.touchState.hasFlag(4) || this.touchState.hasFlag(8) || this.touchState.hasFlag(2) && this.selectedIndex >= 0;
   }

   /**
    * Keeps a pinched sticker reachable. If none of its four diagonal guide points lies inside the
    * bounds, and the quad does not fully cover the bounds, it translates the sticker so the guide
    * nearest the bounds lands on the bounds edge.
    */
   private void clampInsideCanvas() {
      if (this.getStickerPosInfo() != null) {
         if (!this.pinching) {
            return;
         }

         Log.e("checkZoomCenterInside", "aaaaa");
         RectF bounds = this.callback.getBounds();
         List<PointF> guides = this.computeGuidePoints((float[])this.getStickerPosInfo().corners.clone());
         PointF p0 = new PointF(bounds.left, bounds.top);
         PointF p1 = new PointF(bounds.right, bounds.top);
         PointF p2 = new PointF(bounds.right, bounds.bottom);
         PointF p3 = new PointF(bounds.left, bounds.bottom);
         // Any one guide point inside the bounds is enough, so the sticker is left alone.
         Iterator guideIterator = guides.iterator();

         while(guideIterator.hasNext()) {
            PointF g = (PointF)guideIterator.next();
            if (Vector2D.isPointInQuad(g, p0, p1, p2, p3)) {
               return;
            }
         }

         if (!this.isOutside((float[])this.getStickerPosInfo().corners.clone())) {
            float minDis = 2.14748365E9F;
            PointF closest = new PointF();
            Iterator closestIterator = guides.iterator();

            while(closestIterator.hasNext()) {
               PointF g = (PointF)closestIterator.next();
               float d = Vector2D.distanceToRect(g, bounds);
               if (d < minDis) {
                  minDis = d;
                  closest = g;
               }
            }

            // Clamps the guide onto the bounds. With bounds 0..100 and a guide at x = -30: max(0,
            // 30) = 30 and min(30, 130) = 30, so it shifts right by 30. At x = 130: max(0, -130) =
            // 0 and min(0, -30) = -30, so it shifts left by 30.
            float dx = Math.min(Math.max(0.0F, bounds.left - closest.x), bounds.right - closest.x);
            float dy = Math.min(Math.max(0.0F, bounds.top - closest.y), bounds.bottom - closest.y);
            // The shift is a screen-space translation, which `applyTransform` converts back into
            // layer coordinates.
            this.transformMatrix.reset();
            this.transformMatrix.postTranslate(dx, dy);
            this.applyTransform();
         }
      }
   }

   /**
    * Draws the eraser dot inside the magnifier at the brush position, shifted by
    * `offsetX`/`offsetY` scaled by the same 1.2 factor and surface scale that `computeGuideInfo`
    * divides by.
    */
   private void drawEraseBrush(Canvas canvas) {
      if (this.eraseView != null && this.showGuides) {
         float width = BaseTextureView.defaultMagnifierWidth;
         float height = BaseTextureView.defaultMagnifierHeight;
         float yUi;
         float xUi;
         // When the finger is inside the top-left magnifier-sized area, the dot is drawn at the
         // bottom of the view instead, so y starts at `getHeight()` minus the magnifier height.
         if (this.lastX < width && this.lastY < height) {
            yUi = (float)this.getHeight() - height;
            xUi = Math.max(Math.min(width / 2.0F + this.offsetX * 1.2F * this.baseSurface.scale, width), 0.0F);
            yUi += Math.max(Math.min(height / 2.0F + this.offsetY * 1.2F * this.baseSurface.scale, width), 0.0F);
            this.eraseView.drawDot(canvas, this.eraseRadius * 1.2F / 2.0F, this.eraseBlur + 1.0F, xUi, yUi);
         } else {
            xUi = Math.max(Math.min(width / 2.0F + this.offsetX * 1.2F * this.baseSurface.scale, width), 0.0F);
            yUi = Math.max(Math.min(height / 2.0F + this.offsetY * 1.2F * this.baseSurface.scale, height), 0.0F);
            this.eraseView.drawDot(canvas, this.eraseRadius * 1.2F / 2.0F, this.eraseBlur + 1.0F, xUi, yUi);
         }
      }

   }

   /**
    * Everything is clipped to the callback bounds. Flag 1 draws the outline, frame and handles,
    * with flag 16 enabling the handle drawable's second element. Flag 2 draws the point renderer.
    */
   private void drawStickerLayers(Layer item, Canvas canvas) {
      RectF bounds = this.callback.getBounds();
      canvas.save();
      canvas.clipRect(bounds);
      Matrix transform = this.callback.getTransformMatrix();
      if (this.touchState.hasFlag(1)) {
         this.borderRenderer.bind(item, transform);
         this.borderRenderer.draw(canvas);
         this.frameRenderer.bind(item, transform);
         this.frameRenderer.draw(canvas);
         this.brushRenderer.setShowSecond(this.touchState.hasFlag(16));
         this.brushRenderer.bind(item, transform);
         this.brushRenderer.draw(canvas);
      }

      if (this.touchState.hasFlag(2)) {
         this.maskRenderer.bind(item, transform);
         this.maskRenderer.draw(canvas);
      }

      canvas.restore();
   }

   /**
    * Averages the corner coordinates and divides by 4, so it expects exactly four corners. The
    * average is mapped through the callback transform, so the returned center is in screen space.
    */
   private PointF centerOf(float[] worldCorners) {
      float centerX = 0.0F;
      float centerY = 0.0F;

      for(int i = 0; i < worldCorners.length / 2; ++i) {
         centerX += worldCorners[2 * i];
         centerY += worldCorners[2 * i + 1];
      }

      float[] arr = new float[]{centerX / 4.0F, centerY / 4.0F};
      this.callback.getTransformMatrix().mapPoints(arr);
      return new PointF(arr[0], arr[1]);
   }

   /**
    * Action handles sit 58 px diagonally outside each corner (see `computeHandlePoint`), and a
    * touch within 42 px selects one. Through `cornerOrder` plus one, slot 0 gives DELETE, slot 1
    * gives EDIT, slot 2 gives values()[4] = TBD and slot 3 gives ROTATE.
    */
   private GLStickerTouchView.StickerAction pickAction(float x, float y) {
      if (this.getStickerPosInfo() == null) {
         return GLStickerTouchView.StickerAction.NONE;
      } else {
         float[] array = this.getStickerPosInfo().corners;

         for(int i = 0; i < array.length / 2; ++i) {
            float[] handlePoint = this.computeHandlePoint(i);
            PointF p1 = new PointF(x, y);
            PointF p2 = new PointF(handlePoint[0], handlePoint[1]);
            float distance = Vector2D.distanceBetween(p1, p2);
            if (distance < 42.0F) {
               return GLStickerTouchView.StickerAction.values()[cornerOrder[i] + 1];
            }
         }

         return GLStickerTouchView.StickerAction.NONE;
      }
   }

   /**
    * Returns a position in `cornerIndices`, not a grid index, or -1. Each grid point in [-1,1],
    * with y pointing up, is converted to unit-square coordinates, for example (0,0) to (0.5,0.5).
    * `Vector2D.intersectLines` then places it on screen against the cached corners, and a touch
    * within 12 dp selects it.
    */
   private int pickCornerIndex(float x, float y) {
      if (this.cornerIndices != null && this.getStickerPosInfo() != null) {
         for(int i = 0; i < this.cornerIndices.length; ++i) {
            int ix = this.cornerIndices[i];
            float worldCx = 0.5F + this.getStickerPosInfo().gridPoints[ix * 2] / 2.0F;
            float worldCy = 0.5F - this.getStickerPosInfo().gridPoints[ix * 2 + 1] / 2.0F;
            float[] points = this.cornerPoints;
            PointF l0a = new PointF(points[0], points[1]);
            points = this.cornerPoints;
            PointF l0b = new PointF(points[2], points[3]);
            points = this.cornerPoints;
            PointF l1a = new PointF(points[4], points[5]);
            points = this.cornerPoints;
            PointF l1b = new PointF(points[6], points[7]);
            PointF handleP = Vector2D.intersectLines(new PointF(worldCx, worldCy), l0a, l0b, l1a, l1b);
            PointF touchP = new PointF(x, y);
            float dis = Vector2D.distanceBetween(touchP, handleP);
            if (dis < DensityUtil.dp2px(12.0F)) {
               return i;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Moves the screen corner 58 px outward along its diagonal, then rotates the result about that
    * corner by the quad's `radius` degrees. With corner 0 at (100,100) and radius 0 this gives
    * (42,42). It overwrites `transformMatrix`.
    */
   private float[] computeHandlePoint(int cornerIndex) {
      if (this.getStickerPosInfo() == null) {
         return new float[2];
      } else {
         float sizeDp = 58.0F;
         this.transformMatrix.reset();
         float currrentPx = this.cornerPoints[cornerIndex * 2] + unitCorners[cornerIndex * 2] * sizeDp;
         float otherPx = this.cornerPoints[cornerIndex * 2 + 1] + unitCorners[cornerIndex * 2 + 1] * sizeDp;
         this.transformMatrix.postRotate(this.getStickerPosInfo().radius, this.cornerPoints[cornerIndex * 2], this.cornerPoints[cornerIndex * 2 + 1]);
         float[] point = new float[]{currrentPx, otherPx};
         this.transformMatrix.mapPoints(point);
         return point;
      }
   }

   /**
    * Compares the touch to each cached edge midpoint within 12 dp. A hit returns the midpoint's
    * index offset by `cornerIndices.length`, so edge selections never collide with grid corner
    * selections.
    */
   private int pickEdgeIndex(float x, float y) {
      if (this.cornerIndices == null) {
         return -1;
      } else {
         for(int i = 0; i < this.handlePoints.length / 2; ++i) {
            PointF touchPointF = new PointF(x, y);
            PointF handleP = new PointF(this.handlePoints[i * 2], this.handlePoints[i * 2 + 1]);
            float dis = Vector2D.distanceBetween(touchPointF, handleP);
            if (dis < DensityUtil.dp2px(12.0F)) {
               return i + this.cornerIndices.length;
            }
         }

         return -1;
      }
   }

   /**
    * Takes the angle of the current point and of the previous touch point around `pivot`, and
    * converts their difference to degrees with 180/π. It must run before `lastX`/`lastY` are
    * advanced.
    */
   private float computeRotationAngle(PointF currentPointF) {
      float currentAngle = MathUtils.calcAngle(currentPointF.x - this.pivot.x, currentPointF.y - this.pivot.y);
      float lastAngle = MathUtils.calcAngle(this.lastX - this.pivot.x, this.lastY - this.pivot.y);
      return (currentAngle - lastAngle) * 180.0F / 3.1415927F;
   }

   /**
    * Uses the same unit-square conversion and `intersectLines` placement as `pickCornerIndex`. It
    * returns the screen position of the selected grid point, or (0,0) when no crop data exists.
    */
   private float[] cornerPointAt(int cornerIndex) {
      if (this.cornerIndices != null && this.getStickerPosInfo() != null) {
         int ix = this.cornerIndices[cornerIndex];
         float x = this.getStickerPosInfo().gridPoints[ix * 2];
         float y = this.getStickerPosInfo().gridPoints[ix * 2 + 1];
         float[] points = this.cornerPoints;
         PointF l0a = new PointF(points[0], points[1]);
         points = this.cornerPoints;
         PointF l0b = new PointF(points[2], points[3]);
         points = this.cornerPoints;
         PointF l1a = new PointF(points[4], points[5]);
         points = this.cornerPoints;
         PointF l1b = new PointF(points[6], points[7]);
         PointF r = Vector2D.intersectLines(new PointF(x / 2.0F + 0.5F, 0.5F - y / 2.0F), l0a, l0b, l1a, l1b);
         return new float[]{r.x, r.y};
      } else {
         return new float[]{0.0F, 0.0F};
      }
   }

   private CropRegion getRenderInfo() {
      Layer layer = this.getStickerItemInfo();
      if (layer != null && layer.mask instanceof CropRegion) {
         return (CropRegion)layer.mask;
      } else {
         return null;
      }
   }

   /**
    * The sticker is whatever layer `findBackground` returns. Position and mask accessors below
    * re-query it on every call, so they return null whenever that layer is absent.
    */
   private Layer getStickerItemInfo() {
      return this.stickersData.findBackground();
   }

   private Quad getStickerPosInfo() {
      Layer layer = this.getStickerItemInfo();
      return layer == null ? null : layer.quad;
   }

   // Convex when each diagonal separates the two remaining corners.
   private boolean isQuadConvex() {
      float x0 = this.cornerPoints[0];
      float y0 = this.cornerPoints[1];
      float x1 = this.cornerPoints[2];
      float y1 = this.cornerPoints[3];
      float x2 = this.cornerPoints[4];
      float y2 = this.cornerPoints[5];
      float x3 = this.cornerPoints[6];
      float y3 = this.cornerPoints[7];
      // With slots ordered top-left, top-right, bottom-left, bottom-right, the diagonals are 0→3
      // and 1→2. `cp1` and `cp2` give the sides of corners 1 and 2 relative to diagonal 0→3. `cp3`
      // and `cp4` give the sides of corners 3 and 0 relative to diagonal 1→2. A zero product fails
      // the test.
      double cp1 = (double)((x1 - x0) * (y3 - y0) - (x3 - x0) * (y1 - y0));
      double cp2 = (double)((x3 - x0) * (y2 - y0) - (x2 - x0) * (y3 - y0));
      double cp3 = (double)((x2 - x1) * (y3 - y1) - (x3 - x1) * (y2 - y1));
      double cp4 = (double)((x0 - x1) * (y2 - y1) - (x2 - x1) * (y0 - y1));
      return cp1 * cp2 > 0.0D && cp3 * cp4 > 0.0D;
   }

   /**
    * Flags 4 and 8 both switch single-finger moves into erasing instead of transforming the
    * sticker.
    */
   private boolean isScaleMode() {
      return this.touchState.hasFlag(4) || this.touchState.hasFlag(8);
   }

   /**
    * Grid corners add the screen delta to `selectionOffset`, convert that back to normalized grid
    * coordinates and write it into `gridPoints`. Edge selections are delegated to `dragEdge`.
    */
   private void dragCorner(float dx, float dy) {
      if (this.getStickerPosInfo() != null) {
         float[] newPosition;
         int cornerIndex;
         if (this.selectedIndex >= 0 && this.selectedIndex < this.cornerIndices.length) {
            cornerIndex = this.cornerIndices[this.selectedIndex];
            this.selectionOffset[0] += dx;
            this.selectionOffset[1] += dy;
            newPosition = this.toNormalizedPoints(this.selectionOffset);
            this.getStickerPosInfo().gridPoints[cornerIndex * 2] = newPosition[0];
            this.getStickerPosInfo().gridPoints[cornerIndex * 2 + 1] = newPosition[1];
         }

         if (this.selectedIndex >= this.cornerIndices.length && this.selectedIndex < this.cornerIndices.length + this.handlePoints.length) {
            cornerIndex = this.cornerIndices.length;
            this.dragEdge(cornerIndex, dx, dy);
         }
      }

   }

   /**
    * Each edge moves two coordinates by the delta divided by the callback scale. The base index
    * moves the y of slots 0 and 1. Plus one moves the x of slots 1 and 3. Plus two moves the y of
    * slots 2 and 3. Plus three moves the x of slots 0 and 2.
    */
   private void dragEdge(int baseIndex, float dx, float dy) {
      if (this.getStickerPosInfo() != null) {
         float[] corners = this.getStickerPosInfo().corners;
         if (this.selectedIndex == baseIndex) {
            corners[1] += dy / this.callback.getScale();
            corners[3] += dy / this.callback.getScale();
         }

         if (this.selectedIndex == baseIndex + 1) {
            corners[2] += dx / this.callback.getScale();
            corners[6] += dx / this.callback.getScale();
         }

         if (this.selectedIndex == baseIndex + 2) {
            corners[5] += dy / this.callback.getScale();
            corners[7] += dy / this.callback.getScale();
         }

         if (this.selectedIndex == baseIndex + 3) {
            corners[0] += dx / this.callback.getScale();
            corners[4] += dx / this.callback.getScale();
         }

      }
   }

   /**
    * Fires DELETE or EDIT when a handle was picked. Otherwise it sets selection from whether the
    * tap lies inside the quad. The corner check then runs in either case.
    */
   private void handleTap(float x, float y) {
      if (this.getStickerPosInfo() != null) {
         if (!this.handleActionItem()) {
            boolean st = this.hitTest(x, y);
            this.setStickerSelected(st);
         }

         this.snapBackIfOutside();
      }
   }

   /**
    * Runs at the start of every touch down. The corner snapshot taken here is what
    * `snapBackIfOutside` restores.
    */
   private void resetTouchState() {
      this.pendingItemInfo = null;
      this.action = GLStickerTouchView.StickerAction.NONE;
      this.selectedIndex = -1;
      this.cornerIndices = this.getRenderInfo() == null ? new int[0] : ImageMath.getRegionIndices(this.getRenderInfo().flags);
      this.pinching = false;
      if (this.getStickerPosInfo() != null) {
         this.savedPosArray = (float[])this.getStickerPosInfo().corners.clone();
      }

      if (this.eraseView != null) {
         this.eraseView.clear();
      }

      this.idleTouch = true;
      this.gestureBlocked = false;
   }

   /**
    * Maps the given array in place, so callers pass a clone. It is true only when every corner
    * sits diagonally beyond its own corner of the bounds, meaning the quad encloses the bounds.
    */
   private boolean isOutside(float[] point) {
      RectF bounds = this.callback.getBounds();
      this.callback.getTransformMatrix().mapPoints(point);
      PointF topLeft = new PointF(point[0], point[1]);
      PointF topRight = new PointF(point[2], point[3]);
      PointF bottomRight = new PointF(point[6], point[7]);
      PointF bottomLeft = new PointF(point[4], point[5]);
      return topLeft.x < bounds.left && topLeft.y < bounds.top && topRight.x > bounds.right && topRight.y < bounds.top && bottomRight.x > bounds.right && bottomRight.y > bounds.bottom && bottomLeft.x < bounds.left && bottomLeft.y > bounds.bottom;
   }

   /**
    * Both stroke endpoints are mapped from screen to layer space. The radius and blur are divided
    * by the callback scale so the stroke keeps its on-screen size at any zoom, and the blur gets
    * +1.
    */
   private void eraseAt(float px0, float py0, float px1, float py1) {
      if (this.eraseView != null) {
         float[] localPoint = this.mapToInverse(new float[]{px0, py0, px1, py1});
         float eraseRadius = this.eraseRadius / this.callback.getScale();
         float blur = this.eraseBlur / this.callback.getScale() + 1.0F;
         this.eraseView.drawStroke(localPoint[0], localPoint[1], localPoint[2], localPoint[3], eraseRadius, blur);
      }
   }

   private void updateHitArea() {
      if (this.getStickerPosInfo() != null) {
         // Corners are mapped to screen space through the callback transform, and the edge
         // midpoints are derived from those.
         this.cornerPoints = PointMath.transformPoints(this.getStickerPosInfo(), this.callback.getTransformMatrix());
         this.handlePoints = PointMath.getEdgeMidpoints(this.cornerPoints);
      }

   }

   private void rebuildHitPath() {
      this.updateHitArea();
      this.hitRegion.setEmpty();
      this.hitPath.reset();
      // The loop begins again at slot 0 (`cornerOrder[0]`), then traces top-right, bottom-right
      // and bottom-left before `close()`.
      this.hitPath.moveTo(this.cornerPoints[0], this.cornerPoints[1]);

      for(int i = 0; i < this.cornerPoints.length / 2; ++i) {
         this.hitPath.lineTo(this.cornerPoints[2 * cornerOrder[i]], this.cornerPoints[2 * cornerOrder[i] + 1]);
      }

      this.hitPath.close();
      // The path region is intersected with the view rectangle, so points outside the view never
      // hit.
      this.hitRegion.set(0, 0, this.getWidth(), this.getHeight());
      this.hitRegion.setPath(this.hitPath, this.hitRegion);
   }

   /**
    * Applies the screen-space `transformMatrix` to the quad. Corners go to screen space, get
    * transformed, and come back through the inverted callback transform. Translations, scales and
    * rotations are therefore built in screen pixels.
    */
   private void applyTransform() {
      if (this.getStickerPosInfo() != null) {
         float[] corners = (float[])this.getStickerPosInfo().corners.clone();
         this.callback.getTransformMatrix().mapPoints(corners);
         this.transformMatrix.mapPoints(corners);
         this.callback.getTransformMatrix().invert(this.inverseMatrix);
         this.inverseMatrix.mapPoints(corners);
         this.getStickerPosInfo().corners = (float[])corners.clone();
      }
   }

   /**
    * While pinching, a single finger translates by the move delta. With the ROTATE handle, the
    * sticker is scaled by the ratio of the new and old distances from `pivot`, then rotated by the
    * angle change about `pivot`. If both apply, the rotate branch's reset replaces the
    * translation.
    */
   private void rotateAndScale(float currentX, float currentY, float dx, float dy) {
      if (this.getStickerPosInfo() != null) {
         if (this.pinching) {
            this.transformMatrix.reset();
            this.transformMatrix.postTranslate(dx, dy);
         }

         if (this.action == GLStickerTouchView.StickerAction.ROTATE) {
            this.transformMatrix.reset();
            float[] pivotTransformed = new float[]{this.pivot.x, this.pivot.y};
            this.inverseMatrix.reset();
            this.callback.getTransformMatrix().invert(this.inverseMatrix);
            this.inverseMatrix.mapPoints(pivotTransformed);
            float currentDistance = Vector2D.distanceBetween(new PointF(currentX, currentY), this.pivot);
            float scale = currentDistance / this.lastDistance;
            this.lastDistance = currentDistance;
            this.transformMatrix.postScale(scale, scale, this.pivot.x, this.pivot.y);
            float rotateDegrees = this.computeRotationAngle(new PointF(currentX, currentY));
            // The quad's `radius` accumulates the total rotation so that action handles, placed in
            // `computeHandlePoint`, rotate with the sticker.
            this.getStickerPosInfo().radius += rotateDegrees;
            this.transformMatrix.postRotate(rotateDegrees, this.pivot.x, this.pivot.y);
         }

         if (this.pinching || this.action == GLStickerTouchView.StickerAction.ROTATE) {
            this.applyTransform();
         }

      }
   }

   /**
    * True only for a touch inside the quad with no handle or grid point already picked.
    * `onTouchDown` calls it after those picks to decide on body pinching.
    */
   public boolean isStickerHit(float x, float y) {
      this.rebuildHitPath();
      return this.hitRegion.contains((int)x, (int)y) && this.selectedIndex < 0 && this.action == GLStickerTouchView.StickerAction.NONE;
   }

   /**
    * Maps the array in place from screen to layer space and returns the same array. It overwrites
    * `inverseMatrix`.
    */
   protected float[] mapToInverse(float[] point) {
      Matrix inverse = this.inverseMatrix;
      this.callback.getTransformMatrix().invert(inverse);
      inverse.mapPoints(point);
      return point;
   }

   /**
    * Maps the argument in place to screen space. Returns four points at 20% and 80% along each
    * diagonal, used to judge whether enough of the sticker stays inside the bounds.
    */
   public List computeGuidePoints(float[] worldCorners) {
      this.callback.getTransformMatrix().mapPoints(worldCorners);
      PointF topLeft = new PointF(worldCorners[0], worldCorners[1]);
      PointF topRight = new PointF(worldCorners[2], worldCorners[3]);
      PointF bottomRight = new PointF(worldCorners[6], worldCorners[7]);
      PointF bottomLeft = new PointF(worldCorners[4], worldCorners[5]);
      float ratio = 0.2F;
      PointF guide1 = new PointF(topLeft.x + (bottomRight.x - topLeft.x) * ratio, topLeft.y + (bottomRight.y - topLeft.y) * ratio);
      PointF guide2 = new PointF(topRight.x + (bottomLeft.x - topRight.x) * ratio, topRight.y + (bottomLeft.y - topRight.y) * ratio);
      PointF guide3 = new PointF(topLeft.x + (bottomRight.x - topLeft.x) * 0.8F, topLeft.y + (bottomRight.y - topLeft.y) * 0.8F);
      PointF guide4 = new PointF(topRight.x + (bottomLeft.x - topRight.x) * 0.8F, topRight.y + (bottomLeft.y - topRight.y) * 0.8F);
      return Arrays.asList(guide1, guide2, guide3, guide4);
   }

   // Returns the magnifier source rect in bitmap pixels (left, top, width, height) followed by the touch point.
   public int[] computeGuideInfo(float x, float y) {
      // The touch is mapped back into the base surface's texture space. The source window side
      // `width1` is the magnifier width divided by 1.2 and the surface scale, for example 240 /
      // 1.2 / 1 = 200.
      float[] point = new float[]{x, y};
      this.baseSurface.getInvertMatrix().mapPoints(point);
      PointF textureInvertPoint = new PointF(point[0] - this.baseSurface.offsetX, point[1] - this.baseSurface.offsetY);
      float width1 = BaseTextureView.defaultMagnifierWidth / 1.2F / this.baseSurface.scale;
      int maxWidth = (int)((float)this.getWidth() - this.baseSurface.offsetX * 2.0F);
      int maxHeight = (int)((float)this.getHeight() - this.baseSurface.offsetY * 2.0F);
      this.offsetX = 0.0F;
      this.offsetY = 0.0F;
      // An offset is recorded when the window would cross a texture edge. With `width1` = 200 and
      // a touch at x = 50, `offsetX` = 50 - 100 = -50.
      if (textureInvertPoint.x + width1 / 2.0F > (float)maxWidth) {
         this.offsetX = textureInvertPoint.x + width1 / 2.0F - (float)maxWidth;
      }

      if (textureInvertPoint.y + width1 / 2.0F > (float)maxHeight) {
         this.offsetY = textureInvertPoint.y + width1 / 2.0F - (float)maxHeight;
      }

      if (textureInvertPoint.x < width1 / 2.0F) {
         this.offsetX = textureInvertPoint.x - width1 / 2.0F;
      }

      if (textureInvertPoint.y < width1 / 2.0F) {
         this.offsetY = textureInvertPoint.y - width1 / 2.0F;
      }

      int bitmapWidth = EditHistory.getInstance().getScaledBitmap().getWidth();
      int bitmapHeight = EditHistory.getInstance().getScaledBitmap().getHeight();
      // Converts display units to bitmap pixels using width alone, then slides the window back
      // inside the bitmap on each side while keeping its size.
      float ratio = 1.0F * (float)bitmapWidth / (float)maxWidth;
      float top = (textureInvertPoint.y - width1 / 2.0F) * ratio;
      float left = (textureInvertPoint.x - width1 / 2.0F) * ratio;
      float right = (textureInvertPoint.x + width1 / 2.0F) * ratio;
      float bottom = (textureInvertPoint.y + width1 / 2.0F) * ratio;
      if (top < 0.0F) {
         float shift = 0.0F - top;
         top += shift;
         bottom += shift;
      }

      if (left < 0.0F) {
         float shift = 0.0F - left;
         left += shift;
         right += shift;
      }

      if (bottom > (float)bitmapHeight) {
         top += (float)bitmapHeight - bottom;
      }

      if (right > (float)bitmapWidth) {
         left += (float)bitmapWidth - right;
      }

      return new int[]{(int)left, (int)top, (int)(width1 / 2.0F * ratio * 2.0F), (int)(width1 / 2.0F * ratio * 2.0F), (int)x, (int)y};
   }

   /**
    * Each call must be paired with `endInteraction`. The overlay returns only when every nested
    * call has ended.
    */
   public void beginInteraction() {
      this.interacting = true;
      ++this.busyCount;
      this.invalidate();
   }

   /**
    * Sized to the current view dimensions, so it should be created after the view has been laid
    * out.
    */
   public void initEraseView(MaskDrawView.DrawListener listener) {
      this.eraseView = new MaskDrawView(this.getWidth(), this.getHeight());
      this.eraseView.setListener(listener);
   }

   /**
    * The `setPolyToPoly` call uses three point pairs, so the mapping is affine from the unit
    * square to the first three screen corners. Its inverse takes a screen point to unit
    * coordinates, which are rescaled to [-1,1] with y flipped: (0.75, 0.25) becomes (0.5, 0.5).
    * The input is cloned, and `inverseMatrix` is overwritten.
    */
   public float[] toNormalizedPoints(float[] point) {
      Matrix local = new Matrix();
      float[] codomainPoints = (float[])this.cornerPoints.clone();
      local.setPolyToPoly(unitUvs, 0, codomainPoints, 0, 3);
      local.invert(this.inverseMatrix);
      float[] normalizedPoints = (float[])point.clone();
      this.inverseMatrix.mapPoints(normalizedPoints);
      normalizedPoints[0] = normalizedPoints[0] * 2.0F - 1.0F;
      normalizedPoints[1] = 1.0F - normalizedPoints[1] * 2.0F;
      return normalizedPoints;
   }

   @Override
   protected boolean onTouchDown(float x, float y) {
      boolean result = super.onTouchDown(x, y);
      this.resetTouchState();
      // When face detection is enabled, the method returns right after the reset, so no target is
      // picked for this touch.
      if (FaceDetectState.getInstance().isEnabled()) {
         this.idleTouch = false;
         return result;
      } else if (this.getStickerPosInfo() == null) {
         return result;
      } else {
         // Caches must be current before any of the picks below.
         this.updateHitArea();
         float[] corners = this.getStickerPosInfo().corners;
         this.touchDownTime = System.currentTimeMillis();
         this.downX = x;
         this.downY = y;
         this.lastX = x;
         this.lastY = y;
         this.pivot = this.centerOf(corners);
         this.lastDistance = Vector2D.distanceBetween(new PointF(x, y), this.pivot);
         // An unselected sticker records the down position but picks nothing, so later moves are
         // idle until a tap selects it.
         if (!this.stickerSelected) {
            return result;
         } else {
            if (this.touchState.hasFlag(1)) {
               this.action = this.pickAction(x, y);
               this.selectedIndex = this.pickEdgeIndex(x, y);
               this.pinching = this.isStickerHit(x, y);
            }

            // Under flag 2 the grid-corner pick runs last and overrides any edge index set under
            // flag 1.
            if (this.touchState.hasFlag(2)) {
               this.selectedIndex = this.pickCornerIndex(x, y);
            }

            if (this.selectedIndex >= 0 && this.selectedIndex < this.cornerIndices.length) {
               this.selectionOffset = this.cornerPointAt(this.selectedIndex);
            }

            // The history copy is taken only when something was grabbed, and before any move
            // changes the layer.
            if (!this.isIdleTouch() && !this.isScaleMode() && this.stickersData.findBackground() != null) {
               this.pendingItemInfo = this.stickersData.findBackground().copy();
            }

            this.updateGuideFlags();
            this.callback.refresh();
            return result;
         }
      }
   }

   /**
    * The overlay is redrawn only when the count returns exactly to zero.
    */
   public void endInteraction() {
      --this.busyCount;
      if (this.busyCount == 0) {
         this.interacting = false;
         this.invalidate();
      }

   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // The sticker overlay is hidden during interactions and in erase mode, so only the brush
      // previews draw then.
      if (this.showGuides) {
         this.drawEraseBrush(canvas);
      }

      if (this.showEraseHint && this.eraseView != null) {
         // The erase hint is a full-size dot at the view center, showing the current radius and
         // blur.
         this.eraseView.drawDot(canvas, this.eraseRadius, this.eraseBlur + 1.0F, (float)((double)this.getWidth() / 2.0D), (float)((double)this.getHeight() / 2.0D));
      }

      if (this.stickersData != null && this.stickerSelected && !this.interacting && !this.isScaleMode()) {
         Layer item = this.stickersData.findBackground();
         if (item != null && item.quad != null && this.callback != null) {
            this.drawStickerLayers(item, canvas);
         }

      }
   }

   @Override
   protected void onTouchMove(float x, float y) {
      this.isIdleTouch();
      if (!this.gestureBlocked && !this.idleTouch) {
         if (this.isScaleMode()) {
            this.eraseAt(this.lastX, this.lastY, x, y);
         } else {
            // The order matters. Grid or edge drags come first, then rotate/scale, then the canvas
            // clamp. `lastX`/`lastY` are updated only afterward, since the rotation reads them.
            float dx = x - this.lastX;
            float dy = y - this.lastY;
            this.dragCorner(dx, dy);
            this.rotateAndScale(x, y, dx, dy);
            this.clampInsideCanvas();
         }

         this.lastX = x;
         this.lastY = y;
         this.callback.refresh();
         if (this.showGuides) {
            this.callback.setGuideInfo(this.computeGuideInfo(x, y));
         }

         this.invalidate();
      }
   }

   @Override
   protected boolean canStartGesture(MotionEvent event) {
      // The magnifier is dismissed whenever a multi-finger gesture begins.
      if (this.showGuides) {
         this.showGuides = false;
         this.callback.setGuideInfo((int[])null);
      }

      // A second finger during a body drag switches to pinch mode. Handle and corner selection is
      // dropped, single-finger moves are blocked, and the distance, midpoint and angle baselines
      // are seeded for onTwoFingerMove.
      boolean result = super.canStartGesture(event);
      if (this.pinching) {
         this.action = GLStickerTouchView.StickerAction.NONE;
         this.selectedIndex = -1;
         this.gestureBlocked = true;
         PointF p0 = new PointF(event.getX(0), event.getY(0));
         PointF p1 = new PointF(event.getX(1), event.getY(1));
         this.lastDistance = Vector2D.distanceBetween(p0, p1);
         this.pivot = new PointF((p0.x + p1.x) / 2.0F, (p0.y + p1.y) / 2.0F);
         this.lastRotation = Vector2D.angleDegrees(p0, p1);
         this.callback.refresh();
         this.gestureBlocked = true;
         return false;
      } else {
         // A second finger in erase mode ends the current stroke so it is not continued by the
         // gesture.
         if (this.isScaleMode() && this.eraseView != null) {
            this.eraseView.finishStroke();
            this.callback.refresh();
         }

         return result;
      }
   }

   /**
    * Rapid slider changes keep the hint visible until 500 ms after the last change, because older
    * delayed callbacks see a stale token and do nothing.
    */
   public void showEraseHintBriefly() {
      int seq = ++this.eraseHintSeq;
      this.showEraseHint = true;
      this.invalidate();
      this.postDelayed(() -> {
         if (seq == this.eraseHintSeq) {
            this.showEraseHint = false;
            this.invalidate();
         }

      }, 500L);
   }

   @Override
   protected void onTwoFingerMove(MotionEvent event) {
      if (this.getStickerPosInfo() != null && this.pinching) {
         this.transformMatrix.reset();
         PointF p0 = new PointF(event.getX(0), event.getY(0));
         PointF p1 = new PointF(event.getX(1), event.getY(1));
         float currentDistance = Vector2D.distanceBetween(p0, p1);
         PointF midPoint = new PointF((p0.x + p1.x) / 2.0F, (p0.y + p1.y) / 2.0F);
         float[] midPointMapped = new float[]{midPoint.x, midPoint.y};
         this.inverseMatrix.reset();
         this.callback.getTransformMatrix().invert(this.inverseMatrix);
         this.inverseMatrix.mapPoints(midPointMapped);
         float scale = currentDistance / this.lastDistance;
         this.transformMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
         float dx = midPoint.x - this.pivot.x;
         float dy = midPoint.y - this.pivot.y;
         this.transformMatrix.postTranslate(dx, dy);
         float currentRotation = Vector2D.angleDegrees(p0, p1);
         float rotateDegrees = currentRotation - this.lastRotation;
         this.getStickerPosInfo().radius += rotateDegrees;
         this.transformMatrix.postRotate(rotateDegrees, midPoint.x, midPoint.y);
         this.lastDistance = currentDistance;
         this.pivot = midPoint;
         this.lastRotation = currentRotation;
         this.applyTransform();
         this.clampInsideCanvas();
         this.invalidate();
         this.callback.refresh();
      } else {
         // Without a pinched sticker, two-finger input goes to the parent view.
         super.onTwoFingerMove(event);
      }

   }

   public void setCallback(GLStickerTouchView.StickerCallback callback) {
      this.callback = callback;
   }

   /**
    * Maps a 0..1 slider value linearly onto 0..20. For example, 0.5 gives 10.
    */
   public void setEraseBlur(float value) {
      this.eraseBlur = GeometryUtils.lerp(blurRange[0], blurRange[1], value);
      this.showEraseHintBriefly();
   }

   /**
    * Maps 0..1 onto 5 dp..17.5 dp in pixels. For example, 0.5 gives 11.25 dp.
    */
   public void setEraseRadius(float value) {
      this.eraseRadius = GeometryUtils.lerp(radiusRange[0], radiusRange[1], value);
      this.showEraseHintBriefly();
   }

   public void setStickerSelected(boolean selected) {
      this.stickerSelected = selected;
      this.invalidate();
   }

   public void setStickersData(final LayerHistory data) {
      this.stickersData = data;
      this.invalidate();
   }

   public void setTouchState(TouchState state) {
      this.touchState = state;
      this.invalidate();
   }

   @Override
   protected void onTouchUp(float x, float y) {
      super.onTouchUp(x, y);
      long touchUpTime = System.currentTimeMillis();
      if (this.showGuides) {
         this.showGuides = false;
         this.callback.setGuideInfo((int[])null);
      }

      boolean isTap = touchUpTime - this.touchDownTime <= 300L && Vector2D.distance(this.downX, this.downY, x, y) < 10.0F && !this.isScaleMode();
      if (isTap) {
         this.handleTap(x, y);
      } else {
         if (this.pendingItemInfo != null) {
            // Passes the pre-gesture copy together with the current layer to the history. The copy
            // is null when nothing was grabbed, and then no entry is pushed.
            this.stickersData.moveLayer(this.pendingItemInfo, this.stickersData.findBackground(), true);
         }

         if (this.isScaleMode() && this.eraseView != null) {
            this.eraseView.finishStroke();
         }

         this.callback.refresh();
      }
   }

   /**
    * Declaration order matters, because `pickAction` indexes `values()` by corner slot. Reordering
    * the constants changes which handle triggers which action.
    */
   private static enum StickerAction {
      NONE,
      DELETE,
      EDIT,
      ROTATE,
      TBD;
   }

   public interface StickerCallback {
      void onDelete();

      void onEditRequested();

      void refresh();

      /**
       * Screen-space rectangle used for clipping and for keeping the sticker's center and guide
       * points inside.
       */
      RectF getBounds();

      /**
       * Maps quad corner coordinates to screen space. Its inverse takes screen points back to
       * layer space.
       */
      Matrix getTransformMatrix();

      /**
       * Screen-to-layer size factor that divides edge deltas and eraser sizes.
       */
      float getScale();

      /**
       * Receives the `computeGuideInfo` array while guides show, and null to hide the magnifier.
       */
      void setGuideInfo(int[] x);
   }
}
