/*
 * Paints over the face touch view: when more than one region is known and none is chosen, it
 * darkens everything outside the regions and outlines each; when one of several is chosen, only
 * that one is outlined. Each change of faces or choice recomputes the masking state and pushes it
 * to two listeners, one told whether the picture may move (the opposite of masking) and the state
 * callback told whether masking is on. Regions are drawn exactly as given, so they must already be
 * in this view's coordinates.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.RegionBean;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer over a face touch view that, while several faces are found and none is chosen, dims the
 * picture outside the face regions and outlines them; the chosen face is outlined alone. While the
 * mask shows, the touch view may not pan the picture.
 */
public class FaceTouchMaskView extends View {

    public interface UpdateCanMove {
        void update(boolean canMove);
    }

    /**
     * Faces with no region are skipped, so indices into this list, and selectIndex, can differ
     * from positions in the list given to setFaces.
     */
    public List<RegionBean> regionBeans = new ArrayList<>();
    private BaseTextureView baseSurface;
    private FaceTouchView.OnStateChangeListener callback;
    private UpdateCanMove updateCanMove;
    /**
     * -1 means no face is chosen.
     */
    private int selectIndex = -1;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FaceTouchMaskView(Context context) {
        this(context, null);
    }

    public FaceTouchMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent black, so the dimmed picture stays visible.
        maskPaint.setColor(Color.parseColor("#99000000"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4F);
        strokePaint.setColor(Color.WHITE);
    }

    public void setBaseSurface(BaseTextureView baseSurface) {
        this.baseSurface = baseSurface;
    }

    public void setCallback(FaceTouchView.OnStateChangeListener callback) {
        this.callback = callback;
    }

    public void setUpdateCanMove(UpdateCanMove updateCanMove) {
        this.updateCanMove = updateCanMove;
    }

    /** Takes the faces' regions (already in view coordinates); a new list clears the choice. */
    public void setFaces(List<FaceInfoBean> faces) {
        regionBeans.clear();
        for (FaceInfoBean face : faces) {
            if (face != null && face.getRegionBean() != null) {
                regionBeans.add(face.getRegionBean());
            }
        }
        // A single face is chosen at once; zero or several clear the choice, e.g. three regions
        // give -1 and turn the mask on.
        selectIndex = regionBeans.size() == 1 ? 0 : -1;
        notifyState();
        invalidate();
    }

    public void setSelectIndex(int index) {
        // The index is not checked here; a value of zero or more turns masking off even when it is
        // past the list's end, in which case onDraw outlines nothing.
        selectIndex = index;
        notifyState();
        invalidate();
    }

    private boolean isMasking() {
        // Example: two regions with selectIndex -1 mask; two regions with selectIndex 1, or one
        // region, do not.
        return regionBeans.size() > 1 && selectIndex < 0;
    }

    private void notifyState() {
        boolean masking = isMasking();
        // Either listener may be unset; each is skipped when null.
        if (updateCanMove != null) updateCanMove.update(!masking);
        if (callback != null) callback.onStateChanged(masking);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (regionBeans.isEmpty()) return;
        if (isMasking()) {
            Path holes = new Path();
            // With even-odd filling, space inside both the full-view rectangle and one face
            // rectangle is covered twice and left clear, which cuts the holes; where two face
            // rectangles overlap, the overlap is covered three times and is dimmed again.
            holes.setFillType(Path.FillType.EVEN_ODD);
            holes.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (RegionBean bean : regionBeans) {
                holes.addRect(bean.getRectF(), Path.Direction.CW);
            }
            canvas.drawPath(holes, maskPaint);
            for (RegionBean bean : regionBeans) {
                canvas.drawRect(bean.getRectF(), strokePaint);
            }
        } else if (selectIndex >= 0 && selectIndex < regionBeans.size() && regionBeans.size() > 1) {
            canvas.drawRect(regionBeans.get(selectIndex).getRectF(), strokePaint);
        }
    }
}
