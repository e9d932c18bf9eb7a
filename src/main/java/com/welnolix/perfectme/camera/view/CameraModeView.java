/*
 * Horizontal, snapping strip of text labels in which the label nearest the view's centre is the
 * selected camera mode. setModes adds one blank item at each end, built as a spacer half the view
 * wide, so the first and last real labels can still reach the centre. PagerSnapHelper, a slowed
 * fling and a slowed smooth scroller move labels there. When scrolling goes idle, updateSelection
 * finds the child nearest the centre; on a change every row is rebound and the listener is told.
 * The listener can refuse a drag (judged by the label under the finger) or a tap, and a refused
 * drag blocks touch for 600 ms.
 */
package com.welnolix.perfectme.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util7.DensityUtil;

/**
 * 基于RecyclerView实现的滚动选择控件。
 *
 */
public class CameraModeView extends RecyclerView {

    // 寻找触摸点范围内最近的模式时使用这个缓存点
    private final float[] touchPoint = new float[2];
    private ModeAdapter2 modeAdapter;
    /**
     * Adapter data: the caller's modes with a blank CameraMode at index 0 and at the end, so real
     * modes sit at 1 to size-2. It is null until setModes succeeds.
     */
    private List modes;
    private ModeListener modeListener;
    private int textColor;
    private int shadowColor;
    private boolean shadowEnabled;
    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Adapter position of the centred label, starting at 1, the first real mode. Rows compare
     * against it in bind to choose bold text and full alpha.
     */
    private int selectedIndex = 1;
    /**
     * pauseScrollTemporarily clears this for 600 ms. While it is false, both touch handlers
     * swallow every event, so neither drags nor label taps get through.
     */
    private boolean scrollEnabled = true;
    // 用于记录是哪一次停止了滚动
    private int scrollToken = 0;
    /**
     * Drives selection from scroll state. IDLE settles a new selection. The start of a drag asks
     * the listener whether the mode under the finger may be chosen, and if not it stops the scroll
     * and pauses touch.
     */
    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == SCROLL_STATE_IDLE) {
                onSelectionSettled();
            } else if (newState == SCROLL_STATE_DRAGGING && scrollEnabled) {
                if (modeListener != null && !modeListener.canSelectMode(getClosestTouchMode())) {
                    pauseScrollTemporarily();
                    stopScroll();
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        }
    };

    public CameraModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Takes the child TextView whose horizontal centre is nearest touchPoint[0] and returns that
     * mode's value. It returns -1 when modes is null, when no label child is laid out, or when the
     * nearest item is a spacer. For example, with labels centred at 400 and 560, a touch at 500
     * picks the one at 560 (dx 60 against 100).
     */
    private int getClosestTouchMode() {
        if (modes == null) {
            return -1;
        }
        final int w = getWidth();
        float closestDx = w;
        int selectIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            View actual = child;
            int l = actual.getLeft() - getScrollX();
            float dx = l + actual.getWidth() * 0.5f - touchPoint[0];
            dx = Math.abs(dx);
            if (closestDx > dx) {
                selectIndex = getChildAdapterPosition(child);
                closestDx = dx;
            }
        }
        // selectIndex is still -1 when no TextView child was found, so this one check covers that
        // case as well as both end spacers.
        if (selectIndex <= 0 || selectIndex >= modes.size() - 1) {
            return -1;
        }
        return ((CameraMode) modes.get(selectIndex)).value;
    }

    /**
     * The adapter and layout manager are set before the snap helper is attached, and the scroll
     * listener is added only here.
     */
    private void init() {
        layoutManager = new SnapLayoutManager(getContext());
        modeAdapter = new ModeAdapter2();
        setAdapter(modeAdapter);
        setLayoutManager(layoutManager);
        addOnScrollListener(scrollListener);
        setShadowEnabled(true);

        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);

        textColor = Color.WHITE;
        shadowColor = 0x66000000;
    }

    private int getItemCount() {
        if (modeAdapter != null) {
            return modeAdapter.getItemCount();
        }
        return 0;
    }

    /**
     * 计算应该的选中位置
     */
    private boolean updateSelection() {
        // Same nearest-centre search as getClosestTouchMode, but measured from the middle of the
        // view; if no label child is found the default 0 is kept. With a 1000 px wide view the
        // centre is 500, so a label at left 460 with width 80 gives dx 0 and wins.
        final int w = getWidth();
        float closestDx = w;
        final float center = w * 0.5f;
        int selectIndex = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            View actual = child;
            int l = actual.getLeft() - getScrollX();
            float dx = l + actual.getWidth() * 0.5f - center;
            dx = Math.abs(dx);
            if (closestDx > dx) {
                selectIndex = getChildAdapterPosition(child);
                closestDx = dx;
            }
        }
        // Stores the new index and reports whether it changed, which lets onSelectionSettled skip
        // the rebind and the callback when a scroll ends on the same label.
        int lastIndex = selectedIndex;
        selectedIndex = selectIndex;
        return lastIndex != selectIndex;
    }

    /**
     * Each call bumps scrollToken, so only the latest delayed runnable re-enables touch. Pausing
     * at 0 ms and again at 300 ms gives tokens 1 and 2; the first runnable, at 600 ms, sees token
     * 2 and returns, so touch stays off until 900 ms.
     */
    private void pauseScrollTemporarily() {
        final int token = ++scrollToken;
        scrollEnabled = false;
        postDelayed(() -> {
            if (scrollToken != token) {
                return;
            }
            scrollEnabled = true;
        }, 600);
    }

    /**
     * Centres the item at index using the snap helper's own distance, so it lines up where a fling
     * would snap. It does nothing for an out-of-range index, or when the item has no attached view
     * because findViewByPosition only finds attached children.
     */
    private void scrollToItem(int index, boolean animated) {
        if (index < 0 || modes == null || index >= modes.size()) {
            return;
        }
        View v = layoutManager.findViewByPosition(index);
        if (v == null) {
            return;
        }
        int[] d = snapHelper.calculateDistanceToFinalSnap(layoutManager, v);
        if (d == null) {
            return;
        }
        if (animated) {
            smoothScrollBy(d[0], 0);
        } else {
            scrollBy(d[0], 0);
        }
    }

    /**
     * Runs on every idle scroll state but acts only when the centred item changed.
     */
    private void onSelectionSettled() {
        if (!updateSelection()) {
            return;
        }

        // A full rebind is used because both the old and the new selected rows change their bold
        // and alpha styling.
        modeAdapter.notifyDataSetChanged();
        if (modeListener != null) {
            modeListener.onModeSelected((CameraMode) modes.get(selectedIndex));
        }
    }

    /**
     * Cuts fling speed to a tenth before RecyclerView handles it, so an 8000 px/s swipe is handled
     * as 800 px/s.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        final float ratio = 0.1f;
        int vx = (int) (velocityX * ratio);
        int vy = (int) (velocityY * ratio);
        return super.fling(vx, vy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true while paused takes the gesture away from the label children, so their
        // click listeners do not fire.
        if (!scrollEnabled) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Consumes the event without passing it to RecyclerView, so nothing scrolls during the
        // pause.
        if (!scrollEnabled) {
            return true;
        }
        // Recorded before super handles the event, because the drag-start check in scrollListener
        // reads this point through getClosestTouchMode.
        touchPoint[0] = e.getX();
        touchPoint[1] = e.getY();
        return super.onTouchEvent(e);
    }

    /**
     * Moves to the mode whose value equals mode, using an animated scroll; unknown values and the
     * already centred mode are ignored. modes is read without a null check, so setModes must have
     * run first. selectedIndex changes only when the scroll settles.
     */
    public void setMode(int mode) {
        int index = -1;
        // 索引1到lastIndex-1是模式项
        int lastIndex = modes.size() - 1;
        // The loop skips index 0 and the last index because both hold blank spacers.
        for (int i = 1; i < lastIndex; i++) {
            CameraMode item = (CameraMode) modes.get(i);
            if (item.value != mode) {
                continue;
            }
            index = i;
            break;
        }
        // 选中的模式不存在或模式没变化
        if (index != -1 && selectedIndex != index) {
            scrollToItem(index, true);
            if (modeListener != null) {
                modeListener.onModeSelected((CameraMode) modes.get(selectedIndex));
            }
        }
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }

    /**
     * Wraps values in two blank spacer entries inside a new ArrayList, so later additions or
     * removals on values do not reach the view. Three modes give five adapter items, with the real
     * ones at 1 to 3. An empty list is logged and ignored, and any earlier modes stay in place.
     */
    public void setModes(@NonNull List<CameraMode> values) {
        if (values.size() < 1) {
            Log.e("", "setModes: modes is empty");
            return;
        }
        modes = new ArrayList<>(values.size() + 2);
        modes.add(new CameraMode());
        modes.addAll(values);
        modes.add(new CameraMode());
        modeAdapter.notifyDataSetChanged();
        // Posted to run later rather than now, since scrollToItem needs a view for index 1, which
        // the new data does not have yet.
        post(() -> scrollToItem(1, false));
    }

    /**
     * One entry of the strip: value is what setMode matches and what canSelectMode receives, and
     * label is the shown text. Spacers use the no-arg constructor, so their value is 0 and their
     * label null.
     */
    public static class CameraMode {
        public int value;
        public String label;

        public CameraMode() {
        }

        public CameraMode(int value, String label) {
            this.value = value;
            this.label = label;
        }
    }

    /**
     * canSelectMode is asked before a drag or tap may change the mode and receives -1 when the
     * finger is over no real label. onModeSelected reports a change.
     */
    public interface ModeListener {
        void onModeSelected(CameraMode mode);

        boolean canSelectMode(int mode);
    }


    /**
     * Horizontal, non-reversed layout manager whose smoothScrollToPosition reuses one slowed
     * LinearSmoothScroller, created on first use.
     */
    private static final class SnapLayoutManager extends LinearLayoutManager {

        private SmoothScroller scroller;

        public SnapLayoutManager(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            if (scroller == null) {
                scroller = new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // 滚动缓慢一点
                        final float targetDpi = 500;
                        // Milliseconds per pixel. LinearSmoothScroller's default is 25 /
                        // densityDpi, so this is 20 times slower: at 480 dpi it is about 1.04 ms
                        // per pixel, roughly one second for 1000 px.
                        return targetDpi / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getHorizontalSnapPreference() {
                        return super.getHorizontalSnapPreference();
                    }

                };
            }
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    /**
     * Serves one row per entry in modes. Every position is its own view type, so a recycled holder
     * only ever returns to the position it was built for.
     */
    private class ModeAdapter2 extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            if (modes != null) {
                return modes.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ModeViewHolder) {
                ((ModeViewHolder) holder).bind(position, (CameraMode) modes.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // viewType equals position here, so this tests for the first and last items.
            if (viewType == 0 || viewType == modes.size() - 1) {
                View spacer = new View(getContext());
                // The spacer is half the parent's measured width and 1 px tall, which lets the
                // outer labels reach the centre; a 1080 px parent gives a 540 px spacer.
                int w = (int) (parent.getMeasuredWidth() / 2f);
                LayoutParams lp = new RecyclerView.LayoutParams(w, 1);
                spacer.setLayoutParams(lp);
                holder = new EndSpacerHolder(spacer);
            } else {
                TextView view = new TextView(parent.getContext());
                view.setShadowLayer(5, 0, 0, shadowColor);
                LayoutParams lp = new RecyclerView.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                holder = new ModeViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    private class ModeViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public ModeViewHolder(TextView itemView) {
            super(itemView);
            label = itemView;
        }

        /**
         * Restyles the row on every bind, so colour and shadow changes made through the setters
         * show up on the next bind.
         */
        public void bind(int position, CameraMode mode) {
            label.setGravity(Gravity.CENTER);
            label.setTextColor(textColor);
            label.setText(mode.label);
            if (shadowEnabled) {
                label.setShadowLayer(5, 0, 0, shadowColor);
            } else {
                label.setShadowLayer(0, 0, 0, 0);
            }
            // The centred row is bold at full alpha and the others are normal at 0.6, decided
            // against selectedIndex at bind time.
            if (position == selectedIndex) {
                label.setAlpha(1f);
                label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                label.setAlpha(0.6f);
                label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            label.setSelected(position != selectedIndex);
            RecyclerView.LayoutParams lp = (LayoutParams) itemView.getLayoutParams();
            // Adds 5 dp on each side of a label, except on a side facing an outer end of the
            // strip.
            lp.setMarginStart(position == 0 ? 0 : DensityUtil.dp(5));
            lp.setMarginEnd(position == getItemCount() - 1 ? 0 : DensityUtil.dp(5));
            itemView.setLayoutParams(lp);
            // Taps on the centred label are ignored. When touch is enabled and the listener
            // refuses the mode, the tap is dropped. Otherwise the label is smooth-scrolled to its
            // snap position, and the idle scroll state then updates the selection.
            label.setOnClickListener(v -> {
                if (owner().selectedIndex == position) {
                    return;
                }
                if (owner().scrollEnabled && owner().modeListener != null && !owner().modeListener.canSelectMode(mode.value)) {
                    // 不能选择这个mode
                    return;
                }
                int[] d = snapHelper.calculateDistanceToFinalSnap(layoutManager, itemView);
                if (d == null) {
                    return;
                }
                owner().smoothScrollBy(d[0], 0);
            });
        }

        private CameraModeView owner() {
            return CameraModeView.this;
        }

    }

    /**
     * Holder for the blank spacer views at both ends; it binds nothing.
     */
    private static class EndSpacerHolder extends RecyclerView.ViewHolder {
        public EndSpacerHolder(View spacer) {
            super(spacer);
        }
    }
}
