/*
 * Lets the user enlarge the eyes in a photo and draws the face-detection overlay on top of it.
 * Face landmarks arrive through setFaceInfos or setLandmark, which snap each landmark to the
 * nearest vertex of the TargetMeshView grid. updateEyeRegions then builds a curved region around
 * each eye from those vertices. setWeight pushes each interior vertex inside a region away from
 * that eye's center, and every call starts again from the mesh's saved vertices. During online
 * detection, onDraw dims the view and draws a locator icon that touchMoved drags and
 * getRotateAngle animates, and touchUp crops a square of the mesh bitmap under the finger into
 * detectBitmap; init must supply the mesh view before any of this runs.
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

public class EyesTouchView extends TouchView {
    private Point detectCenter;
    private Point leftCenter;
    private Point rightCenter;
    private Region leftRegion;
    private Region rightRegion;
    private Path leftEyePath;
    private Path rightEyePath;
    public FaceInfo faceInfos = null;
    /**
     * Maps a position in a landmark array (even for x, odd for y) to the position of the matching
     * coordinate of the snapped vertex in meshView.verts. It stays null until landmarks are set,
     * which keeps setWeight and touchUp away from the regions.
     */
    private Map<Integer, Integer> landmarkMap;
    /**
     * Landmark numbers, not array positions: number n has its x at array position 2n, so 21 reads
     * positions 42 and 43. The first four outline the eye and the fifth gives its center.
     */
    private int[] leftEyeLandmark = {13, 15, 17, 19, 21};
    private int[] rightEyeLandmark = {30, 32, 34, 36, 38};

    /**
     * One x,y pair of factors per outline point: points 0 and 2 move out by a quarter of the eye's
     * span, and points 1 and 3 move out by 1.5 and 1.6 times the other span.
     */
    private float[] leftRate = {0.25f, 0.25f, 1.5f, 1.5f, 0.25f, 0.25f, 1.6f, 1.6f};
    private float[] rightRate = {0.25f, 0.25f, 1.5f, 1.5f, 0.25f, 0.25f, 1.6f, 1.6f};
    private float weight;
    private SeekBar weightBar;
    private Rect rect;
    private int[] landmark;
    private Paint paint;
    private Bitmap detectBitmap;
    private Bitmap faceDetect;
    private Bitmap faceDetectSearch;
    private Bitmap faceDetectSearching;
    public float rotation = 0f;
    private int rotateAngle = 0;
    private Point detectOnlineCenter;
    /**
     * Half the side, in screen pixels, of the square that touchUp crops around the finger; it is
     * divided by the mesh scale to get image pixels.
     */
    private int detectRadius = 200;

    public EyesTouchView(Context context) {
        super(context);
    }

    public EyesTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#ff6f96"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        faceDetect = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step1_icon);
        faceDetectSearch = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon_search);
        faceDetectSearching = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon);
    }

    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    /**
     * Creates the point on first use, so touchUp can set it without a null check.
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

    public void setFaceInfos(FaceInfo faceInfos) {
        this.faceInfos = faceInfos;
        // With no landmarks it returns after storing faceInfos, leaving any earlier landmarkMap
        // and regions in place.
        if (faceInfos.landmarks.length == 0) {
            return;
        }
        landmarkMap = new HashMap<>();
        // The mesh is put at scale 1 while vertices are read, so cell sizes and region coordinates
        // are in unscaled mesh units; the saved scale is restored at the end.
        float scale = meshView.scale;
        meshView.setScale2(1);
        // Cell width and height come from differences in the mesh vertex array, read with the mesh
        // at scale 1. The integer divisions below assume both are non-zero.
        int dxs = (int) (meshView.verts[2] - meshView.verts[0]);
        int dys = (int) (meshView.verts[125] - meshView.verts[1]);
        for (int i = 0; i < faceInfos.landmarks.length; i += 2) {
            int landmarkX = faceInfos.landmarks[i];
            int landmarkY = faceInfos.landmarks[i + 1];
            // The landmark array is rewritten in place with the face offset added, while the grid
            // lookup below uses the coordinates from before the offset.
            faceInfos.landmarks[i] = EditManager.getInstance().faceOffsetX + landmarkX;
            faceInfos.landmarks[i + 1] = EditManager.getInstance().faceOffsetY + landmarkY;
            // Rounds to the nearest column. With a cell width of 10, x 27 gives 2 remainder 7,
            // which is over 5, so column 3; x 25 stays at column 2 because a remainder equal to
            // half rounds down.
            int x = landmarkX / dxs;
            int dx = landmarkX % dxs;
            if (dx > dxs / 2) {
                x = landmarkX / dxs + 1;
            }
            int y = landmarkY / dys;
            int dy = landmarkY % dys;
            if (dy > dys / 2) {
                y = landmarkY / dys + 1;
            }
            // Vertex number in a grid 61 vertices wide, capped at 3720; the map stores where its x
            // and y sit in verts.
            int index = y * 61 + x;
            if (index > 3720) {
                index = 3720;
            }
            landmarkMap.put(i, index * 2);
            landmarkMap.put(i + 1, index * 2 + 1);
        }
        // Negative positions become 0, and positions past the array end become its last entry.
        for (Integer s : landmarkMap.keySet()) {
            if (landmarkMap.get(s) < 0) {
                landmarkMap.put(s, 0);
            }
            if (landmarkMap.get(s) > meshView.verts.length - 1) {
                landmarkMap.put(s, meshView.verts.length - 1);
            }
        }
        // Regions are built while the mesh is still at scale 1.
        updateEyeRegions();
        meshView.setScale2(scale);
        invalidate();
    }

    /**
     * Same mapping as setFaceInfos for a plain landmark array. The array is kept for onDraw to
     * plot the detected points and is modified in place.
     */
    public void setLandmark(int[] landmark) {
        this.landmark = landmark;
        landmarkMap = new HashMap<>();
        float scale = meshView.scale;
        meshView.setScale2(1);

        int dxs = (int) (meshView.verts[2] - meshView.verts[0]);//获取一小格的宽度
        int dys = (int) (meshView.verts[125] - meshView.verts[1]);//获取一小格的高度
        for (int i = 0; i < landmark.length; i += 2) {//记录每个点的横纵坐标,以及所在的小网格的标号 index*2:该标号的在m_verts中的位置

            int landmarkX = landmark[i];
            int landmarkY = landmark[i + 1];
            landmark[i] = EditManager.getInstance().faceOffsetX + landmarkX;
            landmark[i + 1] = EditManager.getInstance().faceOffsetY + landmarkY;


            int x = landmarkX / dxs;
            int dx = landmarkX % dxs;
            if (dx > dxs / 2) {
                x = landmarkX / dxs + 1;
            }
            int y = landmarkY / dys;
            int dy = landmarkY % dys;
            if (dy > dys / 2) {
                y = landmarkY / dys + 1;
            }
            int index = y * (61) + x;
            if (index > 3720) {
                index = 3720;
            }
            landmarkMap.put(i, index * 2);
            landmarkMap.put(i + 1, index * 2 + 1);
        }
        // Mapped positions are clamped so updateEyeRegions can index meshView.verts directly.
        for (Integer s : landmarkMap.keySet()) {
            if (landmarkMap.get(s) < 0) {
                landmarkMap.put(s, 0);
            }
            if (landmarkMap.get(s) > meshView.verts.length) {
                landmarkMap.put(s, meshView.verts.length - 1);
            }
        }
        updateEyeRegions();
        meshView.setScale2(scale);
        invalidate();
    }

    /**
     * Takes the snapped vertex of each eye's fifth landmark as its center, then fills each eye
     * path into a region clipped to the view bounds. It reads meshView.verts at whatever scale the
     * mesh has when called.
     */
    private void updateEyeRegions() {
        leftCenter = new Point((int) meshView.verts[landmarkMap.get(leftEyeLandmark[4] * 2)], (int) meshView.verts[landmarkMap.get(leftEyeLandmark[4] * 2 + 1)]);
        rightCenter = new Point((int) meshView.verts[landmarkMap.get(rightEyeLandmark[4] * 2)], (int) meshView.verts[landmarkMap.get(rightEyeLandmark[4] * 2 + 1)]);
        leftEyePath = getEyePath(leftEyeLandmark, leftRate);
        rightEyePath = getEyePath(rightEyeLandmark, rightRate);
        rect = new Rect(0, 0, getWidth(), getHeight());
        leftRegion = new Region(rect);
        leftRegion.setPath(leftEyePath, leftRegion);
        rightRegion = new Region(rect);
        rightRegion.setPath(rightEyePath, rightRegion);
    }

    /**
     * Builds a lens-shaped outline from the first four landmarks of an eye, each pushed outward by
     * its rate times the span between opposite points. With leftRate, if point 0 has x 100 and
     * point 2 has x 140, the span is 40, so the outer points land at 90 and 150.
     */
    private Path getEyePath(int[] eyeLandmark, float[] rate) {
        Point[] eyePoint = new Point[4];
        for (int i = 0; i < eyeLandmark.length - 1; i++) {//最后一个点（瞳孔）不使用
            int dx;
            int dy;
            // Even points scale the span from point 0 to point 2, and odd points the span from
            // point 1 to point 3.
            if (i % 2 == 0) {
                dx = (int) (meshView.verts[landmarkMap.get(eyeLandmark[2] * 2)] - meshView.verts[landmarkMap.get(eyeLandmark[0] * 2)]);
                dy = (int) (meshView.verts[landmarkMap.get(eyeLandmark[2] * 2 + 1)] - meshView.verts[landmarkMap.get(eyeLandmark[0] * 2 + 1)]);
            } else {
                dx = (int) (meshView.verts[landmarkMap.get(eyeLandmark[3] * 2)] - meshView.verts[landmarkMap.get(eyeLandmark[1] * 2)]);
                dy = (int) (meshView.verts[landmarkMap.get(eyeLandmark[3] * 2 + 1)] - meshView.verts[landmarkMap.get(eyeLandmark[1] * 2 + 1)]);

            }
            Point point = new Point();
            int x;
            int y;
            // Points 0 and 1 move against the span and points 2 and 3 along it, so each pair
            // spreads apart.
            if (i < 2) {
                x = (int) (meshView.verts[landmarkMap.get(eyeLandmark[i] * 2)] - dx * rate[i * 2]);
                y = (int) (meshView.verts[landmarkMap.get(eyeLandmark[i] * 2 + 1)] - dy * rate[i * 2 + 1]);
            } else {
                x = (int) (meshView.verts[landmarkMap.get(eyeLandmark[i] * 2)] + dx * rate[i * 2]);
                y = (int) (meshView.verts[landmarkMap.get(eyeLandmark[i] * 2 + 1)] + dy * rate[i * 2 + 1]);
            }

            point.set(x, y);
            eyePoint[i] = point;
        }
        // Two contours run from point 0 to point 2, curving toward point 1 and toward point 3, all
        // raised 30 pixels. Filling closes each contour with the straight chord back to point 0,
        // so the region covers the area each curve encloses with that chord.
        Path eyePath = new Path();
        eyePath.moveTo(eyePoint[0].x, eyePoint[0].y - 30);
        eyePath.quadTo(eyePoint[1].x, eyePoint[1].y - 30, eyePoint[2].x, eyePoint[2].y - 30);
        eyePath.moveTo(eyePoint[0].x, eyePoint[0].y - 30);
        eyePath.quadTo(eyePoint[3].x, eyePoint[3].y - 30, eyePoint[2].x, eyePoint[2].y - 30);
        return eyePath;
    }

    /**
     * Returns false while a face search is running and true otherwise.
     */
    @Override
    protected boolean touchDown(float x, float y) {
        return !FaceDetectUtil.getInstance().isSearchingFace();
    }

    @Override
    protected void touchMoved(float x, float y) {
        // Moves the locator icon, which onDraw centers on detectCenter, to follow the finger.
        if (detectCenter == null) {
            detectCenter = new Point();
        }
        detectCenter.set((int) x, (int) y);
        invalidate();
    }

    /**
     * Must be called before landmarks, weight or drawing, since all of those read meshView.
     */
    public void init(TargetMeshView meshView, SeekBar weightBar) {
        this.meshView = meshView;
        this.weightBar = weightBar;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Does nothing until landmarks are mapped. Each call rebuilds verts from savedVerts, so
     * successive weights replace each other rather than add up.
     */
    public void setWeight(float percent) {
        if (landmarkMap == null) {
            return;
        }

        weight = percent;
        float[] verts = meshView.verts;
        float[] origs = meshView.savedVerts;
        for (int i = 0; i < meshView.vertexCount * 2; i += 2) {
            // Skips border vertices so the image edges stay fixed: the first or last column of a
            // row colCount+1 wide, the first row, or row rowCount. With colCount 60, vertex 60 is
            // the last of row 0 because 61 % 61 is 0.
            if ((i / 2 + 1) % (meshView.colCount + 1) == 0 || i / 2 % (meshView.colCount + 1) == 0 ||
                    i / 2 / (meshView.colCount + 1) == 0 || i / 2 / (meshView.colCount + 1) == meshView.rowCount) {

                continue;
            }
            // Subtracting the offset toward the center moves a vertex away from it. At weight 1
            // the pull is 0.2, so a vertex at x 90 with center 100 has dx 10 and moves to 88.
            float pull = weight * 0.2f;
            // Region tests use the saved position, and a vertex inside both regions is moved by
            // the left eye only.
            if (leftRegion.contains((int) origs[i], (int) origs[i + 1])) {
                float dx = leftCenter.x - origs[i];
                float dy = leftCenter.y - origs[i + 1];
                // Face mode 2 keeps x fixed so vertices move only vertically; mode 1 keeps y fixed
                // so they move only horizontally.
                if (ConfigUtils.getInstance().getFaceMode() == 2) {
                    dx = 0;
                }
                if (ConfigUtils.getInstance().getFaceMode() == 1) {
                    dy = 0;
                }
                verts[i] = origs[i] - dx * pull;
                verts[i + 1] = origs[i + 1] - dy * pull;
            } else if (rightRegion.contains((int) origs[i], (int) origs[i + 1])) {
                float dx = rightCenter.x - origs[i];
                float dy = rightCenter.y - origs[i + 1];
                if (ConfigUtils.getInstance().getFaceMode() == 2) {
                    dx = 0;
                }
                if (ConfigUtils.getInstance().getFaceMode() == 1) {
                    dy = 0;
                }
                verts[i] = origs[i] - dx * pull;
                verts[i + 1] = origs[i + 1] - dy * pull;
            } else {
                //恢复未拉伸区域
                verts[i] = origs[i];
                verts[i + 1] = origs[i + 1];

            }
        }
        meshView.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts the locator at the view center until a touch moves it.
        if (detectCenter == null) {
            detectCenter = new Point(getWidth() / 2, getHeight() / 2);
        }
        if (FaceDetectUtil.getInstance().isOnlineDetect()) {
            if (faceDetect != null) {
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                // Translucent black covers the whole view, then the pink color is restored, though
                // the style stays FILL for later drawing.
                paint.setColor(Color.parseColor("#80000000"));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect, paint);
                paint.setColor(Color.parseColor("#ff6f96"));
                if (!FaceDetectUtil.getInstance().isSearchingFace()) {//若当前处于探测状态，绘制detect 照片
                    // Cancels the shared TimeUtils timer while the locator waits for a touch.
                    canvas.drawBitmap(faceDetect, detectCenter.x - faceDetect.getWidth() / 2, detectCenter.y - faceDetect.getHeight() / 2, paint);
                    TimeUtils.getInstance().cancelTimer();
                } else {//若当前处于查找状态，则绘制search
                    canvas.drawBitmap(faceDetectSearching, detectCenter.x - faceDetectSearching.getWidth() / 2, detectCenter.y - faceDetectSearching.getHeight() / 2, paint);
                    // Places the search icon on a circle of radius 20 around an offset of 170, 170
                    // from its centered position: at angle 0 the offset is 170, 150, and at 90 it
                    // is 150, 170.
                    int x = (detectCenter.x - faceDetectSearch.getWidth() / 2) + 170 - (int) (20 * Math.sin(rotateAngle * Math.PI / 180));
                    int y = (detectCenter.y - faceDetectSearch.getHeight() / 2) + 170 - (int) (20 * Math.cos(rotateAngle * Math.PI / 180));
                    canvas.drawBitmap(faceDetectSearch, x, y, paint);
                }
            }
        }
        if (FaceDetectUtil.getInstance().isDetectSuccess()) {
            if (landmark != null) {
                for (int i = 0; i < landmark.length; i += 2) {
                    // Converts each stored image point back to the screen: subtract the face
                    // offset added in setLandmark, scale it, and add the scaled bitmap's left edge
                    // around the mesh center.
                    int x = (int) (meshView.scale * landmark[i] + (meshView.getCenterX() - meshView.bitmap.getWidth() / 2 * meshView.scale) - EditManager.getInstance().faceOffsetX * meshView.scale);
                    int y = (int) (meshView.scale * landmark[i + 1] + (meshView.getCenterY() - meshView.bitmap.getHeight() / 2 * meshView.scale) - EditManager.getInstance().faceOffsetY * meshView.scale);
                    canvas.drawPoint(x, y, paint);
                }
            }
            // A countdown is started on each draw while detection reports success. When it ends,
            // the flag is cleared and the redraw stops plotting the points.
            TimeUtils.getInstance().startCountDownTimer(1500, 1000, new TimeUtils.CallBack() {
                @Override
                public void onTick(int time) {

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
     * Returns nothing. It resets the angle and starts a timer ticking every 50 ms that adds 10
     * degrees while a search runs, so one turn takes 36 ticks, about 1.8 seconds.
     */
    public void getRotateAngle() {
        rotateAngle = 0;
        TimeUtils.getInstance().startCountDownTimer(Integer.MAX_VALUE, 50, new TimeUtils.CallBack() {
            @Override
            public void onTick(int time) {
                if (FaceDetectUtil.getInstance().isSearchingFace()) {
                    rotateAngle += 10;
                    // At 350 plus 10 the angle wraps to 0.
                    if (rotateAngle >= 360) {
                        rotateAngle = rotateAngle % 360;
                    }
                    invalidate();
                }
            }

            @Override
            public void timeOver() {
            }
        });
    }

    @Override
    protected void touchUp(float x, float y) {
        // Regions are rebuilt from the mesh at its current scale.
        if (landmarkMap != null) {
            updateEyeRegions();
        }
        if (FaceDetectUtil.getInstance().isOnlineDetect()) {
            // Screen to image coordinates: subtract the scaled bitmap's left edge and divide by
            // the scale. The result is kept as the online detection center.
            int cropX = (int) ((x - (meshView.getCenterX() - meshView.bitmap.getWidth() / 2 * meshView.scale)) / meshView.scale);//计算原始image中的位置
            int cropY = (int) ((y - (meshView.getCenterY() - meshView.bitmap.getHeight() / 2 * meshView.scale)) / meshView.scale);
            getDetectOnlineCenter().set(cropX, cropY);
            // Top-left corner of a square 2 * detectRadius screen pixels wide; clamping moves the
            // corner rather than keeping the touch centered. With scale 2, an image touch at 50,
            // 300 gives corner -50, 200, clamped to 0, 200, with a 200 pixel side.
            cropX = (int) (cropX - detectRadius / meshView.scale);//计算原始image中的位置
            cropY = (int) (cropY - detectRadius / meshView.scale);
            if (cropX < 0) cropX = 0;
            if (cropX > meshView.bitmap.getWidth()) cropX = meshView.bitmap.getWidth();
            if (cropY < 0) cropY = 0;
            if (cropY > meshView.bitmap.getHeight()) cropY = meshView.bitmap.getHeight();
            int width = (int) (detectRadius * 2 / meshView.scale);
            int height = (int) (detectRadius * 2 / meshView.scale);//获取原始image中的剪切宽高
            // Width and height shrink to stay inside the bitmap. A corner clamped to the right or
            // bottom edge gives zero size, and then no crop is made.
            if ((width + cropX) > meshView.bitmap.getWidth()) {
                width = meshView.bitmap.getWidth() - cropX;
            }
            if ((height + cropY) > meshView.bitmap.getHeight()) {
                height = meshView.bitmap.getHeight() - cropY;
            }
            if (width > 0 && height > 0) {
                detectBitmap = Bitmap.createBitmap(meshView.bitmap, cropX, cropY, width, height);
                invalidate();
            }
        }

    }
}
