/*
 * Runs a colour picker panel that slides up over a container. A hue slider and a saturation/value
 * layer together build an opaque colour, and each change is reported to a PaletteListener. show()
 * slides the panel in, resets the history to the given colour and loads that colour into both
 * pickers. Dragging a picker reports colours live, and releasing it pushes the new colour onto the
 * history. hide() slides the panel back below the container. The top history entry is the colour
 * the pickers are synced from and the one the back control confirms.
 */
package com.welnolix.perfectme.view.palette;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.databinding.ViewColorPaletteBinding;
import com.welnolix.perfectme.helper.HistoryStack;
import com.welnolix.perfectme.effect2.IdItem;
import com.welnolix.perfectme.view.panel.color.HSVLayer;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;

@SuppressLint("ViewConstructor")
class ColorPalette implements PaletteController {


    private boolean dirty;
    private ObjectAnimator animator;
    /**
     * Each entry pairs a colour with a flag: flag 0 hides the layer's thumb, picker pushes use 1,
     * recall() uses 2, and show() uses the caller's flag.
     */
    private final HistoryStack<ColorEntry> history = new HistoryStack<>();
    /**
     * The slide destination being animated: 0 when showing, panelHeight when hiding, and -1 when
     * no slide is running. Each slide method skips a repeat call only while its own slide is still
     * in flight.
     */
    private float targetY = -1f;

    private final ViewColorPaletteBinding binding;

    @NonNull
    private PaletteListener listener;


    /**
     * The container height, read once in the constructor, serves as both the hidden offset and the
     * slide distance.
     */
    private final int panelHeight;

    ColorPalette(@NonNull Context context, @NonNull ViewGroup container,
                 @NonNull PaletteListener listener) {
        binding = ViewColorPaletteBinding.inflate(
                LayoutInflater.from(context), container, true);

        // Must be read before bindListeners(), which places the panel at this offset.
        panelHeight = container.getHeight();
        bindListeners();
        this.listener = listener;
    }

    /**
     * Called only when a drag on either picker ends, so one history entry covers a whole drag
     * rather than every intermediate colour.
     */
    private void recordHistory() {
        int colorInt = currentColor();

        history.push(new ColorEntry(colorInt, 1));
        notifyListener();
    }

    /**
     * The pickers are synced from the top entry before applyColor reports it, so the listener gets
     * the colour the pickers now show.
     */
    private void restoreCurrent() {
        notifyListener();

        syncPickers();
        applyColor(history.peek().color, history.peek().flag);
    }

    /**
     * Animates from the current translation, so a slide-in cancelled halfway reverses from where
     * the panel stands. The panel turns invisible only when this slide finishes.
     */
    private void slideOut() {
        if (targetY == panelHeight) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        targetY = panelHeight;

        animator = ObjectAnimator.ofFloat(binding.getRoot(), "translationY",
                binding.getRoot().getTranslationY(), targetY);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                targetY = -1f;
                binding.getRoot().setVisibility(View.INVISIBLE);
                animator = null;
            }
        });
        animator.start();
    }

    private void slideIn() {
        // Made visible before the early return, so a call during a running slide-in still leaves
        // the panel shown.
        binding.getRoot().setVisibility(View.VISIBLE);
        if (targetY == 0f) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        targetY = 0f;
        binding.getRoot().setVisibility(View.VISIBLE);

        // Unlike slideOut, this always starts from panelHeight, so the panel jumps to the hidden
        // offset before rising.
        animator = ObjectAnimator.ofFloat(binding.getRoot(), "translationY", panelHeight, targetY);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                targetY = -1f;
            }
        });
        animator.start();
    }

    /**
     * Hue from Color.RGBToHSV lies in 0..360 and the slider works in 0..1. Opaque red (hue 0) sets
     * progress 0, and pure blue (hue 240) sets about 0.667.
     */
    private void syncPickers() {
        float[] tempHSV = new float[3];
        int color = history.peek().color;
        int flag = history.peek().flag;
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), tempHSV);
        binding.sbAlpha.setProgress(tempHSV[0] / 360f);

        binding.layerHsv.setHue(tempHSV[0] / 360f);
        binding.layerHsv.setSaturation(tempHSV[1]);
        binding.layerHsv.setValue(tempHSV[2]);

    }

    private void notifyListener() {
        listener.onStateChanged(history.hasPrevious(), history.hasNext());
    }

    /**
     * @see PaletteController#hide()
     */
    @Override
    public void hide() {
        slideOut();
    }

    /**
     * @see PaletteController#show(int, int)
     */
    @Override
    public void show(int colorInt, int restoreFlag) {
        slideIn();
        // Clearing first makes the given colour the single entry before restoreCurrent syncs the
        // pickers and notifies the listener.
        history.clear();
        history.push(new ColorEntry(colorInt, restoreFlag));

        restoreCurrent();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        binding.getRoot().setVisibility(View.INVISIBLE);
        // Starts hidden at the bottom offset, so the first slideIn has a place to rise from.
        binding.getRoot().setY(panelHeight);
        // The binding names the controls by their ids: back confirms, close cancels, the colour icon picks.
        binding.ivBack.setOnClickListener(v -> {
            listener.onColorSelected(history.peek().color, history.peek().flag);
        });

        binding.sbClose.setOnClickListener(v -> {
            // Reports the entry at index 0 of the history list, with its flag, rather than the top
            // entry.
            ColorEntry entry = history.toList().get(0);
            listener.onColorRestored(entry.color, entry.flag);
        });

        // Live hue change: the slider's 0..1 progress becomes the layer's hue, and the combined
        // colour is reported with flag 1 without touching the history.
        binding.sbAlpha.setOnChangeListener((seekBar, p, fromUser) -> {
            commitPending();
            if (fromUser) {
                binding.layerHsv.setHue(p);
                applyColor(currentColor(), 1);
            }
        });
        binding.sbAlpha.setOnOperationListener(new HSVSeekBar.HSVSeekBarOperationListener() {
            @Override
            public void onStop(HSVSeekBar seekBar, float progress) {
                recordHistory();
            }

            @Override
            public void onStart(HSVSeekBar seekBar, float progress) {

            }
        });

        binding.layerHsv.setTouchable(true);
        binding.layerHsv.setOnChangeListener(new HSVLayer.HSVLayerListener() {
            @Override
            public void onChanged(HSVLayer view, float saturation, float value, boolean fromUser) {
                commitPending();
                if (fromUser) {
                    // Reading the colour back through currentColor combines the new saturation and
                    // value with the slider's hue.
                    int color = currentColor();
                    applyColor(color, 1);
                }
            }

            @Override
            public void onStop(HSVLayer view, float saturation, float value, boolean fromUser) {
                recordHistory();
            }

            @Override
            public void onStart(HSVLayer view, float saturation, float value, boolean fromUser) {
                HSVLayer.HSVLayerListener.super.onStart(view, saturation, value, fromUser);
            }
        });

        binding.ivColor.setOnClickListener(v -> {
            listener.onConfirm();
        });

        // 吞掉背景上的触摸事件，不传给面板下方的视图
        binding.getRoot().setOnTouchListener((v, event) -> true);
    }


    private int currentColor() {
        // Hue is progress times 360, and HSVToColor returns an opaque colour. For example,
        // progress 0.5 with saturation 1 and value 1 gives hue 180, which is cyan 0xFF00FFFF.
        return Color.HSVToColor(new float[]{binding.sbAlpha.getProgress() * 360, binding.layerHsv.getSaturation(), binding.layerHsv.getValue()});
    }


    /**
     * @see PaletteController#recall(int)
     */
    @Override
    public void recall(int recallColor) {
        // Pushes onto the existing history instead of clearing it, so earlier picks stay below the
        // recalled colour.
        history.push(new ColorEntry(recallColor, 2));
        restoreCurrent();
    }

    /**
     * 有待提交的修改时通知监听器一次
     */
    public void commitPending() {
        if (dirty) {
            listener.onPendingCommit();
            dirty = false;
        }
    }

    private void applyColor(int colorInt, int flag) {
        // Any non-zero flag shows the layer's thumb. The same colour and flag are then passed on
        // unchanged to the listener.
        binding.layerHsv.setShowThumb(flag != 0);
        listener.onColorChanged(colorInt, flag);
    }

    /**
     * A history element. Its IdItem id is fixed at -1 for every entry.
     */
    private static class ColorEntry extends IdItem {
        int color;
        int flag;

        public ColorEntry(int color, int flag) {
            super(-1);
            this.color = color;
            this.flag = flag;
        }
    }


}
