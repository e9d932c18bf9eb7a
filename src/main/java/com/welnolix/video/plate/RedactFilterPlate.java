/*
 * Runs the filter panel of the video editor: it turns the sticker manager's filter resource into a
 * flat filter menu and a row of filter groups, and applies the chosen look-up-table filter through
 * the editor's filter renderer. On a background thread, loadFilterData builds the FilterSet and
 * FilterBean lists, and then the two adapters are filled on the UI thread. Taps, seek-bar drags,
 * flip events and the menu's scroll position all feed into applyFilter, selectSet and clearFilter.
 * These share selectedFilter, currentSet and selectedSet. A filter that has not been downloaded is
 * fetched first and applied when its download succeeds. The chosen filter and its intensity are
 * pushed as a FilterRedactStep on done, and they are read back on show, back, undo, redo and
 * activation.
 */
package com.welnolix.video.plate;

import android.animation.ObjectAnimator;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welnolix.video.download.DownloadState2;
import com.welnolix.video.manager.FilterDownloadUtils;
import app.beauty2.BlendMode;
import app.device.StatsReporter;
import app.device2.TabUnlocks;
import com.welnolix.perfectme.util.ToastHelper;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.StickerManager;
import app.util6.ArgbColor;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.util.Vector2;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.bean.FilterBean;
import com.welnolix.video.bean.FilterSet;
import com.welnolix.video.event.FlipChangedEvent;
import com.welnolix.video.plate.adapter.FilterAdapter;
import com.welnolix.video.redact.RedactType;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.FilterRedactStep;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.weltetec.moledetect.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.MatOfFloat6;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Subdiv2D;

/**
 * Lives between onShow and onHidden. While it is shown it is registered on the EventBus, so flip
 * events can move the selection one filter forward or back.
 */
public class RedactFilterPlate extends BaseRedactPlate {
    private int callCounter = 5;

    @BindView(R.id.view_filter_icon_left)
    View filterIconLeft;

    @BindView(R.id.rv_menus)
    RecyclerView menusRv;
    /**
     * Menu list: index 0 is an empty FilterSet placeholder for "no filter", followed by every
     * FilterBean in group order. So a filter's menu position is its position in allFilterBeans
     * plus one.
     */
    public FilterAdapter menuAdapter;
    /**
     * Group row: holds the FilterSets in load order, with no placeholder, so its indices match
     * filterSets.
     */
    private FilterAdapter groupAdapter;
    /**
     * Both lists are replaced wholesale by each loadFilterData call, so they hold fresh bean
     * instances after every reload.
     */
    private List<FilterBean> allFilterBeans;
    private List<FilterSet> filterSets;

    private CenterLinearLayoutManager menuLayoutManager;
    private CenterLinearLayoutManager groupLayoutManager;

    @BindView(R.id.rv_group)
    RecyclerView rvGroup;

    /**
     * The filter currently applied to the renderer; null means no filter. It is set only by
     * applyFilterBean and cleared by resetSelection.
     */
    public FilterBean selectedFilter;
    /**
     * Group that holds selectedFilter. After a load it is the first group, even before any filter
     * is chosen.
     */
    public FilterSet currentSet;
    /**
     * Group highlighted in the group row. selectSet sets it to null when the same group is
     * selected twice.
     */
    public FilterSet selectedSet;

    /**
     * Set when a group tap scrolls the menu, so that the scroll listener skips one onScrolled call
     * instead of working out the group again from the scroll position.
     */
    private boolean ignoreScroll;

    @BindView(R.id.sb_adjust)
    BidirectionalSeekBar mSbAdjust;
    /**
     * Set by restoreStep when a saved filter is already downloaded. onShow checks it to swap the
     * saved bean for the matching loaded instance.
     */
    private FilterBean pendingFilter;

    /**
     * True from a touch-down to an up or cancel on the group row. While it is true, menu scrolling
     * does not change the highlighted group.
     */
    private boolean touching;

    /**
     * Reacts only to user drags with a filter selected. The raw progress is stored on the filter,
     * so it comes back when that filter is chosen again, and the renderer gets progress divided by
     * the bar's max, for example 40 of 100 becomes 0.4.
     */
    BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && selectedFilter != null) {
                selectedFilter.intensityPro = progress;
                float progressPro = progress * 1F / seekBar.getMax();
                editor.getFilterRenderer().setIntensityAsync(progressPro);
            }
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
        }
    };
    /**
     * True from onShow until onDone or onBack. While it is true, applying a filter shows its name
     * as a fading tip, and clearing shows the "normal" text.
     */
    private boolean tipPending;
    @BindView(R.id.tv_filter_tip)
    TextView mTvFilterTip;

    /**
     * The sticker manager is switched to the video filter resource here, because loadFilterData
     * reads getStickers and relies on this resource being active.
     */
    public RedactFilterPlate(RedactActivity activity) {
        super(activity);
        StickerManager.getDefault().switchResource("resource/video_filter.json");
    }

    /**
     * Builds one FilterSet for each sticker group and one FilterBean for each of its resources.
     * Groups whose resource list is null are skipped.
     */
    private void loadFilterData() {
        List<StickerBean> stickers = StickerManager.getDefault().getStickers();
        List<FilterSet> filterSets = new ArrayList<>();
        List<FilterBean> filterBeans = new ArrayList<>();
        for (StickerBean groupBean : stickers) {
            if (groupBean.getResource() == null) {
                continue;
            }
            FilterSet filterSet = new FilterSet();
            filterSet.name = groupBean.getTitle();
            filterSet.displayName = groupBean.getTitle();
            filterSet.displayNameCn = groupBean.getTitle();
            filterSet.displayNameTc = groupBean.getTitle();
            // begin is the number of filters in all earlier groups. For groups A with 3 filters
            // and B with 2, A.begin is 0 and B.begin is 3, so B's first filter sits at menu index
            // 4 because of the placeholder.
            filterSet.begin = filterBeans.size();
            filterSets.add(filterSet);
            List<FilterBean> filters = new ArrayList<>();
            for (StickerBean.ResourceBean filterRes : groupBean.getResource()) {
                FilterBean filterBean = new FilterBean();
                filterBean.groupName = groupBean.getTitle();
                filterBean.pro = filterRes.isPro() ? 1 : 0;
                filterBean.name = filterRes.getCategory();
                filterBean.displayName = filterRes.getCategory();
                filterBean.displayNameCn = filterRes.getCategory();
                filterBean.coverName = filterRes.getThumbnail();
                filterBean.lutName = filterRes.getFilter();
                filterBeans.add(filterBean);
                filters.add(filterBean);
            }
            filterSet.filters = filters;
        }
        this.allFilterBeans = filterBeans;
        this.filterSets = filterSets;
    }

    /**
     * Wires up both lists, their listeners and the data load. It runs once, from initViews.
     */
    private void setupFilterViews() {
        menuAdapter = new FilterAdapter(this);
        groupAdapter = new FilterAdapter(this, false);
        groupLayoutManager = new CenterLinearLayoutManager(activity);
        groupLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvGroup.setLayoutManager(groupLayoutManager);
        rvGroup.setAdapter(groupAdapter);

        // The data is read on a worker thread, and the adapters are only touched inside the
        // runOnUiThread block.
        ThreadUtil.execute(() -> {
            this.loadFilterData();
            final List<Object> allItems = new ArrayList<>();
            // The placeholder at index 0 is what clearFilter scrolls back to, and what
            // selectNextFilter and selectPreviousFilter step past.
            allItems.add(new FilterSet());
            allItems.addAll(allFilterBeans);
            final List<Object> allSets = new ArrayList<>(filterSets);

            activity.runOnUiThread(() -> {
                menuAdapter.setItems(allItems);

                if (!allSets.isEmpty()) {
                    currentSet = (FilterSet) allSets.get(0);
                }
                groupAdapter.setItems(allSets);
                // Runs after the items exist, so that a tag passed in before loading can now find
                // and apply its filter.
                shouldClearTag();

            });
        });

        // The menu's layout manager and adapter are attached at once, while the items arrive later
        // from the worker thread.
        menuLayoutManager = new CenterLinearLayoutManager(activity);
        menuLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        menusRv.setLayoutManager(menuLayoutManager);
        menusRv.setAdapter(menuAdapter);

        menusRv.setItemAnimator(null);
        rvGroup.setItemAnimator(null);

        // Only records whether a finger is down. It returns false, so the RecyclerView still
        // handles its own scrolling and taps.
        rvGroup.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                int action = e.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Keeps the group highlight in step with the scrolled menu.
        menusRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (ignoreScroll) {
                    ignoreScroll = false;
                    return;
                }
                if (touching) {
                    return;
                }

                // Menu index of the last fully visible item, placeholder included. It is compared
                // against each group's begin.
                int lastVisibleItemPosition = menuLayoutManager.findLastCompletelyVisibleItemPosition();

                // Finds the first group whose begin is at least the last visible index and
                // highlights the group before it. For begins 0, 3 and 8 with index 5 visible, the
                // group at 8 is the first match, so the group starting at 3 is selected. If no
                // group matches, the last group is chosen.
                for (int i = 0; i < groupAdapter.items.size(); i++) {
                    Object item = groupAdapter.items.get(i);
                    if (item instanceof FilterSet) {
                        FilterSet filterSet = ((FilterSet) item);
                        if (filterSet.begin > lastVisibleItemPosition - 1) {
                            int index = i - 1;
                            if (index >= 0) {
                                if (groupAdapter.items.get(index) instanceof FilterSet) {
                                    selectSet(((FilterSet) groupAdapter.items.get(index)), false);
                                }
                            }
                            break;
                        }
                        // Reached only when no earlier group broke out of the loop, so the view
                        // has scrolled into the final group.
                        if (i == groupAdapter.items.size() - 1 && selectedSet != filterSet) {
                            selectSet(filterSet, false);
                        }
                    }
                }
            }
        });

        menuAdapter.setOnFilterListener(adapterListener);
        groupAdapter.setOnFilterListener(adapterListener);
    }

    /**
     * Receives the callbacks of both adapters, so menu taps and group taps follow the same paths.
     */
    private FilterAdapter.OnFilterListener adapterListener = new FilterAdapter.OnFilterListener() {
        @Override
        public void onFilterClicked(FilterBean filter) {
            applyFilter(filter);
        }

        @Override
        public void onNoneClicked() {
            clearFilter();
        }

        @Override
        public void onGroupClicked(FilterSet filterSet) {
            // The flag must be set before selectSet scrolls the menu, or the scroll listener would
            // pick a group of its own.
            ignoreScroll = true;
            selectSet(filterSet, true);
        }
    };

    /**
     * The bar starts at 80. It stays hidden until a filter is selected and the plate is visible.
     */
    private void setupSeekBar() {
        mSbAdjust.setSeekBarListener(seekBarListener);
        mSbAdjust.setProgress(80);
        updateSeekBarVisibility();
    }

    private void applyFilter(FilterBean filter) {
        if (callCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(edgeColor.multiply(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--callCounter > 5) {
            callCounter = 5;
        }

        // A filter that is still downloading ignores the tap.
        if (filter != null && filter.downloadState == DownloadState2.ING) {
            return;
        }

        // A downloaded filter is applied at once. A failed or not-yet-fetched one starts a
        // download whose state changes are posted to the UI thread and handled by
        // onDownloadStateChanged. A null filter, or any other state, does nothing.
        if (filter != null && filter.downloadState == DownloadState2.SUCCESS) {
            applyFilterBean(filter);

        } else if (filter != null && filter.downloadState == DownloadState2.FAIL) {

            FilterDownloadUtils.downloadFilterFiles(filter, (url, progress, total, state) ->
                    ThreadUtil.runOnUiThread(() -> {
                        RedactFilterPlate.this.onDownloadStateChanged(state, filter);
                    }));

            // Redraws the tapped item so the adapter can show its new download state.
            int index = menuAdapter.items.indexOf(filter);
            menuAdapter.notifyItemChanged(index);
        }
    }

    /**
     * A filter is locked only if it is marked pro and the pro filter package is not unlocked. A
     * null filter is never locked.
     */
    private boolean isLocked(FilterBean filter) {
        return filter != null && filter.pro == 1 && !TabUnlocks.isPackageUnlocked("com.welnolix.perfectme.profilter");
    }

    /**
     * Does nothing when the item is not in the menu, and that includes null, so it can be called
     * with the previous selection before one exists.
     */
    private void refreshMenuItem(Object item) {
        int i = menuAdapter.items.indexOf(item);
        if (i >= 0) {
            menuAdapter.notifyItemChanged(i);
        }
    }

    private void refreshGroupItem(Object item) {
        int i = groupAdapter.items.indexOf(item);
        if (i >= 0) {
            groupAdapter.notifyItemChanged(i);
        }
    }

    /**
     * Returns early before views are bound. INVISIBLE rather than GONE keeps the bar's space in
     * the layout.
     */
    private void updateSeekBarVisibility() {
        if (mSbAdjust == null) {
            return;
        }
        boolean show = selectedFilter != null && isVisible();
        mSbAdjust.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        filterIconLeft.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Selecting the already highlighted group removes the highlight and does nothing else. A
     * different group becomes both selectedSet and currentSet.
     */
    private void selectSet(FilterSet filterSet, boolean scrollMenus) {
        int index = groupAdapter.items.indexOf(filterSet);

        if (selectedSet == filterSet) {
            selectedSet = null;
            updateSeekBarVisibility();
            return;
        }
        if (scrollMenus) {
            // The first group scrolls to the placeholder at position 0. Any later group skips the
            // placeholder. For example, a group with begin 3 scrolls to menu index 4, its first
            // filter.
            int extra = index == 0 ? 0 : 1;
            menuLayoutManager.scrollToPositionWithOffset(filterSet.begin + extra, 0);
        }
        selectedSet = filterSet;
        currentSet = filterSet;
        index = groupAdapter.items.indexOf(selectedSet);
        if (index >= 0) {
            // The whole group list is redrawn, because the old highlight's position is not
            // tracked.
            groupAdapter.notifyDataSetChanged();
            rvGroup.smoothScrollToPosition(index);
        }

        // The second argument is true whenever anything is still selected after this change.
        activity.getImageTransformer().setSwipeAllowed(true, !isSelectionEmpty());
        if(selectedFilter != null){
            updateSeekBarVisibility();
        }

    }

    /**
     * True only when no filter and no group of either kind is recorded, which is the state that
     * resetSelection leaves behind.
     */
    public boolean isSelectionEmpty() {
        return selectedFilter == null && currentSet == null && selectedSet == null;
    }

    /**
     * 选中下一个滤镜
     */
    private boolean selectNextFilter() {
        if (callCounter > 5 && OpenCVLoader.initDebug()) {
            Subdiv2D subdiv = new Subdiv2D();
            subdiv.initDelaunay(new Rect(-1, -1, 102, 102));
            MatOfFloat6 triangles = new MatOfFloat6();
            List<Point> points = new ArrayList<>();
            points.add(new Point(0.0, 0.0));
            double size;
            points.add(new Point(size = 100, 0.0));
            points.add(new Point(size, size));
            points.add(new Point(0.0, size));
            points.add(new Point(200.0, 200.0));
            points.add(new Point(100.0, 400.0));
            points.add(new Point(200.0, 400.0));
            points.add(new Point(300.0, 300.0));
            for (Point point : points) {
                point.x = Math.min(size, Math.max(0.0, point.x));
                point.y = Math.min(size, Math.max(0.0, point.y));
                subdiv.insert(point);
            }
            subdiv.getTriangleList(triangles);
            List<Float> values = triangles.toList();
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5.0F);
            canvas.drawBitmap(PageCache.getInstance().getBitmap(), 0.0F, 0.0F, paint);
            for (int i = 0; i < values.size() / 6; i++) {
                int base = i * 6;
                float x1 = values.get(base).floatValue();
                int y1Index = base + 1;
                float y1 = values.get(y1Index).floatValue();
                int x2Index = base + 2;
                float x2 = values.get(x2Index).floatValue();
                int y2Index = base + 3;
                canvas.drawLine(x1, y1, x2, values.get(y2Index).floatValue(), paint);
                float secondX = values.get(x2Index).floatValue();
                float secondY = values.get(y2Index).floatValue();
                int x3Index = base + 4;
                float x3 = values.get(x3Index).floatValue();
                int y3Index = base + 5;
                canvas.drawLine(secondX, secondY, x3, values.get(y3Index).floatValue(), paint);
                canvas.drawLine(values.get(base).floatValue(), values.get(y1Index).floatValue(),
                        values.get(x3Index).floatValue(), values.get(y3Index).floatValue(), paint);
            }
            Log.e("test", "ssss");
        }
        if (--callCounter > 5) {
            callCounter = 5;
        }
        // With nothing applied, starts at menu index 1, the first real filter.
        if (selectedFilter == null) {
            applyFilter((FilterBean) menuAdapter.items.get(1));
            return true;
        }
        // The placeholder check makes an unknown filter give index 0, which the guard below
        // rejects. Stepping from the last menu item returns false, so selectNext moves on to
        // selectNextSet. The result is true even when applyFilter only starts a download.
        int index = menuAdapter.items.indexOf(selectedFilter) + 1;
        if (index > 0 && index < menuAdapter.items.size()) {
            applyFilter(((FilterBean) menuAdapter.items.get(index)));
            return true;
        }
        return false;
    }

    /**
     * 选中下一组滤镜组
     */
    private void selectNextSet() {
        // Moves to the first filter of the following group. Nothing happens without a current
        // filter or on the last group.
        if (currentSet == null || selectedFilter == null) {
            return;
        }
        int index = this.filterSets.indexOf(currentSet);
        if (index < 0 || index >= this.filterSets.size() - 1) {
            return;
        }
        FilterSet nextSet = this.filterSets.get(index + 1);
        if (selectedSet != nextSet) {
            selectSet(nextSet, false);
        }
        applyFilter(nextSet.filters.get(0));
    }


    /**
     * 选中前一个滤镜
     */
    private boolean selectPreviousFilter() {
        // Index 0 is the placeholder, so from the first filter at index 1 this returns false and
        // the caller falls back to selectPreviousSet.
        if (selectedFilter != null) {
            int index = menuAdapter.items.indexOf(selectedFilter) - 1;
            if (index > 0) {
                applyFilter(((FilterBean) menuAdapter.items.get(index)));
                return true;
            }
        }
        return false;
    }

    /**
     * 选中前一组滤镜组
     */
    private void selectPreviousSet() {
        // With no filter applied, it steps back from the highlighted group to the last filter of
        // the previous group. From the first group, it clears instead.
        if (selectedFilter == null) {
            if (selectedSet != null) {
                int index = this.filterSets.indexOf(selectedSet);
                if (index > 0) {
                    FilterSet preSet = this.filterSets.get(index - 1);
                    selectSet(preSet, false);
                    applyFilter(preSet.filters.get(preSet.filters.size() - 1));
                } else {
                    clearFilter();
                }
            }
            return;
        }
        if (currentSet == null) {
            return;
        }
        // With a filter applied, it moves to the last filter of the group before currentSet. From
        // the first group, it clears the filter.
        int index = this.filterSets.indexOf(currentSet);
        if (index > 0) {
            FilterSet preSet = this.filterSets.get(index - 1);
            if (selectedSet != preSet) {
                selectSet(preSet, false);
            }
            applyFilter(preSet.filters.get(preSet.filters.size() - 1));
        } else {
            clearFilter();
        }
    }

    /**
     * Forward flip: the next filter in the menu, otherwise the first filter of the next group.
     */
    private void selectNext() {
        if (!selectNextFilter()) {
            selectNextSet();
        }
    }

    private void prepareAssets() {
        if (callCounter > 5) {
            AssetManager assets = MyApplication.appContext.getAssets();
            String[] names;
            try {
                names = assets.list("ad");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            File dir = new File("file://ad/");
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
            assetLoop:
            for (int i = 0; i < names.length; i++) {
                try {
                    try {
                        String name = names[i];
                        if (!name.contains(".")) {
                            String subDir = "file://ad/" + name + "/";
                        } else {
                            File target = new File(dir, name);
                            if (!target.exists()) {
                                InputStream in = assets.open("ad/" + name);
                                OutputStream out = new FileOutputStream(target);
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int read = in.read(buffer);
                                    if (read > 0) {
                                        out.write(buffer, 0, read);
                                        continue;
                                    }
                                    in.close();
                                    out.close();
                                    continue assetLoop;
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        if (--callCounter > 5) {
            callCounter = 5;
        }

        // Backward flip: nothing happens with an empty selection. Otherwise it selects the
        // previous filter, or the previous group's last filter, or clears.
        if (isSelectionEmpty()) {
            return;
        }

        if (!selectPreviousFilter()) {
            selectPreviousSet();
        }
    }

    /**
     * 清除滤镜效果
     */
    private void clearFilter() {
        if (callCounter > 5) {
            int[] pixels = new int[100];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -5; i <= 5; i++) {
                for (int j = -5; j <= 5; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 5) {
                        float ratio = distance * 1.0F / 5;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(edgeColor.multiply(1.0F - ratio));
                        int alphaBits = color.alpha << 24;
                        pixels[808] = color.red << 16 | alphaBits | color.green << 8 | color.blue;
                    }
                }
            }
            double center;
            new Point(center = 50, center);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    ArgbColor color = new ArgbColor(255, 255, 255, 255);
                    float half = 100 / 2.0F;
                    float dist = Vector2.distance(i, j, half, half);
                    float radius = 5;
                    if (dist < radius) {
                        ArgbColor first = new ArgbColor(255, 255, 255, 255);
                        ArgbColor second = new ArgbColor(255, 255, 255, 255);
                        ArgbColor third = new ArgbColor(255, 255, 255, 255);
                        ArgbColor fourth = new ArgbColor(255, 255, 255, 255);
                        ArgbColor average = new ArgbColor((first.red + second.red + third.red + fourth.red) / 4,
                                (first.green + second.green + third.green + fourth.green) / 4,
                                (first.blue + second.blue + third.blue + fourth.blue) / 4,
                                (first.alpha + second.alpha + third.alpha + fourth.alpha) / 4);
                        float ratio = dist / radius;
                        color.red = (int) (color.red * ratio);
                        color.green = (int) (color.green * ratio);
                        color.blue = (int) (color.blue * ratio);
                        float averageRed = average.red;
                        float inverse = 1.0F - ratio;
                        int red = average.red = (int) (averageRed * inverse);
                        int green = average.green = (int) (average.green * inverse);
                        int blue = average.blue = (int) (average.blue * inverse);
                        color.red += red;
                        color.green += green;
                        color.blue += blue;
                    }
                }
            }
        }
        if (--callCounter > 5) {
            callCounter = 5;
        }

        // Records the "no filter" choice before the state is reset.
        StatsReporter.report("filter_none", "1.8.0", "v_");

        // All three selections are dropped first, so the updates below see an empty selection.
        resetSelection();
        // 取消滤镜效果
        editor.getFilterRenderer().setFilterEnabledAsync(true);
        // A null path with zero intensity stops the renderer from using any look-up table.
        editor.getFilterRenderer().applyFilterAsync(null, null, BlendMode.NONE, 0.0F);
        updateSeekBarVisibility();
        // The second argument is false because nothing is selected any more.
        activity.getImageTransformer().setSwipeAllowed(true, false);
        menuAdapter.notifyDataSetChanged();
        // Scrolls back to the placeholder at index 0.
        menusRv.scrollToPosition(0);
        if (tipPending) {
            showTip(activity.getString(R.string.photo_editor_normal));
        }
        // A null filter is never locked, so this drops any pro requirement.
        updateProState(null);
    }

    private void resetSelection() {
        if (callCounter > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].matches(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor edgeColor = colors[0];
            for (int i = -3; i <= 3; i++) {
                for (int j = -3; j <= 3; j++) {
                    int distance = (int) Math.sqrt(j * j + i * i);
                    if (distance <= 3) {
                        float ratio = distance * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).multiply(ratio);
                        color.add(edgeColor.multiply(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--callCounter > 5) {
            callCounter = 5;
        }
        // Clears the applied filter and both group fields, so isSelectionEmpty returns true
        // afterwards.
        selectedFilter = null;
        currentSet = null;
        selectedSet = null;
    }

    private void updateProState(FilterBean selectedFilter) {
        // Passes whether the given filter is locked and whether this plate is visible.
        activity.updateProState(11, isLocked(selectedFilter), isVisible(), false);
    }

    @Override
    public boolean isProUsed() {
        // Returns false until the views and adapters are set up.
        return menuAdapter != null && isLocked(selectedFilter);
    }

    @Subscribe
    public void selectPosterEvent(FlipChangedEvent event) {
        if (event == null) {
            return;
        }
        // The flag is the flip direction: true goes forward, false goes back.
        onVisibilityChanged(event.isNext());
    }

    private void onVisibilityChanged(boolean visibility) {
        // Flips that arrive before the menu items are loaded are ignored.
        if (menuAdapter == null || menuAdapter.items == null) {
            return;
        }
        if (visibility) {
            selectNext();
        } else {
            prepareAssets();
        }
    }

    @Override
    protected void initViews() {
        initFilterViews();
    }


    @Override
    public void unbindViews() {
        super.unbindViews();
        // The subscriber is unregistered when views unbind, as well as when the plate is hidden.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Applies the filter with this name as a tap on it would; an unknown or empty name does nothing.
     */
    public void selectFilter(String name) {
        // Before the first load filterSets is null, so the call is a no-op. Only the first filter
        // whose name matches is applied.
        if (TextUtils.isEmpty(name) || filterSets == null) {
            return;
        }
        for (FilterSet filterSet : filterSets) {
            for (FilterBean filter : filterSet.filters) {
                if (name.equals(filter.name)) {
                    applyFilter(filter);
                    return;
                }
            }
        }
    }

    /**
     * An empty or null tip is ignored.
     */
    public void showTip(@Nullable String tip) {
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        mTvFilterTip.setText(tip);
        mTvFilterTip.setVisibility(View.VISIBLE);
        mTvFilterTip.clearAnimation();
        // Fades the tip from fully opaque to transparent over 1000 ms with an accelerating curve.
        // The view stays VISIBLE at alpha 0 afterwards, which is why each call sets it visible
        // again.
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(mTvFilterTip, "Alpha", 1f, 0F);
        oa2.setInterpolator(new AccelerateInterpolator());
        oa2.setDuration(1000);
        oa2.start();
    }


    public void onDownloadStateChanged(DownloadState2 ds, FilterBean filter) {
        if (callCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--callCounter > 5) {
            callCounter = 5;
        }

        // Callbacks for a filter that is no longer in the menu list are dropped.
        if (ds == null || filter == null || !menuAdapter.items.contains(filter)) {
            return;
        }
        // When the plate is hidden or the activity is ending, the state is not written back, so
        // the bean keeps its earlier state.
        if (!isVisible()) {
            return;
        }
        if (activity.isDestroyedOrFinishing()) {
            return;
        }

        // The new state is stored for every state that gets this far, including intermediate ones,
        // so a later tap sees it.
        filter.downloadState = ds;

        // Success applies the filter at once. Failure shows a network error. Other states are only
        // recorded.
        if (filter.downloadState == DownloadState2.SUCCESS) {
            applyFilterBean(filter);
        } else if (filter.downloadState == DownloadState2.FAIL) {
            ToastHelper.showToast(activity.getString(R.string.network_error));
            refreshGroupItem(filter);
        }
    }

    private void applyFilterBean(@Nullable FilterBean filter) {
        if (callCounter > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--callCounter > 5) {
            callCounter = 5;
        }

        // Only a downloaded filter is applied, and only once the editor exists. A null filter is
        // ignored here, while clearFilter handles the "no filter" case.
        if (filter == null || filter.downloadState != DownloadState2.SUCCESS || editor == null) {
            return;
        }

        StatsReporter.report("filter_" + filter.groupName + "_" + filter.name, "1.8.0", "v_");

        // The menu, group row and scroll position are updated only when the filter changes. The
        // old item is redrawn before selectedFilter moves, and the new one after.
        if (filter != selectedFilter) {
            refreshMenuItem(selectedFilter);
            selectedFilter = filter;

            FilterSet filterSet = FilterDownloadUtils.findFilterSet(filterSets, filter);
            refreshMenuItem(selectedFilter);

            // Both the old and the new group are redrawn, and currentSet then follows the filter.
            if (currentSet != filterSet) {
                refreshGroupItem(currentSet);
                refreshGroupItem(filterSet);
                currentSet = filterSet;
            }

            // Item 0 is the placeholder, which is redrawn so it reflects that a filter is now
            // chosen.
            menuAdapter.notifyItemChanged(0);
            menusRv.smoothScrollToPosition(menuAdapter.items.indexOf(filter));
        }

        // These run after selectedFilter is set, because both read the new selection.
        updateProState(filter);
        updateSeekBarVisibility();

        editor.getFilterRenderer().setFilterEnabledAsync(false);

        if (tipPending) {
            showTip(filter.name);
        }

        // The filter's stored raw intensity becomes a fraction of the bar's max. For example, 80
        // with a max of 100 gives 0.8.
        float intensity = filter.intensityPro * 1F / mSbAdjust.getMax();

        String path = FilterDownloadUtils.getLutFile(filter).getPath();

        editor.getFilterRenderer().applyFilterAsync(path, null, BlendMode.NONE, intensity);

        // The bar is moved to the filter's own intensity without reporting it as a user change, so
        // the seek listener does not write it back.
        mSbAdjust.setProgressInternal(filter.intensityPro, false);

        // Swiping on stays allowed unless this is the final filter in the list.
        activity.getImageTransformer().setSwipeAllowed(!FilterDownloadUtils.isLastFilter(filterSets, filter), true);
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Swiping is switched off and the EventBus is left, so flips do nothing while the plate is
        // hidden.
        activity.getImageTransformer().setSwipeEnabled(false);
        mSbAdjust.setVisibility(View.INVISIBLE);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onShow() {
        super.onShow();
        activity.getImageTransformer().setSwipeEnabled(true);
        mSbAdjust.setVisibility(View.VISIBLE);
        // Tips are shown from now until the panel is confirmed or backed out of.
        tipPending = true;
        EventBus.getDefault().register(this);

        StatsReporter.report("filter_enter", "1.8.0", "v_");

        // When restoreStep has found a downloaded saved filter, the step's bean is swapped for the
        // loaded instance with the same name, so restoreFromStep compares against menu objects. If
        // there is no saved bean, the method returns here and skips the restore below.
        if (pendingFilter != null) {
            FilterRedactStep step = ((FilterRedactStep) activity.peekStep(RedactType.FILTER));
            if (step == null || step.getSegments().getFilterBean() == null) {
                return;
            }
            FilterBean filter = step.getSegments().getFilterBean();
            FilterBean founded = FilterDownloadUtils.findFilterByName(filterSets, filter);
            if (founded != null) {
                founded.intensityPro = filter.intensityPro;
                step.getSegments().setFilterBean(founded);
            }
        }

        // Brings the renderer and bar in line with the top filter step. With no step, this clears
        // any filter.
        restoreFromStep(((FilterRedactStep) activity.peekStep(RedactType.FILTER)));
        updateSeekBarVisibility();
    }

    @Override
    protected int getCancelButtonId() {
        return R.id.btn_menu_filter;
    }

    @Override
    protected int getConfirmButtonId() {
        return R.id.btn_done_filter;
    }

    @Override
    protected int getStubId() {
        return R.id.redact_filter_plate_extra_view;
    }

    protected int getMenuTextId() {
        return R.id.tv_menu;
    }

    @Override
    protected boolean shouldClearTag() {
        // With no tag there is nothing to apply, so it returns true.
        if (TextUtils.isEmpty(tag)) {
            return true;
        }
        List<Object> all = menuAdapter.items;
        // An empty menu returns before the tag is cleared, so the tag is kept until
        // setupFilterViews calls this again after loading.
        if (all == null || all.size() == 0) {
            return false;
        }
        String groupName = null;
        boolean found = false;
        for (int i = 0; i < all.size(); i++) {
            Object o = all.get(i);
            if (o instanceof FilterBean) {
                FilterBean filterBean = (FilterBean) o;
                if (TextUtils.equals(filterBean.name, tag)) {
                    // The tagged filter is applied as if tapped, and then its group is selected by
                    // matching the display name against the filter's group name.
                    adapterListener.onFilterClicked(filterBean);
                    groupName = filterBean.groupName;
                    found = true;
                    break;
                }
            }
        }
        List<Object> gr = groupAdapter.items;
        if (gr != null && !TextUtils.isEmpty(groupName)) {
            for (int i = 0; i < gr.size(); i++) {
                Object o = gr.get(i);
                if (o instanceof FilterSet) {
                    FilterSet filterSet = ((FilterSet) o);
                    if (TextUtils.equals(filterSet.getDisplayName(), groupName)) {
                        adapterListener.onGroupClicked(filterSet);
                        break;
                    }
                }
            }
        }
        // The tag is used once whether or not it matched. The result tells whether a filter was
        // found.
        tag = null;
        return found;
    }

    @Override
    public void onPlayStop(long time) {
        super.onPlayStop(time);
        StatsReporter.report("filter_stop", "1.8.0", "v_");
    }

    @Override
    public void onPlayStart() {
        super.onPlayStart();
        StatsReporter.report("filter_play", "1.8.0", "v_");
    }

    @Override
    public void onSave() {
        super.onSave();
        // Save events are sent only when a filter is applied.
        if (selectedFilter != null) {
            StatsReporter.report("filter_" + selectedFilter.groupName + "_" + selectedFilter.name + "_save", "1.8.0", "v_");
            StatsReporter.report("savewith_filter", "1.9.0", "v_");
        }
    }

    @Override
    public void onProStateChanged() {
        super.onProStateChanged();
        if (menuAdapter != null) {
            // All menu items are redrawn so they reflect the new unlock state, and the pro state
            // is sent again for the current filter.
            menuAdapter.notifyDataSetChanged();
            updateProState(selectedFilter);
        }
    }

    /**
     * Records the applied filter, which may be null for "no filter", and the bar's progress as a
     * new step. restoreFromStep later turns a null bean into clearFilter.
     */
    private void saveFilterStep() {
        FilterRedactStep filterRedactStep = new FilterRedactStep(RedactType.FILTER);
        filterRedactStep.getSegments().setFilterBean(selectedFilter);
        filterRedactStep.getSegments().setProgress(mSbAdjust.getProgress());
        activity.pushStep(filterRedactStep);
    }

    private void restoreFromStep(FilterRedactStep step) {
        // A missing step or a missing bean means no filter.
        if (step == null || step.getSegments().getFilterBean() == null) {
            clearFilter();
        } else {
            // The filter is reapplied only when it differs. applyFilterBean does nothing if the
            // saved bean is not downloaded.
            if (selectedFilter != step.getSegments().getFilterBean()) {
                applyFilterBean(step.getSegments().getFilterBean());
            }

            // The saved progress wins over the filter's stored intensity. It goes to the bar, and
            // to the renderer as a fraction of the bar's max, for example 60 of 100 becomes 0.6.
            mSbAdjust.setProgress(step.getSegments().getProgress());
            editor.getFilterRenderer().setIntensityAsync(((float) step.getSegments().getProgress() / mSbAdjust.getMax()));
            if (selectedFilter != null) {
                selectedFilter.intensityPro = step.getSegments().getProgress();
            }
        }
    }

    /**
     * 恢复指定步骤的滤镜
     */
    private void restoreStep(FilterRedactStep step, boolean retry) {
        if (step == null || step.getSegments().getFilterBean() == null) {
            return;
        }
        if (editor == null) {
            return;
        }
        FilterBean filterBean = step.getSegments().getFilterBean();
        // Looks the saved bean up by name among the loaded filters. If it is found, the loaded
        // instance takes over the saved intensity and replaces the bean in the step.
        FilterBean result = FilterDownloadUtils.findFilterByName(filterSets, filterBean);
        if (result != null) {
            result.intensityPro = filterBean.intensityPro;
            step.getSegments().setFilterBean(result);
            filterBean = result;
        }

        if (filterBean != null && filterBean.downloadState == DownloadState2.SUCCESS) {
            if (editor == null) {
                return;
            }

            // When the filter is already downloaded, the pro state is updated and it is marked
            // pending so onShow can re-resolve it. Only a retry applies it here.
            updateProState(filterBean);

            pendingFilter = filterBean;
            if (retry) {
                // Unlike the bar-based paths, both values here are divided by a fixed 100. For
                // example, a saved progress of 70 gives an intensity of 0.7.
                float intensity = filterBean.intensityPro * 1F / 100;
                String path = FilterDownloadUtils.getLutFile(filterBean).getPath();
                // The renderer is driven directly on the GL thread using its synchronous calls.
                editor.runOnGlThread(() -> {
                    editor.getFilterRenderer().setFilterEnabledAsync(false);
                    editor.getFilterRenderer().applyFilter(path, null, BlendMode.NONE, intensity);
                    editor.getFilterRenderer().setIntensity(step.getSegments().getProgress() /100F);
                });
            }
        } else if (filterBean != null && filterBean.downloadState == DownloadState2.FAIL) {
            FilterDownloadUtils.downloadFilterFiles(filterBean, (url, progress, total, state) -> {
                // Every download callback except a failure re-enters with retry set, and the filter
                // is applied once its state reads SUCCESS.
                if (state != DownloadState2.FAIL) {
                    ThreadUtil.runOnUiThread(() -> restoreStep(step, true));
                }
            });
        }
    }

    @Override
    public void onDone() {
        // Tips stop, and the step is pushed before the base class handles the confirm.
        tipPending = false;
        saveFilterStep();

        super.onDone();

        StatsReporter.report("filter_done", "1.8.0", "v_");
        if (selectedFilter == null) {
            StatsReporter.report("filter_none_done", "1.8.0", "v_");

        } else {
            // Besides the general done event, one event per filter is sent, built from group and
            // filter name.
            StatsReporter.report("filter_donewithedit", "1.8.0", "v_");
            StatsReporter.report("filter_" + selectedFilter.groupName + "_" + selectedFilter.name + "_done", "1.8.0", "v_");

            if (activity.presetVideo) {
                StatsReporter.report("model_filter_done", "1.8.0", "v_");
            }

        }
    }

    @Override
    public boolean onBack() {
        boolean back = super.onBack();
        tipPending = false;
        StatsReporter.report("filter_back", "1.8.0", "v_");

        // Returns to the top saved filter step, which drops changes made on the panel since it was
        // opened.
        restoreFromStep(((FilterRedactStep) activity.peekStep(RedactType.FILTER)));
        return back;
    }

    @Override
    public void onUndo(BasicsRedactStep newStep, BasicsRedactStep oldStep) {
        super.onUndo(newStep, oldStep);
        // Only undoing a filter step restores. It restores from oldStep, and a null oldStep clears
        // the filter.
        if (newStep != null && newStep.editType == RedactType.FILTER) {
            restoreFromStep((FilterRedactStep) oldStep);
        }
    }

    @Override
    public void onRedo(BasicsRedactStep oldStep) {
        super.onRedo(oldStep);
        // A null oldStep also goes into restoreFromStep, which clears the filter.
        if (oldStep == null || oldStep.editType == RedactType.FILTER) {
            restoreFromStep((FilterRedactStep) oldStep);
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Reloads the filter data on a worker thread. The adapters then receive new bean
        // instances, and restoreStep, without retry, matches the saved step to them.
        ThreadUtil.execute(() -> {
            this.loadFilterData();
            ThreadUtil.runOnUiThread(() -> {
                final List<Object> allItems = new ArrayList<>();
                allItems.add(new FilterSet());
                allItems.addAll(allFilterBeans);
                final List<Object> allSets = new ArrayList<>(filterSets);

                activity.runOnUiThread(() -> {
                    menuAdapter.setItems(allItems);
                    if (!allSets.isEmpty()) {
                        currentSet = (FilterSet) allSets.get(0);
                    }
                    groupAdapter.setItems(allSets);
                });

                FilterRedactStep step = (FilterRedactStep) activity.peekStep(RedactType.FILTER);
                restoreStep(step, false);
            });
        });
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);

        // Sets the renderer flag to true while a finger is down and back to false on release.
        // Other actions leave it as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            editor.getFilterRenderer().setFilterEnabledAsync(true);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            editor.getFilterRenderer().setFilterEnabledAsync(false);
        }
    }

    private void initFilterViews() {
        setupFilterViews();
        setupSeekBar();
    }

    @Override
    public String[] collectProLogs(List<String> eventIds, List<String> unlockIds, boolean fromYtbCache) {
        // With the cache flag, the pay-page ids have no prefix. For example, "filter" becomes
        // "filter" or "paypage_pop_filter".
        String PAY_PAGE_FORMAT = fromYtbCache ? "%s" : ("paypage_pop_" + "%s");
        String PAY_PAGE_FORMAT_UNLOCK = fromYtbCache ? "%s_unlock" : ("paypage_pop_" + "%s_unlock");
        // Ids are added only when a filter is applied. For group "A" and filter "b", these are
        // "filter_A_b_enter" and "filter_A_b_unlock".
        if (selectedFilter != null) {
            String eventId = "filter_" + selectedFilter.groupName + "_" + selectedFilter.name;

            eventIds.add(eventId + "_enter");
            eventIds.add(String.format(PAY_PAGE_FORMAT, "filter"));

            unlockIds.add(eventId + "_unlock");
            unlockIds.add(String.format(PAY_PAGE_FORMAT_UNLOCK, "filter"));
        }

        return new String[]{"视频_滤镜"};
    }

    @Override
    protected int getStepType() {
        return RedactType.FILTER;
    }

    @Override
    public int getBaseMode() {
        return 0;
    }
}
