/*
 * Shows body and face retouch functions in one horizontal list, with body items first, under two
 * title tabs and a sliding underline. currentTab is the shared state. Title clicks scroll the list
 * and move the underline, TabRecyclerView's callback sets the tab from the reported position, and
 * a layout change places the underline again without animation. Title highlighting follows
 * currentTab only when scrolling goes idle or an underline animation ends.
 */
package com.welnolix.perfectme.editplate.plate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.editplate.adapter.FuncL3Adapter;
import com.welnolix.perfectme.editplate.adapter.FuncCallback;
import com.welnolix.perfectme.edit.func.FuncItem;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.TabRecyclerView;
import com.welnolix.video.view.StartLinearLayoutManager;
import app.stats.event.EventLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class CoreRetouchPlate extends FrameLayout {
    private FuncL3Adapter adapter;
    private StartLinearLayoutManager layoutManager;

    private List<FuncItem> bodyFuncs;
    private List<FuncItem> faceFuncs;

    @BindView(R.id.rec)
    TabRecyclerView rec;
    @BindView(R.id.title_body)
    TextView titleBody;
    @BindView(R.id.title_face)
    TextView titleFace;
    @BindView(R.id.underline)
    View underline;

    private static final int ANIMATION_DURATION = 300;

    // 1: 身体, 0: 面部
    private int currentTab = 1;
    // 底线动画的目标x坐标
    private float underlineX;
    /**
     * Cubic ease-out, t = 1 - (1 - fraction)^3. At fraction 0.5, t is 0.875, so a move from 0 to
     * 200 px is already at 175.
     */
    private final TypeEvaluator<Float> easeEvaluator = (fraction, startValue, endValue) -> {
        float t = 1.0F - (float) Math.pow(1.0F - fraction, 3.0);
        return lerp(startValue, endValue, t);
    };

    public CoreRetouchPlate(@NonNull Context context) {
        super(context);
        init();
    }

    public CoreRetouchPlate(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoreRetouchPlate(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int getBodyUnderlineX() {
        // Centers the underline below the title. With title x 40, width 100 and underline width
        // 20, the result is 40 + 50 - 10 = 80, truncated to int. Before layout all widths are 0,
        // and the result is just the title's x.
        return (int) (titleBody.getX() + titleBody.getWidth() / 2f - underline.getWidth() / 2f);
    }

    private int getFaceUnderlineX() {
        return (int) (titleFace.getX() + titleFace.getWidth() / 2f - underline.getWidth() / 2f);
    }

    private void updateTitleSelection() {
        titleBody.setSelected(currentTab == 1);
        titleFace.setSelected(currentTab == 0);
    }

    /**
     * Runs after this class's field initializers, so currentTab is already 1. It also runs before
     * a subclass's fields are set, so getBodyFunc and getFaceFunc must not depend on subclass
     * state.
     */
    private void init() {
        initViews();
        loadData();
    }

    private void loadData() {
        List<FuncItem> funcItems = new ArrayList<>();
        faceFuncs = getFaceFunc();
        bodyFuncs = getBodyFunc();
        // Body items come first, so face items start at index bodyFuncs.size(). With 5 body and 4
        // face items, positions 0 to 4 are body and 5 to 8 are face; showFace and
        // syncTabWithScroll rely on this split.
        funcItems.addAll(bodyFuncs);
        funcItems.addAll(faceFuncs);
        adapter.setData(funcItems);
    }

    private void initViews() {
        inflateLayout();
        ButterKnife.bind(this);
        setupRecycler();
        setupListeners();
    }

    private void setupRecycler() {
        adapter = new FuncL3Adapter(getContext());
        layoutManager = new StartLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rec.setAdapter(adapter);
        rec.setLayoutManager(layoutManager);
        rec.setCallback(this::syncTabWithScroll);
        rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A tab change reported mid-scroll does not highlight a title until the list
                // settles or an underline animation ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateTitleSelection();
                }
            }
        });
    }

    private void setupListeners() {
        titleFace.setOnClickListener(v -> {
            EventLogger.logEvent("faceedit2_clicktime");
            showFace();
        });
        titleBody.setOnClickListener(v -> {
            EventLogger.logEvent("bodyedit2_clicktime");
            showBody();
        });
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // 重置当前标签，强制底线重新定位到新布局
            int pre = currentTab;
            // -1 matches neither tab, so the guards in showBody(boolean) and showFace(boolean)
            // pass. noAnim gives duration 0 and the underline jumps, unless its target x is
            // unchanged, in which case animateUnderline does nothing.
            currentTab = -1;
            if (pre == 1) {
                showBody(true);
            } else {
                showFace(true);
            }
        });
    }

    public void hideTitles() {
        // INVISIBLE keeps the titles' space, so their positions and the underline math stay valid.
        titleBody.setVisibility(INVISIBLE);
        titleFace.setVisibility(INVISIBLE);
        underline.setVisibility(INVISIBLE);
    }

    protected void inflateLayout() {
        // attachToRoot true adds the views to this layout, which ButterKnife.bind(this) then
        // searches.
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_retouch_edit_view, this, true);
    }

    public void refresh() {
        // Only redraws the items; the body and face lists are not reloaded.
        adapter.notifyDataSetChanged();
    }

    public List<FuncItem> getAll() {
        List<FuncItem> list = new ArrayList<>();
        // Face items come before body items, the reverse of the adapter's order.
        list.addAll(faceFuncs);
        list.addAll(bodyFuncs);
        return list;
    }

    protected abstract List<FuncItem> getBodyFunc();

    protected abstract List<FuncItem> getFaceFunc();

    public void setCallback(FuncCallback callback) {
        adapter.setCallback(callback);
    }

    public void showFace() {
        // Does not set currentTab itself. The tab becomes 0 once the scroll makes TabRecyclerView
        // report a face position, and that showFace(false) call finds underlineX already at the
        // target, so it skips a second animation.
        if (currentTab == 0) {
            return;
        }
        layoutManager.setAppendStartDistance(DensityUtil.dpToPx(35f));
        rec.smoothScrollToPosition(bodyFuncs == null ? 0 : bodyFuncs.size());
        animateUnderline(getFaceUnderlineX(), ANIMATION_DURATION);
    }

    public void showBody() {
        if (currentTab == 1) {
            return;
        }
        layoutManager.setAppendStartDistance(0);
        rec.smoothScrollToPosition(0);
        animateUnderline(getBodyUnderlineX(), ANIMATION_DURATION);
    }

    private void syncTabWithScroll(int center) {
        // A value equal to the body count is the first face item: with 5 body items, 5 selects
        // face and 4 selects body.
        if (center >= bodyFuncs.size()) {
            showFace(false);
        } else {
            showBody(false);
        }
    }

    private void showBody(boolean noAnim) {
        if (currentTab == 1) {
            return;
        }
        currentTab = 1;
        animateUnderline(getBodyUnderlineX(), noAnim ? 0 : ANIMATION_DURATION);
    }

    private void showFace(boolean noAnim) {
        if (currentTab == 0) {
            return;
        }
        currentTab = 0;
        animateUnderline(getFaceUnderlineX(), noAnim ? 0 : ANIMATION_DURATION);
    }

    private void animateUnderline(int toX, int duration) {
        // underlineX holds the last requested target, not the current position, so a repeated
        // request for the same target is ignored even while the earlier animation still runs.
        if (underlineX == toX) {
            return;
        }
        underlineX = toX;
        underline.clearAnimation();
        // Starting from the current translationX lets a new move begin where an interrupted one
        // left the underline.
        ObjectAnimator animator = ObjectAnimator.ofFloat(underline, "translationX",
                underline.getTranslationX(), toX);
        animator.setEvaluator(easeEvaluator);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                updateTitleSelection();
            }
        });
        animator.start();
    }

    private float lerp(float startValue, float endValue, float t) {
        return startValue + (endValue - startValue) * t;
    }

}
