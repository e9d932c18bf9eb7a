/*
 * Draws the face-selection and detection overlay on top of a mesh view and turns touches into face
 * choices, magnifier crops and landmark index maps. setFaces stores the detected faces: one face
 * is applied at once through setLandmark, while several faces are drawn in onDraw as dashed boxes
 * whose hit regions onTouchEnd tests on a tap. Touch moves feed updateMagnifier, which turns
 * screen coordinates into source-bitmap coordinates and crops a square around the finger. The
 * flags in FaceDataHolder (selecting face, showing detect area, detecting) choose what each draw
 * and touch handler does. The view shares meshView with the activity, so setMeshView must be
 * called before any drawing, touch or landmark call.
 */
package com.welnolix.perfectme.view.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.FaceMorphActivity;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.RegionBean;
import com.welnolix.perfectme.face.FaceDataHolder;
import com.welnolix.perfectme.util.FaceMorph;
import com.welnolix.perfectme.util.ScheduleManager;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MorphTouchView extends FaceTouchView {
    /**
     * Copy of the last landmarks given to setLandmark, shifted by the mesh's offsetX4/offsetY4;
     * the caller's array is left as it was.
     */
    private int[] landmarkPoints;
    private FaceMorphActivity activity;
    public FaceInfoBean faceInfoBean = null;
    public float faceScale = 0;
    private Bitmap detectBitmap;
    /**
     * Maps each landmark array position (x at even keys, y at odd keys) to a position in
     * meshView.landmarkCoords; setLandmark and setFaceInfos rebuild it.
     */
    private Map<Integer, Integer> pointIndexMap;
    /**
     * Finger position in source-bitmap pixels, set by updateMagnifier.
     */
    private Point detectOnlineCenter;
    private Paint paint;
    private Bitmap stepOneIcon;
    private Bitmap stepTwoIcon;
    private Bitmap searchIcon;
    private Point touchPoint;
    /**
     * Faces found by detection; onTouchEnd reads an entry by the same list index as the tapped
     * entry of regionBeans.
     */
    private List<FaceInfoBean> faceBeans;
    /**
     * Hit regions rebuilt on each draw while a face is being chosen among more than one.
     */
    private List<RegionBean> regionBeans;

    public MorphTouchView(Context context) {
        super(context);
    }

    public MorphTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStrokeWidth(6);
        paint.setColor(Color.parseColor("#ff6f96"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        stepOneIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step1_icon);
        searchIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon_search);
        stepTwoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_localization_step2_icon);
    }

    /**
     * Scales both mesh views by the region's scale and shifts them so the region's centre moves to
     * the view centre, e.g. width 1080, centre x 340 and scale 2 give a shift of (540 - 340) * 2 =
     * 400; the base view uses meshView's size for its shift too.
     */
    public void focusRegion(RegionBean bean) {
        meshView.setScale(bean.getScale());
        meshView.translate((meshView.getWidth() / 2 - bean.getRectF().centerX()) * bean.getScale(),
                (meshView.getHeight() / 2 - bean.getRectF().centerY()) * bean.getScale());
        baseMeshView.setScale(bean.getScale());
        baseMeshView.translate((meshView.getWidth() / 2 - bean.getRectF().centerX()) * bean.getScale(),
                (meshView.getHeight() / 2 - bean.getRectF().centerY()) * bean.getScale());
    }

    public void setMeshView(TargetMeshView meshView) {
        this.meshView = meshView;
    }

    /**
     * 更新放大镜视图
     *
     * @param x
     * @param y
     */
    @Override
    public void updateMagnifier(float x, float y) {
        if (FaceDataHolder.getInstance().isShowDetectArea() || FaceDataHolder.getInstance().isSelectingFace()) {
            // 计算位图左上角坐标，用于获取位图上相应的点
            int leftTopX = (int) ((x - (meshView.getCenterX() - meshView.sourceBitmap.getWidth() / 2 * meshView.scale)) / meshView.scale);
            int leftTopY = (int) ((y - (meshView.getCenterY() - meshView.sourceBitmap.getHeight() / 2 * meshView.scale)) / meshView.scale);

            setDetectOnlineCenter(new Point(leftTopX, leftTopY));

            // The crop window spans 400 / scale bitmap pixels centred on the touch, so it covers
            // about 400 screen pixels at any zoom; at scale 2 and x 180 it starts at 80 and is 200
            // wide.
            int x1 = (int) (leftTopX - 200 / meshView.scale);
            int y1 = (int) (leftTopY - 200 / meshView.scale);

            if (x1 < 0) {
                x1 = 0;
            }
            if (x1 > meshView.sourceBitmap.getWidth()) {
                x1 = meshView.sourceBitmap.getWidth();
            }
            if (y1 < 0) {
                y1 = 0;
            }
            if (y1 > meshView.sourceBitmap.getHeight()) {
                y1 = meshView.sourceBitmap.getHeight();
            }

            int width = (int) (400 / meshView.scale);
            int height = (int) (400 / meshView.scale);

            // Width and height are cut so the crop ends at the bitmap edge; a window that ends up
            // empty skips the crop and the redraw.
            if (width + x1 > meshView.sourceBitmap.getWidth()) {
                width = meshView.sourceBitmap.getWidth() - x1;
            }
            if (height + y1 > meshView.sourceBitmap.getHeight()) {
                height = meshView.sourceBitmap.getHeight() - y1;
            }

            if (width > 0 && height > 0) {
                detectBitmap = Bitmap.createBitmap(meshView.sourceBitmap, x1, y1,
                        width, height);

                if (FaceDataHolder.getInstance().isSelectingFace()){
                    // While a face is being chosen, the whole source bitmap is passed on to the
                    // activity, not the crop.
                    activity.detectMorphTarget(meshView.sourceBitmap);
                }
                invalidate();
            }

        }
    }

    @Override
    protected void onTouchBegin(float x, float y) {

    }

    @Override
    protected boolean onTouchEnd(float x, float y) {
        try {
            // A tap while choosing a face is tested against each drawn region in list order and
            // the first hit wins; a tap that hits no region, or no regions yet, only returns
            // false.
            if (FaceDataHolder.getInstance().isSelectingFace()) {
                if (regionBeans != null) {
                    for (int i = 0; i < regionBeans.size(); i++) {
                        RegionBean bean = regionBeans.get(i);
                        if (bean.getRegion().contains((int) x, (int) y)) {
                            if (faceBeans != null && faceBeans.size() > i && faceBeans.get(i).getLandmarkInt() != null) {
                                activity.resetDetectState();
                                setLandmark(faceBeans.get(i).getLandmarkInt());
                                // From a photo, the face choice ends here and morphing starts with
                                // a copy of its landmarks; otherwise the copy is stored as
                                // FaceMorph's face1 and the view zooms to the face.
                                if (activity.isFromPhoto){
                                    FaceDataHolder.getInstance().setSelectingFace(false);
                                    activity.loadingDialog.show();
                                    activity.morphWithLandmarks(meshView.sourceBitmap, faceBeans.get(i).getLandmarkInt().clone());
                                }else {
                                    FaceMorph.getInstance().face1 = faceBeans.get(i).getLandmarkInt().clone();
                                    focusRegion(bean);
                                }
                            } else {
                                // A face without landmarks gets a magnifier crop at its box centre
                                // and the view zooms to it.
                                updateMagnifier(bean.getRectF().centerX(), bean.getRectF().centerY());
                                focusRegion(bean);
                            }
                            FaceDataHolder.getInstance().setSelectingFace(false);
                            invalidate();
                            return false;
                        }
                    }

                    return false;
                }
                return false;
            }
        } catch (Exception e) {

        }


        // While detection runs the tap returns false; in every other case that gets here it
        // returns true.
        if (FaceDataHolder.getInstance().isDetecting()) {
            return false;
        }

        return true;
    }

    @Override
    protected void onTouchDown(float x, float y) {
        // The point object is reused across touches; onDraw centres icons on it.
        if (touchPoint == null) {
            touchPoint = new Point();
        }
        touchPoint.set((int) x, (int) y);
        invalidate();
    }

    @Override
    protected void onTouchCancel(float x, float y) {

    }

    @Override
    protected void onTouchMove(float x, float y) {
        // Redraws only once a landmark index map exists; updateMagnifier then redraws on its own
        // when its crop succeeds.
        if (pointIndexMap != null) {
            invalidate();
        }
        updateMagnifier(x, y);
    }

    @Override
    protected void onTouchRelease(float x, float y) {
    }

    @Override
    public Bitmap getDetectBitmap() {
        return detectBitmap;
    }

    @Override
    public Point getDetectOnlineCenter() {
        // Falls back to a new point at (0, 0) and keeps it, so callers never get null.
        if (detectOnlineCenter == null) {
            setDetectOnlineCenter(new Point());
        }
        return detectOnlineCenter;
    }

    @Override
    public void setDetectOnlineCenter(Point detectOnlineCenter) {
        this.detectOnlineCenter = detectOnlineCenter;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first touch, icons are centred in the view.
        if (touchPoint == null) {
            touchPoint = new Point(getWidth() / 2, getHeight() / 2);
        }

        if (FaceDataHolder.getInstance().isSelectingFace()) {
            //绘制区域
            if (faceBeans != null && faceBeans.size() > 1) {
                regionBeans = new ArrayList<>();
                paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
                for (int i = 0; i < faceBeans.size(); i++) {
                    if (faceBeans.get(i) == null) {
                        continue;
                    }
                    RegionBean bean = new RegionBean();

                    RectF rectF = faceBeans.get(i).getRectF();
                    // Face rectangles are moved by the mesh's offsets into view coordinates before
                    // drawing and hit testing.
                    RectF rect = new RectF(rectF.left + meshView.offsetX, rectF.top + meshView.offsetY,
                            rectF.right + meshView.offsetX, rectF.bottom + meshView.offsetY);


                    Path path = new Path();
                    path.moveTo(rect.left, rect.top);
                    path.lineTo(rect.right, rect.top);
                    path.lineTo(rect.right, rect.bottom);
                    path.lineTo(rect.left, rect.bottom);
                    path.close();

                    // setPath with the view-sized region as clip keeps the hit area inside the
                    // view bounds.
                    Region rgn = new Region(new Rect(0, 0, getWidth(), getHeight()));
                    rgn.setPath(path, rgn);

                    canvas.drawRect(rect, paint);
                    bean.setRectF(rect);
                    bean.setRegion(rgn);
                    // Zoom is view width over box width divided by 4.5, at least 1.2: width 1080
                    // and a 300-wide box give 3.6, below 4.5, so 1.2; a 100-wide box gives 10.8 /
                    // 4.5 = 2.4.
                    if (meshView.getWidth() / (rect.right - rect.left) < 4.5) {
                        bean.setScale(1.2f);
                    } else {
                        bean.setScale((meshView.getWidth() / (rect.right - rect.left)) / 4.5f);
                    }
                    regionBeans.add(bean);

                    // Only the first region built for a face is kept on it; later draws leave it
                    // unchanged.
                    if (faceBeans.get(i).getRegionBean() == null) {
                        faceBeans.get(i).setRegionBean(bean);
                    }
                }
                // The dash is removed so the other drawing with this paint stays solid.
                paint.setPathEffect(null);
            }
        }


        if (FaceDataHolder.getInstance().isShowDetectArea() && stepOneIcon != null) {
            //绘制半透明背景
            Rect bgRect = new Rect(0, 0, getWidth(), getHeight());
            // The fill style set here is changed back to stroke once the background is drawn, so
            // the dashed face boxes on later draws stay outlines.
            paint.setColor(Color.parseColor("#80000000"));
            paint.setStyle(Paint.Style.FILL);

            canvas.drawRect(bgRect, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#ff6f96"));

            // Before detection the step-one icon sits at the touch point and scheduled tasks are
            // cancelled; during detection the step-two icon is drawn with a search icon beside it.
            if (!FaceDataHolder.getInstance().isDetecting()) {
                canvas.drawBitmap(stepOneIcon, touchPoint.x - stepOneIcon.getWidth() / 2,
                        touchPoint.y - stepOneIcon.getHeight() / 2, paint);
                ScheduleManager.getInstance().cancel();
            } else {

                canvas.drawBitmap(stepTwoIcon, touchPoint.x - stepTwoIcon.getWidth() / 2,
                        touchPoint.y - stepTwoIcon.getHeight() / 2, paint);
                int transX = 170;
                int transY = 170;
                int anchorX = touchPoint.x - searchIcon.getWidth() / 2+transX;
                int anchorY = touchPoint.y - searchIcon.getHeight() / 2+transY;

                // The search icon circles 20 pixels around a point 170 pixels right of and below
                // the touch: angle 0 puts it 20 above that point, angle 90 puts it 20 to its left.
                int tiltX = anchorX - (int) (20 * Math.sin(rotateAngle * Math.PI / 180));
                int tiltY = anchorY - (int) (20 * Math.cos(rotateAngle * Math.PI / 180));

                canvas.drawBitmap(searchIcon, tiltX, tiltY, paint);
            }
        }

        // Each completed draw clears the pending-redraw flag.
        if (FaceDataHolder.getInstance().isPendingRedraw()) {
            FaceDataHolder.getInstance().setPendingRedraw(false);
        }
    }

    /**
     * Angle in degrees that onDraw uses to place the search icon; getRotateAngle resets it to 0.
     */
    int rotateAngle = 0;

    @Override
    public void getRotateAngle() {
        // Restarts from 0 and schedules RotateTask on this view every 50 ticks of ScheduleManager,
        // up to Integer.MAX_VALUE times.
        rotateAngle = 0;
        ScheduleManager.getInstance().schedule(Integer.MAX_VALUE, 50, new RotateTask(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setActivity(FaceMorphActivity activity) {
        this.activity = activity;
    }

    public void setFaceInfos(FaceInfoBean faceInfoBean) {
        this.faceInfoBean = faceInfoBean;

        // An empty landmark array stores the bean and changes nothing else.
        if (faceInfoBean.getLandmarkInt().length == 0) {
            return;
        }

        pointIndexMap = new HashMap<>();
        // 模型的尺寸
        float meshWidth = meshView.landmarkCoords[2] - meshView.landmarkCoords[0];
        float meshHeight = meshView.landmarkCoords[245] - meshView.landmarkCoords[1];

        for (int i = 0; i < faceInfoBean.getLandmarkInt().length; i += 2) {
            // 算出坐标
            float x1 = faceInfoBean.getLandmarkInt()[i]; // X 坐标
            float y1 = faceInfoBean.getLandmarkInt()[i + 1]; // Y 坐标
            // Landmarks are shifted in place inside the bean's array, while the index below uses
            // the values from before the shift.
            faceInfoBean.getLandmarkInt()[i] = (int) (x1 + meshView.offsetX4);
            faceInfoBean.getLandmarkInt()[i + 1] = (int) (y1 + meshView.offsetY4);

            // 点在pixels中的索引point
            int num = Math.round(x1 / meshWidth) + (int) (Math.round(y1 / meshHeight) * 121);

            pointIndexMap.put(i, num * 2);
            pointIndexMap.put(i + 1, (num * 2 + 1));
        }

        invalidate();
    }

    @Override
    public void setFaces(List<FaceInfoBean> faces) {
        faceBeans = faces;
        // A single face is applied at once; with more than one, onDraw draws boxes to tap.
        if (faceBeans.size() == 1) {
            setLandmark(faceBeans.get(0).getLandmarkInt());
        }
        invalidate();
    }

    @Override
    public void setLandmark(int[] landmarks) {
        // Cloning keeps the caller's array, such as a face bean's landmarks, from being shifted.
        landmarkPoints = landmarks.clone();
        pointIndexMap = new HashMap<>();
        // The scale is set to 1 while initLandmarks may run and the mesh cell size is read, then
        // set back to the saved value at the end.
        float s = meshView.scale;
        meshView.setScale(1);
        // 像素规定的尺寸
        if (meshView.landmarkCoords == null) {
            meshView.initLandmarks();
        }

        float meshWidth = meshView.landmarkCoords[2] - meshView.landmarkCoords[0];
        float meshHeight = meshView.landmarkCoords[245] - meshView.landmarkCoords[1];

        for (int i = 0; i < landmarkPoints.length; i += 2) {
            // 算出坐标
            float x1 = landmarkPoints[i]; // X 坐标
            float y1 = landmarkPoints[i + 1]; // Y 坐标
            landmarkPoints[i] = (int) (x1 + meshView.offsetX4);
            landmarkPoints[i + 1] = (int) (y1 + meshView.offsetY4);

            // 点在pixels中的索引point
            int num = Math.round(x1 / meshWidth) + (int) (Math.round(y1 / meshHeight) * 121);

            pointIndexMap.put(i, num * 2);
            pointIndexMap.put(i + 1, (num * 2 + 1));
        }

        // Indices below 0 are set to 0 and those above the array length to length - 1.
        for (Integer key : pointIndexMap.keySet()) {
            if (pointIndexMap.get(key) < 0) {
                pointIndexMap.put(key, 0);
            }

            if (pointIndexMap.get(key) > meshView.landmarkCoords.length) {
                pointIndexMap.put(key, meshView.landmarkCoords.length - 1);
            }
        }
        meshView.setScale(s);
        invalidate();
    }
}
