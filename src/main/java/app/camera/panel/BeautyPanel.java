/*
 * Shows the camera beauty panel with two tabs, one for beauty and one for face reshape, each
 * backed by an edit view that works on parameters from the shared camera store. currentView tracks
 * the selected edit view; tab clicks, the confirm and cancel callbacks and the reset action all
 * point the host's seek bar at it and refresh the reset button from it. Views are set up once in
 * onViewCreated after inflation, while onShow reattaches the bar listener and reset action each
 * time the panel appears, since hiding clears them.
 */
package app.camera.panel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.adapter.GroupTabAdapter;
import com.welnolix.perfectme.camera.data.BeautyParam;
import com.welnolix.perfectme.camera.data.FaceParam;
import com.welnolix.perfectme.camera.view.AdjustController;
import com.welnolix.perfectme.databinding.PanelCameraBeautyBinding;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.view.CenterLinearLayoutManager;

import app.camera.state.BeautySection;
import app.camera.state.CameraParamManager;

import app.util7.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Beauty 美颜 tab
 */
public class BeautyPanel extends TabbedPanel {

    /**
     * Tab ids stored in each TabBean and compared in tabSelectListener; they only need to differ
     * from each other.
     */
    private static final int BEAUTY = 202;
    private static final int FACE = 201;

    /**
     * Null until the first show inflates the layout.
     */
    private PanelCameraBeautyBinding panelBinding;

    /**
     * 当前的调节 view
     */
    private AdjustController currentView;

    private GroupTabAdapter tabAdapter;

    /**
     * 保存美颜 tab的参数和效果
     */
    private final BeautySection config;

    public BeautyPanel(CameraActivity activity) {
        super(activity, "cam_beauty");
        // The section is read from the singleton store once, so edits made through this panel stay
        // in the store after the panel is hidden.
        this.config = CameraParamManager.getInstance().getStore().beauty;
    }

    private BeautyParam getBeautyParam() {
        return config.getBeauty();
    }

    private FaceParam getFaceParam() {
        return config.getFace();
    }

    private void setupTabs() {
        List<TabBean> tabDataList = new ArrayList<>();

        TabBean beauty = new TabBean(BEAUTY, getResString(R.string.beauty), 0, "cam_beautytab_beauty");
        tabDataList.add(beauty);

        TabBean face = new TabBean(FACE, getResString(R.string.body), 0, "cam_beautytab_face");
        tabDataList.add(face);

        tabAdapter = new GroupTabAdapter();
        tabAdapter.setItems(tabDataList);
        tabAdapter.setOnItemClickListener(tabSelectListener);

        tabAdapter.setTextSize(15);
        tabAdapter.setItemStyle(0);

        // Horizontal tab strip using a centering layout manager; a null item animator turns off
        // item change animations when the selection moves.
        panelBinding.speedList.setLayoutManager(new CenterLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        panelBinding.speedList.setItemAnimator(null);

        // Spacings of 10, 15 and 10 dp are converted to pixels for the current screen density.
        panelBinding.speedList.addItemDecoration(new HorizontalDecoration(
                DensityUtil.dpToPx(10.0f),
                DensityUtil.dpToPx(15.0f),
                DensityUtil.dpToPx(10.0f)
        ));
        panelBinding.speedList.setAdapter(tabAdapter);

        // 默认选择美颜
        tabAdapter.selectById(BEAUTY);
    }

    private void setupViews() {
        setupTabs();
        // The edit views receive the parameter objects held by config, so their changes are made
        // on the stored values.
        panelBinding.beautyEditView.setBeautyParam(getBeautyParam());
        panelBinding.beautyEditView.setup();
        panelBinding.beautyEditView.setEditCallback(editCallback);
        panelBinding.reshapeEditView.setFaceParam(getFaceParam());
        panelBinding.reshapeEditView.setEditCallback(editCallback);
        // Beauty is selected again after both edit views have their parameters and callbacks.
        tabAdapter.selectById(BEAUTY);
    }

    private void refreshResetEnabled() {
        // Skipped while the panel is hidden or before any tab has set currentView.
        if (isUnavailable() || currentView == null) {
            return;
        }
        // The reset button is enabled exactly when the current edit view reports it is seekable.
        setResetEnabled(currentView.isSeekable());
    }

    private void applyBarStyle() {
        if (isUnavailable() || currentView == null) return;
        // Hands the host's intensity control to the current edit view.
        currentView.bindView(host);
    }

    @Override
    public void onPause() {
        super.onPause();
        // panelBinding is null if the panel was never shown, so a pause before then releases
        // nothing.
        if(panelBinding!=null){
            panelBinding.beautyEditView.release();
            panelBinding.reshapeEditView.release();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (currentView != null) {
            // The bar listener and reset action are set again on every show because
            // TabbedPanel.onCleanup clears both on hide.
            setBarListener(currentView.getBarListener());
        }
        setResetAction(resetMenuAction);
        applyBarStyle();
        refreshResetEnabled();
        if (currentView != null) {
            currentView.release();
        }
    }

    @Override
    protected String getTabName() {
        return "美颜";
    }

    @Override
    public int getModeId() {
        // Used by TabbedPanel as the key when committing edits and checking whether they are
        // committed.
        return 3;
    }

    private final BasicsAdapter.OnItemClickListener<TabBean> tabSelectListener = new BasicsAdapter.OnItemClickListener<TabBean>() {
        @Override
        public boolean onItemClick(int position, TabBean item, boolean isClick) {
            return selectTab(position, item, isClick);
        }

        public boolean selectTab(int position, TabBean item, boolean isClick) {
            // Only the chosen edit view is visible; the other becomes INVISIBLE, so it keeps its
            // layout space.
            if (item.id == BEAUTY) {
                panelBinding.beautyEditView.setVisibility(View.VISIBLE);
                panelBinding.reshapeEditView.setVisibility(View.INVISIBLE);
                currentView = panelBinding.beautyEditView;
            } else if (item.id == FACE) {
                panelBinding.reshapeEditView.setVisibility(View.VISIBLE);
                panelBinding.beautyEditView.setVisibility(View.INVISIBLE);
                currentView = panelBinding.reshapeEditView;
            }
            // After a switch, the bar listener, bar style and reset button all follow the newly
            // selected view; the click is always reported as handled.
            setBarListener(currentView.getBarListener());
            applyBarStyle();
            refreshResetEnabled();
            return true;
        }
    };
    private final AdjustController.StateListener editCallback = new AdjustController.StateListener() {
        @Override
        public void onConfirm() {
            // Confirming restyles the bar, then refreshes the activity's badge and bottom buttons.
            applyBarStyle();
            refreshActivity();
        }

        @Override
        public void onCancel() {
            refreshActivity();
            refreshResetEnabled();
        }
    };


    private final MenuAction resetMenuAction = new MenuAction() {
        @Override
        public String getTitle() {
            // Before a tab is chosen, the generic reset title is shown.
            if (currentView == null) return getResString(R.string.reset);
            return getResString(currentView.getResetHint());
        }

        @Override
        public boolean onReset() {
            // With no tab selected there is nothing to reset, so false is returned.
            if (currentView == null) {
                return false;
            }
            // After resetting, the bar and reset button are synced to the view's new state and the
            // activity is refreshed; the view's own result is passed back.
            boolean bRet = currentView.reset();
            applyBarStyle();
            refreshResetEnabled();
            refreshActivity();
            return bRet;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.panel_camera_beauty;
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The binding is made from root here because root exists only from this point on.
        panelBinding = PanelCameraBeautyBinding.bind(root);
        setupViews();
    }
}
