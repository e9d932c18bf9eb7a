/*
 * Lets the user tint the skin of the current photo: a person mask is segmented from the cached
 * processed bitmap, and an AutoSkinTextureView renders it with a chosen color, a mode and a
 * strength. The color comes from one of four modes: none (0), an HSV panel (1), a color picked
 * from the image with a draggable ring (2), or a preset swatch (3). Every path ends in refreshUi,
 * which updates the selection indicators and the lock state, then pushes color, mode and strength
 * to the texture. Edits made with the HSV panel open go onto their own undo/redo stacks. When the
 * panel is closed with a commit, that whole session becomes a single step on the main stacks.
 */
package com.welnolix.perfectme.activity.gledit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;

import app.device2.TabUnlocks;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.AutoSkinColorAdapter;
import com.welnolix.perfectme.bean.autoskin.AutoSkinColorBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.edit.PurchaseItem;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.util.BitmapFileWriter;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.ColorUtils;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.util.ScreenUtil;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.colorcapture.ColorCaptureRingView;
import com.welnolix.perfectme.view.gltouch.GLBaseColorPickTouchView;
import com.welnolix.perfectme.view.panel.color.HSVLayer;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;
import com.welnolix.perfectme.view.texture.AutoSkinTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.prilaren.jni.segment.SegmentProcessor;
import com.prilaren.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Color and mode decide what the texture draws and which indicators show, and both undo systems
 * store exactly these two fields. Strength is set only by the seek bar and is never undone.
 */
public class GLAutoSkinActivity extends GLBasicsEditActivity {
    @BindView(R.id.view_hsv_layer)
    HSVLayer hsvLayer;
    @BindView(R.id.seekbar_hsv)
    HSVSeekBar hsvSeekBar;
    @BindView(R.id.ring1)
    ColorCaptureRingView colorCaptureRingView;
    /**
     * Ring top-left position as of the last drag step; updated with the unclamped target, not the
     * clamped one.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Last touch point of a ring drag, in the ring's mapped coordinates, used to turn each move
     * into a delta.
     */
    private float lastTouchY;
    /**
     * True while the ring itself is being dragged; the touch view's onMove skips sampling then, so
     * the ring listener alone samples.
     */
    private boolean dragging;
    /**
     * Color and mode last recorded as the current HSV state; rememberPrevious pushes this pair as
     * the "before" entry of the next HSV step.
     */
    private int tempColor;
    private int tempMode;
    /**
     * Set as soon as loading starts, so later focus changes never start a second segmentation.
     */
    private boolean loaded;

    @BindView(R.id.touch_view)
    GLBaseColorPickTouchView touchView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private AutoSkinColorAdapter colorAdapter;
    @BindView(R.id.iv_none_select)
    ImageView noneSelect;
    @BindView(R.id.iv_palette_select)
    ImageView paletteSelect;
    @BindView(R.id.iv_icon_lock_color)
    ImageView iconLockColor;
    @BindView(R.id.seekbar)
    BidirectionalSeekBar seekBar;
    @BindView(R.id.iv_icon_luency)
    ImageView iconLuency;
    @BindView(R.id.ll_hsv)
    ConstraintLayout rlHsv;
    @BindView(R.id.btn_none)
    ImageView skinBtnNone;
    @BindView(R.id.btn_color)
    ImageView skinBtnColor;
    @BindView(R.id.iv_icon_color_picker)
    ImageView iconColorPicker;
    @BindView(R.id.iv_color_palette)
    ImageView ivColorPalette;
    @BindView(R.id.fl_root)
    RelativeLayout rlRoot;
    @BindView(R.id.edit_view)
    RelativeLayout editView;
    @BindView(R.id.texture_view)
    AutoSkinTextureView textureView;
    @BindView(R.id.icon_cancel)
    View iconCancel;

    private float lastTouchX;
    private LoadingDialog loadingDialog;
    /**
     * Defaults to white with mode 0, which matches what selectNone sets.
     */
    private int color = Color.WHITE;
    private int mode;
    /**
     * Range 0 to 1, computed as progress / max on the seek bar; 1 matches the initial progress of
     * 100 when the bar's max is 100.
     */
    private float strength = 1f;
    /**
     * Scratch array reused by applyHsvColor on every slider event to avoid allocating.
     */
    private final float[] hsv = new float[3];

    /**
     * Immutable in practice: each instance is filled once by snapshot or rememberPrevious and only
     * read afterwards.
     */
    private static class ColorState {
        private int color;
        private int mode;
    }

    private final Stack<ColorState> undoStack = new Stack<>();
    private final Stack<ColorState> redoStack = new Stack<>();

    private final Stack<ColorState> hsvUndoStack = new Stack<>();
    private final Stack<ColorState> hsvRedoStack = new Stack<>();

    public GLAutoSkinActivity() {
        new ColorState();
        tempColor = 0;
        tempMode = 0;
    }

    private ColorState snapshot() {
        ColorState s = new ColorState();
        s.color = color;
        s.mode = mode;
        return s;
    }

    /**
     * New edits pass clearRedo=true, because a fresh change invalidates the redo branch; undo/redo
     * replays pass false so the remaining history survives.
     */
    private void pushUndo(ColorState s, boolean clearRedo) {
        undoStack.push(s);
        if (clearRedo) {
            redoStack.clear();
        }
        updateUndoButtons();
    }

    private void pushRedo(ColorState s) {
        redoStack.push(s);
        updateUndoButtons();
    }

    private void pushHsvUndo(ColorState s, boolean clearRedo) {
        hsvUndoStack.push(s);
        if (clearRedo) {
            hsvRedoStack.clear();
        }
        updateUndoButtons();
    }

    private void pushHsvRedo(ColorState s) {
        hsvRedoStack.push(s);
        updateUndoButtons();
    }

    /**
     * Changes only the fields; callers must call refreshUi afterwards for the texture and
     * indicators to follow.
     */
    private void restoreState(ColorState s) {
        color = s.color;
        mode = s.mode;
    }

    /**
     * The pop helpers return null on an empty stack, and every caller treats null as "nothing to
     * do".
     */
    private ColorState popUndo() {
        if (undoStack.empty()) {
            return null;
        }
        return undoStack.pop();
    }

    private ColorState popRedo() {
        if (redoStack.empty()) {
            return null;
        }
        return redoStack.pop();
    }

    private ColorState popHsvUndo() {
        if (hsvUndoStack.empty()) {
            return null;
        }
        return hsvUndoStack.pop();
    }

    private ColorState popHsvRedo() {
        if (hsvRedoStack.empty()) {
            return null;
        }
        return hsvRedoStack.pop();
    }

    /**
     * Mode 0 is sent as "none", so the texture skips tinting whatever color is stored.
     */
    private void applyTextureParams() {
        textureView.setColor(color);
        textureView.setNone(mode == 0);
        textureView.setStrength(strength);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchView() {
        touchView.setBaseSurface(textureView);
        // onDown stores the ring center in image space (through the inverted texture matrix), and
        // later callbacks map it back through the current matrix. This keeps the ring pinned to
        // the same image point while the view is panned or zoomed.
        touchView.setMotionEventCallback(new GLBaseColorPickTouchView.MotionEventCallback() {
            final Matrix stMatrix = new Matrix();
            final float[] vs = new float[2];
            boolean failVS;

            @Override
            public void onRefresh() {
                // failVS is true only between onDown and onUp, so refreshes outside a gesture do
                // not move the ring.
                if (failVS) {
                    float[] vsCopy = Arrays.copyOf(vs, vs.length);
                    textureView.matrix.mapPoints(vsCopy);
                    positionRing(vsCopy[0] - colorCaptureRingView.getWidth() / 2f, vsCopy[1] - colorCaptureRingView.getHeight() / 2f, colorCaptureRingView.getWidth() / 2f, colorCaptureRingView.getHeight() / 2f);
                    sampleRingColor(false);
                }
            }

            @Override
            public void onUp() {
                float[] vsCopy = Arrays.copyOf(vs, vs.length);
                textureView.matrix.mapPoints(vsCopy);
                positionRing(vsCopy[0] - colorCaptureRingView.getWidth() / 2f, vsCopy[1] - colorCaptureRingView.getHeight() / 2f, colorCaptureRingView.getWidth() / 2f, colorCaptureRingView.getHeight() / 2f);
                sampleRingColor(false);
                failVS = false;
            }

            @Override
            public void onStart() {
                hideRing();
            }

            @Override
            public void onMove(float dx, float dy) {
                // Treats dx,dy as the point the ring should be centered on, so half the ring size
                // is subtracted to get its top-left.
                positionRing(dx - colorCaptureRingView.getWidth() / 2f, dy - colorCaptureRingView.getHeight() / 2f, colorCaptureRingView.getWidth() / 2f, colorCaptureRingView.getHeight() / 2f);
                if (!dragging) {
                    sampleRingColor(false);
                }
            }

            @Override
            public void onDown() {
                hideRing();
                vs[0] = colorCaptureRingView.getX() + colorCaptureRingView.getWidth() / 2f;
                vs[1] = colorCaptureRingView.getY() + colorCaptureRingView.getHeight() / 2f;
                // Inverted into a fresh matrix because the ring position is in screen space and
                // must be stored in untransformed image coordinates.
                textureView.matrix.invert(stMatrix);
                stMatrix.mapPoints(vs);
                failVS = true;
            }

            @Override
            public void onCancel() {
                float[] vsCopy = Arrays.copyOf(vs, vs.length);
                textureView.matrix.mapPoints(vsCopy);
                positionRing(vsCopy[0] - colorCaptureRingView.getWidth() / 2f, vsCopy[1] - colorCaptureRingView.getHeight() / 2f, colorCaptureRingView.getWidth() / 2f, colorCaptureRingView.getHeight() / 2f);
                sampleRingColor(false);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupRingTouch() {
        colorCaptureRingView.setOnTouchListener(ringTouchListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupHsvListeners() {
        // Consumes every touch on the panel so that gestures on it never reach the image or touch
        // view underneath.
        rlHsv.setOnTouchListener((v, event) -> true);

        // While the hue bar is dragged, only the preview path runs: color and texture change, but
        // mode and history do not.
        hsvSeekBar.setOnChangeListener((seekBar, progress, dragging) -> {
            hsvLayer.setHue(progress);
            if (dragging) {
                applyHsvColor(false, true);
            }
        });

        hsvSeekBar.setOnOperationListener(new HSVSeekBar.HSVSeekBarOperationListener() {
            @Override
            public void onStart(HSVSeekBar hsvSeekBar, float hue) {
                // Applies the current slider color as mode 1 without recording; only onStop
                // records, so one drag makes one HSV undo step.
                commitHsv(false);
            }

            @Override
            public void onStop(HSVSeekBar hsvSeekBar, float hue) {
                commitHsv(true);
            }
        });

        hsvLayer.setOnChangeListener(new HSVLayer.HSVLayerListener() {
            @Override
            public void onStart(HSVLayer hsvLayer, float hue, float saturation, boolean changeHue) {
                // Only hue changes are handled here; other gestures on the layer bypass the color
                // update and history.
                if (changeHue) {
                    commitHsv(false);
                }
            }

            @Override
            public void onChanged(HSVLayer hsvLayer, float hue, float saturation, boolean changeHue) {
                if (changeHue) {
                    applyHsvColor(false, true);
                }
            }

            @Override
            public void onStop(HSVLayer hsvLayer, float hue, float saturation, boolean changeHue) {
                if (changeHue) {
                    commitHsv(true);
                }
            }
        });
        hsvLayer.setTouchable(true);
    }

    private void initViews() {
        // Posted so the magnifier is set up after the touch view has been laid out.
        touchView.post(() -> touchView.initMagnifier());

        colorAdapter = new AutoSkinColorAdapter(this);
        colorAdapter.setListener(new AutoSkinColorAdapter.OnSkinColorListener() {
            @Override
            public void onColorPicked(int color) {
                GLAutoSkinActivity.this.selectSwatch(color);
            }

            @Override
            public void onColorSelected(int position) {
                recyclerView.smoothScrollToPosition(position);
            }
        });

        skinBtnNone.setOnClickListener(v -> selectNone());
        skinBtnColor.setOnClickListener(v -> enterHsvMode());
        iconColorPicker.setOnClickListener(this::onColorPickerClicked);
        ivColorPalette.setOnClickListener(v -> exitHsvMode(false));
        iconCancel.setOnClickListener(v -> clickCancel());

        // The swatch list is read from the asset JSON through MainThreadExecutor.execute; the
        // parsed list reaches the adapter only inside runOnUiThread.
        MainThreadExecutor.execute(() -> {
            String json = BitmapFileWriter.readAssetText(this, "auto_skin/color_config.json");
            List<AutoSkinColorBean> parse = (List<AutoSkinColorBean>) JsonUtil.readValue(json, ArrayList.class, AutoSkinColorBean.class);
            MainThreadExecutor.runOnUiThread(() -> {
                colorAdapter.setColors(parse);
            });
        });

        //touch
        touchView.setRadius((int) (ScreenUtil.dpToPx(71.0f) / 2.5f));

        CenterLinearLayoutManager linearLayoutManager = new CenterLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(colorAdapter);

        //seek_bar
        seekBar.setProgress(100);
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {

            @Override
            public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
                // The touch view's colorPicking flag is cleared at the end of a strength drag and
                // the view redrawn, so any picker overlay stops showing.
                GLAutoSkinActivity.this.onAdjustEnd();
                if (touchView.colorPicking) {
                    touchView.colorPicking = false;
                    touchView.invalidate();
                }
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean byUser) {
                // Only user drags change strength, so programmatic setProgress calls leave it
                // untouched. For example, progress 50 with max 100 gives 0.5.
                if (byUser) {
                    strength = (float) progress / seekBar.getMax();
                    textureView.setStrength(strength);
                }
            }
        });
    }

    /**
     * Called from the first focused window. A 320x320 ARGB mask is filled by the segmenter and
     * checked for validity; on success it is drawn, otherwise a toast is shown and the activity
     * closes.
     */
    private void loadSourceImage() {
        loaded = true;
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        MainThreadExecutor.execute(() -> {
            Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            boolean valid = false;
            try {
                // Any exception leaves valid false, which sends the code to the error branch;
                // release sits in the try, after processing.
                SegmentProcessor.processHuman(PageCache.getInstance().getProcessedBitmap(), bitmap);
                valid = BitmapUtils.isBitmapValid(bitmap);
                SegmentProcessor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (valid) {
                runOnUiThread(() -> {
                    loadingDialog.hide();

                    textureView.drawMagnified(bitmap, null);
                });
            } else {
                runOnUiThread(() -> {
                    loadingDialog.hide();
                    ToastHelper.instance.showText("Error.");
                    finish();
                });
            }
        });
    }

    private boolean isRingVisible() {
        return colorCaptureRingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Mirrors undoHsv. The tempColor/tempMode update makes the next recorded HSV step use the
     * restored state as its "before" value.
     */
    private void redoHsv() {
        ColorState s = popHsvRedo();
        if (s == null) {
            return;
        }
        pushHsvUndo(snapshot(), false);
        tempColor = s.color;
        tempMode = s.mode;
        restoreState(s);
        refreshUi();
        syncHsvFromColor();
    }

    private void undoHsv() {
        ColorState s = popHsvUndo();
        if (s == null) {
            return;
        }
        pushHsvRedo(snapshot());
        tempColor = s.color;
        tempMode = s.mode;
        restoreState(s);
        refreshUi();
        syncHsvFromColor();
    }

    private void redo() {
        ColorState s = popRedo();
        if (s == null) {
            return;
        }
        pushUndo(snapshot(), false);
        restoreState(s);
        refreshUi();
        syncHsvFromColor();
    }


    /**
     * Pushes the previous HSV state and then advances temp to the current one. For example, if the
     * panel opened on white and the user stops on red, white is pushed and temp becomes red; the
     * next stop at blue pushes red.
     */
    private void rememberPrevious() {
        ColorState prev = new ColorState();
        prev.color = tempColor;
        prev.mode = tempMode;
        tempColor = color;
        tempMode = mode;
        pushHsvUndo(prev, true);
    }

    /**
     * Returns early when none is already active, so repeated taps add no empty undo entries.
     */
    private void selectNone() {
        if (mode == 0) {
            return;
        }
        pushUndo(snapshot(), true);
        color = Color.WHITE;
        mode = 0;
        refreshUi();
    }

    /**
     * savedColor/savedMode keep the state from before the panel, used for cancel and as the single
     * main undo step on commit. The panel is made visible before updateUndoButtons so the (empty)
     * HSV stacks drive the buttons.
     */
    private void enterHsvMode() {
        savedColor = color;
        savedMode = mode;
        tempColor = savedColor;
        tempMode = savedMode;
        rlHsv.setVisibility(View.VISIBLE);
        setColorValue(tempColor);
        syncHsvFromColor();
        updateUndoButtons();
    }

    private void hideRing() {
        if (colorCaptureRingView.getVisibility() == View.VISIBLE) {
            colorCaptureRingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Samples the texture color under the ring's center.
     */
    private void sampleRingColor(boolean apply) {
        // Does nothing while the ring is hidden, so callbacks that arrive after hideRing do not
        // sample.
        if (!isRingVisible()) {
            return;
        }
        float cx = colorCaptureRingView.getX() + colorCaptureRingView.getWidth() / 2f;
        float cy = colorCaptureRingView.getY() + colorCaptureRingView.getHeight() / 2f;
        // The sampled color arrives through a callback and is moved to the UI thread before the
        // ring and, when apply is true, the edit state are touched.
        textureView.pickColorAt(cx, cy, sampled -> MainThreadExecutor.runOnUiThread(() -> {
            colorCaptureRingView.setColor(sampled);
            if (apply) {
                applyPickedColor(sampled);
            }
        }));
    }

    private void undo() {
        ColorState s = popUndo();
        if (s == null) {
            return;
        }
        pushRedo(snapshot());
        restoreState(s);
        refreshUi();
        syncHsvFromColor();
    }

    /**
     * Normalizes hue to 0..1 for the bar and the layer. For example, pure blue gives hue 240, sent
     * as about 0.667, with saturation 1 and value 1.
     */
    private void syncHsvFromColor() {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        hsvSeekBar.setProgress(hsv[0] / 360f);
        hsvLayer.setHue(hsv[0] / 360f);
        hsvLayer.setSaturation(hsv[1]);
        hsvLayer.setValue(hsv[2]);
    }

    private void refreshUi() {
        // Indicators per mode: none shows its mark; HSV and picked show the palette mark; a swatch
        // clears both marks and selects the adapter item whose key matches the color. HSV mode
        // also hides the ring.
        switch (mode) {
            case 0:
                noneSelect.setVisibility(View.VISIBLE);
                paletteSelect.setVisibility(View.INVISIBLE);
                hsvLayer.setShowThumb(false);
                colorAdapter.clearSelection();
                break;
            case 1:
                noneSelect.setVisibility(View.INVISIBLE);
                paletteSelect.setVisibility(View.VISIBLE);
                colorAdapter.clearSelection();
                hsvLayer.setShowThumb(true);
                hideRing();
                break;
            case 2:
                noneSelect.setVisibility(View.INVISIBLE);
                paletteSelect.setVisibility(View.VISIBLE);
                colorAdapter.clearSelection();
                break;
            case 3:
                noneSelect.setVisibility(View.INVISIBLE);
                paletteSelect.setVisibility(View.INVISIBLE);
                colorAdapter.selectColor(ColorUtils.toColorKey(color));
                break;
        }

        // Strength has no effect without a tint, so its seek bar and icon are hidden in mode 0.
        if (mode == 0) {
            seekBar.setVisibility(View.INVISIBLE);
            iconLuency.setVisibility(View.INVISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            iconLuency.setVisibility(View.VISIBLE);
        }

        updateProLock();
        updateUndoButtons();
        // Applied last, so the texture always reflects the mode and color the indicators were just
        // set to.
        applyTextureParams();
    }

    /**
     * Panel visibility decides which stack pair the buttons follow, so any caller that changes
     * visibility must call this afterwards.
     */
    private void updateUndoButtons() {
        if (rlHsv.getVisibility() == View.VISIBLE) {
            setUndoEnabled(!hsvUndoStack.empty());
            setRedoEnabled(!hsvRedoStack.empty());
        } else {
            setUndoEnabled(!undoStack.empty());
            setRedoEnabled(!redoStack.empty());
        }
    }

    private void onColorPickerClicked(View v) {
        if (colorCaptureRingView.getVisibility() != View.VISIBLE) {
            // Opening the picker centers the ring in the edit view and samples after the next
            // render, so the color read comes from the current frame.
            colorCaptureRingView.setX((editView.getWidth() - colorCaptureRingView.getWidth()) / 2f);
            colorCaptureRingView.setY((editView.getHeight() - colorCaptureRingView.getHeight()) / 2f);
            colorCaptureRingView.setVisibility(View.VISIBLE);
            textureView.renderThen(() -> sampleRingColor(false));
        } else {
            hideRing();
        }
    }

    private void updateProLock() {
        // The pro unlock path is required whenever any tint is active, that is, in every mode
        // except 0.
        updateUnlockPathIf(mode != 0, "only.pro");
    }

    public void refreshLock() {
        iconLockColor.setVisibility(TabUnlocks.isAllUnlocked() ? View.INVISIBLE : View.VISIBLE);
        colorAdapter.notifyDataSetChanged();
    }

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener ringTouchListener = (v, event) -> {
        // The touch point is mapped through the ring's own transform matrix, so move deltas are
        // measured outside the moving view's local coordinates.
        float[] vsCopy = new float[]{event.getX(), event.getY()};
        colorCaptureRingView.getMatrix().mapPoints(vsCopy);

        final boolean isDone = event.getActionMasked() == MotionEvent.ACTION_UP;
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastTouchX = vsCopy[0];
                lastTouchY = vsCopy[1];
                offsetX = colorCaptureRingView.getX();
                offsetY = colorCaptureRingView.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            // UP is handled like a final move, and isDone makes that last sample apply the color
            // as a picked edit before the ring is hidden.
            case MotionEvent.ACTION_UP:
                final float voffsetX = vsCopy[0] - lastTouchX;
                final float voffsetY = vsCopy[1] - lastTouchY;

                final float halfWidth = colorCaptureRingView.getWidth() / 2f;
                final float halfHeight = colorCaptureRingView.getHeight() / 2f;

                float left = offsetX + voffsetX;
                float top = offsetY + voffsetY;

                positionRing(left, top, halfWidth, halfHeight);
                sampleRingColor(isDone);

                lastTouchX = vsCopy[0];
                lastTouchY = vsCopy[1];
                // Keeps the unclamped target, so after the ring is pinned at an edge it moves
                // again only once the finger comes back past that edge.
                offsetX = left;
                offsetY = top;
                if (isDone) {
                    hideRing();
                    dragging = false;
                }
                break;
            // A cancelled drag ends without applying any color.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }

        return true;
    };

    /**
     * Reused by positionRing to avoid allocating on every touch event.
     */
    private final PointF mappedPoint = new PointF();

    /**
     * Takes a proposed top-left and clamps the ring center in two passes: first to the displayed
     * image, then to the texture view, each inset by 1 px. For example, with a touch view width of
     * 1080, no translation, getMWidth() of 800 and scale 1, the center x stays within 141 to 939.
     */
    private void positionRing(float x, float y, float halfWidth, float halfHeight) {
        mappedPoint.set(x + halfWidth, y + halfHeight);
        boolean clamp = false;
        // The image span is centered on the touch view plus the texture translation, with
        // half-width getMWidth()/2 times textureView.scale.
        if (mappedPoint.x > touchView.getWidth() / 2f + textureView.getTranslationX() + touchView.getMWidth() / 2f * textureView.scale - 1f) {
            mappedPoint.x = touchView.getWidth() / 2f + textureView.getTranslationX() + touchView.getMWidth() / 2f * textureView.scale - 1f;
            clamp = true;
        }
        if (mappedPoint.x < touchView.getWidth() / 2f + textureView.getTranslationX() - touchView.getMWidth() / 2f * textureView.scale + 1f) {
            mappedPoint.x = touchView.getWidth() / 2f + textureView.getTranslationX() - touchView.getMWidth() / 2f * textureView.scale + 1f;
            clamp = true;
        }
        if (mappedPoint.y > touchView.getHeight() / 2f + textureView.getTranslationY() + touchView.getMHeight() / 2f * textureView.scale - 1f) {
            mappedPoint.y = touchView.getHeight() / 2f + textureView.getTranslationY() + touchView.getMHeight() / 2f * textureView.scale - 1f;
            clamp = true;
        }
        if (mappedPoint.y < touchView.getHeight() / 2f + textureView.getTranslationY() - touchView.getMHeight() / 2f * textureView.scale + 1f) {
            mappedPoint.y = touchView.getHeight() / 2f + textureView.getTranslationY() - touchView.getMHeight() / 2f * textureView.scale + 1f;
            clamp = true;
        }
        // Converts the clamped center back to a top-left only when a clamp changed it, so
        // unclamped input passes through untouched.
        if (clamp) {
            x = mappedPoint.x - halfWidth;
            y = mappedPoint.y - halfHeight;
        }
        if (x + halfWidth < 1f) {
            x = -halfWidth + 1f;
        }
        if (x + halfWidth > textureView.getWidth() - 1f) {
            x = textureView.getWidth() - halfWidth - 1f;
        }
        if (y + halfHeight < 1f) {
            y = -halfHeight + 1f;
        }
        if (y + halfHeight > textureView.getHeight() - 1f) {
            y = textureView.getHeight() - halfHeight - 1f;
        }
        colorCaptureRingView.setX(x);
        colorCaptureRingView.setY(y);
    }

    /**
     * A picked color is applied as mode 2, then recorded on the HSV stack. The HSV controls
     * are synced so later slider moves start from the picked color.
     */
    private void applyPickedColor(int color) {
        this.color = color;
        mode = 2;
        rememberPrevious();
        syncHsvFromColor();
        refreshUi();
    }

    /**
     * Record is false for the drag-start commit and true for the drag-end commit, so only
     * completed gestures reach the HSV undo stack.
     */
    private void applyHsvMode(int color, boolean record) {
        this.color = color;
        mode = 1;
        if (record) {
            rememberPrevious();
        }
        refreshUi();
    }

    private void applyHsvColor(boolean record, boolean preview) {
        // The hue bar holds a 0..1 fraction, so 0.5 gives 180 degrees; saturation and value come
        // from the layer as they are.
        hsv[0] = hsvSeekBar.getProgress() * 360f;
        hsv[1] = hsvLayer.getSaturation();
        hsv[2] = hsvLayer.getValue();
        int c = Color.HSVToColor(hsv);
        if (preview) {
            setColorValue(c);
        } else {
            applyHsvMode(c, record);
        }
    }

    /**
     * Tapping the swatch that is already active adds no undo entry.
     */
    private void selectSwatch(int color) {
        if (color == this.color && mode == 3) {
            return;
        }
        pushUndo(snapshot(), true);
        this.color = color;
        mode = 3;
        refreshUi();
    }

    private void commitHsv(boolean record) {
        applyHsvColor(record, false);
    }

    /**
     * Cancel restores the pre-panel state. Committing turns all panel edits into one main undo
     * step, and only if at least one HSV step was recorded. The panel is hidden before refreshUi
     * so the buttons switch back to the main stacks.
     */
    private void exitHsvMode(boolean cancel) {
        if (cancel) {
            color = savedColor;
            mode = savedMode;
        } else if (!hsvUndoStack.empty()) {
            ColorState old = new ColorState();
            old.color = savedColor;
            old.mode = savedMode;
            pushUndo(old, true);
        }
        hsvRedoStack.clear();
        hsvUndoStack.clear();
        hideRing();
        rlHsv.setVisibility(View.INVISIBLE);
        refreshUi();
    }

    private int savedColor;
    private int savedMode;

    /**
     * Preview only: changes color and texture but leaves mode, indicators and history alone.
     */
    private void setColorValue(int color) {
        this.color = color;
        applyTextureParams();
    }

    /**
     * Undo and redo go to the HSV history while the panel is open, otherwise to the main history.
     */
    @Override
    protected void clickRedo() {
        if (rlHsv.getVisibility() == View.VISIBLE) {
            redoHsv();
        } else {
            redo();
        }
    }

    @Override
    protected void clickUndo() {
        if (rlHsv.getVisibility() == View.VISIBLE) {
            undoHsv();
        } else {
            undo();
        }
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("only.pro");
        refreshLock();
    }

    @Override
    public void onEditSaved() {
    }

    @Override
    public void prepareUpgrade() {
        setUnlockItems(new ArrayList<String>(Collections.singleton(PurchaseItem.HAIR.getName())));
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    /**
     * With the panel open, cancel only closes the panel and reverts its edits; the activity stays.
     */
    @Override
    public void clickCancel() {
        if (rlHsv.getVisibility() == View.VISIBLE) {
            exitHsvMode(true);
        } else {
            super.clickCancel();
        }
    }

    @Override
    public void clickDone() {
        // With the panel open, done commits the panel instead of saving.
        if (rlHsv.getVisibility() == View.VISIBLE) {
            exitHsvMode(false);
            initUnlockTitles();
        } else {
            EventLogger.logEvent("save_page", "身体_肤色_应用");
            List<String> list = Collections.singletonList(TutorialType.AUTO_SKIN.getType());
            // With no tint (mode 0) no pro path is passed, so checking access for an untinted
            // result needs no pro unlock.
            checkProAccess(textureView, mode == 0 ? null : "only.pro", new ArrayList<String>(Collections.singleton(PurchaseItem.AUTO_SKIN.getName())), 29, list);
        }
    }

    @Nullable
    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_肤色"};
    }

    @Override
    public void clickBack() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading waits for the first window focus; loaded makes later focus gains no-ops.
        if (!loaded && hasFocus) {
            loadSourceImage();
        }
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.AUTO_SKIN.getType());
        showCollegeEntry(TutorialType.AUTO_SKIN.getType(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before super.onCreate, so the annotated fields are already set while the
        // base class's onCreate runs.
        setContentView(R.layout.activity_auto_skin_gl);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        EventLogger.logEvent("save_page", "身体_肤色_点击");
        setupTouchView();
        setupRingTouch();
        setupHsvListeners();

        initViews();
        // Shows the initial state: mode 0, none marked, strength controls hidden.
        refreshUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTouchStart() {
        // While the screen is touched, showEdited is false and a frame is requested on the render
        // thread; onTouchEnd sets it back and requests another frame.
        textureView.showEdited = false;
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
    }

    @Override
    public void onTouchEnd() {
        textureView.showEdited = true;
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
    }
}
