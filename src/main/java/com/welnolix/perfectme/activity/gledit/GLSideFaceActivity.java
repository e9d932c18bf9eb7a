/*
 * Hosts the side-face editor. A seek bar edits one of four float parameters (bulge, chin, stretch,
 * jawline) on a shared SideFaceModel, and that model is pushed to the side-face texture view for
 * rendering. Which parameter the bar drives is held in selectedParamView and switched from the
 * menu views. Each finished drag stores a snapshot of the model as a SideFaceHistory on the
 * texture view, and undo/redo move entries between historyList and redoList, rebuilding the model
 * from whichever entry is then on top. If any face's latest history has a non-zero chin, stretch
 * or jawline, the pro unlock path is set, and done runs a pro check plus analytics events.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util7.ClickThrottle;
import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.SideFaceModel;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.ActivityGlSideFaceBinding;
import com.welnolix.perfectme.edit.PurchaseItem;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.face.FaceDetector;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.perfectme.view.texture.BaseTextureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.android.OpenCVLoader;

public class GLSideFaceActivity extends GLBasicsFaceActivity {
    /**
     * Menu view whose parameter the seek bar currently reads and writes. When it is null, slider
     * moves change nothing and the bar shows 0.
     */
    private MenuView selectedParamView;
    /**
     * The single live model for the face being edited. Slider moves and history restores change it
     * in place, while history entries hold their own instances, so later edits leave them
     * unchanged.
     */
    private SideFaceModel sideFaceModel = new SideFaceModel();

    private ActivityGlSideFaceBinding binding;
    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags edit the model. Without this check, the setProgress calls made by
            // refreshSeekBarProgress would write the value straight back and re-render.
            if (!fromUser) {
                return;
            }
            showProgressTip(progress, binding.waistSeekbarView.getMax());
            // Progress is stored as a fraction of the bar's max: with max 100, a progress of 50
            // stores 0.5 in the selected parameter.
            applyParamValue(progress * 1.0f / binding.waistSeekbarView.getMax());
            binding.waistSideFaceTextureView.setSideFaceModel(sideFaceModel);
        }

        // A history entry is recorded once per drag, on release, not on every progress step. The
        // unlock path is then recomputed from the new latest entry.
        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            recordHistory();
            startFaceDetect();
            hideProgressTip();
        }
    };


    private void initDoneButton() {
        // Tapping the face icon pushes the current model to the view before the base class
        // switches to the chosen face, then hides the icon.
        faceIcon.setOnClickListener(v -> {
            binding.waistSideFaceTextureView.setSideFaceModel(sideFaceModel);
            onFaceSelected(binding.waistSideFaceTextureView,binding.waistTouchView);
            faceIcon.setVisibility(View.INVISIBLE);
        });
    }

    private void setupBaseSurface() {
        binding.waistTouchView.setBaseSurface(binding.waistSideFaceTextureView);
    }

    private void setupSeekBar() {
        binding.waistTouchView.setNeedMoveToCenterWhenSingle(false);
        binding.waistSeekbarView.setSeekBarListener(seekBarListener);
        // Bulge is the initial parameter. Selecting it also makes the bar bidirectional and syncs
        // its progress to the model.
        selectParam(binding.menuBulge);
    }

    private void recordHistory() {
        // The entry keeps the id of the menu the edit was made on, so undo and redo can reselect
        // that parameter.
        SideFaceHistory history = new SideFaceHistory(sideFaceModel, selectedParamView.getId());
        binding.waistSideFaceTextureView.addHistory(history);
        refreshUndoRedo(binding.waistSideFaceTextureView);
    }

    /**
     * Reverse of applyParamValue: the value is multiplied by max and truncated to an int, so chin
     * 0.376 with max 100 gives 37. Bulge and stretch use a bidirectional bar; chin and jawline use
     * a one-sided one.
     */
    private void refreshSeekBarProgress() {
        if (selectedParamView == binding.menuBulge) {
            binding.waistSeekbarView.setBidirectional(true);
            binding.waistSeekbarView.setProgress((int) (sideFaceModel.bulge * binding.waistSeekbarView.getMax()));
        } else if (selectedParamView == binding.menuChin) {
            binding.waistSeekbarView.setBidirectional(false);
            binding.waistSeekbarView.setProgress((int) (sideFaceModel.chin * binding.waistSeekbarView.getMax()));
        } else if (selectedParamView == binding.menuStretch) {
            binding.waistSeekbarView.setBidirectional(true);
            binding.waistSeekbarView.setProgress((int) (sideFaceModel.stretch * binding.waistSeekbarView.getMax()));
        } else if (selectedParamView == binding.menuJawline) {
            binding.waistSeekbarView.setBidirectional(false);
            binding.waistSeekbarView.setProgress((int) (sideFaceModel.jawline * binding.waistSeekbarView.getMax()));
        } else {
            binding.waistSeekbarView.setBidirectional(false);
            binding.waistSeekbarView.setProgress(0);
        }
    }

    // Chin, stretch and jawline are the pro-only parameters.
    private boolean hasSideFaceEdits() {
        // For the face at index BaseTextureView.frameCount, the view's live historyList is read
        // instead of that face's stored list; every other face uses its own list.
        for (int i = 0; i < binding.waistSideFaceTextureView.faceBeans.size(); i++) {
            List<FaceHistoryBean> historyList;
            if (i == BaseTextureView.frameCount) {
                historyList = binding.waistSideFaceTextureView.historyList;
            } else {
                historyList = binding.waistSideFaceTextureView.faceBeans.get(i).getHistoryList();
            }
            if (historyList.size() <= 0) {
                continue;
            }
            // Only each face's latest entry counts, so an edit that was undone, or one followed by
            // an entry from another tool, does not flag pro use. Bulge is not checked here.
            FaceHistoryBean history = historyList.get(historyList.size() - 1);
            if (history instanceof SideFaceHistory) {
                SideFaceModel faceModel = ((SideFaceHistory) history).model;
                if (faceModel.chin != 0 || faceModel.stretch != 0 || faceModel.jawline != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean faceInfoBean) {
        // Hides the face picker if it is open, then applies the chosen face's landmarks to the
        // texture and touch views.
        if (faceDialog.isVisible()) {
            faceDialog.hide();
        }
        applyFaceLandmark(faceInfoBean, binding.waistSideFaceTextureView, binding.waistTouchView);
    }

    @Override
    public void showFaces(List<FaceInfoBean> faces) {
        // A single face hides the picker and several faces are only logged. An empty list does
        // neither, but every case is still passed on to onFacesReceived.
        if (faces.size() == 1) {
            if (faceDialog.isVisible()) {
                faceDialog.hide();
            }
        } else if (faces.size() > 1) {
            EventLogger.logResource("style_multiple");
        }
        onFacesReceived(faces, binding.waistSideFaceTextureView, binding.waistTouchView);
    }

    @Override
    @OnClick(R.id.btn_done)
    public void clickBtnDone() {
        // ClickThrottle rejects rapid repeat taps, on top of the debouncing listener set by the
        // view binding.
        if (ClickThrottle.isClickAllowed()) {
            super.clickBtnDone();
        }
    }

    @Override
    public void clickDone() {
        // doneClickable is cleared first to block repeated done handling. The pro check receives
        // the only.pro tag only when hasSideFaceEdits finds a pro parameter in use; otherwise it
        // receives null.
        doneClickable = false;
        checkProAccess(binding.waistSideFaceTextureView, hasSideFaceEdits() ? "only.pro" : null, new ArrayList<>(Collections.singleton(PurchaseItem.MAKEUP.getName())), 31, null);
        boolean chinDone = false;
        boolean strechDone = false;
        boolean jawlineDone = false;
        boolean bulgeDone = false;
        // Same per-face walk as hasSideFaceEdits. Each parameter's done event is logged at most
        // once however many faces used it, so two faces with non-zero chin give one
        // sideface_chin_done.
        for (int i = 0; i < binding.waistSideFaceTextureView.faceBeans.size(); i++) {
            List<FaceHistoryBean> historyList;
            if (i == BaseTextureView.frameCount) {
                historyList = binding.waistSideFaceTextureView.historyList;
            } else {
                historyList = binding.waistSideFaceTextureView.faceBeans.get(i).getHistoryList();
            }
            if (historyList.size() <= 0) {
                continue;
            }
            FaceHistoryBean history = historyList.get(historyList.size() - 1);
            if (history instanceof SideFaceHistory) {
                SideFaceModel faceModel = ((SideFaceHistory) history).model;
                if (Float.compare(faceModel.chin, 0f) != 0 && !chinDone) {
                    EventLogger.logResource("sideface_chin_done");
                    chinDone = true;
                }
                if (Float.compare(faceModel.stretch, 0f) != 0 && !strechDone) {
                    EventLogger.logResource("sideface_stretch_done");
                    strechDone = true;
                }
                if (Float.compare(faceModel.jawline, 0f) != 0 && !jawlineDone) {
                    EventLogger.logResource("sideface_jawline_done");
                    jawlineDone = true;
                }
                if (Float.compare(faceModel.bulge, 0f) != 0 && !bulgeDone) {
                    EventLogger.logResource("sideface_bulge_done");
                    bulgeDone = true;
                }
            }
        }
        // Logged on every done, whether or not any parameter changed.
        EventLogger.logResource("sideface_done");
    }

    @Override
    protected void clickRedo() {
        // Moves the newest redo entry back onto historyList, rebuilds the model from it and
        // reselects the parameter it was recorded on. The model is pushed to the view last so the
        // render sees the restored values.
        if (binding.waistSideFaceTextureView.redoList.size() > 0) {
            FaceHistoryBean history = (FaceHistoryBean) binding.waistSideFaceTextureView.redoList.remove(binding.waistSideFaceTextureView.redoList.size() - 1);
            binding.waistSideFaceTextureView.historyList.add(history);
            refreshUndoRedo(binding.waistSideFaceTextureView);
            restoreFromHistory(binding.waistSideFaceTextureView.historyList, history);
            startFaceDetect();
            binding.waistSideFaceTextureView.setSideFaceModel(sideFaceModel);
        }
    }

    @Override
    protected void clickUndo() {
        if (binding.waistSideFaceTextureView.historyList.size() > 0) {
            // After the pop, the model comes from the entry now on top, or is reset when the list
            // is empty. The popped entry only decides which parameter becomes selected.
            FaceHistoryBean history = (FaceHistoryBean) binding.waistSideFaceTextureView.historyList.remove(binding.waistSideFaceTextureView.historyList.size() - 1);
            binding.waistSideFaceTextureView.redoList.add(history);
            refreshUndoRedo(binding.waistSideFaceTextureView);
            restoreFromHistory(binding.waistSideFaceTextureView.historyList, history);
            startFaceDetect();
            binding.waistSideFaceTextureView.setSideFaceModel(sideFaceModel);
        }
    }

    @Override
    protected void onFaceListReady(List<FaceInfoBean> list) {
        super.onFaceListReady(list);
        EventLogger.logResourceUse("style_detect_success");
        // Success is logged for every detection, then single or multiple; a list of zero faces
        // counts as single.
        if (list.size() > 1) {
            EventLogger.logResourceUse("style_detect_multiple");
        } else {
            EventLogger.logResourceUse("style_detect_single");
        }
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("only.pro");
        // Paid users see no pro badge on the three pro menus; the bulge menu's badge is never set
        // here.
        boolean isPay = ProPriceManager.hasAnyPaidPlan();
        binding.menuJawline.setProVisible(!isPay);
        binding.menuStretch.setProVisible(!isPay);
        binding.menuChin.setProVisible(!isPay);
    }

    @Override
    public void resetFaceEditor() { }

    @Override
    public void handleDone() {
        showLoadingDialog();
        clickDone();
    }

    @OnClick({R.id.waist_menuFitFace, R.id.waist_menuLimit, R.id.waist_menuRoundFace, R.id.waist_menuPositive})
    public void onClickParamView(View view) {
        if (view instanceof MenuView) {
            if (view == binding.menuChin) {
                EventLogger.logResource("sideface_chin_click");
            }
            if (view == binding.menuBulge) {
                EventLogger.logResource("sideface_bluge_click");
            }
            if (view == binding.menuStretch) {
                EventLogger.logResource("sideface_stretch_click");
            }
            if (view == binding.menuJawline) {
                EventLogger.logResource("sideface_jawline_click");
            }
            selectParam((MenuView) view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding and ButterKnife must be set up before super.onCreate, because the base class
        // may use bound views and detectOptions during its own creation.
        binding = ActivityGlSideFaceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        detectOptions = new FaceDetector.DetectOptions(1);

        super.onCreate(savedInstanceState);

        setupBaseSurface();
        setupSeekBar();
        initDoneButton();
        EventLogger.logResource("sideface_clicktimes");
        // initDebug returns false when OpenCV's native library cannot be loaded; the editor then
        // shows a toast and closes.
        if (!OpenCVLoader.initDebug()) {
            ToastUtil.showToast(getString(2131886419));
            finish();
        }
    }

    @Override
    public void setupFaceEditor() {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        // A single fixed tag handed to the base class for entry logging.
        return new String[]{"图片_侧脸编辑"};
    }

    public void startFaceDetect() {
        // Despite its name, this only recomputes whether the only.pro unlock path applies, based
        // on the latest history of each face.
        updateUnlockPathIf(hasSideFaceEdits(), "only.pro");
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.waistSideFaceTextureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.SIDE_FACE.getType());
    }

    @Override
    public void onTouchStart() {
        // While a touch is held, showEdited is false and a redraw is queued on the render thread;
        // onTouchEnd sets it back and redraws again.
        binding.waistSideFaceTextureView.showEdited = false;
        binding.waistSideFaceTextureView.postToRenderThread(() -> binding.waistSideFaceTextureView.onFrameUpdate());
    }

    @Override
    public void onTouchEnd() {
        binding.waistSideFaceTextureView.showEdited = true;
        binding.waistSideFaceTextureView.postToRenderThread(() -> binding.waistSideFaceTextureView.onFrameUpdate());
    }

    @Override
    public void onMenuSelected(int index) {
        // Rebuilds the model from the selected face's stored history with no old entry, so the
        // current parameter stays selected.
        restoreFromHistory(binding.waistSideFaceTextureView.faceBeans.get(BaseTextureView.frameCount).getHistoryList(), null);
        // The UI follow-up goes through the render thread and then back to the UI thread. It
        // therefore runs only once the render thread reaches it, and it touches views only on the
        // UI thread.
        binding.waistSideFaceTextureView.postToRenderThread(() -> {
            runOnUiThread(() -> {
                dismissDialogs();
                startFaceDetect();
                refreshUndoRedo(binding.waistSideFaceTextureView);
            });
        });
    }

    @Override
    public void onPauseCleanup() {

    }

    private void selectParam(@Nullable MenuView view) {
        // Selection is set before the progress sync because refreshSeekBarProgress reads
        // selectedParamView.
        setSelectedParam(view);
        refreshSeekBarProgress();
    }

    private void applyParamValue(float progress) {
        // Does nothing when no known menu is selected.
        if (selectedParamView == binding.menuBulge) {
            sideFaceModel.bulge = progress;
        } else if (selectedParamView == binding.menuChin) {
            sideFaceModel.chin = progress;
        } else if (selectedParamView == binding.menuStretch) {
            sideFaceModel.stretch = progress;
        } else if (selectedParamView == binding.menuJawline) {
            sideFaceModel.jawline = progress;
        }
    }

    private void setSelectedParam(@Nullable MenuView selectedParamView) {
        this.selectedParamView = selectedParamView;
        // Exactly one of the four menus ends up selected, or none when the argument is null or
        // some other view.
        binding.menuBulge.setSelected(selectedParamView == binding.menuBulge);
        binding.menuChin.setSelected(this.selectedParamView == binding.menuChin);
        binding.menuStretch.setSelected(this.selectedParamView == binding.menuStretch);
        binding.menuJawline.setSelected(this.selectedParamView == binding.menuJawline);
    }

    private void restoreFromHistory(List<FaceHistoryBean> history, FaceHistoryBean oldHistory) {
        SideFaceHistory lastHistory = null;
        if (!history.isEmpty()) {
            FaceHistoryBean historyBean = history.get(history.size() - 1);
            if (historyBean instanceof SideFaceHistory) {
                lastHistory = (SideFaceHistory) historyBean;
            }
        }
        // Falls back to a reset model when the list is empty or its last entry belongs to another
        // tool.
        if (lastHistory == null) {
            sideFaceModel.reset();
        } else {
            sideFaceModel.copyValue(lastHistory.model);
        }
        MenuView paramView = selectedParamView;
        // With no old side-face entry, or with a view id that matches none of the four menus, the
        // current selection is kept.
        if (oldHistory instanceof SideFaceHistory) {
            if (((SideFaceHistory) oldHistory).viewId == binding.menuBulge.getId()) {
                paramView = binding.menuBulge;
            } else if (((SideFaceHistory) oldHistory).viewId == binding.menuChin.getId()) {
                paramView = binding.menuChin;
            } else if (((SideFaceHistory) oldHistory).viewId == binding.menuStretch.getId()) {
                paramView = binding.menuStretch;
            } else if (((SideFaceHistory) oldHistory).viewId == binding.menuJawline.getId()) {
                paramView = binding.menuJawline;
            }
        }
        selectParam(paramView);
    }

    @Override
    public void onEditSaved() {
    }

    @Override
    public void clickBack() {
    }

    @Override
    public void prepareUpgrade() {
    }

    /**
     * Undo/redo entry pairing a model instance, built from the live model, with the id of the menu
     * in use when it was recorded.
     */
    public static class SideFaceHistory extends FaceHistoryBean {
        public SideFaceModel model;
        public int viewId;

        public SideFaceHistory(SideFaceModel model, int viewId) {
            // A new instance is constructed here so the entry is not the live sideFaceModel that
            // later edits change.
            this.model = new SideFaceModel(model);
            this.viewId = viewId;
        }
    }

    @Override
    protected void updateViewVisibility(boolean noFace) {
        super.updateViewVisibility(noFace);
        // With no face, the pro path is forced off; otherwise it is recomputed from history.
        if (noFace) {
            updateUnlockPathIf(false, "only.pro");
        } else {
            startFaceDetect();
        }
    }
}
