/*
 * Floating panel for tuning an applied effect's layers. setAdjusters keeps only adjusters whose
 * adjustParam id is effect, filter or makeup, and the item list shows them. The seek bar edits the
 * adjuster whose id matches selectedId. Tapping an item changes selectedId, rebinds the old and
 * new rows, and moves the bar to that adjuster's intensity. User changes on the bar write the
 * fraction into a SimpleLayerAdjuster and report it through IntensityListener.
 */
package app.camera.panel;

import android.text.TextUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.effect.LayerAdjuster;
import com.welnolix.perfectme.bean.effect.SimpleLayerAdjuster;
import com.welnolix.perfectme.camera.CameraActivity;
import com.welnolix.perfectme.camera.adapter.EffectAdjustItemAdapter;
import com.welnolix.perfectme.databinding.PanelEffectAdjustBinding;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui2.SeekBarPolicy;
import app.util7.DensityUtil;

public class EffectAdjustPanel extends BasePanel {

    /**
     * Ids of the adjusters this panel shows; every other adjuster is filtered out in setAdjusters.
     */
    private final List supportedIds = Arrays.asList(
        "effect",
        "filter",
        "makeup");
    private PanelEffectAdjustBinding binding3;
    /**
     * Filtered copy of the caller's list, or null when none or an empty one was given.
     */
    private List adjusters;
    private EffectAdjustItemAdapter itemAdapter;
    private IntensityListener listener;
    /**
     * Id of the adjuster the bar edits; set to the first adjuster when adjusters are loaded and on
     * each item tap.
     */
    private String selectedId;

    private final BidirectionalSeekBar.SeekBarListener seekListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public boolean allowSeek() {
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar seekBar) {

        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            // Only user changes on a SimpleLayerAdjuster have an effect; other adjuster types, or
            // no match for selectedId, are ignored. The value is progress over max, e.g. 30 of 100
            // gives 0.3.
            if (!fromUser) {
                return;
            }
            LayerAdjuster adjuster = findSelected();
            if (!(adjuster instanceof SimpleLayerAdjuster)) {
                return;
            }
            float intensity = 1f * progress / seekBar.getMax();
            SimpleLayerAdjuster adj = (SimpleLayerAdjuster) adjuster;
            adj.intensity = intensity;
            if (listener != null) {
                listener.onIntensityChanged(selectedId, intensity);
            }
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }
    };

    public EffectAdjustPanel(CameraActivity activity) {
        super(activity);
    }

    private boolean isSupported(LayerAdjuster adjuster) {
        return supportedIds.contains(adjuster.adjustParam.id);
    }

    private LayerAdjuster findSelected() {
        // Linear search by id, returning null when there are no adjusters or none matches.
        if (adjusters == null) {
            return null;
        }
        for (Object adjuster : adjusters) {
            if (TextUtils.equals(((LayerAdjuster) adjuster).adjustParam.id, selectedId)) {
                return ((LayerAdjuster) adjuster);
            }
        }
        return null;
    }

    @Override
    protected void attachToContainer() {
        // Pinned to both sides of the middle panel and 15dp above the save view, with a 60dp end
        // margin.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.PARENT_ID, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToTop = R.id.save;
        params.bottomMargin = DensityUtil.dp(15f);
        params.setMarginEnd(DensityUtil.dp(60f));
        binding.middlePanel.addView(root, params);
    }

    public void setListener(IntensityListener listener) {
        this.listener = listener;
    }

    public void setAdjusters(List adjusters) {
        // A null or empty list clears the stored adjusters and returns at once, leaving the item
        // list and the bar untouched.
        if (adjusters == null || adjusters.isEmpty()) {
            this.adjusters = null;
            return;
        }
        this.adjusters = new ArrayList<>(adjusters.size());
        for (Object adjuster : adjusters) {
            if (isSupported(((LayerAdjuster) adjuster))) {
                this.adjusters.add(adjuster);
            }
        }
        itemAdapter.setItems(this.adjusters);
        // If none of the given adjusters is supported the panel hides; otherwise the first becomes
        // selected and the bar shows its intensity, e.g. 0.5 with max 100 gives progress 50.
        if (this.adjusters.size() == 0) {
            setShown(false);
        } else {
            // 强度条初始化
            LayerAdjuster adjuster = (LayerAdjuster) this.adjusters.get(0);
            selectedId = adjuster.adjustParam.id;
            binding3.seekBar.setProgress((int) (adjuster.getIntensity() * binding3.seekBar.getMax()));
        }
    }

    @Override
    protected int getLayoutId() {
        return 2131558849;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        binding3 = PanelEffectAdjustBinding.bind(root);
        itemAdapter = new EffectAdjustItemAdapter(getContext());
        itemAdapter.setListener(new EffectAdjustItemAdapter.AdjustItemListener() {
            @Override
            public void onItemClick(LayerAdjuster adjuster) {
                // Both the previous and the new id are refreshed so both rows rebind against the
                // updated selectedId, which the adapter reads through getSelectedId.
                String old = selectedId;
                selectedId = adjuster.adjustParam.id;
                itemAdapter.refreshById(old);
                itemAdapter.refreshById(selectedId);

                // 强度条初始化
                binding3.seekBar.setProgress((int) (adjuster .getIntensity() * binding3.seekBar.getMax()));
            }

            @Override
            public String getSelectedId() {
                return selectedId;
            }
        });

        binding3.list.setAdapter(itemAdapter);
        // With item animations off, refreshById rebinds rows without a change animation.
        binding3.list.setItemAnimator(null);
        binding3.list.setLayoutManager(new CenterLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        binding3.list.addItemDecoration(new HorizontalDecoration(DensityUtil.dp(15f), DensityUtil.dp(25f), DensityUtil.dp(5f)));
        binding3.seekBar.setSeekBarListener(seekListener);
    }

    /**
     * Receives the adjuster id and the new intensity fraction after each user change on the bar.
     */
    public interface IntensityListener {
        void onIntensityChanged(String id, float intensity);
    }
}
