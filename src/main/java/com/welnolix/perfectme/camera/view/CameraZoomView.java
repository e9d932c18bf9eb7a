/*
 * Zoom control that shows either a two-state toggle icon or, when expanded, a text label with the
 * current zoom factor; both are stacked full size in the same FrameLayout. The icon's selected
 * state stands for 2x and unselected for 1x. toggleZoom flips the icon and returns the zoom to
 * apply, while setZoom keeps the icon and label in step with a zoom set elsewhere.
 */
package com.welnolix.perfectme.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import com.welnolix.perfectme.R;

import app.util6.GeometryUtils;

public class CameraZoomView extends FrameLayout {

    private final float maxZoom = 2f;
    private final float minZoom = 1f;
    private ImageView toggleIcon;
    private TextView valueLabel;
    private float zoomValue;
    private boolean expanded;

    public CameraZoomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        valueLabel = new TextView(getContext());
        valueLabel.setTextColor(0xff443f42);
        valueLabel.setTextSize(14);
        valueLabel.setGravity(Gravity.CENTER);
        valueLabel.setBackgroundResource(R.drawable.shape_camera_zoom_view_label_bg);
        valueLabel.setVisibility(INVISIBLE);
        LayoutParams lpLabel = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lpLabel.gravity = Gravity.CENTER;
        addView(valueLabel, lpLabel);

        toggleIcon = new ImageView(getContext());
        toggleIcon.setImageResource(R.drawable.selector_camera_right_zoom_button);
        LayoutParams lpIcon = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lpIcon.gravity = Gravity.CENTER;
        addView(toggleIcon, lpIcon);
    }

    /**
     * A value strictly between 1 and 2, for example 1.5, leaves the icon in whichever state it had
     * last.
     */
    private void updateIcon() {
        if (GeometryUtils.FloatCompare.equalsEpsilon(zoomValue, minZoom)) {
            toggleIcon.setSelected(false);
        } else if (GeometryUtils.FloatCompare.greaterOrEqual(zoomValue, maxZoom)) {
            toggleIcon.setSelected(true);
        }
    }

    private void updateValueText() {
        // Locale.US keeps a dot as the decimal mark; 2 shows as "2.0x" and 1.5 as "1.5x".
        valueLabel.setText(String.format(Locale.US, "%.1fx", zoomValue));
    }

    private void updateVisibility() {
        valueLabel.setVisibility(expanded ? VISIBLE : INVISIBLE);
        toggleIcon.setVisibility(expanded ? INVISIBLE : VISIBLE);
    }

    /**
     * Only flips the icon and returns the matching end value; zoomValue and the label change only
     * when setZoom is called.
     */
    public float toggleZoom() {
        toggleIcon.setSelected(!toggleIcon.isSelected());
        return toggleIcon.isSelected() ? maxZoom : minZoom;
    }

    public void setZoom(float zoom) {
        zoomValue = zoom;
        updateIcon();
        updateValueText();
    }

    /**
     * Repeating the current state is a no-op; otherwise the label and icon swap visibility.
     */
    public void setExpanded(boolean expanded) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        updateVisibility();
    }
}
