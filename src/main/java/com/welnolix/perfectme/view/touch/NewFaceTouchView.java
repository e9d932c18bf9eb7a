/*
 * Lets the user place a face locator on a photo, crops the photo around the tap for online face
 * detection, and reshapes the face by moving vertices of a 61-per-row TargetMeshView grid.
 * setLandmark or setFaceInfos snaps each face landmark to its nearest mesh vertex in landmarkMap,
 * and builds a face outline path and clipped Region from those vertices. changeMode picks one of
 * three warp modes (0, 1, 2) and rebuilds the centre and region. setWeight then recomputes the
 * mesh from savedVerts using that mode. init must supply the mesh view before any landmarks are
 * set, because every geometry step reads meshView.verts.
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
import com.welnolix.perfectme.util.TimeUtils;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.baidu.idl.facesdk.FaceInfo;

import java.util.HashMap;
import java.util.Map;

public class NewFaceTouchView extends TouchView {

    private Point searchPoint;
    /**
     * Maps a position in the landmark array (x at even keys, y at odd keys) to the matching x or y
     * index in meshView.verts of the grid vertex nearest that landmark.
     */
    private Map<Integer, Integer> landmarkMap;
    private float[] faceRate = {0, 0, 0.3f, 0.3f, 0.3f, 0.3f, 0f, 0f};
    private Path facePath;
    public FaceInfo faceInfos = null;
    public float rotation = 0;
    /**
     * Screen position of the locator icon; it follows the finger in touchMoved and starts at the
     * view centre.
     */
    private Point detectCenter;
    /**
     * Warp mode from changeMode; 2 uses the closed face outline, while 0 and 1 use a box around a
     * landmark centre.
     */
    private int mode;
    private SeekBar weightBar;
    private Rect rect;
    private Region faceRegion;
    private Point faceCenter, faceLeftPoint, faceRightPoint, leftPoint, rightPoint, bottomPoint;
    private float weight;
    private Bitmap faceDetect, detectBitmap, faceDetectSearch, faceDetectSearching;
    private Paint paint;
    private boolean isFaceDetect;
    /**
     * Angle in degrees of the orbiting search icon; it advances while a face search runs.
     */
    private int rotateAngle = 0;
    /**
     * Landmarks passed to setLandmark, already shifted by the EditManager face offset; onDraw
     * draws these points.
     */
    private int[] landmark;
    private int detectRadius = 200;
    /**
     * Last tap position in bitmap pixels, written in place by touchUp.
     */
    private Point detectOnlineCenter;


    public NewFaceTouchView(Context context) {
        super(context);
    }

    /**
     * Sets up the pink anti-aliased stroke paint and decodes the locator icon and the two search
     * icons drawn by onDraw.
     */
    public NewFaceTouchView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        paint = new Paint();
        isFaceDetect = false;
        paint.setStrokeWidth(6f);
        paint.setColor(Color.parseColor("#ff6f96"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        faceDetect = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step1_icon);
        faceDetectSearch = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon_search);
        faceDetectSearching = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon);
    }


    /**
     * Creates the point lazily so touchUp can always set it in place.
     */
    public Point getDetectOnlineCenter() {
        if (detectOnlineCenter == null) {
            setDetectOnlineCenter(new Point());
        }
        return detectOnlineCenter;
    }

    public void setDetectOnlineCenter(Point detectOnlineCenter) {
        this.detectOnlineCenter = detectOnlineCenter;
    }

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    /**
     * Builds landmarkMap, the face centre, the outline path and its region from flat x,y pairs,
     * then redraws.
     */
    public void setLandmark(int[] landmarks) {
        this.landmark = landmarks;
        landmarkMap = new HashMap<>();
        // Grid spacing and snapped positions are measured with the mesh at scale 1; the saved
        // scale is put back at the end.
        float scale = meshView.scale;
        meshView.setScale2(1);

        // The x step is the gap between the first two vertices. The y step comes from vertex 62,
        // which with 61 vertices per row lies in the second row.
        int dxs = (int) (meshView.verts[2] - meshView.verts[0]);
        int dys = (int) (meshView.verts[125] - meshView.verts[1]);

        for (int i = 0; i < landmarks.length; i += 2) {
            int x1 = landmarks[i];
            int y1 = landmarks[i + 1];

            // Writes the face offset back into the caller's array, but the snapping below uses the
            // unshifted x1 and y1.
            landmarks[i] = EditManager.getInstance().faceOffsetX + x1;
            landmarks[i + 1] = EditManager.getInstance().faceOffsetY + y1;

            // Rounds to the nearest grid column, with ties going down: for dxs 20, x1 130 gives
            // remainder 10, so column 6, and x1 131 gives remainder 11, so column 7.
            int x = x1 / dxs;
            int dx = x1 % dxs;
            if (dx > dxs / 2) {
                x = x1 / dxs + 1;
            }
            int y = y1 / dys;
            int dy = y1 % dys;
            if (dy > dys / 2) {
                y = y1 / dys + 1;
            }
            // 61 vertices per row; the index is capped at 3720, the last vertex of a 61 by 61
            // grid.
            int index = y * 61 + x;
            if (index > 3720) {
                index = 3720;
            }
            // Each map value is a float index into verts: vertex index times 2 for x, plus 1 for
            // y.
            landmarkMap.put(i, index * 2);
            landmarkMap.put(i + 1, index * 2 + 1);
        }


        // Pulls negative indices up to 0 and indices past the end of verts back to its last
        // element.
        for (Integer integer : landmarkMap.keySet()) {
            if (landmarkMap.get(integer) < 0) {
                landmarkMap.put(integer, 0);
            }
            if (landmarkMap.get(integer) > meshView.verts.length) {
                landmarkMap.put(integer, meshView.verts.length - 1);
            }
        }

        // getfacePath calls reset on facePath, so facePath must exist before the call.
        facePath = new Path();

        faceCenter = new Point((int) meshView.verts[landmarkMap.get(12)], (int) meshView.verts[landmarkMap.get(13)]);
        facePath = getfacePath(2, 10, 1, new Point((int) meshView.verts[landmarkMap.get(12)], (int) meshView.verts[landmarkMap.get(13)]));
        // The region is limited to the view bounds; getWidth and getHeight are 0 before layout.
        rect = new Rect(0, 0, getWidth(), getHeight());
        faceRegion = setRegion(facePath);
        meshView.setScale2(scale);
        invalidate();

    }

    /**
     * Does the same snapping as setLandmark for detector results. Empty landmark arrays are
     * ignored, and the landmark field used for drawing is not set here.
     */
    public void setFaceInfos(FaceInfo faceInfos) {
        this.faceInfos = faceInfos;
        if (faceInfos.landmarks.length == 0) {
            return;
        }
        landmarkMap = new HashMap<>();
        // As in setLandmark, the grid step is read with the mesh at scale 1, the index is clamped
        // to the last vertex, and the saved scale is restored at the end.
        float scale = meshView.scale;
        meshView.setScale2(1);
        int dxs = (int) (meshView.verts[2] - meshView.verts[0]);
        int dys = (int) (meshView.verts[125] - meshView.verts[1]);

        for (int i = 0; i < faceInfos.landmarks.length; i += 2) {
            int x = faceInfos.landmarks[i];
            int y = faceInfos.landmarks[i + 1];
            // The offset is stored back into faceInfos, while the grid position comes from the raw
            // x and y.
            faceInfos.landmarks[i] = EditManager.getInstance().faceOffsetX + x;
            faceInfos.landmarks[i + 1] = EditManager.getInstance().faceOffsetY + y;


            int x1 = x / dxs;
            int dx = x % dxs;
            if (dx > dxs / 2) {
                x1 = x / dxs + 1;
            }
            int y1 = y / dys;
            int dy = y % dys;

            if (dy > dys / 2) {
                y1 = y / dys + 1;
            }
            int index = y1 * 61 + x1;
            if (index > 3720) {
                index = 3720;
            }
            if (index < 0) {
                index = 0;
            }
            landmarkMap.put(i, index * 2);
            landmarkMap.put(i + 1, index * 2 + 1);
        }
        facePath = new Path();
        faceCenter = new Point((int) meshView.verts[landmarkMap.get(12)], (int) meshView.verts[landmarkMap.get(13)]);
        facePath = getfacePath(2, 10, 1, new Point((int) meshView.verts[landmarkMap.get(12)], (int) meshView.verts[landmarkMap.get(13)]));
        rect = new Rect(0, 0, getWidth(), getHeight());
        faceRegion = setRegion(facePath);
        meshView.setScale2(scale);
        invalidate();
    }

    /**
     * Turns the path into a Region holding only the part of the path inside rect.
     */
    private Region setRegion(Path facePath) {
        Region faceRegion;
        faceRegion = new Region(rect);
        faceRegion.setPath(facePath, faceRegion);
        return faceRegion;
    }

    /**
     * Rebuilds facePath from the current vertex positions of the mapped landmarks; without a
     * landmarkMap it returns an empty path.
     */
    private Path getfacePath(int start, int end, int add, Point bottomMove) {
        if (landmarkMap == null) {
            return new Path();
        }
        // For start 2 and end 10 these are landmarks 4 and 8.
        faceLeftPoint = new Point((int) meshView.verts[landmarkMap.get((start + 2) * 2)], (int) meshView.verts[landmarkMap.get((start + 2) * 2 + 1)]);
        faceRightPoint = new Point((int) meshView.verts[landmarkMap.get((end - 2) * 2)], (int) meshView.verts[landmarkMap.get((end - 2) * 2 + 1)]);
        facePath.reset();
        // Mode 2 outlines the whole face. The outline is sized by px, the width between landmarks
        // 3 and 9, and py, the height between landmark 0 and landmark 64.
        if (mode == 2) {
            //遮罩大小
            int px = (int) Math.abs(meshView.verts[landmarkMap.get(6)] - meshView.verts[landmarkMap.get(18)]);
            int py = (int) Math.abs(meshView.verts[landmarkMap.get(1)] - meshView.verts[landmarkMap.get(129)]);

            // Goes from landmark start, raised by a fifth of py, down to just below landmark 6,
            // across to landmark end, and back up to landmark end, raised by a fifth of py.
            facePath.moveTo(meshView.verts[landmarkMap.get(start * 2)], (float) (meshView.verts[landmarkMap.get(start * 2 + 1)] - py * 0.2));
            facePath.lineTo(meshView.verts[landmarkMap.get(start * 2)], (float) (meshView.verts[landmarkMap.get(13)] + py * 0.1));
            facePath.lineTo(meshView.verts[landmarkMap.get(end * 2)], (float) (meshView.verts[landmarkMap.get(13)] + py * 0.1));
            facePath.lineTo(meshView.verts[landmarkMap.get(end * 2)], meshView.verts[landmarkMap.get(end * 2 + 1)] - py * 0.2f);

            // The return path runs from landmark 9 pulled in by 0.2 px, to a point 0.35 py above
            // landmark 6, to landmark 3 pulled in by 0.1 px.
            leftPoint = new Point((int) (meshView.verts[landmarkMap.get(6)] + px * 0.1), (int) (meshView.verts[landmarkMap.get(7)]));
            rightPoint = new Point((int) (meshView.verts[landmarkMap.get(18)] - px * 0.2), (int) (meshView.verts[landmarkMap.get(19)]));

            //遮罩头到下巴的长度 增益
            bottomPoint = new Point((int) meshView.verts[landmarkMap.get(12)], (int) (meshView.verts[landmarkMap.get(13)] - py * 0.35));

            facePath.lineTo(rightPoint.x, rightPoint.y);

            //遮罩头到下巴的长度
            facePath.lineTo(bottomPoint.x, bottomPoint.y);

            facePath.lineTo(leftPoint.x, leftPoint.y);

        } else {

            // Other modes use a triangle whose lowest point sits below landmark 6 by half its
            // vertical distance to landmark 2.
            int subHeight = (int) Math.abs(meshView.verts[landmarkMap.get(13)] - meshView.verts[landmarkMap.get(5)]);

            // The x scale factors apply to absolute coordinates: an x of 400 becomes 280 here, and
            // an x of 400 becomes 460 at the end landmark.
            facePath.moveTo((float) (meshView.verts[landmarkMap.get(start * 2)] * 0.7), meshView.verts[landmarkMap.get(start * 2 + 1)]);
            facePath.lineTo(meshView.verts[landmarkMap.get(12)], meshView.verts[landmarkMap.get(13)] + (subHeight * 0.5f));
            facePath.lineTo((float) (meshView.verts[landmarkMap.get(end * 2)] * 1.15), meshView.verts[landmarkMap.get(end * 2 + 1)]);
        }


        facePath.close();
        return facePath;
    }


    /**
     * The mode is always stored. Centre and region are rebuilt only once landmarks exist: landmark
     * 64 for mode 0, landmark 6 for mode 1, landmark 57 for mode 2.
     */
    public void changeMode(int mode) {
        this.mode = mode;
        if (landmarkMap != null) {
            if (mode == 0) {
                faceCenter = new Point((int) meshView.verts[landmarkMap.get(128)], (int) meshView.verts[landmarkMap.get(129)]);
                faceRegion = setRegion(getfacePath(2, 10, 0, bottomPoint));
            }
            if (mode == 1) {
                faceCenter = new Point((int) meshView.verts[landmarkMap.get(12)], (int) meshView.verts[landmarkMap.get(13)]);
                faceRegion = setRegion(getfacePath(2, 10, 0, new Point((int) meshView.verts[landmarkMap.get(12)], (int) meshView.verts[landmarkMap.get(13)])));
            }

            if (mode == 2) {
                faceCenter = new Point((int) meshView.verts[landmarkMap.get(114)], (int) meshView.verts[landmarkMap.get(115)]);
                faceRegion = setRegion(getfacePath(2, 10, 30, bottomPoint));
            }

            invalidate();
        }
    }

    /**
     * Refuses a gesture while a face search is running, so the locator cannot be moved during a
     * search.
     */
    @Override
    protected boolean touchDown(float x, float y) {
        return !FaceDetectUtil.getInstance().isSearchingFace();
    }

    /**
     * Moves the locator icon to the finger and redraws.
     */
    @Override
    protected void touchMoved(float x, float y) {
        isFaceDetect = true;
        if (detectCenter == null) {
            detectCenter = new Point();
        }
        detectCenter.set((int) x, (int) y);
        invalidate();
    }

    /**
     * Must be called before setLandmark, setFaceInfos or setWeight, which all read meshView.
     */
    public void init(TargetMeshView meshView, SeekBar weightBar) {
        this.meshView = meshView;
        this.weightBar = weightBar;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Every vertex is recomputed from savedVerts and written straight into meshView.verts. Calling
     * this again with a new weight replaces the earlier warp instead of adding to it.
     */
    public void setWeight(float weight) {
        if (landmarkMap == null)
            return;
        this.weight = weight;
        float[] mesh2 = meshView.verts;
        float[] tempVerts = meshView.savedVerts;
        for (int i = 0; i < meshView.vertexCount * 2; i += 2) {

            // Skips vertices on the border of the grid. With colCount 60, a row holds 61 vertices;
            // vertex 60 ends row 0, and vertex 61 starts row 1.
            if ((i / 2 + 1) % (meshView.colCount + 1) == 0 || (i / 2) % (meshView.colCount + 1) == 0 || (i / 2) / (meshView.colCount + 1) == 0 || (i / 2) / (meshView.colCount + 1) == meshView.rowCount)
                continue;

            if (mode == 2) {
                // Membership uses the vertex's current position, but the displacement is computed
                // from its saved position.
                if (faceRegion.contains((int) mesh2[i], (int) mesh2[i + 1])) {
                    float dx = faceCenter.x - tempVerts[i];
                    float dy = faceCenter.y - tempVerts[i + 1];

                    float d = (float) Math.sqrt(dx * dx + dy * dy);
                    // The pull grows with distance from the centre. At d 1, cos(pi) is -1, so the
                    // rate is 0. For large d it nears 0.08 times the weight; at d 100 it is about
                    // 0.07996 times the weight.
                    float weightRate = d == 0 ? 0 : (float) (Math.cos((1 / d) * Math.PI) + 1) * 0.04f * (this.weight);
                    // Horizontal movement is damped a further tenfold, so this mode mostly moves
                    // vertices vertically.
                    mesh2[i] = (float) (tempVerts[i] + dx * weightRate * 0.1f);
                    mesh2[i + 1] = tempVerts[i + 1] + dy * weightRate;

                }
            } else {
                float dx1, dx2, dy1, dy2, dx, dy;
                // Mode 1 centres on landmark 64, with a half-width of 0.8 of the gap between
                // landmarks 3 and 9. Mode 0 centres on landmark 60 and uses landmarks 2 and 10;
                // each height is measured down from landmark 6.
                if (mode == 1) {
                    dx1 = meshView.verts[landmarkMap.get(128)];
                    dy1 = meshView.verts[landmarkMap.get(129)];
                    //缩放值
                    dx2 = Math.abs(meshView.verts[landmarkMap.get(6)] - meshView.verts[landmarkMap.get(18)]) * 0.8f;
                    dy2 = Math.abs(meshView.verts[landmarkMap.get(13)] - meshView.verts[landmarkMap.get(121)]);
                    dx = dx1 - tempVerts[i];
                    dy = dy1 - tempVerts[i + 1];

                } else {
                    dx1 = meshView.verts[landmarkMap.get(120)];
                    dy1 = meshView.verts[landmarkMap.get(121)];
                    //缩放值
                    dx2 = Math.abs(meshView.verts[landmarkMap.get(4)] - meshView.verts[landmarkMap.get(20)]) * 0.8f;
                    dy2 = Math.abs(meshView.verts[landmarkMap.get(13)] - meshView.verts[landmarkMap.get(115)]);
                    dx = dx1 - tempVerts[i];
                    dy = dy1 - tempVerts[i + 1];
                }

                // Distances are normalised by the box size. A zero size gives infinity or NaN,
                // which fails the test below, so the vertex goes back to its saved position.
                float dt1 = (float) (Math.abs(dx) / dx2);
                float dt2 = (float) (Math.abs(dy) / dy2);

                // The rate is zero at the centre column and at the box edge. It peaks at dt1 0.5
                // and dt2 0, where (1 - cos pi) times (cos 0 + 1) is 4, giving 0.2 times the
                // weight.
                float weightRate = (float) ((1 - Math.cos(2 * dt1 * Math.PI)) * (Math.cos(dt2 * Math.PI) + 1)) * 0.05f * (this.weight);
                // Inside the box only x moves toward the centre. Vertices outside are reset, which
                // clears any earlier warp.
                if (dt2 < 1 && dt1 < 1) {
                    mesh2[i] = tempVerts[i] + dx * weightRate;
                    mesh2[i + 1] = tempVerts[i + 1];
                } else {
                    mesh2[i] = tempVerts[i];
                    mesh2[i + 1] = tempVerts[i + 1];
                }
            }


        }
        meshView.invalidate();
    }


    /**
     * Draws the locator overlay while online detection is on, and briefly draws landmark dots
     * after a successful detection.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (detectCenter == null) {
            detectCenter = new Point((getWidth() / 2), getHeight() / 2);
        }

        // Dims the whole view with translucent black, then restores the pink colour for the icons.
        // The paint is left in fill style.
        if (FaceDetectUtil.getInstance().isOnlineDetect() && faceDetect != null) {
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            paint.setColor(Color.parseColor("#80000000"));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.parseColor("#ff6f96"));
            // The idle branch also cancels the shared TimeUtils timer, which stops the rotation
            // ticks started by getRotateAngle.
            if (!FaceDetectUtil.getInstance().isSearchingFace()) {
                canvas.drawBitmap(faceDetect, detectCenter.x - (faceDetect.getWidth() / 2), detectCenter.y - (faceDetect.getHeight() / 2), paint);
                TimeUtils.getInstance().cancelTimer();
            } else {
                canvas.drawBitmap(faceDetectSearching, detectCenter.x - (faceDetectSearching.getWidth() / 2), detectCenter.y - (faceDetectSearching.getHeight() / 2), paint);
                // The search icon sits 170 px right of and below the locator's top-left corner and
                // circles it with a 20 px radius as rotateAngle changes.
                int px = detectCenter.x - (faceDetectSearch.getWidth() / 2) + 170 - (int) (Math.sin(rotateAngle * Math.PI / 180.0) * 20);
                int py = detectCenter.y - (faceDetectSearch.getHeight() / 2) + 170 - (int) (Math.cos(rotateAngle * Math.PI / 180.0) * 20);
                canvas.drawBitmap(faceDetectSearch, px, py, paint);
            }
        }

        if (FaceDetectUtil.getInstance().isDetectSuccess()) {
            if (landmark != null) {
                for (int i = 0; i < landmark.length; i += 2) {
                    //照片的坐标转化为画布坐标
                    int x = (int) (landmark[i] * meshView.scale + (meshView.getCenterX() - meshView.bitmap.getWidth() / 2 * meshView.scale) - EditManager.getInstance().faceOffsetX * meshView.scale);
                    int y = (int) (landmark[i + 1] * meshView.scale + (meshView.getCenterY() - meshView.bitmap.getHeight() / 2 * meshView.scale) - EditManager.getInstance().faceOffsetY * meshView.scale);
                    canvas.drawPoint(x, y, paint);
                }
            }


            // After 1.5 s the success flag is cleared and the view redraws, which removes the
            // dots.
            TimeUtils.getInstance().startCountDownTimer(1500, 1000, new TimeUtils.CallBack() {
                @Override
                public void onTick(int second) {

                }

                @Override
                public void timeOver() {
                    FaceDetectUtil.getInstance().setDetectSuccess(false);
                    invalidate();
                }
            });
        }
    }

    /**
     * Starts a timer that ticks every 50 ms. While a search runs, each tick adds 10 degrees, so
     * one turn takes 36 ticks, or 1.8 s.
     */
    public void getRotateAngle() {
        rotateAngle = 0;
        TimeUtils.getInstance().startCountDownTimer(Integer.MAX_VALUE, 50, new TimeUtils.CallBack() {
            @Override
            public void onTick(int second) {
                if (FaceDetectUtil.getInstance().isSearchingFace()) {
                    rotateAngle = rotateAngle + 10;
                    if (rotateAngle >= 360)
                        rotateAngle = rotateAngle % 360;

                    invalidate();
                }
            }

            @Override
            public void timeOver() {

            }
        });

    }


    /**
     * On release, rebuilds the mode 2 region from the moved vertices. In online mode it crops the
     * photo around the tap into detectBitmap.
     */
    @Override
    protected void touchUp(float x, float y) {


        if (faceInfos != null && faceInfos.landmarks != null && faceInfos.landmarks.length > 0 && mode == 2)
            changeMode(2);


        if (FaceDetectUtil.getInstance().isOnlineDetect()) {
            // Converts the tap from screen to bitmap pixels by removing the bitmap's left or top
            // edge and dividing by the scale.
            int cropX = (int) ((x - (meshView.getCenterX() - meshView.bitmap.getWidth() / 2 * meshView.scale)) / meshView.scale);
            int cropY = (int) ((y - (meshView.getCenterY() - meshView.bitmap.getHeight() / 2 * meshView.scale)) / meshView.scale);
            getDetectOnlineCenter().set(cropX, cropY);

            // The crop starts 200 screen px up and left of the tap and is clamped into the bitmap.
            // At scale 0.5, a tap mapping to (300, 500) gives (-100, 100), clamped to (0, 100).
            cropX = (int) (cropX - 200 / meshView.scale);
            cropY = (int) (cropY - 200 / meshView.scale);
            if (cropX < 0)
                cropX = 0;
            if (cropX > meshView.bitmap.getWidth())
                cropX = meshView.bitmap.getWidth();
            if (cropY < 0)
                cropY = 0;
            if (cropY > meshView.bitmap.getHeight())
                cropY = meshView.bitmap.getHeight();
            // The crop side is twice detectRadius in screen px; at scale 0.5 that is 800 bitmap
            // px, trimmed so it does not pass the bitmap's right or bottom edge.
            int width = (int) (detectRadius * 2 / meshView.scale);
            int height = (int) (detectRadius * 2 / meshView.scale);
            if (cropX + width > meshView.bitmap.getWidth())
                width = meshView.bitmap.getWidth() - cropX;
            if (cropY + height > meshView.bitmap.getHeight())
                height = meshView.bitmap.getHeight() - cropY;
            // A tap at or past the far edge leaves no area to crop, so the previous detectBitmap
            // is kept.
            if (width <= 0 || height <= 0)
                return;
            detectBitmap = Bitmap.createBitmap(meshView.bitmap, cropX, cropY, width, height);
            invalidate();
        }

    }
}
