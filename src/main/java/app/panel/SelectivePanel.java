/*
 * Panel for point-based selective adjustments, backed by a SelectiveVM. inflate() builds the
 * layout once, keeps it hidden until show(), and starts observing view-model params. render()
 * turns those params into list, label and seek bar visibility, seek bar mode and progress, and an
 * adapter refresh. Tapping a list entry selects its key. The seek bar sends progress/max fractions
 * for the current point. Confirm and cancel save or restore view-model state before notifying the
 * callback.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.EditAdapter;
import com.welnolix.perfectme.databinding.PanelEditSelectiveBinding;
import com.welnolix.perfectme.tone.vm.SelectiveVM;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.curve3.AdjustState2;
import app.curve3.EditEntry;
import app.curve3.SelectiveParams;
import app.tone.AdjustKeys;
import app.util6.ViewUtil;

public class SelectivePanel extends PanelBase {

    private final LifecycleOwner owner;
    private final SelectiveVM viewModel;
    private final Context context6;
    private EditAdapter adapter;
    /**
     * Raw list of EditEntry built once in the constructor. The key string, not the label, is what
     * the callbacks compare with a point's mode; exposure uses "brightness" and tint uses "hue".
     */
    private List items;
    private PanelEditSelectiveBinding binding;

    public SelectivePanel(Context context6, LifecycleOwner owner, ViewModelProvider vmProvider) {
        super(context6);

        this.context6 = context6;
        this.owner = owner;

        viewModel = vmProvider.get(SelectiveVM.class);

        initItems();
    }

    private void initItems() {
        items = new ArrayList();
        items.add(new EditEntry(context6.getString(R.string.scope), R.drawable.ic_edit_scope, "scope"));
        items.add(new EditEntry(context6.getString(R.string.exposure), R.drawable.ic_edit_production, "brightness"));
        items.add(new EditEntry(context6.getString(R.string.contrast), R.drawable.ic_edit_contrast, "contrast"));
        items.add(new EditEntry(context6.getString(R.string.saturation), R.drawable.ic_edit_saturation, "saturation"));
        items.add(new EditEntry(context6.getString(R.string.vibrance), R.drawable.ic_vibrance, "vibrance"));
        items.add(new EditEntry(context6.getString(R.string.temperature), R.drawable.ic_edit_temperature, "temp"));
        items.add(new EditEntry(context6.getString(R.string.edit_menu_item_name_tint), R.drawable.ic_edit_tint, "hue"));
    }

    private void setupList() {
        adapter = new EditAdapter(context6, items, new EditAdapter.Callback() {
            @Override
            public boolean trySetValue(String key) {
                // Without a current point nothing is set and false is returned; otherwise the view
                // model decides.
                AdjustState2 item = viewModel.getCurrentState();
                if (item == null) return false;
                return viewModel.setValueFor(item, key);
            }

            @Override
            public boolean isLocked(String key) {
                // No key is ever reported as locked.
                return false;
            }

            @Override
            public void onItemClick(EditEntry entry, int pos) {
                // Scope shows the scope overlay and any other key hides it; the key is selected in
                // both cases.
                if (entry.key.equals("scope")) {
                    viewModel.showScope();
                } else {
                    viewModel.setOverlayVisible(false);
                }
                viewModel.selectKey(entry.key);
            }

            @Override
            public boolean isSelected(String key) {
                AdjustState2 item = viewModel.getCurrentState();
                if (item == null) return false;

                // An item is highlighted when its key equals the current point's mode; with no
                // point, none is.
                return key.equals(item.mode);
            }
        });
        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.setLayoutManager(new CenterLinearLayoutManager(context6, RecyclerView.HORIZONTAL, false));
        binding.recyclerView.setItemAnimator(null);
    }

    private void bindEvents() {
        binding.getRoot().setOnTouchListener((v, e) -> true);

        binding.icon4.setOnClickListener(v -> {
            viewModel.save();
            callback.onConfirm();
        });

        binding.icon3.setOnClickListener(v -> {
            viewModel.restore();
            callback.onCancel();
        });

        setupList();

        // seekBarListener is a field initialized during construction, so it is non-null by the
        // time inflate reaches here.
        binding.seekBar.setSeekBarListener(seekBarListener);
    }

    private void observeData() {
        // Routes each params update from the view model, scoped to the constructor's owner, into
        // render.
        viewModel.observeParams(owner, this::render);
    }

    private void refreshAdapter(SelectiveParams param) {
        AdjustState2 point = param.getSelectedPoint();
        // Without a selected point the list isn't redrawn.
        if (point == null) return;
        adapter.notifyDataSetChanged();
    }

    private void updateVisibility(List points) {
        // With no points, the list and seek bar hide and the label shows. INVISIBLE keeps their
        // layout space.
        if (points.size() == 0) {
            binding.recyclerView.setVisibility(View.INVISIBLE);
            binding.label.setVisibility(View.VISIBLE);
            binding.seekBar.setVisibility(View.INVISIBLE);
        } else {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.label.setVisibility(View.INVISIBLE);
            binding.seekBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateSeekBar(SelectiveParams param) {
        AdjustState2 point = param.getSelectedPoint();
        if (point == null) {
            binding.seekBar.setVisibility(View.INVISIBLE);
            return;
        }

        binding.seekBar.setVisibility(View.VISIBLE);
        // The drawable track is used only for the temperature key.
        binding.seekBar.setUseDrawable("temp".equals(point.mode));

        // The value is looked up under the point's own mode. A missing value shows 0, and 0.42
        // shows as 42.
        Float value = (Float) point.values.get(point.mode);

        binding.seekBar.setBidirectional(AdjustKeys.isBidirectional(point.mode));
        binding.seekBar.setProgress(value != null ? (int) (value * 100) : 0);
    }

    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public void onStartTracking(BidirectionalSeekBar seekBar) {
            viewModel.setOverlayVisible(false);
            viewModel.beginAdjust();
        }

        @Override
        public void onStopTracking(BidirectionalSeekBar seekBar) {
            // The overlay hidden at drag start returns only when the current point is in scope
            // mode.
            AdjustState2 state = viewModel.getCurrentState();
            if (state != null && "scope".equals(state.mode)) {
                viewModel.setOverlayVisible(true);
            }
        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) return;
            // Only user-driven changes are sent, as a fraction of the bar's max.
            float value = progress * 1f / seekBar.getMax();
            viewModel.applyProgress(value);
        }
    };

    @Override
    protected View rootView() {
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        viewModel.detach();
    }

    @Override
    public void show(View bg) {
        super.show(bg);
        // onShown runs on every call, even when the base class returned early because the panel
        // was already showing.
        viewModel.onShown();
    }

    @Override
    public void onPause() {
        viewModel.pause();
    }

    public void inflate(ViewGroup parent) {
        // Only the first call inflates. The root starts INVISIBLE so the panel stays hidden until
        // show() posts its animation.
        if (binding != null) return;
        binding = PanelEditSelectiveBinding.inflate(LayoutInflater.from(context6), parent, true);
        binding.getRoot().setVisibility(View.INVISIBLE);
        ViewUtil.setupPanel(binding.getRoot());
        bindEvents();
        observeData();
    }

    public void selectItem(SelectiveParams params) {
        viewModel.selectParams(params);
    }

    public void render(SelectiveParams params) {
        updateVisibility(params.points);
        // The seek bar is updated after updateVisibility, so its own visibility decision wins for
        // that view.
        updateSeekBar(params);
        refreshAdapter(params);
    }
}
