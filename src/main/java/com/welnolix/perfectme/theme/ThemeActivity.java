/*
 * Shows one theme, picked by the "theme_id" extra, as a scrolling grid and turns taps into edit
 * sessions. onCreate looks the id up in ThemeConfigManager and wraps the config in a ThemeManager,
 * or shows a toast and finishes if that fails. Otherwise that one ThemeManager feeds the adapter,
 * the preload callback and the background. Taps come back through adapterCallback: the banner tap
 * closes the screen, a card tap sets up EnterEditManager and applies the item's target, and a
 * thumbnail tap asks the list to preload around that card.
 */
package com.welnolix.perfectme.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.theme.ThemeConfig;
import com.welnolix.perfectme.bean.theme.ThemeGroup;
import com.welnolix.perfectme.bean.theme.ThemeItem;
import com.welnolix.perfectme.bean.theme.ThemeItemSize;
import com.welnolix.perfectme.databinding.ActivityNewThemeBinding;
import com.welnolix.perfectme.manager.EnterEditManager;
import com.welnolix.perfectme.manager.QuickMagicManager;
import com.welnolix.perfectme.theme.ui.BackgroundDecoration;
import com.welnolix.perfectme.theme.ui.ThemeAdapter;
import com.welnolix.perfectme.theme.ui.ThemeRecyclerView;
import com.welnolix.perfectme.util.BitmapUtil;
import com.welnolix.video.activity.BasicsActivity;

import app.theme.layout.BackgroundHolder;
import app.theme.layout.ThemeManager;
import app.tracking.AreaTracker;
import app.util6.ToastUtil;

import java.util.List;

public class ThemeActivity extends BasicsActivity {
    private ThemeManager themeData;
    private ActivityNewThemeBinding binding;
    private ThemeAdapter adapter;

    // 操作容错
    private void showLoadErrorAndFinish() {
        ToastUtil.showRes(R.string.theme_load_error);
        finish();
    }

    /**
     * Returns false when ThemeConfigManager holds no config for the id, which is also the case
     * before loadConfigs has published its map, or when the theme has no groups.
     */
    private boolean loadThemeFromIntent() {
        String themeId = getIntent().getStringExtra("theme_id");
        ThemeConfig config = ThemeConfigManager.getInstance().getConfig(themeId);
        if (config == null) return false;
        themeData = new ThemeManager(config);
        return themeData.hasThemeGroups();
    }

    /**
     * The extra key written here is the one loadThemeFromIntent reads.
     */
    public static void start(Context context, String themeId) {
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.putExtra("theme_id", themeId);
        context.startActivity(intent);
    }

    /**
     * Answers the preloader in ThemeRecyclerView with relative resource and thumbnail paths for
     * the position it asks about, or null when getItemAt returns null.
     */
    private final ThemeRecyclerView.ResourceCallback resCallback = new ThemeRecyclerView.ResourceCallback() {
        @Override
        public String getResPath(int index) { // 获取资源路径
            ThemeItem item = themeData.getItemAt(index);
            return item != null ? themeData.getResRelativePath(item.res) : null;
        }

        @Override
        public String getThumbPath(int index) { // 获取缩略图路径
            ThemeItem item = themeData.getItemAt(index);
            return item != null ? themeData.getResRelativePath(item.thumb) : null;
        }
    };

    /**
     * Must run only after themeData is loaded, because the adapter, the preload callback and the
     * background all read it.
     */
    public void setupAdapter() {
        adapter = new ThemeAdapter(this);
        adapter.setThemeData(themeData);
        adapter.setActionListener(adapterCallback);
        binding.themeRecyclerView.setAdapter(adapter);
        binding.themeRecyclerView.setResCallback(resCallback);
        applyBackground();
    }

    private final ThemeAdapter.ThemeActionListener adapterCallback = new ThemeAdapter.ThemeActionListener() {
        @Override
        public void onBackRequested() {
            finish();
        }

        @Override
        public void onApplyItem(ThemeItem item) {
            // Reporting comes first; reset runs before the media setters, and item.to supplies
            // both the media filter type and what applyClick receives.
            QuickMagicManager.getInstance().setPageName(item.id);
            QuickMagicManager.getInstance().reportTry();
            EnterEditManager.getInstance().reset();
            EnterEditManager.getInstance().setMediaVideoOnly();
            EnterEditManager.getInstance().setMediaFilter(item.to.resType);
            EnterEditManager.getInstance().applyClick(item.to);
        }

        @Override
        public void scrollToItem(ThemeItem item) {
            // Counts positions in the adapter's row order and matches cards by reference. Each
            // group adds one title row, then one row per item. Example with groups of 3 and 2
            // items: group 0's cards are at 2, 3 and 4, group 1's title is at 5 and its first card
            // at 6.
            int position = 1; /* 第0个：Banner占位 */
            for (ThemeGroup group : (List<ThemeGroup>) themeData.getThemeGroups()) {
                position += 1; /* 总条目：分组1 + Item（子项） */
                for (ThemeItem iterator : group.items) {
                    if (item == iterator) {
                        binding.themeRecyclerView.updateSectionForItem(position);
                        return;
                    }
                    position += 1;
                }
            }
        }
    };

    /**
     * The color is set on every call, but the image decoration is added only when there is an
     * image path. Its ratio comes from the banner item size so the decoration can place the image
     * while the banner is off screen.
     */
    public void applyBackground() {
        BackgroundHolder background = themeData.getBackgroundHolder();
        binding.themeRecyclerView.setBackgroundColor(background.getUsedColor());
        if (TextUtils.isEmpty(background.getImagePath())) return;
        Bitmap bitmap = BitmapUtil.loadBitmap(background.getImagePath());
        ThemeItemSize itemSize = themeData.getBannerHolder().getItemSize();
        BackgroundDecoration decoration = new BackgroundDecoration();
        decoration.setAspectRatio(itemSize.w / itemSize.h);
        decoration.setBackground(bitmap);
        binding.themeRecyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNewThemeBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        // On failure the method returns right after finish(), so no adapter is ever attached.
        if (!loadThemeFromIntent()) {
            showLoadErrorAndFinish();
            return;
        }

        setupAdapter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only once, so the edit manager is bound to
        // this activity again and the tracking session is reset each time.
        EnterEditManager.getInstance().bindActivity(this);
        AreaTracker.getInstance().resetSession();
    }
}
