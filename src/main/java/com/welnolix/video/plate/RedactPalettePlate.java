/*
 * Shows a color palette panel over another plate and reports color changes to a
 * PaletteActionListener. The user can change the color by dragging on the palette or by sampling
 * the video through a movable picker. setArguments supplies the starting color, the thumb state
 * and the plate to return to; onShow makes this plate current and onHidden restores the returned
 * plate. Palette states are kept in a private StepStacker, so undo and redo move through color
 * steps only while the panel is visible. Sampled colors arrive asynchronously through
 * PickColorCallback, which calls back into pickerView and applyPickedColor.
 */
package com.welnolix.video.plate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.welnolix.perfectme.R;
import com.welnolix.video.activity.RedactActivity;
import com.welnolix.video.redact.StepStacker;
import com.welnolix.video.redact.step.BasicsRedactStep;
import com.welnolix.video.redact.step.CustomColorRedactStep;
import com.welnolix.video.view.skin.ColorPickerControlView;
import com.welnolix.video.view.skin.VideoAutoSkinColorPalette;

import app.util2.ViewAnimations;

public class RedactPalettePlate extends BasePlate {
    @BindView(R.id.color_palette)
    VideoAutoSkinColorPalette colorPalette;
    @BindView(R.id.control_layout)
    FrameLayout controlLayout;

    private PaletteActionListener actionListener;
    /**
     * Restored on each show, and handed to onCancel when the palette is closed without finishing,
     * so the listener can revert.
     */
    private int initialColor;
    private boolean showThumbOnStart;
    /**
     * Made the current plate again on hide, then cleared, so each value serves one show.
     */
    private BasePlate returnPlate;

    public RedactPalettePlate(RedactActivity activity) {
        super(activity);
    }

    @Override
    protected int getStubId() {
        return R.id.stub_color_palette;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // Creates the picker right away so later showPicker calls find it already in
        // controlLayout.
        getColorPalette().setColorPaletteListener(paletteListener);
        ensureColorPicker();
    }

    private ColorPickerControlView getColorPicker() {
        ensureColorPicker();
        return pickerView;
    }

    /**
     * Drags report colors live, but a step is recorded only on touch up, so each drag gesture
     * becomes a single undo entry.
     */
    private VideoAutoSkinColorPalette.ColorPaletteListener paletteListener = new VideoAutoSkinColorPalette.ColorPaletteListener() {
        @Override
        public void onChange(int color) {
            if (actionListener != null) {
                actionListener.onColorChanged(color);
            }
        }

        @Override
        public void onClose() {
            if (actionListener != null) {
                actionListener.onCancel(initialColor);
            }
            setVisible(false);
        }

        @Override
        public void onDone(int color) {
            if (actionListener != null) {
                actionListener.onDone(color);
            }
            setVisible(false);
        }

        @Override
        public void onTouchDown(int color) {
            // Touching the palette turns the HSV thumb on; recordStep stores that thumb state with
            // the color.
            setShowThumb2(true);
        }

        @Override
        public void onTouchUp(int color) {
            recordStep();
            updateStepButtons();
            if (actionListener != null) {
                actionListener.onColorChanged(color);
            }
        }

        @Override
        public void onPick() {
            showPicker(true);
        }
    };

    /**
     * Reached from PickColorCallback on the main thread once a pick finishes. It notifies the
     * listener, moves the palette to the color and records a step, so a completed pick can be
     * undone.
     */
    final void applyPickedColor(int color) {
        if (actionListener != null) {
            actionListener.onColorChanged(color);
        }
        setPaletteColor(color);
        recordStep();
    }

    /**
     * Created lazily by ensureColorPicker; it is package-visible so PickColorCallback can set its
     * color.
     */
    ColorPickerControlView pickerView;

    private ColorPickerControlView.ColorPickerListener pickerListener = new ColorPickerControlView.ColorPickerListener() {
        @Override
        public void onClose() {
            showPicker(false);
        }

        // Color-picking mode is switched on only when the GL surface is ready; samples taken while
        // dragging only preview, because finish is false.
        @Override
        public void onDownCenter(float cx, float cy) {
            if (editor != null && editor.isGlSurfaceReady()) {
                editor.setColorPicking(true);
            }
            updatePickedColor(cx, cy, false);
        }

        @Override
        public void onMoveCenter(float cx, float cy) {
            updatePickedColor(cx, cy, false);
        }

        // Lifting the picker commits: the last sample is sent with finish true, so its callback
        // applies and records the color, and then the picker hides and the palette thumb is shown.
        @Override
        public void onUpCenter(float cx, float cy) {
            updatePickedColor(cx, cy, true);
            showPicker(false);
            setShowThumb2(true);
            if (editor != null && editor.isGlSurfaceReady()) {
                editor.setColorPicking(false);
            }
        }
    };

    /**
     * Undo history for this panel alone, cleared on every show and hide.
     */
    private StepStacker stepStacker = new StepStacker();

    /**
     * Builds the picker once. It starts invisible and fills controlLayout, and it is wired to the
     * activity's touch tracker and to pickerListener.
     */
    private void ensureColorPicker() {
        if (pickerView == null) {
            pickerView = new ColorPickerControlView(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pickerView.setVisibility(View.INVISIBLE);
            pickerView.setOperateHelper(activity.getTouchTracker());
            pickerView.setColorPickerListener(pickerListener);
            controlLayout.addView(pickerView, layoutParams);
        }
    }

    /**
     * Snapshots both the current color and the thumb state, so that undo restores the thumb as
     * well.
     */
    private void recordStep() {
        CustomColorRedactStep step = new CustomColorRedactStep(getColorPalette().getColor(), getColorPalette().getHsvLayer().isShowThumb());
        stepStacker.push(step);
        updateStepButtons();
    }

    /**
     * Returns early when the picker is already in the requested state. Showing resets its location
     * and immediately requests a preview color at that point; hiding sets it GONE.
     */
    private void setPickerVisible(boolean visible) {
        if (visible && getColorPicker().getVisibility() == View.VISIBLE
                || !visible && getColorPicker().getVisibility() != View.VISIBLE) {
            return;
        }
        getColorPicker().setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            PointF point = getColorPicker().resetLocation();
            updatePickedColor(point.x, point.y, false);
        }
    }

    /**
     * A picker that has not been created counts as hidden, so showPicker(false) never creates one.
     */
    private void showPicker(boolean show) {
        if (show == (pickerView != null && pickerView.getVisibility() == View.VISIBLE)) {
            return;
        }
        setPickerVisible(show);
    }

    /**
     * Does nothing until the GL surface is ready. For example, with an image width of 1080 and an
     * offset of 0, a mapped x of 1100 is clamped to 1079 and a mapped x of -5 becomes 0, so the
     * sampled pixel always lies inside the image.
     */
    private void updatePickedColor(float cx, float cy, boolean finish) {
        if (editor != null && editor.isGlSurfaceReady()) {
            // Map the picker center into image pixel coordinates, clamped to the image bounds
            float[] poz = new float[]{cx, cy};
            activity.getTouchTracker().getMatrix().mapPoints(poz);
            poz[0] -= activity.getTouchTracker().getOffsetX();
            poz[1] -= activity.getTouchTracker().getOffsetY();
            poz[0] = Math.min(Math.max(0, poz[0]), activity.getTouchTracker().getWidth() - 1);
            poz[1] = Math.min(Math.max(0, poz[1]), activity.getTouchTracker().getHeight() - 1);
            editor.getRenderFilter().pickColor(new Point((int) poz[0], (int) poz[1]), new PickColorCallback(this, finish));
        }
    }

    /**
     * Ignores the step argument and walks this panel's own stack; it does nothing while the panel
     * is hidden.
     */
    @Override
    public void onRedo(BasicsRedactStep step) {
        if (!isVisible()) {
            return;
        }
        CustomColorRedactStep colorStep = (CustomColorRedactStep) stepStacker.next();
        applyStep(colorStep);
        updateStepButtons();
    }

    /**
     * A null step means the stack had nothing further in that direction, and nothing changes.
     */
    private void applyStep(CustomColorRedactStep colorStep) {
        if (colorStep != null) {
            setPaletteColor(colorStep.color);
            setShowThumb2(colorStep.showThumb);

            if (actionListener != null) {
                actionListener.onColorChanged(colorStep.color);
            }
        }
    }

    @Override
    public void onUndo(BasicsRedactStep oldStep, BasicsRedactStep newStep) {
        if (!isVisible()) {
            return;
        }
        CustomColorRedactStep colorStep = (CustomColorRedactStep) stepStacker.prev();

        applyStep(colorStep);
        updateStepButtons();
    }

    /**
     * The palette is set to its starting values before the stack is cleared and the first step is
     * recorded, so that step holds the starting state and undo cannot go below it. The activity's
     * own undo state is reset as well.
     */
    @Override
    protected void onShow() {
        activity.setCurrentPlate(this);
        setPaletteColor(initialColor);
        setShowThumb2(showThumbOnStart);
        rootView.setVisibility(View.VISIBLE);
        stepStacker.clear();
        activity.resetUndoRedo();
        recordStep();
        ViewAnimations.slideVertical(getRootView(), getPaletteHeight(), 0.0F);
        updateStepButtons();
    }

    public int getPaletteHeight() {
        return getColorPalette().getLayoutParams().height;
    }

    /**
     * Restores the return plate before sliding out; the root view is set GONE only after the
     * animation ends, and only if the plate is still alive. The picker is hidden and onDismiss is
     * sent on every hide, including after onDone or onClose.
     */
    @Override
    protected void onHidden() {
        activity.setCurrentPlate(returnPlate);
        returnPlate = null;
        stepStacker.clear();
        ViewAnimations.slideVertical(getRootView(), 0.0F, getPaletteHeight(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAlive()) {
                    rootView.setVisibility(View.GONE);
                }
            }
        });
        showPicker(false);

        if (actionListener != null) {
            actionListener.onDismiss();
        }
    }

    public interface PaletteActionListener {
        void onDismiss();

        void onCancel(int color);

        void onColorChanged(int color);

        void onDone(int color);
    }

    public VideoAutoSkinColorPalette getColorPalette() {
        return colorPalette;
    }

    /**
     * Both button ids are 0; closing and finishing come through paletteListener's onClose and
     * onDone instead.
     */
    @Override
    protected int getCancelButtonId() {
        return 0;
    }

    @Override
    protected int getConfirmButtonId() {
        return 0;
    }

    @Override
    protected int getStepType() {
        return 0;
    }

    public void updateStepButtons() {
        activity.updateUndoRedoButtons(stepStacker.hasPrev(), stepStacker.hasNext());
    }

    /**
     * Call this before setVisible(true), because onShow reads these values.
     */
    public void setArguments(int color, boolean showThumb, BasePlate returnPlate) {
        initialColor = color;
        showThumbOnStart = showThumb;
        this.returnPlate = returnPlate;
    }

    public void setActionListener(PaletteActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Showing inflates the view first; if there is still no root view after that, neither onShow
     * nor onHidden runs.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            inflateView();
        }
        if (rootView != null) {
            if (visible) {
                onShow();
            } else {
                onHidden();
            }
        }
    }

    public void setShowThumb2(boolean showThumb) {
        getColorPalette().getHsvLayer().setShowThumb(showThumb);
    }

    public void setPaletteColor(int color) {
        getColorPalette().setColor(color);
    }
}
