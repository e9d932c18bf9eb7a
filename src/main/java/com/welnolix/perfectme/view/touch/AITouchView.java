/*
 * Draws face landmark dots, crosshair guides and a touch ring over a picture mesh, and places
 * sticker meshes on the face from landmark positions. Landmark pixel pairs arrive through
 * setLandmark, setFaces or setFaceInfos. setLandmarks turns them into index pairs into the bound
 * TargetMeshView's vertex array, so the drawn dots and each set...Location method read live vertex
 * positions that follow pan and zoom. bind must run first: the touch handlers read the activity,
 * and setLandmarks needs meshView's bitmap and grid. Each set...Location method derives a
 * midpoint, a length and an angle from chosen landmarks and hands them to placeSticker, which
 * moves, scales and rotates the sticker.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;

import com.welnolix.perfectme.activity.edit.AIEditActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.AIDataManager;
import com.welnolix.perfectme.face.FaceDataHolder;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.baidu.idl.facesdk.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class AITouchView extends MultiTagTouchView {

    public float scaleFactor = 0.0f;

    private AIEditActivity activity;

    /**
     * Shared by all three drawing steps in onDraw: a 6 px anti-aliased outline, so dots and the
     * touch marker are drawn as rings.
     */
    private Paint strokePaint;

    private float lastX;
    private float lastY;

    /**
     * Landmark numbers n whose coordinates sit at slots 2n and 2n+1 of landmarkList; for example
     * setLipLocation reads slots 116/117 and 124/125, which are landmarks 58 and 62.
     */
    public final int landmarkIndex58 = 58;
    public final int landmarkIndex62 = 62;
    public final int landmarkIndex47 = 47;
    public final int landmarkIndex56 = 56;
    public final int landmarkIndex50 = 50;
    public final int landmarkIndex53 = 53;
    public final int landmarkIndex57 = 57;
    public final int landmarkIndex2 = 2;
    public final int landmarkIndex10 = 10;
    public final int landmarkIndex13 = 13;
    public final int landmarkIndex17 = 17;
    public final int landmarkIndex30 = 30;
    public final int landmarkIndex34 = 34;
    public final int landmarkIndex21 = 21;
    public final int landmarkIndex38 = 38;
    public final int landmarkIndex22 = 22;
    public final int landmarkIndex26 = 26;
    public final int landmarkIndex39 = 39;
    public final int landmarkIndex43 = 43;
    public final int landmarkIndex24 = 24;
    public final int landmarkIndex28 = 28;

    public final int landmarkIndex41 = 41;
    public final int landmarkIndex45 = 45;

    public AITouchView(Context context) {
        this(context, null);
    }

    public AITouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(6f);
        strokePaint.setColor(Color.parseColor("#ff6f96"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFilterBitmap(true);
    }

    /**
     * Centres the sticker between the two points, sizes it to dist and turns it by degree. factor
     * comes from the x of the first and last mesh vertex and is subtracted from both the x and the
     * y midpoint to get the translation. The scale is dist / (2 × factor), i.e. dist over the
     * mesh's full horizontal extent. Example: start (100, 200), end (300, 200), factor 100, dist
     * 300 gives translate(100, 100) and scale 1.5. Math.abs only matters when the coordinate sums
     * are negative.
     */
    public void placeSticker(float startPointX, float startPointY, float endPointX, float endPointY,
                             float dist, float degree, StickerMeshView sticker) {
        float w = sticker.verts[0];
        float h = sticker.verts[sticker.verts.length - 2];

        // half of the sticker mesh's horizontal extent
        float factor = Math.abs(w - h) / 2;
        float positionX = Math.abs(endPointX + startPointX) / 2 - factor;
        float positionY = Math.abs(endPointY + startPointY) / 2 - factor;

        sticker.translate(positionX, positionY);
        sticker.setScale((dist / factor) / 2);
        // degrees to radians
        double angle = degree;
        angle *= Math.PI;
        angle /= 180;
        // For example, 45 degrees becomes about 0.785 radians.
        sticker.rotate((float) angle);
        invalidate();
    }

    /**
     * Must be called before touches or landmarks arrive: onTouchDown refuses every touch while
     * activity is null, and setLandmarks leaves landmarkList null without meshView.
     */
    public void bind(AIEditActivity activity, TargetMeshView targetMesh) {
        this.activity = activity;
        this.meshView = targetMesh;
    }

    /**
     * Keeps stickers aligned with the picture during a drag. Each non-null sticker moves from its
     * own current offset by the amount nowX/nowY differs from the target mesh's current offset,
     * and is then redrawn.
     */
    @Override
    protected void translateMesh(float nowX, float nowY) {
        for (StickerMeshView sticker : meshList) {
            if (sticker != null) {
                sticker.translate(sticker.offsetX + nowX - meshView.offsetX,
                        sticker.offsetY + nowY - meshView.offsetY);
                sticker.invalidate();
            }
        }
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        // Touches outside this view's bounds, or arriving before bind, are not consumed.
        if (!isInBounds(activity, x, y)) {
            return false;
        }
        // While the shared face data is edit-locked, touches are refused entirely.
        if (FaceDataHolder.getInstance().isEditLocked()) {
            return false;
        }
        // Records each sticker's offset at touch start before the base class begins its gesture
        // handling.
        for (StickerMeshView sticker : meshList) {
            sticker.startOffsetX = sticker.offsetX;
            sticker.startOffsetY = sticker.offsetY;
        }
        return super.onTouchDown(x, y);
    }

    @Override
    protected void onTouchMove(float x, float y) {
        // While activity.mLlReedit is visible, moves are ignored unless isLocked is set.
        if (activity.mLlReedit.getVisibility() == VISIBLE && !isLocked) {
            return;
        }

        // Created lazily here; onDraw also creates it at the view centre, so it is usually already
        // set.
        if (touchPoint == null)
            touchPoint = new Point((int) x, (int) y);
        touchPoint.x = (int) x;
        touchPoint.y = (int) y;

        // Redraws so the guides and ring follow the finger, then lets the base class handle the
        // move.
        invalidate();

        super.onTouchMove(x, y);
    }

    protected void onTouchUp(float x, float y) {
    }

    @Override
    protected void onTouchEnd(float x, float y) {
        super.onTouchEnd(x, y);
        // Redraws only once landmark indices have been built.
        if (landmarkList != null)
            invalidate();

        lastX = 0f;
        lastY = 0f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing after the base class puts the dots, guides and touch ring on top; before any
        // touch the guides cross at the view centre.
        super.onDraw(canvas);
        if (touchPoint == null)
            touchPoint = new Point(getWidth() / 2, getHeight() / 2);

        drawLandmarks(canvas, strokePaint);
        drawGuides(canvas, strokePaint);
        drawTouchPoint(canvas, strokePaint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }


    /**
     * Passes the detector's landmark array to setLandmark, which also stores it in AIDataManager.
     */
    public void setFaceInfos(FaceInfo faceInfos) {
        AIDataManager.getInstance().saveLandmarks(faceInfos.landmarks);
        setLandmark(faceInfos.landmarks);
    }

    /**
     * Slots 4/5 and 20/21 of landmarkList are the vertex x/y indices of landmarks 2 and 10. atan
     * of yOffset/xOffset gives an angle between -90 and 90 degrees, so the order of the two points
     * does not change it; if the points coincide the angle is NaN. Example: start (200, 500), end
     * (400, 520) gives dist ≈ 201 and degree ≈ 5.7, and the sticker is centred at the midpoint and
     * sized to 1.4 × dist ≈ 281.
     */
    public void setFaceLocation(StickerMeshView sticker) {
        float startPointX = meshView.verts[landmarkList.get(4)];
        float startPointY = meshView.verts[landmarkList.get(5)];

        float endPointX = meshView.verts[landmarkList.get(20)];
        float endPointY = meshView.verts[landmarkList.get(21)];

        float xOffset = endPointX - startPointX;
        float yOffset = endPointY - startPointY;
        float dist = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        float degree = (float) Math.toDegrees(Math.atan(yOffset / xOffset));
        placeSticker(startPointX, startPointY, endPointX, endPointY, dist * 1.4f, degree, sticker);
    }

    /**
     * Only a single-face list sets landmarks. With zero or several faces the list is stored and
     * the previous landmarks stay.
     */
    public void setFaces(List<FaceInfoBean> faceInfoBeans) {
        this.faceInfoBeans = faceInfoBeans;

        if (faceInfoBeans.size() == 1) {
            setLandmark(faceInfoBeans.get(0).getLandmarkInt());
        }

        invalidate();
    }

    /**
     * Uses landmarks 24 and 45 (slots 48/49 and 90/91). Both points are lifted by a tenth of the
     * horizontal span, the tilt is softened to 80 percent and the size doubled. For example,
     * xOffset 200 with a 10 degree tilt gives a 20 px lift and an 8 degree rotation.
     */
    public void setHairLocation(StickerMeshView sticker) {
        float startPointX = meshView.verts[landmarkList.get(48)];
        float startPointY = meshView.verts[landmarkList.get(49)];

        float endPointX = meshView.verts[landmarkList.get(90)];
        float endPointY = meshView.verts[landmarkList.get(91)];

        float xOffset = endPointX - startPointX;
        float yOffset = endPointY - startPointY;
        float dist = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        float degree = (float) Math.toDegrees(Math.atan(yOffset / xOffset));

        degree = degree * 0.8f;
        placeSticker(
                startPointX,
                startPointY - Math.abs(xOffset) / 10f,
                endPointX,
                endPointY - Math.abs(xOffset) / 10f,
                dist * 2,
                degree,
                sticker);
    }

    /**
     * Stores the raw pixel pairs in AIDataManager, rebuilds landmarkList from them and redraws.
     * With a null array landmarkList becomes null and no dots are drawn.
     */
    public void setLandmark(int[] pos) {
        AIDataManager.getInstance().saveLandmarks(pos);
        setLandmarks(pos);
        invalidate();
    }

    /**
     * Angle and size come from landmarks 22 and 26, and the position is the midpoint of landmarks
     * 24 and 28. Passing that centre as both start and end makes placeSticker's midpoint equal to
     * it. The size is the plain distance.
     */
    public void setLeftBrowLocation(StickerMeshView sticker) {
        float startPointX = meshView.verts[landmarkList.get(44)];
        float startPointY = meshView.verts[landmarkList.get(45)];

        float endPointX = meshView.verts[landmarkList.get(52)];
        float endPointY = meshView.verts[landmarkList.get(53)];

        float centerX = (meshView.verts[landmarkList.get(48)] + meshView.verts[landmarkList.get(56)]) / 2;
        float centerY = (meshView.verts[landmarkList.get(49)] + meshView.verts[landmarkList.get(57)]) / 2;

        float xOffset = endPointX - startPointX;
        float yOffset = endPointY - startPointY;
        float dist = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        float degree = (float) Math.toDegrees(Math.atan(yOffset / xOffset));
        placeSticker(centerX, centerY, centerX, centerY, dist * 1, degree, sticker);
    }

    /**
     * Size (1.6 × distance) and angle come from landmarks 13 and 17; the sticker is centred on
     * landmark 21.
     */
    public void setLeftEyeLocation(StickerMeshView sticker) {
        float startPointX = meshView.verts[landmarkList.get(26)];
        float startPointY = meshView.verts[landmarkList.get(27)];

        float endPointX = meshView.verts[landmarkList.get(34)];
        float endPointY = meshView.verts[landmarkList.get(35)];

        float centerX = meshView.verts[landmarkList.get(42)];
        float centerY = meshView.verts[landmarkList.get(43)];

        float xOffset = endPointX - startPointX;
        float yOffset = endPointY - startPointY;
        float dist = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        float degree = (float) Math.toDegrees(Math.atan(yOffset / xOffset));
        placeSticker(centerX, centerY, centerX, centerY, dist * 1.6f, degree, sticker);
    }

    /**
     * Landmarks 58 and 62 give the midpoint, the angle and 1.2 × their distance as size.
     */
    public void setLipLocation(StickerMeshView sticker) {
        float startPointX = meshView.verts[landmarkList.get(116)];
        float startPointY = meshView.verts[landmarkList.get(117)];

        float endPointX = meshView.verts[landmarkList.get(124)];
        float endPointY = meshView.verts[landmarkList.get(125)];

        float xOffset = endPointX - startPointX;
        float yOffset = endPointY - startPointY;
        float dist = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        float degree = (float) Math.toDegrees(Math.atan(yOffset / xOffset));
        placeSticker(startPointX, startPointY, endPointX, endPointY, dist * 1.2f, degree, sticker);
    }

    /**
     * The top pair is landmarks 47 and 50, the bottom pair 56 and 53. The size is 1.3 times the
     * distance from landmark 47 to landmark 53, and the sticker is centred between the top
     * midpoint (X2, Y2) and the bottom midpoint (X1, Y1). Example: top midpoint (300, 400) and
     * bottom midpoint (310, 500) give atan(-10 / 100), about -5.7 degrees.
     */
    public void setNoseLocation(StickerMeshView sticker) {

        float startPointX = meshView.verts[landmarkList.get(94)];
        float startPointY = meshView.verts[landmarkList.get(95)];

        float endPointX = meshView.verts[landmarkList.get(100)];
        float endPointY = meshView.verts[landmarkList.get(101)];


        float bottomLeftX = meshView.verts[landmarkList.get(112)];
        float bottomLeftY = meshView.verts[landmarkList.get(113)];

        float bottomRightX = meshView.verts[landmarkList.get(106)];
        float bottomRightY = meshView.verts[landmarkList.get(107)];

        float xOffset = bottomRightX - startPointX;
        float yOffset = bottomRightY - startPointY;

        float dist = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);

        float Y1 = (bottomLeftY + bottomRightY) / 2;
        float Y2 = (startPointY + endPointY) / 2;
        float X1 = (bottomLeftX + bottomRightX) / 2;
        float X2 = (startPointX + endPointX) / 2;

        // The line between the two midpoints is close to vertical, so the angle is measured from
        // the vertical and lies near 0 degrees.
        float degree = (float) Math.toDegrees(Math.atan((X2 - X1) / (Y1 - Y2)));
        placeSticker(X2, Y2, X1, Y1, dist * 1.3f, degree, sticker);
    }

    /**
     * Mirror of setLeftBrowLocation: landmarks 39 and 43 give size and angle, and the midpoint of
     * 41 and 45 gives the position.
     */
    public void setRightBrowLocation(StickerMeshView sticker) {
        float startPointX = meshView.verts[landmarkList.get(78)];
        float startPointY = meshView.verts[landmarkList.get(79)];

        float endPointX = meshView.verts[landmarkList.get(86)];
        float endPointY = meshView.verts[landmarkList.get(87)];

        float centerX = (meshView.verts[landmarkList.get(82)] + meshView.verts[landmarkList.get(90)]) / 2;
        float centerY = (meshView.verts[landmarkList.get(83)] + meshView.verts[landmarkList.get(91)]) / 2;

        float xOffset = endPointX - startPointX;
        float yOffset = endPointY - startPointY;
        float dist = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        float degree = (float) Math.toDegrees(Math.atan(yOffset / xOffset));
        placeSticker(centerX, centerY, centerX, centerY, dist * 1, degree, sticker);
    }

    /**
     * Mirror of setLeftEyeLocation: landmarks 30 and 34 give size and angle, and the sticker is
     * centred on landmark 38.
     */
    public void setRightEyeLocation(StickerMeshView sticker) {
        float startPointX = meshView.verts[landmarkList.get(60)];
        float startPointY = meshView.verts[landmarkList.get(61)];

        float endPointX = meshView.verts[landmarkList.get(68)];
        float endPointY = meshView.verts[landmarkList.get(69)];

        float centerX = meshView.verts[landmarkList.get(76)];
        float centerY = meshView.verts[landmarkList.get(77)];

        float xOffset = endPointX - startPointX;
        float yOffset = endPointY - startPointY;
        float dist = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        float degree = (float) Math.toDegrees(Math.atan(yOffset / xOffset));
        placeSticker(centerX, centerY, centerX, centerY, dist * 1.6f, degree, sticker);
    }

    // ---- members of the older face touch view this view was written against (its base is now the sticker
    // family MultiTagTouchView, whose MeshGestureView holds the meshes and the face detection crop) ----
    public Point touchPoint;
    /**
     * When true, onTouchMove keeps working even while activity.mLlReedit is shown.
     */
    public boolean isLocked;
    /**
     * Raw landmark pixel array last given to setLandmarks, kept even when the index list cannot be
     * built.
     */
    public int[] faceLandmark;
    /**
     * Flattened vertex-array indices: entries 2n and 2n+1 locate landmark n's x and y in
     * meshView.verts; null until setLandmarks succeeds.
     */
    public List<Integer> landmarkList;
    public List<FaceInfoBean> faceInfoBeans;
    /**
     * Hides the dots, the guides and the touch ring together.
     */
    private boolean hidePoint;

    public void setHidePoint(boolean hidePoint) {
        this.hidePoint = hidePoint;
        invalidate();
    }

    /** Inside this view (the picture area of the screen). */
    private boolean isInBounds(AIEditActivity activity, float x, float y) {
        // False before bind; points on the edges count as inside.
        return activity != null && x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight();
    }

    /**
     * Landmark slots (x,y pairs in picture pixels) -> indices into meshView.verts of the nearest grid vertex,
     * so a sticker placed from them follows the picture's pan and zoom.
     */
    private void setLandmarks(int[] pos) {
        faceLandmark = pos;
        // Clearing first means any failed precondition leaves landmarkList null rather than stale.
        landmarkList = null;
        if (pos == null || meshView == null || meshView.bitmap == null || meshView.verts == null) {
            return;
        }
        int cols = meshView.colCount;
        int rows = meshView.rowCount;
        float w = meshView.bitmap.getWidth();
        float h = meshView.bitmap.getHeight();
        landmarkList = new ArrayList<>();
        // Each pixel pair is snapped to the nearest grid vertex; the grid has cols + 1 vertices
        // per row and two floats per vertex. Example: bitmap 1000 × 800, 20 × 16 cells, point
        // (512, 300) gives c = round(10.24) = 10, r = 6 and v = (6 × 21 + 10) × 2 = 272, so 272
        // and 273 are added. A trailing odd element is ignored.
        for (int i = 0; i + 1 < pos.length; i += 2) {
            // Clamping to 0..cols keeps points outside the bitmap on the border vertices.
            int c = Math.max(0, Math.min(cols, Math.round(pos[i] / w * cols)));
            int r = Math.max(0, Math.min(rows, Math.round(pos[i + 1] / h * rows)));
            int v = (r * (cols + 1) + c) * 2;
            landmarkList.add(v);
            landmarkList.add(v + 1);
        }
    }

    private void drawLandmarks(Canvas canvas, Paint paint) {
        if (hidePoint || landmarkList == null) {
            return;
        }
        // Draws a 3 px ring at each landmark's current vertex, so the dots move with any change to
        // the mesh.
        for (int i = 0; i + 1 < landmarkList.size(); i += 2) {
            canvas.drawCircle(meshView.verts[landmarkList.get(i)], meshView.verts[landmarkList.get(i + 1)], 3, paint);
        }
    }

    private void drawGuides(Canvas canvas, Paint paint) {
        if (hidePoint || touchPoint == null) {
            return;
        }
        // A full-width horizontal line and a full-height vertical line crossing at the touch
        // point.
        canvas.drawLine(0, touchPoint.y, getWidth(), touchPoint.y, paint);
        canvas.drawLine(touchPoint.x, 0, touchPoint.x, getHeight(), paint);
    }

    private void drawTouchPoint(Canvas canvas, Paint paint) {
        if (hidePoint || touchPoint == null) {
            return;
        }
        // A 20 px ring marks the finger position.
        canvas.drawCircle(touchPoint.x, touchPoint.y, 20, paint);
    }
}
