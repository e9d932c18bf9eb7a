/*
 * Draws selective adjustment points over a texture view and turns touches into SelectiveVM edits.
 * Points are stored as fractions of PointMarker.getRenderRect() and converted to screen
 * coordinates on every press, drag and draw. A gesture runs onTouchDown into press for hit
 * testing, then onTouchMove into dragSelected, then onTouchUp into release. A tap on empty space
 * adds a point, a first tap on a point selects it, a second tap opens its popup, and a move of
 * more than 4 px drags it. State changes call recycle().
 */
package app.subfunc;

import app.brush.BaseFilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.welnolix.perfectme.tone.vm.SelectiveVM;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.util.List;

import app.curve3.AdjustState2;

import overlay.CrosshairDrawable;
import overlay.PointMarker;

import app.util6.Vector2D;
import app.util7.DensityUtil;

// 编辑视图关联VM关联view
public class SelectiveToneView extends BaseFilter {

    private final Context context;

    private static final float HIT_RADIUS = DensityUtil.dp2px(14);
    private static final float STROKE_WIDTH = DensityUtil.dp2px(2);
    /**
     * A touch within 16 dp of a marker centre (14 dp radius plus 2 dp stroke) hits it.
     */
    private static final float HIT_THRESHOLD = HIT_RADIUS + STROKE_WIDTH;

    private RadialGradient scopeGradient;

    private CrosshairDrawable crosshair;
    private PointMarker pointMarker;

    // 当前是否正在调节
    private boolean active = true;

    /**
     * pressed lasts from down to up; dragging starts only once a press on a point has moved more
     * than 4 px from downPoint.
     */
    private boolean dragging = false;
    private boolean pressed = false;

    private final SelectiveVM viewModel;

    private boolean showOverlay = true;

    /**
     * drawOverlay draws nothing while locked, inactive or with showOverlay off, but only active
     * gates touch handling.
     */
    private boolean locked = false;
    private boolean showScope = false;

    private final Paint textPaint = new Paint();

    private final Paint outlinePaint = new Paint();

    private final Paint fillPaint = new Paint();
    private final Path holePath = new Path();
    private final Path rectPath = new Path();

    /**
     * downPoint is where the gesture started, touchPoint the latest raw position, and hintPoint
     * the latest position clamped to the render rect, which the crosshair follows and drags
     * measure from.
     */
    private final PointF downPoint = new PointF();
    private final PointF hintPoint = new PointF();
    private final PointF touchPoint = new PointF();
    private final PointF candidatePoint = new PointF();

    /**
     * candidatePoint and scratchPoint are reused on each event instead of allocating.
     */
    private final float[] scratchPoint = new float[2];

    /**
     * selectedIndex is the point hit by the current press, or -1 for empty space. initialIndex is
     * the selection before the press, so a popup opens only on a point that was already selected.
     */
    private int selectedIndex = -1;
    private int initialIndex = -1;

    public SelectiveToneView(ViewModelProvider provider, LifecycleOwner owner, BaseTextureView view) {
        super(view);

        this.context = view.getContext();

        viewModel = provider.get(SelectiveVM.class);

        viewModel.observeParams(owner, selectiveParams -> {
            recycle();
        });

        viewModel.observeShowScope(owner, showScope -> {
            this.showScope = showScope;
            recycle();
        });

        viewModel.observeShowOverlay(owner, showOverlay -> {
            this.showOverlay = showOverlay;
            recycle();
        });

        initPaints();
    }

    // 拖拽后，更新点或者调整范围
    private void dragSelected(float x, float y) {

        RectF view = PointMarker.getRenderRect();

        touchPoint.set(x, y);

        // No point hit: the drag only moves the crosshair hint and hides the popup.
        if (selectedIndex == -1) {
            viewModel.hidePopup();
            hintPoint.set(x, y);
            clampToRect(hintPoint, view);
            return;
        }

        if (!pressed) {
            return;
        }

        // The first move past 4 px only switches to dragging; the point starts moving on the
        // following events.
        if (!dragging && Vector2D.distanceBetween(touchPoint, downPoint) > 4f) {
            viewModel.hidePopup();
            viewModel.refreshState();
            dragging = true;
        } else if (dragging) {

            // Moves the point by the finger's change since the last clamped hint. Example: render
            // rect at left 0, 1000 px wide, point at 0.5 (500 px), hint 300, finger 320 gives 520
            // px, stored as 0.52.
            AdjustState2 state = viewModel.getSelectedState();
            if (state == null) {
                return;
            }
            // 当前选中点在世界坐标中的位置
            float worldX = view.left + state.center.x * view.width();
            float worldY = view.top + state.center.y * view.height();

            // 拖动后偏移量：当前点 + 手指移动差值
            float deltaX = x - hintPoint.x;
            float deltaY = y - hintPoint.y;
            float newX = worldX + deltaX;
            float newY = worldY + deltaY;

            // 临时变量复用 + 边界限制
            scratchPoint[0] = newX;
            scratchPoint[1] = newY;
            clampArrayToRect(scratchPoint, view);

            // 最终更新点位置
            float relativeX = (scratchPoint[0] - view.left) / view.width();
            float relativeY = (scratchPoint[1] - view.top) / view.height();
            viewModel.movePoint(relativeX, relativeY);
        }

        // 更新提示点，确保不越界
        hintPoint.set(x, y);
        clampToRect(hintPoint, view);
    }

    // 触碰时，更新状态View
    private void press(float x, float y) {
        // Resets gesture state and records the selection before the press, ahead of hit testing.
        dragging = false;
        pressed = true;
        selectedIndex = -1;
        initialIndex = viewModel.getSelectedIndex();

        downPoint.set(x, y);
        hintPoint.set(x, y);
        touchPoint.set(x, y);


        // Points are tested from last to first, so where markers overlap the later one in the list
        // wins, and only the first hit is selected.
        List<AdjustState2> points = viewModel.getStates();

        RectF view = PointMarker.getRenderRect();
        clampToRect(hintPoint, view);

        // 从后向前遍历 points，检查触摸点是否命中某个点
        for (int i = points.size() - 1; i >= 0; i--) {
            AdjustState2 state = points.get(i);

            // 世界坐标位置 = 视图原点 + 相对位置 * 尺寸
            float worldX = view.left + state.center.x * view.width();
            float worldY = view.top + state.center.y * view.height();

            candidatePoint.set(worldX, worldY);

            // 命中检测（阈值为 HIT_THRESHOLD）
            if (Vector2D.distanceBetween(touchPoint, candidatePoint) <= HIT_THRESHOLD) {
                selectedIndex = i;
                viewModel.selectPoint(i);
                break;
            }
        }

    }

    // 释放时，更新某些状态
    private void release(float x, float y) {
        scratchPoint[0] = x;
        scratchPoint[1] = y;

        RectF view = PointMarker.getRenderRect();
        clampArrayToRect(scratchPoint, view);

        boolean wasDragging = dragging;
        dragging = false;
        // A press on empty space adds a brightness point at the clamped release position, not
        // where the finger went down.
        if (selectedIndex == -1 && pressed) {
            pressed = false;
            float relativeX = (scratchPoint[0] - view.left) / view.width();
            float relativeY = (scratchPoint[1] - view.top) / view.height();
            viewModel.addPoint(relativeX, relativeY, "brightness");
            return;
        }

        if (viewModel.getSelectedState() == null) {
            return;
        }

        viewModel.refreshState();

        // A tap (moved at most 4 px) closes an open popup, or opens one on a point already
        // selected before this press; a real drag is committed instead.
        if (pressed && Vector2D.distanceBetween(touchPoint, downPoint) <= 4f) {
            if (viewModel.isPopupShowing()) {
                viewModel.hidePopup();

            } else {
                if (initialIndex == viewModel.getSelectedIndex()) {
                    // 显示UI，吸附在上面，编辑
                    snapToSelected();
                }
            }
            initialIndex = viewModel.getSelectedIndex();
        } else if (wasDragging) {
            viewModel.commitDrag();
        }

        pressed = false;
    }

    /**
     * textPaint is handed to PointMarker for labels. fillPaint gets the scope gradient, and
     * drawScope replaces the gradient built here on every call.
     */
    private void initPaints() {

        textPaint.setStrokeWidth(STROKE_WIDTH);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtil.spToPx(10));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(STROKE_WIDTH);
        outlinePaint.setColor(Color.parseColor("#00FFFFFF"));
        outlinePaint.setShadowLayer(DensityUtil.dp2px(3), 1f, 1f, Color.parseColor("#454D4D4D"));
        outlinePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0);
        fillPaint.setColor(Color.parseColor("#B3937DFF"));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        float radialRadius = 1f;
        scopeGradient = new RadialGradient(0, 0, radialRadius, 0xB36E50FF, 0x006E50FF, Shader.TileMode.CLAMP);

        crosshair = new CrosshairDrawable(context);
        pointMarker = new PointMarker(context, textPaint);

    }

    /**
     * Anchors the popup at the selected marker's screen position, or hides it when nothing is
     * selected.
     */
    private void snapToSelected() {

        RectF renderRect = PointMarker.getRenderRect();
        AdjustState2 adjustState2 = viewModel.getSelectedState();
        if (adjustState2 == null) {
            viewModel.hidePopup();
        } else {
            float markerX = renderRect.left + adjustState2.center.x * renderRect.width();
            float markerY = renderRect.top + adjustState2.center.y * renderRect.height();
            viewModel.showPopup(markerX, markerY);
        }

    }

    // 将点限制在矩形范围内
    private void clampToRect(PointF point, RectF rect) {
        // Edges count as inside, and each axis is clamped on its own.
        if (point.x <= rect.left) {
            point.x = rect.left;
        } else if (point.x >= rect.right) {
            point.x = rect.right;
        }
        if (point.y <= rect.top) {
            point.y = rect.top;
        } else if (point.y >= rect.bottom) {
            point.y = rect.bottom;
        }
    }

    // 将 [x, y] 数组限制在矩形范围内
    private void clampArrayToRect(float[] point, RectF rect) {
        // Arrays that are not exactly [x, y] are left as they are.
        if (point.length != 2) {
            return;
        }
        if (point[0] <= rect.left) {
            point[0] = rect.left;
        } else if (point[0] >= rect.right) {
            point[0] = rect.right;
        }
        if (point[1] <= rect.top) {
            point[1] = rect.top;
        } else if (point[1] >= rect.bottom) {
            point[1] = rect.bottom;
        }
    }

    public void setActive(boolean active) {
        // Returns early when the state is unchanged, so recycle() is skipped.
        if (active == this.active) {
            return;
        }
        this.active = active;
        recycle();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        recycle();
    }

    @Override
    public void onTouchRelease(MotionEvent e) {
        recycle();
    }

    @Override
    public boolean onTouchBegin(MotionEvent e) {
        // Clears press state and hides the popup. If touchPoint and downPoint still differ by more
        // than 4 px and a point is selected, that drag is committed here. Returns false.
        dragging = false;
        pressed = false;
        viewModel.hidePopup();
        if (Vector2D.distanceBetween(touchPoint, downPoint) > 4f) {
            if (viewModel.getSelectedState() != null) {
                viewModel.commitDrag();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchCancel(MotionEvent e) {
        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        if (!this.active || this.locked || !showOverlay) {
            return;
        }


        List<AdjustState2> points = viewModel.getStates();

        // With no points and no press, only a crosshair at the canvas centre is drawn.
        if (points.size() == 0 && !this.pressed) {

            this.crosshair.setPosition(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            this.crosshair.draw(canvas);
            return;
        }

        // During a press on empty space, the crosshair follows the clamped finger position.
        if (this.selectedIndex == -1 && this.pressed) {
            this.crosshair.setPosition(this.hintPoint.x, this.hintPoint.y);
            this.crosshair.draw(canvas);
        }

        // The scope is drawn before the markers so they sit on top of it.
        if (this.showScope) {
            this.drawScope(canvas);
        }

        RectF renderRect = PointMarker.getRenderRect();
        List<AdjustState2> displayPoints = viewModel.getDisplayStates();

        // Markers come from getDisplayStates, while hit testing uses getStates; a marker looks
        // selected when its list position equals the view model's selected index.
        for (int i = 0; i < displayPoints.size(); i++) {
            float markerX = renderRect.left + displayPoints.get(i).center.x * renderRect.width();
            float markerY = renderRect.top + displayPoints.get(i).center.y * renderRect.height();
            boolean selected = i == viewModel.getSelectedIndex();
            //画点+画名字
            this.pointMarker.setSelected(selected);
            this.pointMarker.setPosition(markerX, markerY);
            this.pointMarker.setLabel(displayPoints.get(i).mode);
            this.pointMarker.draw(canvas);
        }

    }

    @Override
    public void onTouchMove(float x, float y) {
        // Inactive views ignore touches, and onTouchDown then returns false.
        if (!active) {
            return;
        }
        dragSelected(x, y);
        recycle();
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        if (!active) {
            return false;
        }
        press(x, y);
        recycle();
        return true;
    }

    @Override
    public void onTouchUp(float x, float y) {
        if (!active) {
            return;
        }
        release(x, y);
        recycle();
    }

    private void drawScope(Canvas canvas) {
        rectPath.reset();
        holePath.reset();

        AdjustState2 state = viewModel.getSelectedState();
        if (state == null) {
            return;
        }
        Float value = state.values.get("scope");
        if (value == null) {
            return;
        }

        // A scope of zero (within 1e-5) draws nothing, like a missing one.
        if (Math.abs(value - 0.f) <= 1e-5f) {
            return;
        }

        RectF view = PointMarker.getRenderRect();
        // The radius scales with value and getScale(), times 1.7 for tall render rects
        // (width/height below 0.8), else 1.2. Example: value 0.5, scale 1, landscape gives 1228.8,
        // so the circle's radius is 614.4. A non-positive or NaN result becomes 1.
        float ratio1 = view.width() / view.height() < 0.8f ? 1.7f : 1.2f;
        float radius = value * 512f * 4f * getScale() * ratio1;
        if (!(radius > 0f)) radius = 1f;

        float cx = view.left + state.center.x * view.width();
        float cy = view.top + state.center.y * view.height();
        // The gradient fades from the centre out to the circle's edge.
        scopeGradient = new RadialGradient(
                cx, cy, radius / 2,
                0xB3FF5571,
                0x00FF5571,
                Shader.TileMode.CLAMP);

        fillPaint.setShader(scopeGradient);
        holePath.addCircle(cx, cy, radius / 2, Path.Direction.CW);
        // INVERSE_EVEN_ODD makes rectPath the area outside the render rect, so subtracting it
        // leaves the circle clipped to the rect.
        rectPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        rectPath.addRect(view, Path.Direction.CW);
        holePath.op(rectPath, Path.Op.DIFFERENCE);
        canvas.drawPath(holePath, fillPaint);
    }
}
