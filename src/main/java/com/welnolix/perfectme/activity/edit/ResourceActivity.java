/*
 * Shows the extra resources of one category and returns the resource the user picks. The category
 * index from the intent extra "intent_data" picks entries from the parallel title, analytics-name
 * and package lists, and it sets the shared resource type and directory. A horizontal menu
 * switches between a category list at tab 0 and a five-column resource grid for the other tabs. A
 * pick from the grid, or a SelectResourceEvent posted on EventBus, sets result code 1000 with the
 * bean and finishes.
 */
package com.welnolix.perfectme.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.events.EventLogger;

import com.weltetec.moledetect.R;
import com.welnolix.perfectme.adapter.ResourceAdapter;
import com.welnolix.perfectme.adapter.ResourceMenuAdapter;
import com.welnolix.perfectme.adapter.ResourceStickerAdapter;
import com.welnolix.perfectme.bean.StickerBean;
import com.welnolix.perfectme.data.StickerManager;
import com.welnolix.perfectme.event.SelectResourceEvent;
import app.util6.ResourcePaths;
import app.util7.DensityUtil;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 更多资源
 */
public class ResourceActivity extends com.welnolix.video.activity.BasicsActivity {
    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.rv_menu)
    RecyclerView mRvMenu;
    @BindView(R.id.rv_sticker)
    RecyclerView mRvSticker;
    @BindView(R.id.tv_type)
    TextView mTvType;
    @BindView(R.id.rv_category)
    RecyclerView mRvCategory;
    @BindView(R.id.rv_sticker_p)
    View mRvStickerP;

    private int category;
    /**
     * These are public static, so they keep the values of the last created instance until another
     * one overwrites them.
     */
    public static String packageName = "";
    public static String resourceType = "";
    public static String resourceDir = "";
    /**
     * The title, analytics-name and package lists are indexed by category. A category outside 0 to
     * 7 makes onCreate throw IndexOutOfBoundsException.
     */
    private List<Integer> titleResIds = Arrays.asList(2131886343,
            2131886383,
            2131886342,
            2131886339,
            2131886178,
            2131886298,
            2131887126,
            2131886291);

    private List<String> categoryNames = Arrays.asList("sticker",
            "dressup",
            "filter",
            "collage",
            "abs",
            "collage",
            "tattoo",
            "clavicle");
    private List<String> packageNames = Arrays.asList("com.welnolix.perfectme.stickerspack",
            "com.welnolix.perfectme.vippack",
            "com.welnolix.perfectme.profilter",
            "com.welnolix.perfectme.poster",
            "com.welnolix.perfectme.abs",
            "com.welnolix.perfectme.tattoos",
            "com.welnolix.perfectme.cleavage",
            "com.welnolix.perfectme.vippack");
    private ResourceMenuAdapter menuAdapter;
    private ResourceStickerAdapter stickerAdapter;

    /**
     * Maps the category to a resource type and directory. Only category 2 uses the filter path,
     * and an unknown category leaves the previous static values in place.
     */
    private void applyCategoryConfig() {
        switch (category) {
            case 0:
                resourceType = "sticker";
                resourceDir = ResourcePaths.stickerPath;
                break;
            case 1:
                resourceType = "dress_up";
                resourceDir = ResourcePaths.stickerPath;
                break;
            case 2:
                resourceType = "filter";
                resourceDir = ResourcePaths.filterPath;
                break;
            case 3:
                resourceType = "collage";
                resourceDir = ResourcePaths.stickerPath;
                break;
            case 4:
                resourceType = "abs";
                resourceDir = ResourcePaths.stickerPath;
                break;
            case 5:
                resourceType = "cleavage";
                resourceDir = ResourcePaths.stickerPath;
                break;
            case 6:
                resourceType = "tattoo";
                resourceDir = ResourcePaths.stickerPath;
                break;
            case 7:
                resourceType = "clavicle";
                resourceDir = ResourcePaths.stickerPath;
                break;
        }
    }


    private void setupViews() {
        mTvType.setText(getString(titleResIds.get(category)));
        LinearLayoutManager menuLayoutManager = new CenterLinearLayoutManager(this);
        menuLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvMenu.setLayoutManager(menuLayoutManager);
        // Tab 0 shows the category list and hides the grid. Tab 1 lists used resources when any
        // exist. Every other tab shows one sticker group, whose index skips tab 0 and, when
        // present, the used tab: tab 3 gives group 1 with used resources and group 2 without. The
        // menu scrolls to the tab, except on the used-resources tab.
        menuAdapter = new ResourceMenuAdapter(this, StickerManager.getDefault().getTitles(), position -> {
            mRvSticker.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            mRvStickerP.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            mRvCategory.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            //第二位是已使用样式
            if (position == 1 && StickerManager.getDefault().hasUsedResources()) {
                stickerAdapter.setData(StickerManager.getDefault().getUsedResources());
            } else {
                if (position != 0) {
                    stickerAdapter.setData(StickerManager.getDefault().getStickers().get(StickerManager.getDefault().hasUsedResources() ? position - 2 : position - 1).getResource());
                }
                mRvMenu.smoothScrollToPosition(position);
            }
        });
        mRvMenu.setAdapter(menuAdapter);

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this);
        categoryLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvCategory.setLayoutManager(new LinearLayoutManager(this));
        ResourceAdapter adapter = new ResourceAdapter(this, StickerManager.getDefault().getStickers());
        adapter.setBottomMargin(DensityUtil.dpToPx(83.33f));
        mRvCategory.setAdapter(adapter);

        GridLayoutManager torraTixManager = new GridLayoutManager(this, 5);
        mRvSticker.setLayoutManager(torraTixManager);
        // Grid picks go straight to returnSelectedResource.
        stickerAdapter = new ResourceStickerAdapter(this, new ArrayList<>(), this::returnSelectedResource);
        mRvSticker.setAdapter(stickerAdapter);
        applyCategoryConfig();
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        ButterKnife.bind(this);
        // Read after binding and before any list lookup; a missing extra means category 0.
        category = getIntent().getIntExtra("intent_data", 0);
        packageName = packageNames.get(category);
        EventBus.getDefault().register(this);
        setupViews();
        EventLogger.logResourceUse(categoryNames.get(category));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches this activity while it is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void selectResourceEvent(SelectResourceEvent e) {
        returnSelectedResource(e.getResourceBean());
    }

    public void returnSelectedResource(StickerBean.ResourceBean bean) {
        // The all flag is set when the menu is on tab 0 and the add flag otherwise, so exactly one
        // of them is true. The bean goes back under "intent_data" with result code 1000. The log
        // uses the thumbnail for category 2 and the image name otherwise, and the bean must be
        // non-null.
        bean.setAll(menuAdapter.selectedIndex == 0);
        bean.setAdd(menuAdapter.selectedIndex != 0);
        setResult(1000, new Intent().putExtra("intent_data", bean));
        EventLogger.logResourceUseEvent("click", menuAdapter.selectedIndex == 0 ? "all" : "add", categoryNames.get(category), category == 2 ? bean.getThumbnail() : bean.getImageName());
        finish();
    }
}
