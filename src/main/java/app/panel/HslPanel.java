/*
 * Panel for per-color hue, saturation and luminance editing, driven by an HSLAdjustVM from the
 * given provider. Either bind() on an existing view or inflate() into a parent creates the
 * binding. Both then wire the color strip, three seek bars, the reset control and the confirm and
 * cancel buttons. Drags send progress/max fractions to the view model. observeViewModel() pushes
 * view-model changes back into seek bar parameters, progress, enablement and scroll position. The
 * binding and adapter must exist before show() or any observer fires, since both are dereferenced
 * there.
 */
package app.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.databinding.PanelEditHslBinding;
import com.welnolix.perfectme.tone.HSLAdapter;
import com.welnolix.perfectme.tone.vm.HSLAdjustVM;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.view.CenterLinearLayoutManager;

import app.curve3.CurveValues;
import app.tone.HslColorParam;
import app.tone.HslColors;
import app.tone.HslItem;
import app.util7.DensityUtil;
import app.util6.ViewUtil;

public class HslPanel extends PanelBase {

    private final HSLAdjustVM viewModel;
    private final Context context5;
    private HSLAdapter adapter;
    private PanelEditHslBinding binding;

    public HslPanel(Context context5, ViewModelProvider vmProvider) {
        super(context5);

        this.context5 = context5;

        viewModel = vmProvider.get(HSLAdjustVM.class);
    }

    private void setupColorList() {
        adapter = new HSLAdapter(context5);
        // Item ids go through HslColors.indexOf before the availability lookup, so availability is
        // indexed by list position while selection compares ids directly.
        adapter.setListener(new HSLAdapter.ItemListener() {
            @Override
            public void onItemClick(int pos, HslItem item) {
                viewModel.selectColor(item.getId());
            }

            @Override
            public boolean isSelected(HslItem item) {
                return item.getId() == viewModel.getSelectedColor();
            }

            @Override
            public boolean isAvailable(HslItem item) {
                return viewModel.getAvailability()
                                .isAvailable(HslColors.indexOf(item.getId()));
            }
        });

        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.setLayoutManager(new CenterLinearLayoutManager(context5, RecyclerView.HORIZONTAL, false));
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.addItemDecoration(new HorizontalDecoration(DensityUtil.dp(14), DensityUtil.dp(20), DensityUtil.dp(20)));
    }

    private void bindSeekBars() {
        // seekBar1 drives hue, seekBar3 luminance and seekBar2 saturation. syncProgress and the
        // selection observer keep this same pairing.
        binding.seekBar1.setSeekBarListener(new SeekBarListener((Consumer<Float>) viewModel::setHueValue));
        binding.seekBar3.setSeekBarListener(new SeekBarListener((Consumer<Float>) viewModel::setLumValue));
        binding.seekBar2.setSeekBarListener(new SeekBarListener((Consumer<Float>) viewModel::setSatValue));
    }

    private void bindResetButton() {
        binding.layout2.setOnClickListener(v -> {
            viewModel.reset();
        });
    }

    private void bindEvents() {
        // Returning true consumes every touch on the panel root so it doesn't fall through to
        // views beneath.
        binding.getRoot().setOnTouchListener((v, e) -> true);
        ViewUtil.setupPanel(binding.getRoot());

        setupColorList();
        bindSeekBars();
        bindResetButton();

        // Confirm saves and cancel restores view-model state before the callback is told, so
        // setCallback must have been called first.
        binding.icon4.setOnClickListener(v -> {
            viewModel.save();
            callback.onConfirm();
        });

        binding.icon3.setOnClickListener(v -> {
            viewModel.restore();
            callback.onCancel();
        });
    }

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
        // Redraws every color item on each show so selection and availability match the view
        // model.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        viewModel.pause();
    }

    public void bind(View view) {
        // A second bind keeps the existing binding and doesn't register listeners twice.
        if (binding != null) return;
        binding = PanelEditHslBinding.bind(view);
        bindEvents();
    }

    public void observe(LifecycleOwner owner) {
        viewModel.bindLifecycle(owner);
    }

    public void inflate(ViewGroup parent) {
        // Unlike bind, there is no check for an existing binding: each call inflates a new layout
        // into parent and wires it.
        binding = PanelEditHslBinding.inflate(LayoutInflater.from(context5), parent, true);
        bindEvents();
    }

    public void applyParam(CurveValues curve) {
        viewModel.applyCurve(curve);
    }

    public void observeViewModel(LifecycleOwner owner) {
        // Enablement changes redraw only the currently selected item.
        viewModel.enabledChanges.observe(owner, enableChange -> {
            adapter.refreshItem(adapter.getSelectedIndex());
        });

        // An id with no matching item leaves the seek bars' parameters as they were.
        viewModel.observeSelection(owner, colorId -> {
            HslItem item = HslColors.itemOf(colorId);
            if (item == null) return;

            HslColorParam param = item.getParam();

            binding.seekBar1.setHSLColorParam(param.getHue());
            binding.seekBar3.setHSLColorParam(param.getLuminance());
            binding.seekBar2.setHSLColorParam(param.getSaturation());
        });

        viewModel.observeHistory(owner, state -> {
            syncProgress();
        });

        viewModel.observeSelection(owner, colorId -> {
            syncProgress();
        });

        viewModel.enabledChanges.observe(owner, pair -> {
            // The pair's second element is read as the enabled flag for the icon and its label.
            boolean isEnabled = (Boolean) pair.second;

            binding.icon6.setEnabled(isEnabled);
            binding.label3.setEnabled(isEnabled);
        });

        // On selection, the icon and label follow the availability of the new color's list index.
        viewModel.observeSelection(owner, selectedId -> {
            binding.label3.setEnabled(viewModel.getAvailability()
                                               .isAvailable(HslColors.indexOf(selectedId)));
            binding.icon6.setEnabled(viewModel.getAvailability()
                                              .isAvailable(HslColors.indexOf(selectedId)));
        });

        viewModel.observeSelection(owner, selectedId -> {
            int idx = adapter.getSelectedIndex();

            // Maps the id to its list index and compares that with the adapter index; when they
            // match, scrolling and reselecting are skipped.
            int target = HslColors.indexOf(selectedId);
            if (target == idx) return;

            binding.recyclerView.smoothScrollToPosition(target);
            adapter.selectIndex(target);
        });
    }

    private void syncProgress() {
        // Fractions are scaled to whole percent and truncated, so 0.357 becomes 35. This matches
        // the listener's progress/max only when the bar's max is 100.
        float[] values = viewModel.getValues();

        int h = (int) (values[0] * 100);
        int l = (int) (values[1] * 100);
        int s = (int) (values[2] * 100);

        binding.seekBar1.setProgress(h);
        binding.seekBar3.setProgress(l);
        binding.seekBar2.setProgress(s);
    }

    private class SeekBarListener implements BidirectionalSeekBar.SeekBarListener {

          /**
           * Raw Consumer that receives a Float fraction; each instance wraps one view-model
           * setter.
           */
          private final Consumer callback;

          public SeekBarListener(Consumer callback) {
              this.callback = callback;
          }

          @Override
          public void onStartTracking(BidirectionalSeekBar seekBar) {
              // beginAdjust runs before the first value of a drag is sent.
              viewModel.beginAdjust();
          }

          @Override
          public void onStopTracking(BidirectionalSeekBar seekBar) {

          }

          @Override
          public void onProgressChanged(
                  BidirectionalSeekBar seekBar,
                  int progress,
                  boolean fromUser) {
              // Only user-driven changes are forwarded. Progress 50 on a bar with max 100 sends
              // 0.5.
              if (!fromUser) return;
              float value = progress * 1f / seekBar.getMax();
              callback.accept(value);
          }
      }
}
