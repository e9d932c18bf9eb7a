/*
 * Runs the patch (clone) tool's touch overlay. The user places a center circle and a handle circle
 * over the displayed image, and each patch blends the image region under the center with the
 * region under the handle, then draws the result back at the handle's position. Touch callbacks
 * move either one grabbed circle or only the preview copies of both circles; updatePreview renders
 * the pending patch into the PatchTextureView. historyList and redoList hold CommonBean snapshots
 * that rebuildResult replays through blendPatch, and both share sourceBitmap, resultBitmap and
 * resultCanvas. setup must run on first window focus before drawing or blending; applyAsync
 * replays the history at backup resolution and stores the result in PageCache.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.gledit.GLBasicsEditActivity;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.FaceMorph;
import com.welnolix.perfectme.view.gltouch.LineEquation;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.texture.PatchTextureView;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class GLPatchTouchView extends GLBaseTouchView {
    /**
     * Circle radius in view pixels before zoom. It is drawn as radius * baseSurface.scale, and
     * setRadius keeps it between minRadius and maxRadius.
     */
    public float radius;
    private float minRadius;
    private float maxRadius;
    /**
     * Committed positions of the two circles in view coordinates. previewCenter and previewHandle
     * follow the finger while the pair is dragged and are copied back here in onTouchRelease.
     */
    private PointF center = new PointF();
    private PointF handle = new PointF();
    private Paint linePaint = new Paint();//空心气泡
    private Paint dashPaint = new Paint();
    private Paint blurPaint = new Paint();
    private Path clipPath;
    private Matrix iconMatrix = new Matrix();
    private Bitmap iconBitmap;
    private float contentWidth;
    private float contentHeight;
    /**
     * Set at the end of setup. Until then updatePreview does nothing and onWindowFocusChanged
     * keeps calling setup.
     */
    private boolean initialized;
    /**
     * Chosen in onTouchDown by whether the finger lands inside a circle; onTouchMove tests
     * draggingCenter first.
     */
    private boolean draggingCenter;
    private boolean draggingHandle;
    /**
     * Offset from the finger to the grabbed circle's center, so the circle keeps its position
     * relative to the finger instead of jumping under it.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * True while a single circle is dragged; onDraw then shows the magnifier.
     */
    private boolean magnifying;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Circle positions in unzoomed content coordinates, recorded during touches so onTouchUp can
     * map them back to the screen after zoom or pan.
     */
    private PointF lastCenter = new PointF();
    private PointF lastHandle = new PointF();
    /**
     * Finger minus center (x, y) and finger minus handle (x, y) at touch down, used to move both
     * preview circles together.
     */
    private float[] touchOffsets = new float[4];
    /**
     * Target of resultCanvas: blendPatch erases it, draws resultBitmap into it and returns it.
     * resultBitmap is the input that each patch is applied to.
     */
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    /**
     * While true, onDraw draws no circles, lines or magnifier.
     */
    public boolean paused;
    private Bitmap layerBitmap;
    /**
     * cropAlpha is stored as Float2 and becomes the patch alpha (float2 * 100 + 155, so 1.0 gives
     * 255 and 0 gives 155). blurAmount is stored as Float1 and scales the feather blur. progress
     * is the radius slider value on a 0–100 scale.
     */
    private float cropAlpha = 1f;
    private float blurAmount = 0.7f;
    private int progress = 10;
    private Canvas layerCanvas = new Canvas();
    private Canvas resultCanvas = new Canvas();
    private Paint blendPaint = new Paint();


    //过去所有的笔画
    public List<CommonBean> historyList = new ArrayList<>();//这个列表是建立快照的标准
    public List<CommonBean> redoList = new ArrayList<>();//这个列表用于搜集所有的待回退列表
    private DashPathEffect dashEffect;
    //第二个圈是否显示
    public boolean showSecondCircle = true;
    /**
     * Replaced in blendPatch by the crop at the destination region; onDraw draws nothing while it
     * is invalid.
     */
    private Bitmap previewBitmap;


    /**
     * A software layer lets the BlurMaskFilter on blurPaint render, because mask filters are not
     * drawn by hardware-accelerated canvases on older API levels.
     */
    public GLPatchTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, linePaint);
    }

    /**
     * Needs the view's measured size for the radius limits and the starting positions, so it runs
     * from the first window focus rather than from the constructor.
     */
    private void setup() {
        this.setWillNotDraw(false);
        clipPath = new Path();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        dashPaint = new Paint(linePaint);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));

        // minRadius is half of 10dp. maxRadius is 0.24 of half the shorter content side; for
        // example, 1000x800 content gives 800 / 2 * 0.24 = 96.
        minRadius = DensityUtil.dp(10) / 2f;
        maxRadius = (Math.min(getWidth() - baseSurface.offsetX * 2, getHeight() - baseSurface.offsetY * 2) / 2f) * 0.3f * 0.8f;
        // Slider value 0.3 gives radius = max - (max - min) * 0.7; with max 96 and min 15 that is
        // 39.3. initialized is still false, so the updatePreview inside does nothing yet.
        setRadius(0.3f);
        center.set(getWidth() / 2f, getHeight() / 2f);
        // An offset of 2.5r on both axes puts the circles about 3.54r apart, which is more than
        // 2r, so they start apart and the rotate icon shows.
        handle.set(center.x + radius * 2.5f, center.y + radius * 2.5f);
        syncPreviewPoints();
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_rotate);
        contentWidth = getWidth() - baseSurface.offsetX * 2;
        contentHeight = getHeight() - baseSurface.offsetY * 2;
        blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        blendPaint.setAntiAlias(true);
        blendPaint.setFilterBitmap(true);
        // Two independent mutable copies are needed because blendPatch reads resultBitmap while
        // drawing into sourceBitmap.
        sourceBitmap = PageCache.getInstance().getProcessedBitmap().copy(Bitmap.Config.ARGB_8888, true);
        resultBitmap = PageCache.getInstance().getProcessedBitmap().copy(Bitmap.Config.ARGB_8888, true);
        previewBitmap = Bitmap.createBitmap(ScreenUtil.getScreenWidth() / 3, ScreenUtil.getScreenWidth() / 3, Bitmap.Config.ARGB_8888);
        // Binds resultCanvas to sourceBitmap, so every draw in blendPatch lands in sourceBitmap.
        resultCanvas = new Canvas(sourceBitmap);
        invalidate();
        initialized = true;
        blurPaint = new Paint(dashPaint);
        blurPaint.setColor(Color.BLACK);
        blurPaint.setMaskFilter(new BlurMaskFilter(3f, BlurMaskFilter.Blur.NORMAL));
        dashEffect = new DashPathEffect(new float[]{20, 10}, 0);
        blurPaint.setPathEffect(dashEffect);
        // Defers the first preview until after setup returns; it still renders only if the texture
        // view has set its updated flag.
        postDelayed(this::updatePreview, 300);
    }

    /**
     * Called after a patch is added: turns the handle 30° clockwise around the center and keeps it
     * inside the content, so the next destination sits elsewhere.
     */
    private void rotateHandle() {
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(30, center.x, center.y);
        float[] points = new float[]{handle.x, handle.y};
        rotateMatrix.mapPoints(points);
        handle.x = points[0];
        handle.y = points[1];
        clampToBounds(handle);
        syncPreviewPoints();
        invalidate();
    }

    /**
     * Keeps a circle of zoomed radius inside the on-screen content rectangle, whose center is the
     * view center plus the surface translation. For example, view width 1080, no translation,
     * content 1000 and scale 1 give a right edge at 1040, so with r = 40 an x of 1020 becomes
     * 1000. The left check runs after the right check and wins if the circle is wider than the
     * content.
     */
    private void clampToBounds(PointF p) {
        float r = radius * baseSurface.scale;
        if (p.x + r > getWidth() / 2f + baseSurface.getTranslationX() + contentWidth / 2 * baseSurface.scale) {
            p.x = getWidth() / 2f + baseSurface.getTranslationX() + contentWidth / 2 * baseSurface.scale - r;
        }
        if (p.x - r < getWidth() / 2f + baseSurface.getTranslationX() - contentWidth / 2 * baseSurface.scale) {
            p.x = getWidth() / 2f + baseSurface.getTranslationX() - contentWidth / 2 * baseSurface.scale + r;
        }
        if (p.y + r > getHeight() / 2f + baseSurface.getTranslationY() + contentHeight / 2 * baseSurface.scale) {
            p.y = getHeight() / 2f + baseSurface.getTranslationY() + contentHeight / 2 * baseSurface.scale - r;
        }
        if (p.y - r < getHeight() / 2f + baseSurface.getTranslationY() - contentHeight / 2 * baseSurface.scale) {
            p.y = getHeight() / 2f + baseSurface.getTranslationY() - contentHeight / 2 * baseSurface.scale + r;
        }
    }

    private PointF previewCenter = new PointF();
    private PointF previewHandle = new PointF();

    /***
     * 补丁的唯一更新
     * @param useBackUp 新保存补丁 or 预览
     */
    public void rebuildResult(boolean useBackUp) {
        //重新刷新底部预览
        Bitmap pageBitmap = useBackUp ? PageCache.getInstance().getBackupBitmap() : PageCache.getInstance().getProcessedBitmap();
        // Starts the chain from a fresh copy of the page bitmap: the backup bitmap for a full-size
        // apply, the processed bitmap for preview. With an empty history the result is just this
        // copy.
        BitmapUtils.recycleBitmap(resultBitmap);
        resultBitmap = pageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // blendPatch reads resultBitmap and returns the shared sourceBitmap, so a copy becomes the
        // next input and the patches stack in order. Without the copy, the next blendPatch would
        // erase its own input.
        for (CommonBean commonBean : historyList) {
            Bitmap patch = blendPatch(commonBean, useBackUp);
            BitmapUtils.recycleBitmap(resultBitmap);
            resultBitmap = patch.copy(Bitmap.Config.ARGB_8888, true);
        }
        ((GLBasicsEditActivity) getContext()).setRedoEnabled(redoList.size() > 0);
        ((GLBasicsEditActivity) getContext()).setUndoEnabled(historyList.size() > 0);
        if (!useBackUp) {
            updatePreview();
        }
    }

    /**
     * The snapshot is taken before rotateHandle, so the stored patch uses the handle position the
     * user saw.
     */
    public void addPatch() {
        historyList.add(getCommonBean());
        rotateHandle();
        rebuildResult(false);
    }

    /**
     * Returns null and changes nothing when there is nothing to redo.
     */
    public CommonBean redo() {
        if (redoList.size() > 0) {
            CommonBean commonBean = redoList.get(redoList.size() - 1);
            historyList.add(commonBean);
            redoList.remove(redoList.size() - 1);  //在回归列表中 删除已经执行过的
            rebuildResult(false);
            return commonBean;
        }
        return null;
    }

    /**
     * Returns null and changes nothing when the history is empty.
     */
    public CommonBean undo() {
        if (historyList.size() > 0) {
            CommonBean commonBean = historyList.get(historyList.size() - 1);
            redoList.add(commonBean);
            historyList.remove(historyList.size() - 1);
            rebuildResult(false);
            return commonBean;
        }
        return null;
    }

    public void updatePreview() {
        try {
            // The flag is cleared before rendering, so calls made between two texture updates
            // render only once. The pending patch is blended at preview resolution, and exceptions
            // are swallowed.
            if (((PatchTextureView) baseSurface).updated && initialized) {
                ((PatchTextureView) baseSurface).updated = false;
                Bitmap bitmap = blendPatch(getCommonBean(), false);
                ((PatchTextureView) baseSurface).setPatchBitmap(bitmap);
                invalidate();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the view-space points together with the surface center and zoom they were measured
     * against (PointF3, Float4). This lets computeRegion turn them into image pixels later even if
     * the zoom has changed. Float3 holds the radius.
     */
    public CommonBean getCommonBean() {
        CommonBean commonBean = new CommonBean();
        commonBean.setPointF1(new PointF(center.x, center.y));
        commonBean.setPointF2(new PointF(handle.x, handle.y));
        commonBean.setPointF3(new PointF(baseSurface.centerX, baseSurface.centerY));
        commonBean.setInt1(progress);
        commonBean.setFloat1(blurAmount);
        commonBean.setFloat2(cropAlpha);
        commonBean.setFloat3(radius);
        commonBean.setFloat4(baseSurface.scale);
        return commonBean;
    }

    /**
     * Also writes the clamped radius back. It returns the radius as a percentage of the distance
     * from the view center to the nearest content edge, capped at maxRadius; for example, radius
     * 48 with a cap of 96 gives 50.
     */
    public int getMaxRadiusProgress() {
        radius = Math.max(Math.min(radius, maxRadius), minRadius);
        return (int) (radius * 100 / distanceToEdge(new PointF(getWidth() / 2f, getHeight() / 2f)));
    }


    /**
     * Draws the dashed center circle and the solid handle circle over blurred black shadows. It
     * then clips out both circles and draws the connecting dashed line, so the line shows only in
     * the gap between them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!BitmapUtils.isBitmapValid(previewBitmap)) return;
        // Reset every frame so the line, icon and magnifier always use white.
        linePaint.setColor(Color.WHITE);
        if (!paused) {
            clipPath.reset();
            clipPath.addCircle(previewCenter.x, previewCenter.y, radius * baseSurface.scale, Path.Direction.CW);
            // Put back here because the handle shadow below clears the path effect.
            blurPaint.setPathEffect(dashEffect);
            canvas.drawPath(clipPath, blurPaint);
            canvas.drawCircle(previewCenter.x, previewCenter.y, radius * baseSurface.scale, dashPaint);
            if (showSecondCircle) {
                blurPaint.setPathEffect(null);
                canvas.drawCircle(previewHandle.x, previewHandle.y, radius * baseSurface.scale, blurPaint);
                canvas.drawCircle(previewHandle.x, previewHandle.y, radius * baseSurface.scale, linePaint);
            }
            canvas.save();
            clipPath.reset();
            // An inverse fill makes the clip everything outside both circles.
            clipPath.setFillType(Path.FillType.INVERSE_WINDING);
            clipPath.addCircle(previewCenter.x, previewCenter.y, radius * baseSurface.scale, Path.Direction.CCW);
            clipPath.addCircle(previewHandle.x, previewHandle.y, radius * baseSurface.scale, Path.Direction.CCW);
            canvas.clipPath(clipPath);
            //通过剪切线来达成遮罩层的效果
            clipPath.reset();
            clipPath.moveTo(previewCenter.x, previewCenter.y);
            clipPath.lineTo(previewHandle.x, previewHandle.y);
            blurPaint.setPathEffect(dashEffect);
            canvas.drawPath(clipPath, blurPaint);
            //绘制线条
            canvas.drawLine(previewCenter.x, previewCenter.y, previewHandle.x, previewHandle.y, dashPaint);

            canvas.restore();
            // The centers being more than one zoomed diameter apart means the circles do not
            // overlap, so there is room for the icon.
            if (Vector2.distance(previewCenter, previewHandle) > radius * 2 * baseSurface.scale) {
                drawRotateIcon(canvas);
            }
            // While the magnifier is shown, the cancel button is hidden; onTouchRelease shows it
            // again.
            if (magnifying && radius < DensityUtil.dp(50)) {
                ((GLBasicsEditActivity) getContext()).mIvCancel.setVisibility(View.INVISIBLE);
                drawMagnifier(canvas);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // setup runs only once, on the first focus gain after which initialized is true.
        if (!initialized && hasWindowFocus) setup();
    }

    /**
     * Stored as Float1 in the next snapshot and used as the feather strength in createFeatherMask.
     */
    public void setBlur(float progress) {
        blurAmount = progress;
        updatePreview();
    }

    public void setCropAlpha(float progress) {
        cropAlpha = progress;
        updatePreview();
    }

    /**
     * Maps 0..1 linearly onto minRadius..maxRadius (0 gives minRadius, 1 gives maxRadius). All
     * four points are then re-clamped so a larger circle stays inside the content.
     */
    public void setRadius(float progress) {
        this.progress = (int) (progress * 100);
        radius = maxRadius - (maxRadius - minRadius) * (1 - progress);
        radius = Math.max(Math.min(radius, maxRadius), minRadius);
        clampToBounds(center);
        clampToBounds(handle);
        clampToBounds(previewCenter);
        clampToBounds(previewHandle);
        updatePreview();
        invalidate();
    }

    /**
     * Returns the smallest absolute distance from p to the four on-screen content edges, capped at
     * maxRadius. At the center of 1000-wide content at scale 1, each horizontal distance is 500,
     * so the cap decides.
     */
    private float distanceToEdge(PointF p) {
        float cropWidth = contentWidth;
        float cropHeight = contentHeight;
        //各边距离
        float dLeft = Math.abs(getWidth() / 2f + baseSurface.getTranslationX() + cropWidth / 2 * baseSurface.scale - p.x);
        float dRight = Math.abs(p.x - (getWidth() / 2f + baseSurface.getTranslationX() - cropWidth / 2 * baseSurface.scale));
        float dTop = Math.abs(getHeight() / 2f + baseSurface.getTranslationY() + cropHeight / 2 * baseSurface.scale - p.y);
        float dBottom = Math.abs(p.y - (getHeight() / 2f + baseSurface.getTranslationY() - cropHeight / 2 * baseSurface.scale));
        return Math.min(Math.min(Math.min(dLeft, dRight), Math.min(dTop, dBottom)), maxRadius);
    }

    /**
     * Maps the handle into processed-bitmap pixels: its offset from the surface center is divided
     * by the zoom and multiplied by the image-to-content ratio. The crop square is kept inside the
     * image, taken from the last blended sourceBitmap, and enlarged in a corner. Exceptions are
     * ignored.
     */
    private void drawMagnifier(Canvas canvas) {
        try {
            //源码宽
            float imageWidth = PageCache.getInstance().getProcessedBitmap().getWidth();
            float imageHeight = PageCache.getInstance().getProcessedBitmap().getHeight();
            float scaleX = imageWidth / (getWidth() - baseSurface.offsetX * 2f);
            float scaleY = imageHeight / (getHeight() - baseSurface.offsetY * 2f);
            //手柄在源图上的位置
            int x = (int) (imageWidth / 2f - (baseSurface.centerX - handle.x) * scaleX / baseSurface.scale);
            int y = (int) (imageHeight / 2f - (baseSurface.centerY - handle.y) * scaleY / baseSurface.scale);
            // The cast applies before doubling, so radius 39.3 gives 39 * 2 = 78.
            int r = (int) radius * 2;
            if (x + (r * scaleX) > imageWidth) {
                x = (int) (imageWidth - r * scaleX);
            }
            if (y + (r * scaleY) > imageHeight) {
                y = (int) (imageHeight - r * scaleY);
            }
            if (x < r * scaleX) {
                x = (int) (r * scaleX);
            }
            if (y < r * scaleY) {
                y = (int) (r * scaleY);
            }
            Bitmap bitmap = sourceBitmap;//当前图
            bitmap = Bitmap.createBitmap(bitmap, (int) (x - r * scaleX), (int) (y - r * scaleY), (int) (r * scaleX * 2), (int) (r * scaleY * 2));
            bitmap = BitmapUtils.scaleToSize(bitmap, r * 1.3f, r * 1.3f);
            Matrix matrix = new Matrix();
            // The crop is scaled to 1.3r and then by 120dp / r, so it is drawn at about 156dp
            // whatever the radius.
            float scale = DensityUtil.dp(60) * 2 / (float) r;
            matrix.setScale(scale, scale);
            float scaledSize = bitmap.getWidth() * scale;
            //手指靠近左上角时放到左下角
            if (lastTouchX < 30 + scaledSize && lastTouchY < 30 + scaledSize) {
                // If the finger is inside the top-left area the magnifier would cover, the
                // magnifier moves to the bottom-left corner.
                matrix.postTranslate(10, getHeight() - scaledSize - 10);
            } else {
                matrix.postTranslate(10, 10);
            }
            canvas.drawBitmap(bitmap, matrix, linePaint);
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean onTouchDown(MotionEvent event) {
        // no touch is ignored
        return true;
    }

    /**
     * Refreshes the preview once the gesture ends.
     */
    @Override
    protected void onTouchEnd() {
        updatePreview();
    }

    /**
     * Commits the preview positions as the real ones and refreshes after 100 ms. It also brings
     * back the cancel button and the second circle hidden at touch down.
     */
    @Override
    protected void onTouchRelease(float x, float y) {
        magnifying = false;
        center.set(previewCenter);
        handle.set(previewHandle);
        postDelayed(this::updatePreview, 100);
        ((GLBasicsEditActivity) getContext()).mIvCancel.setVisibility(View.VISIBLE);
        showSecondCircle = true;
        invalidate();
    }

    /**
     * Intersects the center-to-handle line with the handle circle and takes the intersection
     * nearer the center, which is the rim point facing the center. The icon is placed there.
     */
    private void drawRotateIcon(Canvas canvas) {
        PointF[] intersections = circleLineIntersections(previewCenter, previewHandle, previewHandle, radius * baseSurface.scale);
        if (intersections.length == 2) {//两个交点
            PointF nearPoint;
            if (Vector2.distance(intersections[0], previewCenter) < Vector2.distance(intersections[1], previewCenter)) {
                nearPoint = intersections[0];
            } else {
                nearPoint = intersections[1];
            }
            iconMatrix.setTranslate(nearPoint.x, nearPoint.y);
            // Direction from the handle to the center. A center directly left of the handle gives
            // 180°, so the icon is rotated by 135°.
            float angle = angleBetween(previewCenter, previewHandle);
            iconMatrix.postRotate(angle - 45, nearPoint.x, nearPoint.y);
            canvas.drawBitmap(iconBitmap, iconMatrix, linePaint);
        }
    }


    /**
     * Ends the magnifier when the base class resets the gesture.
     */
    @Override
    protected boolean onTouchReset(MotionEvent event) {
        magnifying = false;
        invalidate();
        return true;
    }

    /**
     * Degrees in [0, 360) of the vector from p to center in y-down screen coordinates. For
     * example, center (0,0) and p (10,10) give atan2(-10, -10) = -135, which becomes 225.
     */
    public float angleBetween(PointF center, PointF p) {
        float angle = (float) Math.toDegrees(Math.atan2(center.y - p.y, center.x - p.x));
        return angle < 0 ? angle + 360 : angle;
    }

    /**
     * Replays the whole history at backup resolution in the task given to ThreadUtil.execute and
     * stores the result in PageCache. The callback is invoked from that task on success and on
     * exception alike.
     */
    public void applyAsync(OnFinishCallback callback) {
        ThreadUtil.execute(() -> {
            try {
                BitmapUtils.recycleBitmap(sourceBitmap);
                BitmapUtils.recycleBitmap(resultBitmap);
                // The copy keeps the backup's own config, and resultCanvas is re-bound because the
                // old sourceBitmap was recycled.
                sourceBitmap = PageCache.getInstance().getBackupBitmap().copy(PageCache.getInstance().getBackupBitmap().getConfig(), true);
                resultCanvas.setBitmap(sourceBitmap);
                rebuildResult(true);
                PageCache.getInstance().setProcessedBitmap(resultBitmap, true);
                callback.onFinish();
            } catch (Exception e) {
                callback.onFinish();
            }


        });
    }

    /**
     * @param commonBean 将原图和补丁的内容绘制到 sourceBitmap 上
     */
    public Bitmap blendPatch(CommonBean commonBean, boolean applyChanges) {
        // Copies resultBitmap into the erased sourceBitmap and crops the regions under PointF1 and
        // PointF2. It passes both crops to FaceMorph.seamlessClone, masks the output with a
        // feathered circle and draws it back at the PointF2 region. It returns the shared
        // sourceBitmap, so callers copy it before the next call.
        try {
            // When either bitmap is invalid, nothing is drawn and sourceBitmap comes back as it
            // is.
            if (!BitmapUtils.isBitmapValid(resultBitmap) || !BitmapUtils.isBitmapValid(sourceBitmap))
                return sourceBitmap;
            sourceBitmap.eraseColor(Color.TRANSPARENT);
            resultCanvas.drawBitmap(resultBitmap, 0, 0, linePaint);
            int[] startRegion = computeRegion(commonBean, commonBean.getPointF1(), applyChanges);
            Bitmap startPatch = Bitmap.createBitmap(resultBitmap, startRegion[0], startRegion[1], startRegion[2], startRegion[3]);
            int[] destRegion = computeRegion(commonBean, commonBean.getPointF2(), applyChanges);
            // The margin is 10% of the region width: a 200-pixel region gets 20, giving a 240x240
            // crop from (x - 20, y - 20).
            int offset = (int) (destRegion[2] * 0.10f);
            //判断是否需要扩大: 当前坐标, 宽加上偏移量
            Bitmap destPatch;
            boolean hasTrueOffset = false;
            // The margin is used only when the enlarged crop lies strictly inside the bitmap on
            // every side; otherwise the plain region is cropped.
            if (destRegion[0] - offset <= 0 || destRegion[0] + destRegion[2] + offset >= sourceBitmap.getWidth() || destRegion[1] - offset <= 0 || destRegion[1] + destRegion[3] + offset >= sourceBitmap.getHeight()) {
                //结果图越界了
                destPatch = Bitmap.createBitmap(resultBitmap, destRegion[0], destRegion[1], destRegion[2], destRegion[3]);
            } else {
                hasTrueOffset = true;
                destPatch = Bitmap.createBitmap(resultBitmap, destRegion[0] - offset, destRegion[1] - offset, destRegion[2] + offset * 2, destRegion[3] + offset * 2);
            }
            Mat mat = new Mat();
            // The blended output is written into the native Mat whose address is passed.
            FaceMorph.seamlessClone(destPatch, startPatch, mat.getNativeObjAddr());
            Bitmap patchBitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(mat, patchBitmap);
            // If the output width differs from the destination crop, it is resized to a square
            // matching the start crop plus any margin.
            if (patchBitmap.getWidth() != destPatch.getWidth()) {
                if (hasTrueOffset) {
                    patchBitmap = BitmapUtils.scaleToSize(patchBitmap, startPatch.getWidth() + offset * 2.0, startPatch.getWidth() + offset * 2.0);
                } else {
                    patchBitmap = BitmapUtils.scaleToSize(patchBitmap, startPatch.getWidth(), startPatch.getWidth());
                }
            }
            //缩放到的大小
            if (hasTrueOffset) {
                layerBitmap = Bitmap.createBitmap(destRegion[2] + offset * 2, destRegion[3] + offset * 2, Bitmap.Config.ARGB_8888);
            } else {
                layerBitmap = Bitmap.createBitmap(destRegion[2], destRegion[3], Bitmap.Config.ARGB_8888);
            }
            layerBitmap.eraseColor(Color.TRANSPARENT);
            layerCanvas.setBitmap(layerBitmap);
            // Clears the blend state left by the previous call.
            blendPaint.setXfermode(null);
            blendPaint.setMaskFilter(null);
            blendPaint.setAlpha(255);
            Bitmap featherMask;
            if (hasTrueOffset) {
                // The mask circle is shrunk by the margin, so its soft edge fades out inside the
                // enlarged layer.
                featherMask = createFeatherMask(commonBean.getFloat1(), destPatch.getWidth(), offset);
            } else {
                featherMask = createFeatherMask(commonBean.getFloat1(), destPatch.getWidth(), 0);
            }
            layerCanvas.drawBitmap(featherMask, 0, 0, null);
            blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            blendPaint.setMaskFilter(null);
            // Maps cropAlpha 0..1 onto alpha 155..255.
            blendPaint.setAlpha((int) (commonBean.getFloat2() * 100) + 155);
            // SRC_IN keeps patch pixels only where the mask has alpha, which gives the patch a
            // soft round edge.
            layerCanvas.drawBitmap(patchBitmap, 0, 0, blendPaint);
            // Same inputs as destRegion, so it is the same rectangle.
            int[] dstRegion = computeRegion(commonBean, commonBean.getPointF2(), applyChanges);
            blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            if (hasTrueOffset) {
                // Drawn with a null paint (source-over), so the transparent corners of the layer
                // leave the image underneath unchanged.
                resultCanvas.drawBitmap(layerBitmap, dstRegion[0] - offset, dstRegion[1] - offset, null);
            } else {
                resultCanvas.drawBitmap(layerBitmap, dstRegion[0], dstRegion[1], null);
            }
            // Crops the patched area at the destination region.
            previewBitmap = Bitmap.createBitmap(sourceBitmap, dstRegion[0], dstRegion[1], dstRegion[2], dstRegion[3]);
            BitmapUtils.recycleBitmap(startPatch);
            BitmapUtils.recycleBitmap(patchBitmap);
            BitmapUtils.recycleBitmap(destPatch);
        } catch (Exception e) {
        }
        return sourceBitmap;
    }

    /**
     * Has three modes: drag the center, drag the handle, or move both preview circles together.
     * Only the first two change the committed points and refresh the patch preview.
     */
    @Override
    protected void onTouchMove(float x, float y) {
        lastTouchX = x;
        lastTouchY = y;
        if (draggingCenter) {
            center.set(x + dragOffsetX, y + dragOffsetY);
            previewCenter.set(x + dragOffsetX, y + dragOffsetY);
            clampToBounds(center);
            clampToBounds(previewCenter);
            // Recorded in content coordinates so onTouchUp can re-map the point after zoom or pan.
            lastCenter.set(screenToImage(center));
            updatePreview();
            invalidate();
        } else if (draggingHandle) {
            handle.set(x + dragOffsetX, y + dragOffsetY);
            previewHandle.set(x + dragOffsetX, y + dragOffsetY);
            clampToBounds(handle);
            clampToBounds(previewHandle);
            lastHandle.set(screenToImage(handle));
            updatePreview();
            invalidate();
        } else if (isTouching) {
            //按按下时记录的偏移量移动预览位置
            previewCenter.x = x - touchOffsets[0];
            previewCenter.y = y - touchOffsets[1];
            previewHandle.x = x - touchOffsets[2];
            previewHandle.y = y - touchOffsets[3];
            //更新预览位置, 不改变正真的位置
            invalidate();
        }
    }

    /**
     * Inverse of screenToImage. With view width 1080, content 1000, no translation and scale 2,
     * content x 600 maps to 540 + 100 * 2 = 740.
     */
    public PointF imageToScreen(PointF p) {
        float screenX = getWidth() / 2f + baseSurface.getTranslationX() - (contentWidth / 2f - p.x) * baseSurface.scale;
        float screenY = getHeight() / 2f + baseSurface.getTranslationY() - (contentHeight / 2f - p.y) * baseSurface.scale;
        return new PointF(screenX, screenY);
    }

    /**
     * Maps the committed circles back from content coordinates, so they stay on the same image
     * spot after the base class zooms or pans.
     */
    @Override
    protected void onTouchUp(MotionEvent event) {
        center.set(imageToScreen(lastCenter));
        handle.set(imageToScreen(lastHandle));
        syncPreviewPoints();
        invalidate();
    }


    /**
     * Snaps both preview circles to the committed positions.
     */
    private void syncPreviewPoints() {
        previewHandle.set(handle.x, handle.y);
        previewCenter.set(center.x, center.y);
    }

    /**
     * Draws a blurred filled circle of radius size / 2 - diff in a square of side size, to be used
     * as an alpha mask.
     */
    private Bitmap createFeatherMask(float featherAmount, int size, float diff) {
        Paint maskPaint = new Paint();
        // Blur radius = radius * feather * 0.13; radius 40 with feather 0.7 gives 3.64. The 0.001
        // floor keeps the radius above zero, which BlurMaskFilter requires.
        maskPaint.setMaskFilter(new BlurMaskFilter(Math.max(radius * featherAmount * 0.13f, 0.001f), BlurMaskFilter.Blur.NORMAL));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - diff, maskPaint);
        return bitmap;
    }


    /**
     * Notified when applyAsync has finished, whether it succeeded or failed.
     */
    public interface OnFinishCallback {
        void onFinish();
    }

    /**
     * Turns a stored view point into the square around it in image pixels. pixelScale is the
     * backup width over the content width, and the point's offset from the stored surface center
     * is divided by the stored zoom. The center is kept at least one scaled radius inside the
     * image. The result is [left, top, width, height], divided by ratio for the preview.
     */
    public int[] computeRegion(CommonBean commonBean, PointF pointF, boolean applyChanges) {
        float sourceWidth = PageCache.getInstance().getBackupBitmap().getWidth();//原图
        float sourceHeight = PageCache.getInstance().getBackupBitmap().getHeight();//原图


        float offset = commonBean.getFloat3();
        float pixelScaleX = sourceWidth / (getWidth() - baseSurface.offsetX * 2f);
        float pixelScaleY = sourceHeight / (getHeight() - baseSurface.offsetY * 2f);
        // A point at the stored surface center maps to the image center, sourceWidth / 2.
        int lx = (int) (sourceWidth / 2f - (commonBean.getPointF3().x - pointF.x) * pixelScaleX / commonBean.getFloat4());
        int ty = (int) (sourceHeight / 2f - (commonBean.getPointF3().y - pointF.y) * pixelScaleY / commonBean.getFloat4());
        // Example: a backup width of 3000 over content 1000 gives pixelScaleX 3, so radius 40
        // needs 120 pixels of room on each side.
        if (lx + commonBean.getFloat3() * pixelScaleX > sourceWidth) {
            lx = (int) (sourceWidth - offset * pixelScaleX);
        }
        if (ty + offset * pixelScaleY > sourceHeight) {
            ty = (int) (sourceHeight - offset * pixelScaleY);
        }
        if (lx < offset * pixelScaleX) {
            lx = (int) (offset * pixelScaleX);
        }
        if (ty < offset * pixelScaleY) {
            ty = (int) (offset * pixelScaleY);
        }
        //预览时换算到预览图的尺寸
        float ratio;
        if (applyChanges) {
            ratio = 1.0f;
        } else {
            // For preview, the ratio is backup width over processed width; for example, 3000 /
            // 1500 gives 2, so a 240-pixel region becomes 120.
            ratio = (float) PageCache.getInstance().getBackupBitmap().getWidth() / PageCache.getInstance().getProcessedBitmap().getWidth();
        }
        // The left edge is shifted by the radius inline in centerX below; the top edge is shifted
        // here.
        ty = (int) (ty - offset * pixelScaleY);
        int roiWidth = (int) (2.0f * offset * pixelScaleX);
        int roiHeight = (int) (2.0f * offset * pixelScaleY);

        int centerX = (int) (((int) (lx - offset * pixelScaleX) + roiWidth / 2) / ratio);
        int centerY = (int) ((ty + roiHeight / 2) / ratio);
        int newWidth = (int) (roiWidth / ratio);
        int newHeight = (int) (roiHeight / ratio);
        int newLX = centerX - newWidth / 2;
        int newTY = centerY - newHeight / 2;
        // Only the left and top are clamped, to 0; the width and height are returned unchanged.
        return new int[]{Math.max(newLX, 0), Math.max(newTY, 0), newWidth, newHeight};
    }

    /**
     * When touch is disabled, the touch is refused. Otherwise it decides the mode, records the
     * finger offsets and content-space positions, and hides the second circle until release.
     */
    @Override
    protected boolean onTouchDown(float x, float y) {
        if (!touchEnabled) return false;
        isTouching = true;
        lastTouchX = x;
        lastTouchY = y;
        // The hit test compares the finger with the unzoomed radius.
        draggingCenter = Vector2.distance(new PointF(x, y), center) < radius;
        draggingHandle = Vector2.distance(new PointF(x, y), handle) < radius;
        previewHandle.set(handle.x, handle.y);
        previewCenter.set(center.x, center.y);
        touchOffsets[0] = x - center.x;
        touchOffsets[1] = y - center.y;
        touchOffsets[2] = x - handle.x;
        touchOffsets[3] = y - handle.y;
        //原图上的点
        lastHandle.set(screenToImage(handle));
        lastCenter.set(screenToImage(center));
        if (draggingHandle) {
            magnifying = true;
            isTouching = false;
            dragOffsetX = handle.x - x;
            dragOffsetY = handle.y - y;
        }
        // If the finger is inside both circles, this block runs last and overwrites the drag
        // offsets, and onTouchMove tests draggingCenter first, so the center moves.
        if (draggingCenter) {
            magnifying = true;
            isTouching = false;
            dragOffsetX = center.x - x;
            dragOffsetY = center.y - y;
        }
        // A grabbed circle moves alone: no pan until the finger lifts (ZoomTouchView restores it).
        touchEnabled = !draggingCenter && !draggingHandle;
        //是否显示圈圈是
        showSecondCircle = false;
        invalidate();
        return false;
    }

    /**
     * Always returns two points. A vertical line or a negative discriminant falls back to the top
     * and bottom of the circle, and a horizontal line gives its left and right points.
     */
    public static PointF[] circleLineIntersections(PointF p1, PointF p2, PointF circleCenter, float circleRadius) {
        PointF[] intersections = new PointF[2];
        LineEquation line = new LineEquation(p1, p2);

        // A line with no finite slope cannot use y = mx + c, so the points straight above and
        // below the circle center are used.
        if (!line.isNonVertical()) {
            intersections[0] = new PointF(circleCenter.x, (float) (circleCenter.y - circleRadius));
            intersections[1] = new PointF(circleCenter.x, (float) (circleCenter.y + circleRadius));
            return intersections;
        }
        if (line.slope == 0) {
            intersections[0] = new PointF(circleCenter.x - circleRadius, circleCenter.y);
            intersections[1] = new PointF(circleCenter.x + circleRadius, circleCenter.y);
            return intersections;
        }

        // Substitutes y = mx + c into the circle equation to get Ax² + Bx + C = 0. For example,
        // the line y = x and a circle at (10,10) with r = 5 give A 2, B -40, C 175 and roots of
        // about 13.54 and 6.46.
        float A = (float) (Math.pow(line.slope, 2) + 1);
        float B = (float) (2 * (line.slope * line.intercept - line.slope * circleCenter.y - circleCenter.x));
        float C = (float) (Math.pow(circleCenter.x, 2) + Math.pow(line.intercept - circleCenter.y, 2) - Math.pow(circleRadius, 2));

        float delta = (float) (Math.pow(B, 2) - 4 * A * C);
        // Only the fallback case; when the line passes through the circle center, as in
        // drawRotateIcon, the discriminant is not negative in exact arithmetic.
        if (delta < 0) {
            intersections[0] = new PointF(circleCenter.x, (float) (circleCenter.y - circleRadius));
            intersections[1] = new PointF(circleCenter.x, (float) (circleCenter.y + circleRadius));
        } else {
            float x1 = (float) ((-B + Math.sqrt(delta)) / (2 * A));
            float y1 = (float) (line.slope * x1 + line.intercept);
            intersections[0] = new PointF(x1, y1);

            float x2 = (float) ((-B - Math.sqrt(delta)) / (2 * A));
            float y2 = (float) (line.slope * x2 + line.intercept);
            intersections[1] = new PointF(x2, y2);
        }
        return intersections;
    }

    /**
     * Converts a screen point to unzoomed content coordinates. With view width 1080, content 1000,
     * no translation and scale 2, screen x 740 gives 500 - (540 - 740) / 2 = 600.
     */
    public PointF screenToImage(PointF p) {
        float imageX = (contentWidth / 2f) - ((getWidth() / 2f + baseSurface.getTranslationX()) - p.x) / baseSurface.scale;
        float imageY = (contentHeight / 2f) - ((getHeight() / 2f + baseSurface.getTranslationY()) - p.y) / baseSurface.scale;
        return new PointF(imageX, imageY);
    }
}
