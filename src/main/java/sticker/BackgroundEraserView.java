/*
 * Panel with two seek bars, one for size and one for strength, and two tappable layouts that
 * switch between two modes, each keeping its own size and strength. Dragging reports through
 * EraserCallback: onSeekStarted on touch, interim values with end false only for changes flagged
 * as from the user, and the final value with end true on release. Tapping a layout only reports
 * the choice; the host then calls setModeOne or setModeTwo, which swaps the stored values into the
 * bars.
 */
package sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.welnolix.perfectme.databinding.ViewBackgroundEraserBinding;
import com.welnolix.perfectme.view.BidirectionalSeekBar;

public class BackgroundEraserView extends FrameLayout {

    /**
     * Starts at 0 and becomes 1 during construction, because bindListeners ends with setModeOne;
     * after that it is only ever 1 or 2.
     */
    private int mode; // 0:无 1:第一个底下 2:第二个底下
    /**
     * The One fields hold mode 1's saved values and the Two fields mode 2's; 30 matches the
     * initial progress of both bars.
     */
    private int sizeOne = 30;
    private int strengthOne = 30;
    private int sizeTwo = 30;
    private int strengthTwo = 30;
    private EraserCallback callback;

    private ViewBackgroundEraserBinding binding;

    public BackgroundEraserView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        binding = ViewBackgroundEraserBinding.inflate(LayoutInflater.from(getContext()), this, true);
        bindListeners();
    }

    private void bindListeners() {
        binding.sizeSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                // Interim changes are forwarded only when the bar flags them as coming from the
                // user.
                if (fromUser && callback != null) {
                    callback.onSizeChanged(progress, false);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                if (callback != null) {
                    callback.onSeekStarted();
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                // The drag's last value is sent with end set to true.
                if (callback != null) {
                    callback.onSizeChanged(seekBar.getProgress(), true);
                }
            }
        });
        // The initial progress is set before setModeOne, so the first switch saves 30 into the
        // mode 2 slots.
        binding.sizeSeekBar.setProgress(30);
        binding.seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && callback != null) {
                    callback.onStrengthChanged(progress, false);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                if (callback != null) {
                    callback.onSeekStarted();
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                if (callback != null) {
                    callback.onStrengthChanged(seekBar.getProgress(), true);
                }
            }
        });
        binding.seekBar.setProgress(30);

        // The panels only report the tap; the screen selects the mode back through
        // setModeTwo/setModeOne.
        binding.seekBarLayout.setOnClickListener(v -> {
            if (callback != null) {
                callback.onEraseSelected();
            }
        });
        binding.sizeSeekBarLayout.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRestoreSelected();
            }
        });

        setModeOne();
    }

    // Each mode keeps its own size/strength; switching saves the current values and restores the other mode's
    private void setMode(int targetMode) {
        // The early return matters: without it, a repeated call would save the current mode's
        // values into the other mode's slots.
        if (targetMode == mode) return;
        mode = targetMode;
        // Example: in mode 1 the user sets size 50 and strength 70; setModeTwo saves 50 and 70 as
        // sizeOne and strengthOne and shows the Two values, and a later setModeOne restores 50 and
        // 70.
        if (mode == 1) {
            // Mode 1 highlights the size panel; mode 2 highlights the strength panel.
            binding.sizeSeekBarLayout.setSelected(true);
            binding.seekBarLayout.setSelected(false);
            sizeTwo = binding.sizeSeekBar.getProgress();
            strengthTwo = binding.seekBar.getProgress();
            binding.seekBar.setProgress(strengthOne);
            binding.sizeSeekBar.setProgress(sizeOne);
        } else if (mode == 2) {
            binding.seekBarLayout.setSelected(true);
            binding.sizeSeekBarLayout.setSelected(false);
            sizeOne = binding.sizeSeekBar.getProgress();
            strengthOne = binding.seekBar.getProgress();
            binding.seekBar.setProgress(strengthTwo);
            binding.sizeSeekBar.setProgress(sizeTwo);
        }
    }

    public void setModeOne() {
        setMode(1);
    }

    public void setModeTwo() {
        setMode(2);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Read from the bar, so it reflects the active mode's value.
     */
    public int getSize() {
        return binding.sizeSeekBar.getProgress();
    }

    public int getStrength() {
        return binding.seekBar.getProgress();
    }

    public void setCallback(EraserCallback callback) {
        this.callback = callback;
    }

    public interface EraserCallback {
        void onSeekStarted();
        void onStrengthChanged(int progress, boolean end);
        void onEraseSelected();
        void onRestoreSelected();
        void onSizeChanged(int progress, boolean end);
    }
}
