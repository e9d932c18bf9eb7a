/*
 * Face plump editing screen: the region list picks a region or auto, and the slider writes that
 * region's amount for the current face into a PlumpHistory that the texture view renders from. The
 * current face is read from the static BaseTextureView.frameCount at every history call, so
 * amounts, the list's used marks and undo/redo all follow the face picked in the base class. User
 * changes push a snapshot and then change the history. refreshUi then re-reads the history to sync
 * the slider, list, undo/redo buttons, pro unlock view and preview.
 */
package com.welnolix.perfectme.activity.gledit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.beauty2.TutorialType;
import app.norrimex.PlumpHistory;
import app.norrimex.RegionItem;
import app.norrimex.RegionItems;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.PlumpAdapter;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.databinding.ActivityGlFaceplumpBinding;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.Collections;
import java.util.List;

/**
 * Face plump screen: a region list (auto plus seven regions) and one slider for the selected
 * region. Amounts, auto state and undo/redo are kept per face in a PlumpHistory, which the texture
 * view renders from. Region types: 0 cheek, 1 forehead, 2 eyebag, 3 jaw, 4 corner, 5 nose, 6
 * nasolabial, -1 auto.
 */
public class GLFacePlumpActivity extends GLBasicsFaceActivity {
    private ActivityGlFaceplumpBinding binding;
    /**
     * The texture view is given this same instance in onCreate, so every change made here is what
     * the next postFaceUpdate draws.
     */
    private final PlumpHistory history = new PlumpHistory();
    private List<RegionItem> regions;
    private PlumpAdapter adapter;
    /**
     * Null until a region is clicked or reselected by undo/redo; while it is null or auto (-1) the
     * slider is hidden and no amount is written.
     */
    private RegionItem selected;

    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {
            // One snapshot per drag, so one undo reverts the whole gesture.
            if (selected != null) history.pushSnapshot(BaseTextureView.frameCount, selected.regionType);
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags on a real region store an amount, never auto. Progress is scaled to
            // 0..1: with a max of 100, progress 35 stores 0.35.
            if (fromUser && selected != null && selected.regionType != -1) {
                history.setAmount(selected.regionType, BaseTextureView.frameCount, progress * 1f / seekBar.getMax());
                binding.textureView.postFaceUpdate();
            }
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {
            // The list marks, undo/redo buttons and pro state are synced once per drag rather than
            // on every progress step.
            refreshUi();
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The binding is inflated and detectOptions is assigned before super.onCreate, so both are
        // already set when the base onCreate runs.
        binding = ActivityGlFaceplumpBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Plugin 4 (skin detector) gives each face the skin image the plump renderer needs.
        detectOptions = new FaceDetector.DetectOptions(2, Collections.singletonList(4));
        super.onCreate(savedInstanceState);
        showCollegeEntry(TutorialType.FACE_PLUMP.getType(), null);
        // The touch view gets the texture view as its base surface, and the texture view then
        // reads its amounts from the shared history.
        binding.glFaceTouchView.setBaseSurface(binding.textureView);
        binding.textureView.setHistory(history);

        regions = RegionItems.buildRegionItems();
        adapter = new PlumpAdapter(this);
        adapter.setCallback(new PlumpAdapter.Callback() {
            @Override
            public void onSelect(int position, RegionItem item, boolean clicked) {
                onRegionClick(position, item);
            }

            @Override
            public boolean isUsed(int index) {
                int face = BaseTextureView.frameCount;
                // Auto (-1) counts as used while auto is present for the face; any other region
                // counts once its amount is above zero.
                return index == -1 ? history.isPresent(face) : history.getAmount(index, face) > 0;
            }
        });
        adapter.setData(regions);
        binding.effectList.setLayoutManager(new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.effectList.setItemAnimator(null);
        binding.effectList.setAdapter(adapter);
        binding.strengthSeekBar.setSeekBarListener(seekBarListener);

        binding.backIcon.setOnClickListener(v -> clickCancel());
        binding.saveIcon.setOnClickListener(v -> clickBtnDone());
        binding.undoIcon.setOnClickListener(v -> clickUndo());
        binding.redoIcon.setOnClickListener(v -> clickRedo());
        binding.helpIcon.setOnClickListener(v -> CollegeActivity.openFromSetting(this, TutorialType.FACE_PLUMP.getType()));
        // Holding the compare icon shows the original picture. Returning true consumes
        // ACTION_DOWN, so the later UP or CANCEL still reaches this listener.
        binding.compareIcon.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onTouchStart();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onTouchEnd();
            }
            return true;
        });
        // Face choice is handled by the base class, and then the icon hides.
        faceIcon.setOnClickListener(v -> {
            onFaceSelected(binding.textureView, binding.glFaceTouchView);
            faceIcon.setVisibility(View.INVISIBLE);
        });
        refreshUi();
    }

    private void onRegionClick(int position, RegionItem item) {
        binding.effectList.smoothScrollToPosition(position);
        selected = item;
        adapter.setSelectedPosition(position);
        // A normal region only needs the slider and list refreshed; the code below handles the
        // auto item.
        if (item.regionType != -1) {
            refreshUi();
            return;
        }
        int face = BaseTextureView.frameCount;
        // Auto has three cases: if it is on, it is turned off; if it is off with manual amounts,
        // the user is asked first; if it is off with nothing set, it is applied straight away.
        if (history.isPresent(face)) {
            // Auto off keeps only the amounts the user set.
            history.pushSnapshot(face, -1);
            history.clearUntouched(face);
            refreshUi();
        } else if (history.hasAmount(face)) {
            // Auto replaces every amount, so manual edits are only dropped after a confirm.
            new ConfirmDialog(this, getString(R.string.restore_auto), getString(R.string.restore_auto_content), ok -> {
                if (ok) applyAuto(face);
            }).show();
        } else {
            applyAuto(face);
        }
    }

    /**
     * The snapshot is pushed with region -1 before the reset, so a single undo can bring back the
     * previous amounts.
     */
    private void applyAuto(int face) {
        history.pushSnapshot(face, -1);
        history.resetRegion(face);
        refreshUi();
    }

    /** Slider, list, undo/redo, pro tip and preview for the current face. */
    private void refreshUi() {
        int face = BaseTextureView.frameCount;
        boolean region = selected != null && selected.regionType != -1;
        binding.strengthSeekBar.setVisibility(region ? View.VISIBLE : View.GONE);
        if (region) {
            // The amount is converted back to slider units: 0.35 with a max of 100 gives progress
            // 35, and the cast truncates.
            binding.strengthSeekBar.setProgress((int) (history.getAmount(selected.regionType, face) * binding.strengthSeekBar.getMax()));
        }
        adapter.setUseAuto(history.isPresent(face));
        adapter.notifyDataSetChanged();
        binding.undoIcon.setEnabled(history.canUndo(face));
        binding.redoIcon.setEnabled(history.canRedo(face));
        // hasAnyAmount takes no face, unlike the per-face checks above, so the pro unlock view
        // stays while any face has an amount.
        updateUnlockPathIf(history.hasAnyAmount(), "only.pro");
        binding.textureView.postFaceUpdate();
    }

    /** Selects the region that an undo/redo step was recorded on. */
    private void onStepApplied(int regionType) {
        // There is no break, so the last item with a matching type wins; if none matches, the
        // selection stays as it was but the UI still refreshes.
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).regionType == regionType) {
                selected = regions.get(i);
                adapter.setSelectedPosition(i);
            }
        }
        refreshUi();
    }

    @Override
    protected void clickUndo() {
        int face = BaseTextureView.frameCount;
        // undo returns the region type the step was recorded on, and onStepApplied reselects that
        // region.
        if (history.canUndo(face)) onStepApplied(history.undo(face));
    }

    @Override
    protected void clickRedo() {
        int face = BaseTextureView.frameCount;
        if (history.canRedo(face)) onStepApplied(history.redo(face));
    }

    @Override
    public void clickDone() {
        // The pro path is passed only when an amount is set on some face; otherwise null is
        // passed.
        checkProAccess(binding.textureView, history.hasAnyAmount() ? "only.pro" : null, null, 57,
                Collections.singletonList(TutorialType.FACE_PLUMP.getType()));
    }

    @Override
    public void onEditSaved() {
        history.reportAll();
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("only.pro");
    }

    @Override
    public void showFaces(List<FaceInfoBean> faces) {
        // The history is sized to the face count before the base class handles the faces and
        // before refreshUi reads them.
        history.setRegionCount(faces.size());
        onFacesReceived(faces, binding.textureView, binding.glFaceTouchView);
        refreshUi();
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean face) {
        dismissDialogs();
        applyFaceLandmark(face, binding.textureView, binding.glFaceTouchView);
        refreshUi();
    }

    @Override
    public void setupFaceEditor() {
        binding.textureView.resetTransform();
    }

    @Override
    public void resetFaceEditor() {
    }

    @Override
    public void onGlViewMissing() {
        setGlView(binding.textureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.FACE_PLUMP.getType());
    }

    @Override
    public void onTouchStart() {
        // Turning showEdited off renders the untouched picture until onTouchEnd turns it back on;
        // each change posts a redraw.
        binding.textureView.showEdited = false;
        binding.textureView.postFaceUpdate();
    }

    @Override
    public void onTouchEnd() {
        binding.textureView.showEdited = true;
        binding.textureView.postFaceUpdate();
    }

    @Override
    public void onPauseCleanup() {
    }

    @Override
    public void clickBack() {
    }

    @Override
    public void prepareUpgrade() {
    }
}
