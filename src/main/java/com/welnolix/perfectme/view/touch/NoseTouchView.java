/*
 * Drives a nose-reshaping overlay on a TargetMeshView and draws face-detection indicators.
 * setLandmark or setFaceInfos snaps each face landmark to its nearest mesh vertex, and
 * updateNoseRegion builds a nose polygon and center from those vertices. setWeight then shifts the
 * interior mesh vertices inside that polygon relative to the center, always starting from the
 * mesh's saved vertices. meshView must be supplied by init or setTargetMeshView before any
 * landmark call. In online detection, dragging moves a target icon, touchUp crops the mesh bitmap
 * around the lifted finger into detectBitmap, and getRotateAngle animates the searching icon
 * through TimeUtils.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.facedetect.FaceDetectUtil;
import com.welnolix.perfectme.util.ConfigUtils;
import com.welnolix.perfectme.util.TimeUtils;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.baidu.idl.facesdk.FaceInfo;

import java.util.HashMap;
import java.util.Map;

public class NoseTouchView extends TouchView {

    /**
     * Landmark coordinates in image pixels; after setLandmark each entry also includes
     * EditManager's face offset, which onDraw subtracts again.
     */
    private int[] landmark;
    /**
     * Maps a landmark array index (even for x, odd for y) to the index of the matching coordinate
     * in meshView.verts, clamped to that array's bounds; it stays null until landmarks arrive,
     * which makes setWeight a no-op.
     */
    private Map<Integer, Integer> landmarkMap;
    // 人脸数据
    public FaceInfo faceInfos = null;
    public float rotation = 0f;
    /**
     * Mesh vertex snapped from landmark 57 (keys 114 and 115); setWeight moves nose vertices
     * relative to it.
     */
    private Point noseCenter;
    private Path nosePath;
    private Path testPath;
    /**
     * View bounds used as the clip for both regions, so parts of a path outside the view never
     * count as inside.
     */
    private Rect rect;
    /**
     * The four corners of the nose polygon, filled by getnosePath in noseLandmark order.
     */
    private Point[] nosePoint;
    /**
     * Hit-test area built from nosePath; setWeight checks the saved, unwarped vertex positions
     * against it.
     */
    private Region noseRegion;
    private Region testRegion;
    private float weight;
    /**
     * Landmark numbers used for the nose polygon; updateNoseRegion reads entry 47 through keys 94 and 95,
     * so landmarkMap keys are twice the landmark number for x and that plus one for y.
     */
    private int[] noseLandmark = new int[]{47, 50, 53, 56};
    /**
     * x and y widening factors per nose landmark; only the pairs for the second and third landmark
     * are read, because the outer corners take their vertex unchanged.
     */
    private float[] noseRate = new float[]{0f, 0f, 0.3f, 0.3f, 0.3f, 0.3f, 0f, 0f};
    private Paint paint;

    /**
     * Degrees from 0 to 350 in steps of 10 that place the orbiting search icon in onDraw.
     */
    private int rotateAngle = 0;
    private Bitmap faceDetect;
    private Bitmap faceDetectSearch;
    private Bitmap faceDetectSearching;
    /**
     * Screen position of the target icon; it defaults to the view center at the first draw and
     * follows one-finger drags.
     */
    private Point detectCenter;
    /**
     * Last lift point converted to bitmap pixel coordinates.
     */
    private Point detectOnlineCenter;
    /**
     * Half the crop side in screen pixels; touchUp divides it by the mesh scale to get bitmap
     * pixels.
     */
    private int detectRadius = 200;
    private Bitmap detectBitmap;


    private SeekBar weightBar;

    public NoseTouchView(Context context) {
        super(context);
    }

    public NoseTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStrokeWidth(6f);
        paint.setColor(Color.parseColor("#ff6f96"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);

        // Icons are decoded once here: the idle target and the two searching icons that onDraw
        // places around detectCenter.
        faceDetect = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step1_icon);
        faceDetectSearch = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon_search);
        faceDetectSearching = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon);
    }

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    public Point getDetectOnlineCenter() {
        // Creates a Point at (0, 0) on first use so callers never get null.
        if (detectOnlineCenter == null) {
            setDetectOnlineCenter(new Point());
        }
        return detectOnlineCenter;
    }

    public void setDetectOnlineCenter(Point detectOnlineCenter) {
        this.detectOnlineCenter = detectOnlineCenter;
    }

    public void setFaceInfos(FaceInfo faceInfos) {
        this.faceInfos = faceInfos;
        // Same mapping as setLandmark but on faceInfos.landmarks, offset in place; an empty array
        // leaves landmarkMap and the regions as they were.
        if (faceInfos.landmarks.length == 0) {
            return;
        }

        landmarkMap = new HashMap<>();
        float tempScale = meshView.scale;
        meshView.setScale2(1f);
        int dxs = (int) (meshView.verts[2] - meshView.verts[0]);
        int dys = (int) (meshView.verts[125] - meshView.verts[1]);
        for (int i = 0; i < faceInfos.landmarks.length; i += 2) {
            int x = faceInfos.landmarks[i];
            int y = faceInfos.landmarks[i + 1];

            faceInfos.landmarks[i] = EditManager.getInstance().faceOffsetX + x;
            faceInfos.landmarks[i + 1] = EditManager.getInstance().faceOffsetY + y;

            int mx = x / dxs;
            int mxr = x % dxs;
            if (mxr > dxs / 2) {
                mx = x / dxs + 1;
            }

            int my = y / dys;
            int myr = y % dys;
            if (myr > dys / 2) {
                my = y / dys + 1;
            }

            int index = my * 61 + mx;
            landmarkMap.put(i, index * 2);
            landmarkMap.put(i + 1, index * 2 + 1);
        }
        for (Integer s : landmarkMap.keySet()) {
            if (landmarkMap.get(s) < 0) {
                landmarkMap.put(s, 0);
            }
            if (landmarkMap.get(s) >= meshView.verts.length) {
                landmarkMap.put(s, meshView.verts.length - 1);
            }
        }
        updateNoseRegion();
        meshView.setScale2(tempScale);
        invalidate();
    }

    public void setLandmark(int[] landmark) {
        this.landmark = landmark;
        landmarkMap = new HashMap<>();

        // Grid spacing is read while the scale is 1, and the regions are built before the caller's
        // scale is put back.
        float tempScale = meshView.scale;
        meshView.setScale2(1f);
        // dxs is the x gap between vertex 0 and vertex 1, dys the y gap between vertex 0 and
        // vertex 62; the index formula below counts 61 vertices per row.
        int dxs = (int) (meshView.verts[2] - meshView.verts[0]);
        int dys = (int) (meshView.verts[125] - meshView.verts[1]);

        for (int i = 0; i < landmark.length; i += 2) {
            int x = landmark[i];
            int y = landmark[i + 1];

            // The offset is added after x and y are read, so snapping uses raw coordinates while
            // the array keeps offset ones.
            landmark[i] = EditManager.getInstance().faceOffsetX + x;
            landmark[i + 1] = EditManager.getInstance().faceOffsetY + y;

            // Rounds x/dxs to the nearest column with exact halves rounding down: dxs 20 and x 55
            // give 2 remainder 15, above 10, so column 3; x 50 stays column 2.
            int mx = x / dxs;
            int mxr = x % dxs;
            if (mxr > dxs / 2) {
                mx = x / dxs + 1;
            }

            int my = y / dys;
            int myr = y % dys;
            if (myr > dys / 2) {
                my = y / dys + 1;
            }

            // Row-major vertex index; doubling it gives the x slot and adding one the y slot in
            // verts.
            int index = my * 61 + mx;
            landmarkMap.put(i, index * 2);
            landmarkMap.put(i + 1, index * 2 + 1);
        }

        // A landmark past the mesh edge would index outside verts; clamping keeps every later
        // lookup inside the array.
        for (Integer s : landmarkMap.keySet()) {
            if (landmarkMap.get(s) < 0) {
                landmarkMap.put(s, 0);
            }
            if (landmarkMap.get(s) >= meshView.verts.length) {
                landmarkMap.put(s, meshView.verts.length - 1);
            }
        }

        updateNoseRegion();
        meshView.setScale2(tempScale);
        invalidate();
    }

    private void updateNoseRegion() {

        noseCenter = new Point(
                (int) meshView.verts[landmarkMap.get(114)],
                (int) meshView.verts[landmarkMap.get(115)]
        );

        // setPath clips the polygon to rect, so before layout, with a zero view size, the region
        // is empty.
        nosePath = getnosePath(noseLandmark, noseRate);
        rect = new Rect(0, 0, getWidth(), getHeight());
        noseRegion = new Region(rect);
        noseRegion.setPath(nosePath, noseRegion);

        // A second closed outline runs through landmarks 47 to 56 and is clipped the same way into
        // testRegion.
        testPath = new Path();
        testPath.moveTo(meshView.verts[landmarkMap.get(94)], meshView.verts[landmarkMap.get(95)]);
        for (int i = 48; i <= 56; i++) {
            testPath.lineTo(meshView.verts[landmarkMap.get(2 * i)], meshView.verts[landmarkMap.get(2 * i + 1)]);
        }
        testPath.close();
        testRegion = new Region(rect);
        testRegion.setPath(testPath, testRegion);
    }

    private Path getnosePath(int[] leftEye, float[] rate) {
        Path path;
        nosePoint = new Point[4];
        for (int i = 0; i < leftEye.length; i++) {
            // dxs is x of the third landmark minus x of the second, dys is y of the second minus y
            // of the first. With rate 0.3, x values 100 and 140 give dxs 40, so the second corner
            // moves to 88 and the third to 152, spreading apart when the third lies right of the
            // second; both also move down by 0.3 of dys.
            int dxs = (int) (meshView.verts[landmarkMap.get(leftEye[2] * 2)] - meshView.verts[landmarkMap.get(leftEye[1] * 2)]);
            int dys = (int) (meshView.verts[landmarkMap.get(leftEye[1] * 2 + 1)] - meshView.verts[landmarkMap.get(leftEye[0] * 2 + 1)]);
            int x;
            int y;
            if (i == 1) {
                x = (int) (meshView.verts[landmarkMap.get(leftEye[i] * 2)] - dxs * rate[i * 2]);
                y = (int) (meshView.verts[landmarkMap.get(leftEye[i] * 2 + 1)] + dys * rate[i * 2 + 1]);
            } else if (i == 2) {
                x = (int) (meshView.verts[landmarkMap.get(leftEye[i] * 2)] + dxs * rate[i * 2]);
                y = (int) (meshView.verts[landmarkMap.get(leftEye[i] * 2 + 1)] + dys * rate[i * 2 + 1]);
            } else {
                x = (int) meshView.verts[landmarkMap.get(leftEye[i] * 2)];
                y = (int) meshView.verts[landmarkMap.get(leftEye[i] * 2 + 1)];
            }
            Point p = new Point();
            p.set(x, y);
            nosePoint[i] = p;
        }

        path = new Path();
        path.moveTo(nosePoint[0].x, nosePoint[0].y);
        for (int i = 1; i < leftEye.length; i++) {
            path.lineTo(nosePoint[i].x, nosePoint[i].y);
        }
        path.close();
        return path;
    }

    @Override
    protected boolean touchDown(float x, float y) {
        // Returning false on down while a face search runs makes Android withhold the rest of that
        // gesture, so no moves or lift arrive.
        return !FaceDetectUtil.getInstance().isSearchingFace();
    }

    @Override
    protected void touchMoved(float x, float y) {
        if (detectCenter == null) {
            detectCenter = new Point();
        }
        // Only one-finger moves reach here, so the icon follows that finger in screen coordinates.
        detectCenter.set((int) x, (int) y);
        invalidate();
    }

    public void init(TargetMeshView meshView, SeekBar weightBar) {
        this.meshView = meshView;
        this.weightBar = weightBar;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setWeight(float rate) {
        if (landmarkMap == null) {
            return;
        }
        weight = rate;

        // Every call rebuilds the warped vertices from meshView.savedVerts, so repeated calls
        // replace each other rather than stack.
        float[] verts = meshView.verts;
        float[] tempVerts = meshView.savedVerts;

        for (int i = 0; i < meshView.vertexCount * 2; i += 2) {
            // Rows hold colCount+1 vertices; those in the first or last column, the first row or
            // row rowCount are skipped so the mesh edges stay fixed.
            if ((i / 2 + 1) % (meshView.colCount + 1) == 0 || (i / 2) % (meshView.colCount + 1) == 0 || (i / 2) / (meshView.colCount + 1) == 0 || (i / 2) / (
                    meshView.colCount + 1) == meshView.rowCount) {
                continue;
            }

            float deta = weight * 0.2f;

            boolean b = noseRegion.contains((int) tempVerts[i], (int) tempVerts[i + 1]);
            if (b) {
                float dx = noseCenter.x - tempVerts[i];
                float dy = noseCenter.y - tempVerts[i + 1];
                // Face mode 2 zeroes dx so only vertical motion happens; mode 1 zeroes dy so only
                // horizontal.
                if (ConfigUtils.getInstance().getFaceMode() == 2) {
                    dx = 0;
                }
                if (ConfigUtils.getInstance().getFaceMode() == 1) {
                    dy = 0;
                }

                verts[i] = tempVerts[i] - deta * dx;
                verts[i + 1] = tempVerts[i + 1] - deta * dy;
            } else {
                // Vertices outside the region return to their saved positions, undoing an earlier
                // call.
                verts[i] = tempVerts[i];
                verts[i + 1] = tempVerts[i + 1];
            }
        }

        meshView.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (detectCenter == null) {
            detectCenter = new Point(getWidth() / 2, getHeight() / 2);
        }
        if (FaceDetectUtil.getInstance().isOnlineDetect() && faceDetect != null) {
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            // The whole view is dimmed with translucent black before the icons; the color is
            // restored afterwards but the style stays FILL.
            paint.setColor(Color.parseColor("#80000000"));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.parseColor("#ff6f96"));

            if (!FaceDetectUtil.getInstance().isSearchingFace()) {
                canvas.drawBitmap(faceDetect, detectCenter.x - faceDetect.getWidth() / 2, detectCenter.y - faceDetect.getHeight() / 2, paint);
                // getRotateAngle and the success countdown run on this same TimeUtils singleton.
                TimeUtils.getInstance().cancelTimer();
            } else {
                canvas.drawBitmap(faceDetectSearching, detectCenter.x - faceDetectSearching.getWidth() / 2, detectCenter.y - faceDetectSearching.getHeight() / 2, paint);
                // The search icon orbits at radius 20 around a point 170 pixels right of and below
                // its centered position: at angle 0 it sits 20 above that point, at 90 it sits 20
                // left of it.
                int x = detectCenter.x - faceDetectSearch.getWidth() / 2 + 170 - (int) (20 * Math.sin(rotateAngle * Math.PI / 180));
                int y = detectCenter.y - faceDetectSearch.getHeight() / 2 + 170 - (int) (20 * Math.cos(rotateAngle * Math.PI / 180));
                canvas.drawBitmap(faceDetectSearch, x, y, paint);
            }
        }
        if (FaceDetectUtil.getInstance().isDetectSuccess()) {
            if (landmark != null) {
                for (int i = 0; i < landmark.length; i += 2) {
                    // Maps bitmap pixels to screen: scale times coordinate plus the left edge of
                    // the scaled bitmap centered on meshView's center; subtracting offset times
                    // scale undoes the face offset stored in landmark.
                    int x = (int) (meshView.scale * landmark[i] + (meshView.getCenterX() - meshView.bitmap.getWidth() / 2 * meshView.scale) - EditManager.getInstance().faceOffsetX
                            * meshView.scale);
                    int y = (int) (meshView.scale * landmark[i + 1] + (meshView.getCenterY() - meshView.bitmap.getHeight() / 2 * meshView.scale) - EditManager.getInstance()
                            .faceOffsetY * meshView.scale);
                    canvas.drawPoint(x, y, paint);
                }
            }
            // After a successful detection, the dots stay until this 1500 ms countdown clears the
            // success flag and redraws.
            TimeUtils.getInstance().startCountDownTimer(1500, 1000, new TimeUtils.CallBack() {
                @Override
                public void timeOver() {
                    FaceDetectUtil.getInstance().setDetectSuccess(false);
                    invalidate();
                }

                @Override
                public void onTick(int current) {

                }
            });
        }

    }

    public void getRotateAngle() {
        // Returns nothing: it restarts the angle at 0 and ticks every 50 ms with no practical end,
        // adding 10 degrees per tick while a search runs, so one turn takes 36 ticks or 1.8
        // seconds.
        rotateAngle = 0;
        TimeUtils.getInstance().startCountDownTimer(Integer.MAX_VALUE, 50, new TimeUtils.CallBack() {
            @Override
            public void timeOver() {

            }

            @Override
            public void onTick(int current) {
                if (FaceDetectUtil.getInstance().isSearchingFace()) {
                    rotateAngle += 10;
                    if (rotateAngle >= 360) {
                        rotateAngle = rotateAngle % 360;
                    }
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void touchUp(float x, float y) {
        if (landmarkMap != null) {
            updateNoseRegion();
        }
        if (FaceDetectUtil.getInstance().isOnlineDetect()) {
            // Inverse of the onDraw mapping: screen point minus the scaled bitmap's left or top
            // edge, divided by scale.
            int centerX = (int) ((x - (meshView.getCenterX() - meshView.bitmap.getWidth() / 2 * meshView.scale)) / meshView.scale);
            int centerY = (int) ((y - (meshView.getCenterY() - meshView.bitmap.getHeight() / 2 * meshView.scale)) / meshView.scale);
            getDetectOnlineCenter().set(centerX, centerY);
            // Example: at scale 2 with a lift at bitmap (50, 300), the radius is 100 bitmap
            // pixels, startX -50 clamps to 0 and width is 200; on a 180-pixel-wide bitmap, width
            // becomes 180.
            int startX = (int) (centerX - detectRadius / meshView.scale);
            int startY = (int) (centerY - detectRadius / meshView.scale);

            if (startX < 0) {
                startX = 0;
            }
            if (startX > meshView.bitmap.getWidth()) {
                startX = meshView.bitmap.getWidth();
            }
            if (startY < 0) {
                startY = 0;
            }
            if (startY > meshView.bitmap.getHeight()) {
                startY = meshView.bitmap.getHeight();
            }

            int width = (int) (2 * detectRadius / meshView.scale);
            int height = (int) (2 * detectRadius / meshView.scale);

            if (width + startX > meshView.bitmap.getWidth()) {
                width = meshView.bitmap.getWidth() - startX;
            }

            if (height + startY > meshView.bitmap.getHeight()) {
                height = meshView.bitmap.getHeight() - startY;
            }
            // A lift past the right or bottom edge clamps the start to that edge and leaves a size
            // of zero or less, so no crop is made.
            if (width > 0 && height > 0) {
                detectBitmap = Bitmap.createBitmap(meshView.bitmap, startX, startY, width, height);
                invalidate();
            }
        }
    }
}
