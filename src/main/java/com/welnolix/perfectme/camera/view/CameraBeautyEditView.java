/*
 * A horizontal list of beauty tabs serves as the AdjustController for a shared intensity slider.
 * setup builds the tabs and selects smooth. A tab tap records selectedTab and calls
 * editCallback.onConfirm, and bindView fills the slider from that tab's intensity in beautyParam.
 * Slider moves write progress/max straight into the matching Param. Touch end calls onCancel and
 * redraws the tabs so their enabled state tracks non-zero intensities.
 */
package com.welnolix.perfectme.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import analytics.events.EventLogger;

import app.camera.guide.GuideTextRes;
import app.camera.panel.IntensityControl;
import app.channel.VersionHolder;
import app.ui2.SeekBarPolicy;
import app.util7.DensityUtil;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.camera.data.BeautyParam;
import com.welnolix.perfectme.camera.data.Param;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.AutoBeautyTabAdapter;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CameraBeautyEditView extends SpeedRecyclerView
        implements AdjustController {
    public CameraBeautyEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Default until setBeautyParam replaces it. isSeekable and reset return false when it is
     * null.
     */
    private BeautyParam beautyParam = new BeautyParam();
    private TabAdapter tabAdapter;
    /**
     * Filled once by initTabs; its order is the on-screen order.
     */
    private final List tabs = new ArrayList();
    private AdjustController.StateListener editCallback;
    /**
     * The tab whose Param the slider edits. Null only if a caller never runs setup.
     */
    private TabBean selectedTab;

    private String getLocalizedString(int id, Object... args) {
        return getContext().getString(id, args);
    }

    /**
     * Each tab id is the key passed to beautyParam.getParam and getIntensity. Skin is pro unless
     * VersionHolder reports trial-only; the other pro tabs are fixed.
     */
    private void initTabs() {

        TabBean smooth = new TabBean(20, getLocalizedString(R.string.smooth), R.drawable.selector_beauty_smooth, "smooth");
        selectedTab = smooth;
        tabs.add(smooth);
        TabBean texture = new TabBean(34, getLocalizedString(R.string.texture), R.drawable.selector_beauty_texture, "texture").setPro(true);
        tabs.add(texture);
        TabBean teeth = new TabBean(21, getLocalizedString(R.string.teeth), R.drawable.selector_beauty_teeth, "teeth").setPro(true);
        tabs.add(teeth);
        TabBean brightLips = new TabBean(27, getLocalizedString(R.string.bright_lip), R.drawable.selector_beauty_bright_lip, "brightlips").setPro(true);
        tabs.add(brightLips);
        tabs.add(new TabBean(36, getLocalizedString(R.string.dark_circles), R.drawable.selector_beauty_dark_circles, null, true, "darkcircles").setPro(true));
        TabBean eyebag = new TabBean(22, getLocalizedString(R.string.remove_eyebag), R.drawable.selector_beauty_eyebag, "eyebag");
        tabs.add(eyebag);
        TabBean nasolabial = new TabBean(23, getLocalizedString(R.string.nasolabial), R.drawable.selector_beauty_nasolabial, "nasolabial");
        tabs.add(nasolabial);
        TabBean beautySkin = new TabBean(28, getLocalizedString(R.string.beauty_skin), R.drawable.selector_beauty_skin, "skin").setPro(!VersionHolder.getInstance().isTrialOnly());
        tabs.add(beautySkin);
        TabBean brightEye = new TabBean(24, getLocalizedString(R.string.bright_eye), R.drawable.selector_beauty_brighteye, "brighteye");
        tabs.add(brightEye);
        TabBean highlight = new TabBean(26, getLocalizedString(R.string.highlight), R.drawable.selector_beauty_highlight, "highlight").setPro(true);
        tabs.add(highlight);
        TabBean matte = new TabBean(25, getLocalizedString(R.string.beauty_matte), R.drawable.selector_beauty_matte, "matte").setPro(true);
        tabs.add(matte);

        tabAdapter = new AutoBeautyTabAdapter();
        tabAdapter.setItems(tabs);
        tabAdapter.setOnItemClickListener(tabClickListener);
        tabAdapter.setItemStyle(0);
        tabAdapter.setDotVisible(true);
        // A tab counts as enabled only when its Param exists and has non-zero intensity.
        tabAdapter.setTabEnableChecker(item -> {
            Param p = beautyParam.getParam(item.id);
            return p != null && p.intensity != 0f;
        });
        setLayoutManager(new CenterLinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        // No item animator, so notifyDataSetChanged redraws tabs without animation.
        setItemAnimator(null);
        addItemDecoration(new HorizontalDecoration(DensityUtil.dp2px(10),
                DensityUtil.dp2px(15), DensityUtil.dp2px(10)));
        setAdapter(tabAdapter);
        // Must run via setup before reset or onTouchEnd, which use tabAdapter without a null
        // check.
        tabAdapter.selectById(smooth.id);
    }

    @Override
    public void release() {
        // Scrolls the selected tab back to the middle. A selectedTab not in the list gives -1 and
        // is skipped.
        int pos = tabs.indexOf(selectedTab);
        if (pos < 0) {
            return;
        }
        scrollToMid(pos);
    }

    @Override
    public boolean isSeekable() {
        BeautyParam param = this.beautyParam;
        if (param == null) {
            return false;
        }
        return param.compareWithNoneParam();
    }

    @Override
    public void bindView(IntensityControl control) {
        if (selectedTab == null) {
            control.hide();
            return;
        }
        control.show();
        int id = selectedTab.id;
        // The seek bar is enabled only for id 28, the skin tab.
        control.setSeekEnabled(id == 28);
        // Maps stored intensity onto the slider range. For example, 0.4 with max 100 gives 40.
        int intensity = (int) (this.beautyParam.getIntensity(id) * control.getMax());
        control.setSeekProgress(intensity);
    }

    @Override
    public int getResetHint() {
        return GuideTextRes.getTextResId(this);
    }

    @Override
    public BidirectionalSeekBar.SeekBarListener getBarListener() {
        return seekBarListener;
    }

    public void setup() {
        initTabs();
    }

    public void notifyTabsChanged() {
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean reset() {
        BeautyParam param = this.beautyParam;
        if (param == null) {
            return false;
        }
        // Redraws the tabs after the reset so their enabled state reflects the cleared
        // intensities.
        param.resetParam();
        tabAdapter.notifyDataSetChanged();
        return true;
    }

    private final BasicsAdapter.OnItemClickListener<TabBean> tabClickListener = new BasicsAdapter.OnItemClickListener<TabBean>() {
        @Override
        public boolean onItemClick(int pos, TabBean item, boolean isRefresh) {
            selectedTab = item;
            // Scrolling and logging happen only when isRefresh is true. editCallback is notified
            // either way.
            if (isRefresh) {
                smoothScrollToPosition(pos);
                EventLogger.logBeautyCamera("美颜相机_美颜_" + item.innerName);
            }
            if (editCallback != null) {
                editCallback.onConfirm();
            }
            return true;
        }
    };
    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {

        @Override
        public boolean allowSeek() {
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            if (editCallback != null) {
                editCallback.onCancel();
            }
            // Redraws the tabs so a tab whose intensity just became zero or non-zero updates.
            tabAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (selectedTab == null) {
                return;
            }
            Param param = beautyParam.getParam(selectedTab.id);
            if (param == null) {
                return;
            }
            // The inverse of bindView: 30 of max 100 stores 0.3. A tab without a Param is ignored.
            param.intensity = progress * 1f / seekBar.getMax();
        }
    };

    /**
     * Replaces the object read by the tab checker, bindView and the slider. Nothing is redrawn
     * here, so callers use notifyTabsChanged.
     */
    public void setBeautyParam(BeautyParam beautyParam) {
        this.beautyParam = beautyParam;
    }

    public void setEditCallback(AdjustController.StateListener editCallback) {
        this.editCallback = editCallback;
    }
}
