/*
 * The editing panel's feature picker: a top-level list of feature items above a ViewPager. The
 * pager's pages are body and face FuncL3Plate strips, each built once and added only when its
 * feature list is non-empty. Taps from every list reach the single FuncSelectListener with a
 * source label. Page changes keep the top-level selection and the strips' scroll positions in
 * step. Once the pager and the last-scrolled strip are both idle, showAd starts a guide sequence,
 * guarded by adShown until onAdClosed clears it; subclasses swap feature lists and guide behaviour
 * through the protected hooks.
 */
package com.welnolix.perfectme.editplate.plate;

import app.flow.PopperChain;

import func.FuncListProvider;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.ProManager;
import com.welnolix.perfectme.databinding.PlateImageCoreBinding;
import com.welnolix.perfectme.editplate.adapter.FuncL1Adapter;
import com.welnolix.perfectme.editplate.guide.EditGuideManager;
import com.welnolix.perfectme.helper.AccentColor;
import com.welnolix.perfectme.manager.BackwardPlanManager;
import com.welnolix.perfectme.view.CoreRecyclerView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.util7.DensityUtil;

import func.AppEvent;

import version.AppVersionHelper;

/**
 * 照片美型核心能力UI
 */
public class ImageCorePlate extends FrameLayout {

    /**
     * Pixel height removed from the pager and from each strip when the strip titles are hidden.
     */
    public static final int PAD_HEIGHT = DensityUtil.dp(38.0F);

    // 保存UI 加载延迟的类
    protected PopperChain adLoader;

    // 视频美型需要这个
    protected boolean adShown;

    // ViewPager 中的实际页面内容
    protected final List<FuncL3Plate> plates = new ArrayList<>();

    /**
     * Assigned after construction. Every forwarding lambda checks it for null, so taps before
     * setCallback are dropped.
     */
    private FuncSelectListener callback;

    private PlateImageCoreBinding binding;

    private FuncL1Adapter level1Adapter;

    private FuncL3Plate bodyPlate;

    private FuncL3Plate facePlate;

    /**
     * pageIdle starts false, so no guide can start until the pager has reported idle once.
     * scrollIdle is shared by both strips and holds whichever one reported last.
     */
    private boolean pageIdle = false;
    private boolean scrollIdle = true;

    /**
     * When true, showAd returns at once and never starts the guides.
     */
    private boolean maleTheme;

    public ImageCorePlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 新手引导中模拟连续、平滑的滚动
     */
    private void bounceScroll(RecyclerView view, float move, long duration) {
        // The last applied offset lets each frame scroll only the change since the previous frame.
        // The animator runs 0 to move and back to 0, so a move of 300 scrolls the list about 300
        // px forward and then back.
        final int[] lastValue = {0};
        ValueAnimator animator = ValueAnimator.ofFloat(0, move, 0).setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float delta = (float) animation.getAnimatedValue() - lastValue[0];
            view.scrollBy((int) delta, 0);
            lastValue[0] = (int) (lastValue[0] + delta);
        });
        animator.start();
    }


    private FuncL3Plate getBodyPlate() {
        if (bodyPlate == null) {
            // The lambda reads callback at tap time, so a listener set later still receives body
            // taps.
            final ImageCorePlate plate = this;
            // Built on first request and then cached, so initPlates, the pager listener and
            // findItemViewHolder all share this one instance.
            bodyPlate = new FuncL3Plate(getContext());
            bodyPlate.setCallback(event -> {
                if (plate.callback != null) {
                    plate.callback.onFuncSelected(event, "\u8eab\u4f53");
                }
            });
            bodyPlate.setItems(getBodyFuncList());
            bodyPlate.setTitle(getContext().getString(R.string.str_body));
            // The body strip reports fling as not allowed, while the face strip below reports
            // scroll as not allowed.
            bodyPlate.setCoreRvCallback(new CoreRecyclerView.ScrollCallback() {
                @Override
                public boolean allowFling() {
                    return false;
                }
            });
        }
        return bodyPlate;
    }


    private FuncL3Plate getFacePlate() {
        if (facePlate == null) {
            final ImageCorePlate plate = this;
            facePlate = new FuncL3Plate(getContext());
            facePlate.setCallback(event -> {
                if (plate.callback != null) {
                    plate.callback.onFuncSelected(event, "\u8138\u90e8");
                }
            });
            facePlate.setItems(getFaceFuncList());
            facePlate.setTitle(getContext().getString(R.string.str_face));
            facePlate.setCoreRvCallback(new CoreRecyclerView.ScrollCallback() {
                @Override
                public boolean allowScroll() {
                    return false;
                }
            });
        }
        return facePlate;
    }

    private void tryShowAd() {
        // Both flags must be idle. The pager listener and both strip listeners call this after
        // updating their own flag.
        if (pageIdle && scrollIdle) {
            // The cast requires the view's context to be an Activity.
            showAd((Activity) getContext());
        }
    }

    private int getFirstItemWidth(RecyclerView rv) {
        int itemWidth = 0;

        // Null when position 0 is not laid out, for example when it has scrolled away or before
        // the first layout; the width is then 0.
        RecyclerView.ViewHolder vh = rv.findViewHolderForLayoutPosition(0);
        if (vh == null) {
            return itemWidth;
        }

        // Width plus the left and right margins gives the step between item starts, which
        // scrollToItem multiplies by the position.
        itemWidth = vh.itemView.getWidth();
        ViewGroup.LayoutParams lp = vh.itemView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            itemWidth += ((ViewGroup.MarginLayoutParams) lp).leftMargin;
            itemWidth += ((ViewGroup.MarginLayoutParams) lp).rightMargin;
        }
        return itemWidth;
    }


    /**
     * 初始化三级页面
     */
    private void initPlates() {
        // This order fixes the page indices. Body is page 0 and face page 1 only when both lists
        // are non-empty; a lone plate sits at page 0.
        if (getBodyFuncList().size() > 0) {
            plates.add(getBodyPlate());
        }

        if (getFaceFuncList().size() > 0) {
            plates.add(getFacePlate());
        }

    }

    /**
     * 初始化一级页面
     */
    private void initLevel1() {
        level1Adapter = new FuncL1Adapter(getContext());
        level1Adapter.setData(getLevel1FuncList());
        final ImageCorePlate plate = this;
        // Top-level taps carry a null source, unlike taps from the body and face strips.
        level1Adapter.setListener(event -> {
            if (plate.callback != null) {
                plate.callback.onFuncSelected(event, null);
            }
        });
        binding.list.setAdapter(level1Adapter);
        binding.list.setLayoutManager(new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        binding.list.setItemAnimator(null);
    }


    /**
     * 初始化广告相关的布局
     */
    private void initAdLayout() {
        // The layout compacts only when the plan is enabled and the remove-ads feature cannot be
        // used. The pager then becomes dp(152) minus dp(38), and both the pager and the list move
        // up dp(15). Each strip hides its title, which shrinks it by the same PAD_HEIGHT.
        if (BackwardPlanManager.isPlanEnabled() && !ProManager.canUseFeature("com.welnolix.perfectme.removeads")) {
            binding.pager.getLayoutParams().height = DensityUtil.dp(152.0F) - PAD_HEIGHT;
            binding.pager.requestLayout();
            binding.pager.setTranslationY(-DensityUtil.dp(15.0F));
            binding.list.setTranslationY(-DensityUtil.dp(15.0F));
            for (FuncL3Plate p : plates) {
                p.setTitleVisible(false);
            }
        }
    }


    /**
     * 初始化VP 和二级模块
     */
    private void initPager() {
        // instantiateItem adds the prebuilt plate itself and returns it, so isViewFromObject is a
        // plain identity check.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return plates.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FuncL3Plate view = plates.get(position);
                container.addView(view, lp);

                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        binding.pager.setAdapter(adapter);
        binding.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // True from the start of a drag until idle. A page reached by swiping then scrolls the
            // body strip back smoothly, while a programmatic page change jumps.
            boolean dragging = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indices 0 and 1 below mean body and face only when both plates exist; with
                // one page there is nothing to sync.
                if (plates.size() <= 1) return;

                if (position == 1) {
                    // Moving to the face page resets the face strip and parks the body strip at
                    // its last item.
                    getFacePlate().scrollToStart();
                    getBodyPlate().scrollToEnd();

                    level1Adapter.setSelectedIndex(1);
                } else {
                    if (dragging) {
                        getBodyPlate().smoothScrollToStart();
                    } else {
                        getBodyPlate().scrollToStart();
                    }

                    getFacePlate().scrollToStart();

                    level1Adapter.setSelectedIndex(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only settling to idle can start the guides; dragging and settling both clear
                // pageIdle.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    dragging = false;
                    pageIdle = true;

                    tryShowAd();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pageIdle = false;
                    dragging = true;

                } else {
                    pageIdle = false;
                }
            }
        });

        if (bodyPlate != null) {
            bodyPlate.rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Either strip overwrites the shared flag, so the last strip to change state
                    // decides.
                    scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;

                    tryShowAd();
                }
            });
        }


        if (facePlate != null) {
            facePlate.rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;

                    tryShowAd();
                }
            });
        }
    }

    public void showAd(Activity activity) {
        if (maleTheme) {
            return;
        }

        // adShown is set before the run and cleared only by onAdClosed, so a single guide sequence
        // runs until it finishes. The loader is built on the first call and reused afterwards.
        if (!adShown) {
            initAdLoader();

            adShown = true;
            if (adLoader != null) {
                adLoader.run(activity);
            }
        }
    }

    /**
     * --------------------------------- 可以重写这些方法 ---------------------------------
     * <p>
     * --------------------------------- 可以重写这些方法 ---------------------------------
     */

    protected void scrollToItem(int position, long duration) {
        // Subclasses that return false from isAutoScroll skip the bounce animation entirely.
        if (!isAutoScroll()) {
            return;
        }

        // Target offset is itemWidth*(position-1) minus the list width. For a 100px item, position=8
        // and width 400, that gives 300 out and back. For position=5 it gives 0, so there is no
        // movement.
        int firstItemWidth = getFirstItemWidth(binding.list);

        int budget = binding.list.getWidth();
        int offset = firstItemWidth * (position - 1);
        offset = offset - budget;

        // A negative offset scrolls the list toward its start and back.
        bounceScroll(binding.list, offset, duration);
    }

    protected List<AppEvent> getBodyFuncList() {
        return FuncListProvider.bodyList();
    }

    protected List<AppEvent> getFaceFuncList() {
        return FuncListProvider.faceList();
    }

    protected List<AppEvent> getLevel1FuncList() {
        return FuncListProvider.level1List();
    }

    /**
     * 引导时是否执行一级列表的滚动动画
     */
    protected boolean isAutoScroll() {
        return true;
    }

    public void showBodyTab() {
        binding.pager.setCurrentItem(0);
    }

    public void showFaceTab() {
        // Page 1 exists only when both the body and face lists are non-empty.
        binding.pager.setCurrentItem(1);
    }

    /**
     * Back on the editor: the used marks are redrawn and the level-1 selection follows the page
     * that is shown.
     */
    public void restoreTab() {
        refreshAll();
        // With a single page the top-level selection is left as it is, matching onPageSelected.
        if (plates.size() > 1) {
            level1Adapter.setSelectedIndex(binding.pager.getCurrentItem());
        }
    }

    /**
     * 新手引导时获取指定id的ViewHolder
     */
    public RecyclerView.ViewHolder findItemViewHolder(int id) {
        // Searches the top-level list first, then only the strip on the current page; a holder in
        // the other page's strip is never returned.
        int index = level1Adapter.indexOfId(id);
        RecyclerView.ViewHolder viewHolder = null;
        if (index != -1) viewHolder = binding.list.findViewHolderForAdapterPosition(index);
        if (viewHolder == null && binding.pager.getCurrentItem() == 1) {
            if (facePlate != null) {
                viewHolder = facePlate.findViewHolder(id);
            }
        }
        if (viewHolder == null && binding.pager.getCurrentItem() == 0) {
            if (bodyPlate != null) {
                viewHolder = bodyPlate.findViewHolder(id);
            }
        }
        return viewHolder;
    }

    /**
     * --------------------------------- 可以重写这些方法 ---------------------------------
     * <p>
     * --------------------------------- 可以重写这些方法 ---------------------------------
     */


    /**
     * 初始化view
     */
    protected void initViews() {
        // Runs from the constructor, so any subclass override runs before that subclass's own
        // field initialisers. Order matters: plates must exist before the pager adapter counts
        // them and the strip scroll listeners attach. initAdLayout comes last because it resizes
        // the pager and hides titles on the plates already built.
        binding = PlateImageCoreBinding.inflate(LayoutInflater.from(getContext()), this, true);

        int color = AccentColor.getHighlightColor();
        binding.getRoot().setBackgroundColor(color);

        initPlates();

        initPager();

        initLevel1();

        initAdLayout();
    }

    public void setAdVisibility(boolean visible) {
        binding.contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCallback(FuncSelectListener callback) {
        this.callback = callback;
    }

    public void setMaleTheme(boolean maleTheme) {
        this.maleTheme = maleTheme;
    }

    /**
     * 初始化广告load
     */
    protected void initAdLoader() {
        if (adLoader != null) return;
        // The version check picks which guide set is built. This happens once per instance,
        // because adLoader is cached.
        if (AppVersionHelper.isInstalledAtLeast(10)) {
            adLoader = EditGuideManager.buildMainGuides(guideListener);
        } else {
            adLoader = EditGuideManager.buildExtraGuides(guideListener);
        }
    }

    /**
     * 广告关闭后还原 adShown 状态，这样才能再次展示广告
     * 美型视频重写的是增加pending 列表，这个是在广告关闭后执行存储的事件
     */
    protected void onAdClosed() {
        // Clearing adShown lets the next tryShowAd start the guides again.
        adShown = false;
    }

    public void refreshAll() {
        for (FuncL3Plate plate : plates) {
            plate.refreshData();
        }

        // Redraws every strip and the top-level list from their current data.
        level1Adapter.notifyDataSetChanged();
    }

    public void updatePadding(int listPadding, int platePadding) {
        // The top-level list and the strips take separate padding values.
        level1Adapter.setPadding(listPadding);
        for (FuncL3Plate plate : plates) {
            plate.setPadding(platePadding);
        }
    }

    //============================ 内部类 ============================
    private EditGuideManager.GuideHost guideListener = new EditGuideManager.GuideHost() {
        @Override
        public RecyclerView.ViewHolder findViewHolderById(int id) {
            // Routes the guide manager's lookups, bottom view and slide animation to this panel's
            // methods. Its onFinish is what clears adShown.
            return findItemViewHolder(id);
        }

        @Override
        public void onFinish() {
            onAdClosed();
        }

        @Override
        public View getBotView() {
            return binding.list;
        }

        @Override
        public void startSlideShowAnim(int id, long duration) {
            // The guide's id is passed as the position argument of scrollToItem.
            scrollToItem(id, duration);
        }
    };


    // 功能选择回调
    public interface FuncSelectListener {
        /**
         * source is null for top-level items and a fixed label for body or face items.
         */
        void onFuncSelected(AppEvent event, String source);
    }
}
