/*
 * Lip editing overlay drawn above a TargetMeshView. It ties detected face landmarks to the nearest
 * mesh vertices and builds lip outlines and regions from those vertices. On setWeight it either
 * moves the mesh vertices inside the lip region relative to the lip centre or, in face mode 3,
 * recolours lip pixels on a worker thread. init must supply the mesh view first; then setFaceInfos
 * or setLandmark fills landmarkMap and rect, which resetFaceInfos, setWeight and touchUp need and
 * skip without. It also draws the online face-detection overlay, a search icon turned by
 * getRotateAngle's timer, and the detected points, and on touch-up crops the area around the
 * finger from the mesh bitmap into detectBitmap.
 */
package com.welnolix.perfectme.view.touch;

import android.app.Activity;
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
import android.util.Log;
import android.widget.SeekBar;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.facedetect.FaceDetectUtil;
import com.welnolix.perfectme.util.Color4B;
import com.welnolix.perfectme.util.ConfigUtils;
import com.welnolix.perfectme.util.ThreadPoolUtils;
import com.welnolix.perfectme.util.TimeUtils;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.baidu.idl.facesdk.FaceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Every geometry method reads the inherited meshView (its verts, savedVerts, scale and bitmap), so
 * init must run before any of them.
 */
public class LipTouchView extends TouchView {

    /**
     * Maps an index into the interleaved landmark array (x at 2k, y at 2k+1 for point k) to the
     * index of the matching coordinate of the nearest mesh vertex in meshView.verts; null until
     * setFaceInfos or setLandmark runs.
     */
    private Map<Integer, Integer> landmarkMap;
    /**
     * Last value passed to setWeight, or a quarter of it in face mode 3; the colour task reads
     * this field when it runs, not when it is submitted.
     */
    private float weight;
    private SeekBar weightBar;
    private Path lipPath;
    private Point lipCenter;
    private Activity activity;
    private LoadingDialog loadingDialog;
    /**
     * Filled area of lipPath clipped to rect; setWeight moves only vertices whose saved position
     * lies inside it.
     */
    private Region lipRegion;
    private Bitmap faceDetect;
    private Bitmap faceDetectSearch, faceDetectSearching;
    public FaceInfo faceInfos = null;
    public float rotation = 0;
    /**
     * Pixel box for changeColor: x of point 58, y of point 60, x of point 62, y of point 64, used
     * as left, top, right, bottom with the right and bottom edges exclusive.
     */
    private int[] landmarks = new int[4];
    /**
     * Array given to setLandmark; it is shifted by the face offset in place, so the caller's array
     * changes too.
     */
    private int[] landmark;
    /**
     * View bounds captured when landmarks are set; every Region here is clipped to it, so it must
     * exist before resetFaceInfos builds regions.
     */
    private Rect rect;
    private Paint paint;
    /**
     * Closed polygon through landmark points 58 to 65; changeColor recolours only pixels inside
     * it.
     */
    private Region testRegion;
    private Path testPath;

    public LipTouchView(Context context) {
        super(context);
    }

    /**
     * Sets up the pink stroke paint used for the overlay and detected points, and decodes the
     * three detection icons drawn by onDraw.
     */
    public LipTouchView(Context context, AttributeSet attrs) {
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

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    /**
     * Landmark points behind the lip outline; getLipPath pairs 58 with 62 and 60 with 64.
     */
    private int[] lipLandmark = {58,60,62,64};
    /**
     * Push factors for lipPath: entries 2i and 2i+1 scale the x and y offset of point i, so 58 and
     * 62 move out by 0.3 of their span and 60 and 64 by 1.5 and 1.6 of theirs.
     */
    private float[] leftRate = {0.3f,0.3f,1.5f,1.5f,0.3f,0.3f,1.6f,1.6f};
    /**
     * Smaller push factors for saturationPath, giving an outline closer to the landmarks.
     */
    private float[] saturationRate = {0.1f,0.1f,0.8f,0.8f,0.1f,0.1f,0.9f,0.9f};
    /**
     * Outline points from the latest getLipPath call; after resetFaceInfos it holds the
     * saturationRate points, and changeColor does nothing while it is null.
     */
    private Point[] lipPoint;
    private Path saturationPath;
    private Region saturationRegion;
    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    /**
     * Created lazily so touchUp can set it without a null check.
     */
    public Point getDetectOnlineCenter(){
        if (detectOnlineCenter == null){
            setDetectOnlineCenter(new Point());
        }
        return detectOnlineCenter;
    }

    public void setDetectOnlineCenter(Point detectOnlineCenter){
        this.detectOnlineCenter = detectOnlineCenter;
    }


    /**
     * Takes detector landmarks in image coordinates without the face offset; an empty landmarks
     * array leaves everything unchanged. Unlike setLandmark, the bounding box and test polygon
     * come from the raw landmarks, not from mesh vertices.
     */
    public void setFaceInfos(FaceInfo faceInfos) {
        this.faceInfos = faceInfos;
        if (faceInfos.landmarks.length != 0) {
            // Indices 2k and 2k+1 hold point k's x and y, so these pick the x of 58, y of 60, x of
            // 62 and y of 64.
            landmarks[0] = faceInfos.landmarks[58 * 2];
            landmarks[1] = faceInfos.landmarks[60 * 2 + 1];
            landmarks[2] = faceInfos.landmarks[62 * 2];
            landmarks[3] = faceInfos.landmarks[64 * 2 + 1];

            rect = new Rect(0, 0, getWidth(), getHeight());
            testPath = new Path();
           testPath.moveTo(faceInfos.landmarks[58 * 2], faceInfos.landmarks[58 * 2 + 1]);
                for (int i = 59; i <= 65; i++) {//打点调试的嘴巴区域
                testPath.lineTo(faceInfos.landmarks[i * 2], faceInfos.landmarks[i * 2 + 1]);
            }
            testPath.close();
            // Region.setPath with the view rect as clip turns the polygon into a pixel area.
            testRegion = new Region(rect);
            testRegion.setPath(testPath, testRegion);

            landmarkMap = new HashMap<>();
            // The current scale is saved, set to 1 through setScale2 for the grid reads below, and
            // restored once the regions are built.
            float scale = meshView.scale;
            meshView.setScale2(1);
            // Grid cell size: dxs is the x gap between vertices 0 and 1, dys the y gap between
            // vertex 0 and vertex 62.
            int dxs = (int) (meshView.verts[2] - meshView.verts[0]);
            int dys = (int) (meshView.verts[62*2+1] - meshView.verts[1]);
            for (int i = 0; i < faceInfos.landmarks.length;i+=2){
                int x = faceInfos.landmarks[i];
                int y = faceInfos.landmarks[i+1];
                // The grid lookup uses the unshifted x and y; resetFaceInfos(1) below adds the
                // face offset to the landmarks.
                // Rounds to the nearest grid column: the quotient is bumped up only when the
                // remainder is past half a cell, e.g. x=130 with dxs=50 gives 2 rem 30, so dx
                // becomes 3.
                int dx = x / dxs;
                int dx1 = x % dxs;
                if (dx1 > dxs/2){
                    dx = x / dxs + 1;
                }
                int dy = y / dys;
                int dy1 = y % dys;
                if (dy1 > dys/2){
                    dy = y / dys + 1;
                }
                // 61 vertices per grid row; the result is clamped to a valid vertex, so a point
                // left of or above the mesh that gives a negative num lands on vertex 0.
                int num = dy * 61 + dx;
                num = Math.max(0, Math.min(num, meshView.verts.length / 2 - 1));
                // Both coordinates of point k map to the two coordinates of one vertex, so
                // verts[landmarkMap.get(2k)] and verts[landmarkMap.get(2k+1)] read that vertex's
                // current x and y.
                landmarkMap.put(i,num*2);
                landmarkMap.put(i+1,num*2+1);
            }
            // Adds the face offset to faceInfos.landmarks and builds the lip centre, paths and
            // regions from the mapped vertices.
            resetFaceInfos(1);
            meshView.setScale2(scale);
            invalidate();
        }
    }

    /**
     * True until the first resetFaceInfos; it stops that first call from adding the face offset
     * again to an array setLandmark has already shifted.
     */
    private boolean isInit = true;
    /**
     * Same mapping as setFaceInfos for a plain int array, but the face offset is added to the
     * array here, while the grid lookup uses the values before the shift.
     */
    public void setLandmark(int[] landmark) {
        this.landmark = landmark;
        //初始化 landmarkMap
        landmarkMap = new HashMap<>();
        float scale = meshView.scale;
        meshView.setScale2(1);
        int dxs = (int) (meshView.verts[2] - meshView.verts[0]);
        int dys = (int) (meshView.verts[62*2+1] - meshView.verts[1]);
        for (int i = 0; i < landmark.length;i+=2){
            int x = landmark[i];
            int y = landmark[i+1];
            // Shifts in place; x and y keep the unshifted values for the grid lookup.
            landmark[i] = (int) (EditManager.getInstance().faceOffsetX + x);
            landmark[i+1] = (int) (EditManager.getInstance().faceOffsetY + y);
            int dx = x / dxs;
            int dx1 = x % dxs;
            if (dx1 > dxs/2){
                dx = x / dxs + 1;
            }
            int dy = y / dys;
            int dy1 = y % dys;
            if (dy1 > dys/2){
                dy = y / dys + 1;
            }
            // Caps the vertex index at 3720; negative indices are fixed in the loop below.
            int num = dy * 61 + dx;
            if (num>3720){
                num = 3720;
            }
            landmarkMap.put(i,num*2);
            landmarkMap.put(i+1,num*2+1);
        }
        // Negative indices go to 0, and values above verts.length go to its last index.
        for (Integer key : landmarkMap.keySet()){
            if (landmarkMap.get(key) < 0){
                landmarkMap.put(key,0);
            }
            if (landmarkMap.get(key) > meshView.verts.length){
                landmarkMap.put(key,meshView.verts.length -1);
            }
        }
        // Bounding box read from current vertex positions, so it follows any mesh warp already
        // applied.
        landmarks[0] = (int) meshView.verts[landmarkMap.get(58 * 2)];
        landmarks[1] = (int) meshView.verts[landmarkMap.get(60 * 2 + 1)];
        landmarks[2] = (int) meshView.verts[landmarkMap.get(62 * 2)];
        landmarks[3] = (int) meshView.verts[landmarkMap.get(64 * 2 + 1)];

        rect = new Rect(0, 0, getWidth(), getHeight());
        testPath = new Path();
        testPath.moveTo(meshView.verts[landmarkMap.get(58 * 2)], meshView.verts[landmarkMap.get(58 * 2 + 1)]);
        for (int i = 59; i <= 65; i++) {//打点调试的嘴巴区域
            testPath.lineTo(meshView.verts[landmarkMap.get(i * 2)], meshView.verts[landmarkMap.get(i * 2 + 1)]);
        }
        testPath.close();
        testRegion = new Region(rect);
        testRegion.setPath(testPath, testRegion);
        // isInit is still true on the first call, so the landmark array is not shifted a second
        // time here.
        resetFaceInfos(1);
        meshView.setScale2(scale);
        invalidate();
    }

    /**
     * Last mode passed to resetFaceInfos; touchUp replays it.
     */
    private int mode;
    /**
     * Shifts the stored landmarks by the face offset (mode 0 subtracts, any other value adds) and
     * rebuilds lipCenter, both lip paths and their regions from the vertices landmarkMap points
     * to. Does nothing before landmarkMap exists; faceInfos takes precedence over the landmark
     * array when both are set.
     */
    public void resetFaceInfos(int mode ){

        if (landmarkMap != null) {
            Log.e("lip", "sssss");
            this.mode = mode;
            if (mode == 0) {
                if (faceInfos != null) {
                    for (int i = 0; i < faceInfos.landmarks.length;i+=2) {
                        faceInfos.landmarks[i] = faceInfos.landmarks[i] - EditManager.getInstance().faceOffsetX;
                        faceInfos.landmarks[i + 1] = faceInfos.landmarks[i + 1] - EditManager.getInstance().faceOffsetY;
                    }
                } else if (landmark != null) {
                    for (int i = 0; i < landmark.length;i+=2) {
                        landmark[i] = landmark[i] - EditManager.getInstance().faceOffsetX;
                        landmark[i + 1] = landmark[i + 1] - EditManager.getInstance().faceOffsetY;
                    }
                }
            } else {
                if (faceInfos != null) {
                    for (int i = 0; i < faceInfos.landmarks.length;i+=2) {
                        faceInfos.landmarks[i] = faceInfos.landmarks[i] + EditManager.getInstance().faceOffsetX;
                        faceInfos.landmarks[i + 1] = faceInfos.landmarks[i + 1] + EditManager.getInstance().faceOffsetY;
                    }
                } else if (landmark != null && !isInit) {
                    for (int i = 0; i < landmark.length;i+=2) {
                        landmark[i] = landmark[i] + EditManager.getInstance().faceOffsetX;
                        landmark[i + 1] = landmark[i + 1] + EditManager.getInstance().faceOffsetY;
                    }
                }
            }
            isInit = false;
            // lipCenter is the midpoint of the vertices for points 58 and 62, e.g. (100,200) and
            // (200,210) give (150,205).
            float cx1 = meshView.verts[landmarkMap.get(58 * 2)];
            int irisCenterX = (int) ((meshView.verts[landmarkMap.get(62 * 2)] - meshView.verts[landmarkMap.get(58 * 2)]) / 2 + cx1);
            float cy1 = meshView.verts[landmarkMap.get(58 * 2 + 1)];
            int irisCenterY = (int) ((meshView.verts[landmarkMap.get(62 * 2 + 1)] - meshView.verts[landmarkMap.get(58 * 2 + 1)]) / 2 + cy1);
            lipCenter = new Point(irisCenterX, irisCenterY);
            // Called twice on the same points; the second call leaves lipPoint holding the
            // saturation outline.
            lipPath = getLipPath(lipLandmark,leftRate);
            saturationPath = getLipPath(lipLandmark,saturationRate);
            lipRegion = new Region(rect);
            lipRegion.setPath(lipPath, lipRegion);
            saturationRegion = new Region(rect);
            saturationRegion.setPath(saturationPath,saturationRegion);
        }
    }

    /**
     * Moves each of points 58, 60, 62, 64 along its pair's vector: even i use the vector from 58
     * to 62, odd i the vector from 60 to 64. The first two move backwards and the last two
     * forwards, scaled by rate[2i] and rate[2i+1].
     */
    private Path getLipPath(int[] lipLandmark, float[] rate) {
        lipPoint = new Point[4];
        for (int i = 0; i < lipLandmark.length; i++) {
            int x = 0, y = 0;
            if (i % 2 == 0) {
                x = (int) (meshView.verts[landmarkMap.get(lipLandmark[2] * 2)] - meshView.verts[landmarkMap.get(lipLandmark[0] * 2)]);
                y = (int) (meshView.verts[landmarkMap.get(lipLandmark[2] * 2 + 1)] - meshView.verts[landmarkMap.get(lipLandmark[0] * 2 + 1)]);
            } else {
                x = (int) (meshView.verts[landmarkMap.get(lipLandmark[3] * 2)] - meshView.verts[landmarkMap.get(lipLandmark[1] * 2)]);
                y = (int) (meshView.verts[landmarkMap.get(lipLandmark[3] * 2 + 1)] - meshView.verts[landmarkMap.get(lipLandmark[1] * 2 + 1)]);
            }
            Point p = new Point();
            int px = 0;
            int py = 0;
            // Example with leftRate: 58 at (100,200) and 62 at (200,200) give a vector of (100,0),
            // so point 58 goes to (70,200) and 62 to (230,200).
            if (i < 2){
                px = (int) (meshView.verts[landmarkMap.get(lipLandmark[i] * 2)] - x * rate[i * 2]);
                py = (int) (meshView.verts[landmarkMap.get(lipLandmark[i] * 2 + 1)] - y * rate[i * 2 + 1]);
            }else {
                px = (int) (meshView.verts[landmarkMap.get(lipLandmark[i] * 2)] + x * rate[i * 2]);
                py = (int) (meshView.verts[landmarkMap.get(lipLandmark[i] * 2 + 1)] + y * rate[i * 2 + 1]);
            }
            p.set(px,py);
            lipPoint[i] = p;
        }

        // Two contours, each a quadratic curve from point 0 to point 2 with point 1 or point 3 as
        // control, all raised by 30 pixels; a region filled from this path covers the area between
        // each curve and its chord.
        Path path = new Path();
        path.moveTo(lipPoint[0].x, lipPoint[0].y - 30);
        path.quadTo(lipPoint[1].x, lipPoint[1].y - 30, lipPoint[2].x, lipPoint[2].y - 30);
        path.moveTo(lipPoint[0].x, lipPoint[0].y - 30);
        path.quadTo(lipPoint[3].x, lipPoint[3].y - 30, lipPoint[2].x, lipPoint[2].y - 30);
        invalidate();
        return path;

    }

    private Point detectCenter;

    /**
     * Returns true unless FaceDetectUtil reports a face search in progress; TouchView decides what
     * the result does.
     */
    @Override
    protected boolean touchDown(float x, float y) {
        if (!FaceDetectUtil.getInstance().isSearchingFace()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows the finger with detectCenter, where onDraw centres the detection icons.
     */
    @Override
    protected void touchMoved(float x,float y) {
        if (detectCenter == null){
            detectCenter = new Point();
        }
        detectCenter.set((int)x,(int)y);
        invalidate();
    }

    /**
     * Must run before any landmark setter, since they all read meshView; activity is used to post
     * the end of a recolour back to the UI thread.
     */
    public void init(TargetMeshView meshView, SeekBar weightBar, Activity activity) {
        this.meshView = meshView;
        this.weightBar = weightBar;
        this.activity = activity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Outside face mode 3, each inner vertex whose saved position lies in lipRegion moves from
     * that position by 0.2*weight of its offset from lipCenter, away from the centre for positive
     * weight. All other inner vertices reset to savedVerts, so repeated calls never compound. Mode
     * 2 keeps x fixed and mode 1 keeps y fixed.
     */
    public void setWeight(float percent) {

        if (landmarkMap != null) {
            weight = percent;
            if (ConfigUtils.getInstance().getFaceMode() != 3) {
                float[] dst = meshView.verts;
                float[] src = meshView.savedVerts;
                float speed = 0;
                float speedX = 0;
                float speedY = 0;
                // Vertex v=a/2 splits into column v%(colCount+1) and row v/(colCount+1); vertices
                // in the first or last column or row are skipped and keep their current position.
                for (int a = 0; a < meshView.vertexCount * 2; a += 2) {
                    int ranX = (a / 2 + 1) % (meshView.colCount + 1);
                    if (ranX == 0 || (a / 2) % (meshView.colCount + 1) == 0) {
                        continue;
                    }
                    int ranY = (a / 2) / (meshView.colCount + 1);
                    if (ranY == 0 || ((a / 2) / (meshView.colCount + 1)) == meshView.rowCount) {
                        continue;
                    }
                    // Example: weight 1 gives speed 0.2; a vertex at x=100 with lipCenter.x=150
                    // has speedX 50 and moves to 90.
                    speed = weight * 0.2f;
                    if (lipRegion.contains((int) src[a], (int) src[a + 1])) {
                        speedX = lipCenter.x - src[a];
                        speedY = lipCenter.y - src[a + 1];
                        if ( ConfigUtils.getInstance().getFaceMode() == 2 ) {
                            speedX = 0;
                        }
                        if (ConfigUtils.getInstance().getFaceMode() == 1) {
                            speedY = 0;
                        }
                        dst[a] = src[a] - speedX * speed;
                        dst[a + 1] = src[a + 1] - speedY * speed;
                    } else {
                        dst[a] = src[a];
                        dst[a + 1] = src[a + 1];
                    }
                }
                meshView.invalidate();
            } else {
                // Face mode 3 recolours instead of warping; the dialog shown here is dismissed
                // from changeColor on the UI thread once the pixels are written.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                weight = 0.25f * percent;
                // The runnable reads the weight field at run time, so a later setWeight before it
                // runs changes the value used.
                ThreadPoolUtils.getInstance().getExecutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        changeColor(weight);
                    }
                });
            }
        }
    }

    /**
     * Recolours the landmarks box from originPix into tempPix. Pixels inside testRegion that pass
     * the colour test get their saturation changed by weight; every other pixel in the box is
     * copied from originPix, so each call starts from the original image. Ends by posting dialog
     * dismissal and a mesh redraw.
     */
    private void changeColor(float weight) {
        if (lipPoint!=null) {
            for (int i = landmarks[1]; i < landmarks[3]; i++) {
                for (int j = landmarks[0]; j < landmarks[2]; j++) {
                    // Pixels are row-major, so row i and column j sit at width*i+j.
                    int index = meshView.bitmap.getWidth() * i + j;
                    int r = (meshView.originPix[index] >> 16) & 0xff;
                    int g = (meshView.originPix[index] >> 8) & 0xff;
                    int b = (meshView.originPix[index]) & 0xff;
                    int a = (meshView.originPix[index] >> 24) & 0xff;
                    // Keeps pixels whose green is low against a weighted geometric mean of red and
                    // blue. With r or b at 0 the ratio is infinite, or NaN if g is also 0, and the
                    // test fails; g at 0 with nonzero r and b gives log 0, negative infinity,
                    // which passes.
                    if ((Math.log(g / (Math.pow(b, 0.391) * Math.pow(r, 0.609)))) < 0.15 && testRegion.contains(j, i)){
                        Color4B color4B = changeSaturation(new Color4B(r, g, b, a), weight);
                        meshView.tempPix[index] = color4B.a << 24 | color4B.r << 16 | color4B.g << 8 | color4B.b;//此处可优化
                    } else {
                        meshView.tempPix[index] = meshView.originPix[index];
                    }

                }
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    meshView.invalidate();
                }
            });
        }
    }

    /**
     * Changes HSL saturation around each pixel's lightness: l and s follow the HSL formulas, and
     * grey pixels (max equals min) come back unchanged. The Color4B passed in is changed in place
     * and returned.
     */
    private Color4B changeSaturation(Color4B color, float weight) {
        int Cmax = 0;
        int Cmin = 0;
        Cmax = Math.max(Math.max(color.r, color.g), color.b);
        Cmin = Math.min(Math.min(color.r, color.g), color.b);
        //  1.  转换为0-1之间
        double cd = (Cmax - Cmin) / 255D;
        double cs = (Cmax + Cmin) / 255D;
        if (cd != 0) {
            double l = cs / 2;
            double s;
            if (l < 0.5) {
                s = cd / cs;
            } else {
                s = cd / (2 - cs);
            }
            double alpha;
            // Positive weight pushes each channel away from 255*l by alpha=1/(1-weight)-1, or by
            // 1/s-1 once weight+s reaches 1. Example: 200,100,100 gives l about 0.588 and s about
            // 0.476; weight 0.2 gives alpha 0.25, so r becomes 212 and g and b 87.
            if (weight >= 0) {
                if (weight + s >= 1) {
                    alpha = s;
                } else {
                    alpha = 1 - weight;
                }
                alpha = 1 / alpha - 1;
                color.b = (int) (color.b + (color.b - 255 * l) * alpha);
                color.g = (int) (color.g + (color.g - 255 * l) * alpha);
                color.r = (int) (color.r + (color.r - 255 * l) * alpha);
            } else {
                alpha = weight;
                color.b = (int) (255 * l + (color.b - 255 * l) * (1 + alpha));
                color.g = (int) (255 * l + (color.g - 255 * l) * (1 + alpha));
                color.r = (int) (255 * l + (color.r - 255 * l) * (1 + alpha));
            }
        }
        return color;
    }

    private Bitmap detectBitmap;
    private Point detectOnlineCenter;
    /**
     * Radius in screen pixels of the area touchUp crops; divided by the mesh scale to get bitmap
     * pixels.
     */
    private int detectRadius = 200;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before any move, the detection icons sit at the view centre.
        if (detectCenter == null){
            detectCenter = new Point(getWidth() / 2, getHeight() / 2);
        }

        if (FaceDetectUtil.getInstance().isOnlineDetect()) {
            if (faceDetect != null){
                Rect rect = new Rect(0,0,getWidth(),getHeight());
                // Half-transparent black over the whole view; the colour goes back to pink
                // afterwards, but the style stays FILL for later draws.
                paint.setColor(Color.parseColor("#80000000"));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(rect,paint);

                paint.setColor(Color.parseColor("#ff6f96"));

                if (!FaceDetectUtil.getInstance().isSearchingFace()) {
                    canvas.drawBitmap(faceDetect,detectCenter.x - faceDetect.getWidth() / 2,
                            detectCenter.y - faceDetect.getHeight() / 2 , paint);
                    // Once searching has stopped, the still icon is drawn and the shared TimeUtils
                    // timer is cancelled.
                    TimeUtils.getInstance().cancelTimer();
                } else {

                    canvas.drawBitmap(faceDetectSearching,detectCenter.x - faceDetectSearching.getWidth() / 2,
                            detectCenter.y - faceDetectSearching.getHeight() / 2 , paint);

                    // The small search icon circles on a radius of 20 pixels around a point 170
                    // pixels right of and below detectCenter, advancing with rotateAngle.
                    int x = detectCenter.x - faceDetectSearch.getWidth() / 2 + 170 - (int)(Math.sin(rotateAngle * Math.PI / 180) * 20);
                    int y = detectCenter.y - faceDetectSearch.getHeight() / 2 + 170 - (int)(Math.cos(rotateAngle * Math.PI / 180) * 20);
                    canvas.drawBitmap(faceDetectSearch,x, y, paint);
                }
            }
        }

        if (FaceDetectUtil.getInstance().isDetectSuccess()) {//人脸识别获取的点，
            if (landmark != null) {
                for (int i = 0; i < landmark.length; i+=2) {

                    // Bitmap to screen: scale the point, add the left edge of the scaled bitmap
                    // centred at the mesh centre, and remove the scaled face offset.
                    int x = (int) (meshView.scale * landmark[i] + (meshView.getCenterX() - (meshView.bitmap.getWidth() / 2) * meshView.scale) - EditManager.getInstance().faceOffsetX * meshView.scale);
                    int y = (int) (meshView.scale * landmark[i + 1] + (meshView.getCenterY() - (meshView.bitmap.getHeight() / 2) * meshView.scale) - EditManager.getInstance().faceOffsetY * meshView.scale);
                    canvas.drawPoint(x, y, paint);
                }
            }

            // When the countdown ends, detection success is cleared and the redraw hides the
            // points.
            TimeUtils.getInstance().startCountDownTimer(1500, 1000, new TimeUtils.CallBack() {
                @Override
                public void timeOver() {
                    FaceDetectUtil.getInstance().setDetectSuccess(false);

                    invalidate();
                }

                @Override
                public void onTick(int currentTime) {

                }
            });
        }
    }

    /**
     * Angle in degrees for the orbiting search icon, kept between 0 and 350 in steps of 10.
     */
    private int rotateAngle = 0;
    /**
     * Starts a 50 ms tick that, while a face search runs, turns the search icon 10 degrees and
     * redraws, a full turn every 36 ticks or 1.8 seconds.
     */
    public void getRotateAngle(){
        rotateAngle = 0;
        TimeUtils.getInstance().startCountDownTimer(Integer.MAX_VALUE, 50, new TimeUtils.CallBack() {
            @Override
            public void timeOver() {
            }

            @Override
            public void onTick(int currentTime) {
                if (FaceDetectUtil.getInstance().isSearchingFace()){
                    rotateAngle += 10;
                    if (rotateAngle >= 360){
                        rotateAngle = rotateAngle%360;
                    }
                    invalidate();
                }
            }

        });
    }

    @Override
    protected void touchUp(float x,float y) {
        if (landmarkMap != null) {
            // Shifting by the offset and back leaves the landmark coordinates unchanged but
            // rebuilds lipCenter, the paths and the regions from the current vertices, and
            // restores mode.
            int current = mode;
            resetFaceInfos(current == 0 ? 1 : 0);
            resetFaceInfos(current);
        }
        if (FaceDetectUtil.getInstance().isOnlineDetect()) {

            // Inverse of onDraw's mapping: screen point to bitmap pixel, stored as the online
            // detection centre.
            int x1 = (int) ((x - (meshView.getCenterX() - (meshView.bitmap.getWidth() / 2) * meshView.scale)) / meshView.scale);
            int y1 = (int) ((y - (meshView.getCenterY() - (meshView.bitmap.getHeight() / 2) * meshView.scale)) / meshView.scale);
            getDetectOnlineCenter().set(x1,y1);
            // Top-left of a square of detectRadius screen pixels around the centre, clamped into
            // the bitmap; the size is then cut so the crop stays inside. Example: scale 2 makes
            // the square 200 bitmap pixels; a touch mapped to (50,400) starts at (0,300), and a
            // bitmap 150 wide trims the width to 150.
            x1 = (int) (x1 - detectRadius / meshView.scale);
            y1 = (int) (y1 - detectRadius / meshView.scale);
            if (x1 < 0) {
                x1 = 0;
            }

            if (x1> meshView.bitmap.getWidth()){
                x1 = meshView.bitmap.getWidth();
            }
            if (y1 < 0) {
                y1 = 0;
            }
            if (y1 > meshView.bitmap.getHeight()){
                y1 = meshView.bitmap.getHeight();
            }
            int wid = (int) (detectRadius * 2 / meshView.scale);
            int hig = (int) (detectRadius * 2 / meshView.scale);
            if (wid + x1 > meshView.bitmap.getWidth()){//截图宽度不要大于原图宽度
                wid = meshView.bitmap.getWidth() - x1;
            }
            if (hig + y1 > meshView.bitmap.getHeight()){//截图高度不要大于原图高度
                hig = meshView.bitmap.getHeight() - y1;
            }
            // A start clamped to the right or bottom edge leaves zero width or height, and no crop
            // is made.
            if (wid > 0 && hig > 0){
                detectBitmap = Bitmap.createBitmap(meshView.bitmap,x1,y1,wid, hig);
                invalidate();
            }
        }
    }

}
