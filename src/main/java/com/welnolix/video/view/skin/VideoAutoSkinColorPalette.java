/*
 * Lays out a color picker made of a hue seek bar and a saturation/value layer, and reports the
 * chosen color to a single ColorPaletteListener. Touches on either control go through
 * applyHSVChanged, which rebuilds the shared hsv array from both widgets and converts it to an
 * opaque ARGB int. The array therefore holds the color last reported or last passed to setColor.
 * setColor runs the other way, pushing a color back into the widgets. The pick, done and cancel
 * buttons only forward to the listener, and no callback fires while no listener is set.
 */
package com.welnolix.video.view.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.panel.color.HSVLayer;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;

public class VideoAutoSkinColorPalette extends ConstraintLayout {

    private HSVLayer hsvLayer;
    private HSVSeekBar hsvSeekBar;
    private ImageView pickIcon;
    private ImageView cancel;

    private ColorPaletteListener colorPaletteListener;

    /**
     * Hue in degrees, then saturation and value, in the order Color.HSVToColor expects; read and
     * written by applyHSVChanged, setColor, getColor and the done button.
     */
    private final float[] hsv = new float[3];

    public VideoAutoSkinColorPalette(@NonNull Context context) {
        this(context, null);
    }

    public VideoAutoSkinColorPalette(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoAutoSkinColorPalette(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Reads hue from the seek bar and saturation/value from the layer rather than from callback
     * arguments, so a change on one control still carries the other's current setting. Touch-up
     * wins if both flags are set, and with neither it is a plain change. For example, progress 0.5
     * gives hue 180, and with saturation 1 and value 1 the result is 0xFF00FFFF.
     */
    private void applyHSVChanged(boolean isTouchUp, boolean isTouchDown) {
        hsv[0] = hsvSeekBar.getProgress() * 360f;
        hsv[1] = hsvLayer.getSaturation();
        hsv[2] = hsvLayer.getValue();
        int color = Color.HSVToColor(hsv);

        if (colorPaletteListener != null) {
            if (isTouchUp) {
                colorPaletteListener.onTouchUp(color);
            } else if (isTouchDown) {
                colorPaletteListener.onTouchDown(color);
            } else {
                colorPaletteListener.onChange(color);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // layout and must come after it.
        inflate(getContext(), R.layout.view_video_auto_skin_palette_layout, this);
        ImageView done = findViewById(R.id.iv_done);
        hsvLayer = findViewById(R.id.hsv_layer);
        hsvSeekBar = findViewById(R.id.seek_bar);
        pickIcon = findViewById(R.id.pick_icon);
        cancel = findViewById(R.id.cancel);


        hsvSeekBar.setOnChangeListener((seekBar, progress, fromUser) -> {
            // The layer's hue follows the bar on every change, but only user-driven changes are
            // reported to the listener.
            hsvLayer.setHue(progress);
            if (fromUser) {
                applyHSVChanged(false, false);
            }
        });
        hsvSeekBar.setOnOperationListener(new HSVSeekBar.HSVSeekBarOperationListener() {
            @Override
            public void onStart(HSVSeekBar seekBar, float progress) {
                applyHSVChanged(false, true);
            }

            @Override
            public void onStop(HSVSeekBar seekBar, float progress) {
                applyHSVChanged(true, false);
            }
        });
        hsvLayer.setOnChangeListener(new HSVLayer.HSVLayerListener() {
            @Override
            public void onChanged(HSVLayer paletteView, float saturation, float value, boolean fromUser) {
                if (fromUser) {
                    applyHSVChanged(false, false);
                }
            }

            @Override
            public void onStart(HSVLayer paletteView, float saturation, float value, boolean fromUser) {
                // Unlike onChanged and onStop, the start of a layer touch is reported whatever
                // fromUser says.
                applyHSVChanged(false, true);
            }

            @Override
            public void onStop(HSVLayer paletteView, float saturation, float value, boolean fromUser) {
                if (fromUser) {
                    applyHSVChanged(true, false);
                }
            }
        });
        hsvLayer.setTouchable(true);

        pickIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorPaletteListener != null) {
                    colorPaletteListener.onPick();
                }
            }
        });
        done.setOnClickListener(v -> {
            if (colorPaletteListener != null) {
                // Sends the stored hsv rather than re-reading the widgets, so this is the color
                // from the last reported change or setColor call.
                colorPaletteListener.onDone(Color.HSVToColor(hsv));
            }
        });
        cancel.setOnClickListener(v -> {
            if (colorPaletteListener != null) {
                colorPaletteListener.onClose();
            }
        });
        // Consuming every touch stops taps on the palette's empty area from reaching views behind
        // it.
        setOnTouchListener((v, event) -> true);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public HSVLayer getHsvLayer() {
        return hsvLayer;
    }

    /**
     * Inverse of applyHSVChanged: hue degrees are scaled back to the bar's 0–1 range. For example,
     * 0xFFFF0000 gives hue 0 and progress 0, and 0xFF0000FF gives hue 240 and progress about
     * 0.667. Alpha is dropped, so getColor afterwards returns the color fully opaque.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        hsvSeekBar.setProgress(hsv[0] / 360f);
        hsvLayer.setSaturation(hsv[1]);
        hsvLayer.setValue(hsv[2]);
    }

    public void setColorPaletteListener(ColorPaletteListener colorPaletteListener) {
        this.colorPaletteListener = colorPaletteListener;
    }

    public interface ColorPaletteListener {
        void onChange(int color);

        void onTouchUp(int color);

        void onTouchDown(int color);

        void onPick();

        void onDone(int color);

        void onClose();
    }
}
