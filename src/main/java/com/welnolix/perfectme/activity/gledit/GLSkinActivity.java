/*
 * Hosts a photo paint editor with eight tools: paint and eraser for skin, makeup and two glitter
 * kinds. Strokes are recorded by GLSkinTouchView and drawn over SkinTextureView, and a color list,
 * an HSV palette and a draggable color-capture ring choose the paint colors. currentMode is the
 * shared state: switchMode sets it, copies it into touchView.mode, and restores that tool group's
 * strength and eraser size, while nearly every handler branches on it. Undo and redo are
 * serialized by historyIdle, and clickDone collects the save types before handing off to
 * checkProAccess.
 */
package com.welnolix.perfectme.activity.gledit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.CoreActivity;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.edit.BasicsActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.SkinAdapter;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.WidthPathBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.util.AlbumUtil;
import app.util7.DensityUtil;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.CircleView;
import com.welnolix.perfectme.view.colorcapture.ColorCaptureRingView;
import com.welnolix.perfectme.view.gltouch.GLSkinTouchView;
import com.welnolix.perfectme.view.panel.color.HSVLayer;
import com.welnolix.perfectme.view.panel.color.HSVSeekBar;
import com.welnolix.perfectme.view.texture.SkinTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GLSkinActivity extends GLBasicsEditActivity {

    /**
     * Holds a PaintMode ordinal from 0 to 7. Even values are paint tools and odd values are the
     * matching eraser, so currentMode / 2 gives the tool group (0 skin, 1 makeup, 2 glitter, 3
     * glitter 2). For example, MAKE_UP_ERASER = 3 gives 3 / 2 = 1.
     */
    public int currentMode = 0;
    // brush strength per tool group (mode / 2)
    public int[] strengthValues = {80, 80, 100, 100};
    @BindView(R.id.edit_view)
    RelativeLayout editView;
    /**
     * Shown only while some stroke has addMode set; see updateAlphaVisibility.
     */
    @BindView(R.id.rl_alpha)
    RelativeLayout mRlAlpha;
    /**
     * Strength slider from 0 to 100, sent to the texture as progress / 100 for the current mode.
     */
    @BindView(R.id.seek_bar)
    BidirectionalSeekBar seekBar;
    /**
     * Brush size slider; its progress is turned into a touch radius in dp and remembered per tool
     * group.
     */
    @BindView(R.id.eraser_seek_bar)
    BidirectionalSeekBar eraserSeekBar;
    @BindView(R.id.touch_view)
    GLSkinTouchView touchView;
    @BindView(R.id.texture_view)
    SkinTextureView textureView;
    @BindView(R.id.color_capture_ring_view)
    ColorCaptureRingView colorCaptureRingView;
    /**
     * Color of touchView.basePaint chosen for skin. Zero means not chosen yet, and restoreColors
     * then skips it.
     */
    private int skinColor;
    /**
     * Color given to touchView.colorPaint by a glitter-list pick outside glitter 2.
     */
    private int makeupColor;
    /**
     * Color given to touchView.makeupPaint and the texture color, set by a makeup-list pick or by
     * syncSelectedColor.
     */
    private int glitterColor;
    /**
     * Color given to touchView.pickerPaint by a glitter-list pick in glitter 2.
     */
    private int glitterColor2;
    /**
     * Mode passed in the launching intent, kept so clickDone can still count that group after the
     * user switches tools.
     */
    private int initialMode;
    /**
     * Drags the capture ring and samples the image color under its center on every move. On
     * release it hides the ring and makes the sampled swatch visible for the current group.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener colorCaptureTouchListener = (v, event) -> {
        // The finger point is mapped through the ring's own transform, so the per-event delta is
        // measured in the same space on every event.
        float[] point = {event.getX(), event.getY()};
        colorCaptureRingView.getMatrix().mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the drag origin: finger position and the ring's current top-left.
                touchStartX = point[0];
                touchStartY = point[1];
                offsetX = colorCaptureRingView.getX();
                offsetY = colorCaptureRingView.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Half sizes let the top-left plus (w, h) address the ring's center.
                float w = colorCaptureRingView.getWidth() / 2.0f;
                float h = colorCaptureRingView.getHeight() / 2.0f;
                // New top-left is the stored top-left plus the finger delta. For example, the ring
                // at x 100 with the finger moving from 40 to 55 gives 115.
                float offsetXCal = point[0] - this.touchStartX + this.offsetX;
                float offsetYCal = point[1] - this.touchStartY + this.offsetY;
                clampCapturePosition(offsetXCal, offsetYCal, w, h);
                // Sampling may call back off the UI thread, so the view updates are posted with
                // ThreadUtil.runOnUiThread.
                textureView.pickColorAt(w + offsetXCal, h + offsetYCal, color ->
                        ThreadUtil.runOnUiThread(() -> {
                            if (isMakeupMode(currentMode)) {
                                this.ivColor.setColor(color);
                            } else if (isSkinMode(currentMode)) {
                                this.ivColorSkin.setColor(color);
                            }
                            colorCaptureRingView.setColor(color);
                            // Pushes the sampled swatch color into the paint only if that swatch
                            // is the selected color source.
                            syncSelectedColor();
                        })
                );
                // Rebases the drag on this event so the next MOVE applies only the new increment.
                touchStartX = point[0];
                touchStartY = point[1];
                offsetX = offsetXCal;
                offsetY = offsetYCal;
                // Release ends the pick. The swatch row stays visible from now on, because
                // switchMode re-shows it when the palette-shown flag is set.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    hideColorCapture();
                    if (isMakeupMode(currentMode)) {
                        makeupPaletteShown = true;
                        this.rlColor.setVisibility(View.VISIBLE);
                        makeupPickerUsed = false;
                        EventLogger.logResourceUse("makeup_make_picker_done");
                        EventLogger.logResourceUse("makeup_make_pickercolor");
                    } else if (isSkinMode(currentMode)) {
                        skinPaletteShown = true;
                        this.rlColorSkin.setVisibility(View.VISIBLE);
                        skinPickerUsed = false;
                        EventLogger.logResourceUse("makeup_skin_picker_done");
                        EventLogger.logResourceUse("makeup_skin_pickercolor");
                    }
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    };
    /**
     * Drag origin and ring offset, read and written only by colorCaptureTouchListener.
     */
    private float touchStartX;
    private float touchStartY;
    private float offsetX;
    private float offsetY;
    private CenterLinearLayoutManager layoutManager;
    /**
     * Once true, switchMode re-shows the skin swatch row whenever a skin tool is chosen.
     */
    private boolean skinPaletteShown;
    private boolean makeupPaletteShown;
    /**
     * Set true by applyHsvColor and reset to false when the capture ring finishes or starts a
     * pick.
     */
    public boolean skinPickerUsed;
    public boolean makeupPickerUsed;
    /**
     * Set by HSV edits and cleared after the palette-done event is logged when the palette closes.
     */
    private boolean colorChanged;
    /**
     * Reused HSV buffer: hue in degrees 0 to 360, then saturation and value 0 to 1.
     */
    private float[] hsvValues = new float[3];
    /**
     * Created lazily on the first palette open and reused. It covers the edit area, and tapping it
     * closes the palette through ivHsv.
     */
    private View paletteOverlay;
    /**
     * Eraser slider positions per tool group, restored by switchMode. defaultEraserSize serves
     * glitter 2, which is the else branch in the slider listener.
     */
    private int skinEraserSize = 50;
    private int glitterEraserSize = 30;
    private int makeupEraserSize = 50;
    private int defaultEraserSize = 30;
    /**
     * Scratch point reused by clampCapturePosition to avoid allocating on each move.
     */
    private PointF ringPosition = new PointF();
    /**
     * False while an undo or redo is running. It blocks a second request until the callback
     * finishes.
     */
    private boolean historyIdle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and views bound before super.onCreate, so the bound fields are
        // already set during the superclass setup.
        setContentView(R.layout.activity_makeup);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        touchView.setBaseSurface(textureView);
        // Keeps the capture ring pinned to the same image point when the image transform changes,
        // and hides the ring when a drag starts.
        touchView.setMotionEventCallback(new GLSkinTouchView.TouchCallback() {
            // True from onStrokeEnd until onDragCancel. Only while true does onChanged re-anchor
            // the ring.
            boolean dragging = false;
            // Reused inverse of the texture matrix.
            Matrix matrix = new Matrix();
            // Ring center stored in image coordinates, not screen coordinates.
            float[] dragTouchPoint = new float[2];

            @Override
            public void onStrokeStart() {
                moveCapture();
            }

            @Override
            public void onStrokeEnd() {
                // Takes the ring's screen center and converts it into image space with the
                // inverted texture matrix. For example, a scale of 2 maps screen x 200 to image x
                // 100, and a later scale of 3 puts it back at screen 300.
                dragTouchPoint[0] = colorCaptureRingView.getX() + colorCaptureRingView.getWidth() / 2f;
                dragTouchPoint[1] = colorCaptureRingView.getY() + colorCaptureRingView.getHeight() / 2f;
                textureView.matrix.invert(matrix);
                matrix.mapPoints(dragTouchPoint);
                dragging = true;
            }

            @Override
            public void onChanged() {
                if (dragging) {
                    moveCapture();
                }
            }

            @Override
            public void onDragMove(float x, float y) {
                float w = colorCaptureRingView.getWidth() / 2f;
                float h = colorCaptureRingView.getHeight() / 2f;
                clampCapturePosition(x - w, y - h, w, h);
                updateCaptureColor();
            }

            // Copies the stored point so repeated calls always start from the unchanged
            // image-space anchor.
            private void moveCapture() {
                float[] point = Arrays.copyOf(dragTouchPoint, 2);
                textureView.matrix.mapPoints(point);
                float w = colorCaptureRingView.getWidth() / 2f;
                float h = colorCaptureRingView.getHeight() / 2f;
                clampCapturePosition(point[0] - w, point[1] - h, w, h);
                updateCaptureColor();
            }

            @Override
            public void onDragStart() {
                // Only when a visible ring was actually hidden does the group's swatch row appear.
                if (hideColorCapture()) {
                    if (isMakeupMode(currentMode)) {
                        makeupPaletteShown = true;
                        rlColor.setVisibility(View.VISIBLE);
                    } else if (isSkinMode(currentMode)) {
                        skinPaletteShown = true;
                        rlColorSkin.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onDragCancel() {
                moveCapture();
                dragging = false;
            }
        });
        // The magnifier image is supplied by the texture callback set at the end of initEditor.
        touchView.showMagnifier = true;

        // setupColorControls runs after initEditor, so its black swatches and hidden select
        // indicators replace what switchMode set during initEditor.
        initEditor();
        setupColorControls();
        setupHsvListeners();
        EventLogger.logRaw("save_page", "BodyEditpaint_enter");
        // Clears any shared face result; detection runs again on first window focus.
        FaceDetectState.getInstance().setFaces(null);
        logEvent("album_model_skin");
    }

    /**
     * ORs each color-source flag over all strokes, publishes the four results as CoreActivity
     * static flags, and logs one event per source used. With no strokes, all flags become false
     * and nothing is logged.
     */
    private void logColorUsage() {
        boolean s = false;
        boolean sp = false;
        boolean m = false;
        boolean mp = false;
        for (WidthPathBean bean : touchView.strokes) {
            s |= bean.skinPickerColor;
            sp |= bean.skinPaletteColor;
            m |= bean.makePickerColor;
            mp |= bean.makePaletteColor;
        }
        CoreActivity.skinPickerColorUsed = s;
        CoreActivity.skinPaletteColorUsed = sp;
        CoreActivity.makePickerColorUsed = m;
        CoreActivity.makePaletteColorUsed = mp;
        if (s) {
            EventLogger.logResourceUse("makeup_skin_pickercolor_done");
        }
        if (sp) {
            EventLogger.logResourceUse("makeup_skin_palettecolor_done");
        }
        if (m) {
            EventLogger.logResourceUse("makeup_make_pickercolor_done");
        }
        if (mp) {
            EventLogger.logResourceUse("makeup_make_palettecolor_done");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupColorControls() {
        // Swatches start black with their indicators hidden, so syncSelectedColor ignores them
        // until the user selects one.
        ivColor.setColor(Color.parseColor("#000000"));
        ivSelect.setVisibility(View.INVISIBLE);
        ivColorSkin.setColor(Color.parseColor("#000000"));
        ivSelectSkin.setVisibility(View.INVISIBLE);

        // Tapping a swatch makes it the color source only if it is not already selected.
        rlColor.setOnClickListener(v -> {
            if (ivSelect.getVisibility() != View.VISIBLE) {
                selectDefaultColor();
            }
        });
        rlColorSkin.setOnClickListener(v -> {
            if (ivSelectSkin.getVisibility() != View.VISIBLE) {
                selectDefaultColor();
            }
        });
        // The capture button toggles the ring: a second tap just hides it.
        ivCapture.setOnClickListener(v -> {
            if (ivCapture.isSelected()) {
                hideColorCapture();
                return;
            }
            ivCapture.setSelected(true);
            // The ring starts centered in the edit area.
            colorCaptureRingView.setX((editView.getWidth() - colorCaptureRingView.getWidth()) / 2.f);
            colorCaptureRingView.setY((editView.getHeight() - colorCaptureRingView.getHeight()) / 2.f);
            // Samples only because ivCapture is now selected. The result arrives asynchronously
            // and sets the swatch and ring color.
            updateCaptureColor();

            selectDefaultColor();
            // Closes the HSV palette the same way ivHsv's close branch does, including the
            // palette-done event when a color was edited.
            mRvColor.setVisibility(View.VISIBLE);
            rlHsv.setVisibility(View.INVISIBLE);
            if (colorChanged) {
                if (isMakeupMode(currentMode)) {
                    EventLogger.logResourceUse("makeup_make_palette_done");
                } else if (isSkinMode(currentMode)) {
                    EventLogger.logResourceUse("makeup_skin_palette_done");
                }
                colorChanged = false;
            }
            ivHsv.setSelected(false);
            if (paletteOverlay != null) {
                rlRoot.removeView(paletteOverlay);
            }
            colorCaptureRingView.setVisibility(View.VISIBLE);
            if (isMakeupMode(currentMode)) {
                EventLogger.logResourceUse("makeup_make_picker");
                makeupPickerUsed = false;
            } else if (isSkinMode(currentMode)) {
                EventLogger.logResourceUse("makeup_skin_picker");
                skinPickerUsed = false;
            }
        });
        // Toggles the HSV palette. The selected state of ivHsv records whether it is open.
        ivHsv.setOnClickListener(v -> {
            if (ivHsv.isSelected()) {
                mRvColor.setVisibility(View.VISIBLE);
                rlHsv.setVisibility(View.INVISIBLE);
                if (colorChanged) {
                    if (isMakeupMode(currentMode)) {
                        EventLogger.logResourceUse("makeup_make_palette_done");
                    } else if (isSkinMode(currentMode)) {
                        EventLogger.logResourceUse("makeup_skin_palette_done");
                    }
                    colorChanged = false;
                }
                ivHsv.setSelected(false);
                if (paletteOverlay != null) {
                    rlRoot.removeView(paletteOverlay);
                }
            } else {
                // Opening the palette ends any color capture first.
                colorCaptureRingView.setVisibility(View.INVISIBLE);
                ivCapture.setSelected(false);
                if (paletteOverlay == null) {
                    paletteOverlay = new View(this);
                    // The overlay height is fixed to editView's height at the moment it is first
                    // created.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, editView.getHeight());
                    paletteOverlay.setLayoutParams(lp);
                    paletteOverlay.setOnClickListener(v1 -> ivHsv.callOnClick());
                }
                // Added on each open and removed on the close paths, here or via the capture
                // button.
                rlRoot.addView(paletteOverlay);
                mRvColor.setVisibility(View.INVISIBLE);
                if (isMakeupMode(currentMode)) {
                    makeupPaletteShown = true;
                    // The current swatch color seeds the sliders. For example, pure red becomes
                    // hue 0, saturation 1, value 1.
                    Color.colorToHSV(ivColor.getColor(), hsvValues);
                    rlColor.setVisibility(View.VISIBLE);
                    EventLogger.logResourceUse("makeup_make_palette");
                } else if (isSkinMode(currentMode)) {
                    skinPaletteShown = true;
                    Color.colorToHSV(ivColorSkin.getColor(), hsvValues);
                    rlColorSkin.setVisibility(View.VISIBLE);
                    EventLogger.logResourceUse("makeup_skin_palette");
                }
                // Hue in degrees is normalized to the slider's 0 to 1 range; hue 180 gives 0.5.
                hsvSeekBar.setProgress(hsvValues[0] / 360f);
                hsvLayer.setSaturation(hsvValues[1]);
                hsvLayer.setValue(hsvValues[2]);
                rlHsv.setVisibility(View.VISIBLE);
                ivHsv.setSelected(true);
                selectDefaultColor();
            }
        });
        // The done button closes the open palette through the same toggle.
        paDone.setOnClickListener(v -> ivHsv.callOnClick());
        colorCaptureRingView.setOnTouchListener(colorCaptureTouchListener);
    }

    private void setupHsvListeners() {
        // The layer's hue always follows the slider. Only user moves rebuild the color, so the
        // programmatic setProgress on opening leaves the swatch alone.
        hsvSeekBar.setOnChangeListener((seekBar, progress, fromUser) -> {
            hsvLayer.setHue(progress);
            if (fromUser) {
                applyHsvColor();
            }
        });

        hsvLayer.setOnChangeListener(new SkinHsvListener(this));
        hsvLayer.setTouchable(true);
    }

    /**
     * Saturation and value changes from the user rebuild the color exactly as hue changes do.
     */
    public void onHsvChanged(HSVLayer hsv, float s, float v, boolean fromUser) {
        if (fromUser) {
            applyHsvColor();
        }
    }

    /**
     * Rebuilds the color from the sliders. For example, progress 0.5 with saturation 1 and value 1
     * gives hue 180, an opaque cyan. It then writes the color to the current group's swatch, sets
     * the picker flag, syncs the paint and marks the color as changed.
     */
    private void applyHsvColor() {
        hsvValues[0] = hsvSeekBar.getProgress() * 360f;
        hsvValues[1] = hsvLayer.getSaturation();
        hsvValues[2] = hsvLayer.getValue();
        int color = Color.HSVToColor(hsvValues);
        if (isMakeupMode(currentMode)) {
            ivColor.setColor(color);
            makeupPickerUsed = true;
        } else if (isSkinMode(currentMode)) {
            ivColorSkin.setColor(color);
            skinPickerUsed = true;
        }
        syncSelectedColor();
        colorChanged = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEditor() {
        checkUnlockPath("com.welnolix.perfectme.skin");
        Intent intent = getIntent();
        // A missing extra gives 0, which is SKIN_PAINT.
        initialMode = intent.getIntExtra(BasicsActivity.intentDataKey, 0);
        currentMode = initialMode;

        layoutManager = new CenterLinearLayoutManager(this);
        mRvColor.setLayoutManager(layoutManager);
        // Each list pick hides the ring and the swatch indicator, so syncSelectedColor no longer
        // overrides the list color.
        adapter = new SkinAdapter(this, new SkinAdapter.SkinSelectListener() {
            @Override
            public void onSkinSelected(int color, int position) {
                hideColorCapture();
                hideSelectIndicator();
                skinColor = color;
                touchView.basePaint.setColor(color);
                mRvColor.smoothScrollToPosition(position);
            }

            @Override
            public void onMakeupSelected(int color, int position) {
                hideColorCapture();
                hideSelectIndicator();
                glitterColor = color;
                // Makeup colors go both to the stroke paint and to the texture's color.
                touchView.makeupPaint.setColor(color);
                textureView.setColorTexture(color);
                mRvColor.smoothScrollToPosition(position);
            }

            @Override
            public void onGlitterSelected(String color, int position) {
                // Glitter colors arrive as hex text without '#'. Glitter 2 uses pickerPaint and
                // the other glitter uses colorPaint. Color.parseColor throws on text it cannot
                // parse.
                if (isGlitter2Tool()) {
                    touchView.pickerPaint.setColor(Color.parseColor("#" + color));
                    glitterColor2 = Color.parseColor("#" + color);
                } else {
                    touchView.colorPaint.setColor(Color.parseColor("#" + color));
                    makeupColor = Color.parseColor("#" + color);
                }
                mRvColor.smoothScrollToPosition(position);
            }
        });
        mRvColor.setAdapter(adapter);
        // Posted so touch-view setup runs on a later UI-thread turn instead of inside onCreate.
        mRvColor.post(() -> touchView.setup(this, textureView));
        // switchMode skips setCategory when the group does not change, and currentMode already
        // equals the mode here, so the category is set explicitly next.
        switchMode(currentMode);
        adapter.setCategory(currentMode);

        // Set before the strength listener is attached, so nothing is pushed to the texture for
        // this value here.
        seekBar.setProgress(70);

        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showProgressTip(progress, seekBar.getMax());
                }
                // For example, progress 80 in MAKE_UP_ERASER calls setStrengthAt(3, 0.8f) and
                // stores 80 in strengthValues[1].
                textureView.setStrengthAt(currentMode, progress / 100f);
                strengthValues[currentMode / 2] = progress;
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                hideProgressTip();
            }

        });

        eraserSeekBar.setProgress(50);
        // The radius is (int)(25 + size * 0.6) / 1.5 dp. For 50: 25 + 30 = 55, giving about 36.7
        // dp. For 30: 43, giving about 28.7 dp. The cast truncates before the division.
        touchView.setRadius(DensityUtil.dp2px((int) (25 + skinEraserSize * 0.6f) / 1.5f));

        eraserSeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the stored size for the current group. Programmatic moves
                // from switchMode still resize the brush below.
                if (fromUser) {
                    if (isSkinTool()) {
                        skinEraserSize = progress;
                    } else if (isGlitter1Tool()) {
                        glitterEraserSize = progress;
                    } else if (isMakeupTool()) {
                        makeupEraserSize = progress;
                    } else {
                        defaultEraserSize = progress;
                    }
                }
                touchView.setRadius(DensityUtil.dp2px((int) (25 + progress * 0.6f) / 1.5f));
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                // A circle preview of the brush shows only while the slider is held.
                touchView.showCircle = true;
                touchView.invalidate();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                touchView.showCircle = false;
                touchView.invalidate();
            }
        });

        // Pressing shows the unedited image and releasing shows the edit again. Each switch
        // re-renders on the GL render thread.
        mIvOrigin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textureView.showEdited = false;
                    textureView.postToRenderThread(() -> {
                        textureView.onFrameUpdate();
                    });
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    textureView.showEdited = true;
                    textureView.postToRenderThread(() -> {
                        textureView.onFrameUpdate();
                    });
                }
                return true;
            }
        });
        // viewList is bound in PaintMode order, so button i selects mode i; finalI gives the
        // lambda a fixed copy of the index.
        for (int i = 0; i < viewList.size(); i++) {
            int finalI = i;
            viewList.get(i).setOnClickListener(v -> {
                switchMode(finalI);
            });
        }
        setAlphaVisible(false);
        // The magnifier bitmap is produced by the texture view and handed to the touch view on the
        // UI thread.
        textureView.setMagnifierCallback(bitmap -> runOnUiThread(() -> touchView.setMagnifierImage(bitmap)));
    }

    /**
     * Makes the current group's swatch the color source: shows its indicator and clears the
     * adapter selection for that group (index 1 makeup, 0 skin). It keeps the old index so that
     * row is redrawn unhighlighted, then syncs the paint. In glitter modes only the sync runs.
     */
    private void selectDefaultColor() {
        if (isMakeupMode(currentMode)) {
            ivSelect.setVisibility(View.VISIBLE);
            adapter.previousIndexes[1] = adapter.selectedIndexes[1];
            adapter.selectedIndexes[1] = -1;
            adapter.notifyItemChanged(adapter.previousIndexes[1]);
        } else if (isSkinMode(currentMode)) {
            ivSelectSkin.setVisibility(View.VISIBLE);
            adapter.previousIndexes[0] = adapter.selectedIndexes[0];
            adapter.selectedIndexes[0] = -1;
            adapter.notifyItemChanged(adapter.previousIndexes[0]);
        }
        syncSelectedColor();
    }

    /**
     * Always releases the pick texture. Returns true only if the ring was visible, which callers
     * use to know they closed a pick.
     */
    private boolean hideColorCapture() {
        textureView.releasePickTexture();
        if (colorCaptureRingView.getVisibility() == View.VISIBLE) {
            colorCaptureRingView.setVisibility(View.INVISIBLE);
            ivCapture.setSelected(false);
            return true;
        }
        return false;
    }

    private void hideSelectIndicator() {
        if (isMakeupMode(currentMode)) {
            ivSelect.setVisibility(View.INVISIBLE);
        } else if (isSkinMode(currentMode)) {
            ivSelectSkin.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The swatch color reaches the paint only when its indicator is visible and the current tool
     * is in the same group; otherwise the list color stays in effect.
     */
    private void syncSelectedColor() {
        if (ivSelect.getVisibility() == View.VISIBLE && isMakeupMode(currentMode)) {
            glitterColor = ivColor.getColor();
            touchView.makeupPaint.setColor(glitterColor);
            textureView.setColorTexture(glitterColor);
        } else if (ivSelectSkin.getVisibility() == View.VISIBLE && isSkinMode(currentMode)) {
            skinColor = ivColorSkin.getColor();
            touchView.basePaint.setColor(skinColor);
        }
    }

    /**
     * Does nothing unless the capture button is selected. Unlike the drag listener, it updates
     * only the swatch and ring, not the paint.
     */
    private void updateCaptureColor() {
        if (ivCapture.isSelected()) {
            textureView.pickColorAt(colorCaptureRingView.getX() +
                            colorCaptureRingView.getWidth() / 2.f,
                    colorCaptureRingView.getY() +
                            colorCaptureRingView.getHeight() / 2.f, color -> ThreadUtil.runOnUiThread(() -> {
                        if (isMakeupMode(currentMode)) {
                            ivColor.setColor(color);
                        } else if (isSkinMode(currentMode)) {
                            ivColorSkin.setColor(color);
                        }
                        colorCaptureRingView.setColor(color);
                    }));
        }
    }

    // keeps the capture ring center inside the displayed image and the texture view
    private void clampCapturePosition(float newX, float newY, float centerX, float centerY) {
        // Set when any of the four image-edge clamps below fires.
        boolean inBounds = false;
        ringPosition.set(newX + centerX, newY + centerY);
        // Image edges are the touch-view center plus the texture translation, plus or minus half
        // the image size times the scale, inset by 1 px. For example, width 1000, translation 0,
        // image 800 and scale 1 give x from 101 to 899, so a center of 950 becomes 899.
        if (ringPosition.x > touchView.getWidth() / 2f + textureView.getTranslationX() + touchView.getMWidth() / 2f * textureView.scale - 1) {
            inBounds = true;
            ringPosition.x = touchView.getWidth() / 2f + textureView.getTranslationX() + touchView.getMWidth() / 2f * textureView.scale - 1;
        }
        if (ringPosition.x < touchView.getWidth() / 2f + textureView.getTranslationX() - touchView.getMWidth() / 2f * textureView.scale + 1) {
            inBounds = true;
            ringPosition.x = touchView.getWidth() / 2f + textureView.getTranslationX() - touchView.getMWidth() / 2f * textureView.scale + 1;
        }
        if (ringPosition.y > touchView.getHeight() / 2f + textureView.getTranslationY() + touchView.getMHeight() / 2f * textureView.scale - 1) {
            inBounds = true;
            ringPosition.y = touchView.getHeight() / 2f + textureView.getTranslationY() + touchView.getMHeight() / 2f * textureView.scale - 1;
        }
        if (ringPosition.y < touchView.getHeight() / 2f + textureView.getTranslationY() - touchView.getMHeight() / 2f * textureView.scale + 1) {
            inBounds = true;
            ringPosition.y = touchView.getHeight() / 2f + textureView.getTranslationY() - touchView.getMHeight() / 2f * textureView.scale + 1;
        }
        if (inBounds) {
            newX = ringPosition.x - centerX;
            newY = ringPosition.y - centerY;
        }

        // A second clamp keeps the ring center at least 1 px inside the texture view itself, even
        // if the image extends past it.
        if (newX + centerX < 1) {
            newX = 1 - centerX;
        }
        if (newX + centerX > textureView.getWidth() - 1) {
            newX = textureView.getWidth() - centerX - 1;
        }
        if (newY + centerY < 1) {
            newY = 1 - centerY;
        }
        if (newY + centerY > textureView.getHeight() - 1) {
            newY = textureView.getHeight() - centerY - 1;
        }
        // The only place the clamped position is applied to the ring.
        colorCaptureRingView.setX(newX);
        colorCaptureRingView.setY(newY);
    }

    /**
     * Runs face detection on the processed bitmap. If the first face has landmarks, it merges the
     * face paths of every returned face into one Path, gives it to the touch view as a protect
     * path in bitmap pixel space, and draws the mask on the render thread. With no faces, nothing
     * changes.
     */
    public void detectFaces() {
        FaceDetector.detect(PageCache.getInstance().getProcessedBitmap(),
                new FaceDetector.FaceDetectListener() {
                    @Override
                    public void onFaces(List<FaceInfoBean> faces) {
                        if (faces.size() > 0 && faces.get(0).getLandmark() != null) {
                            Path mergePath = new Path();
                            for (FaceInfoBean face : faces) {
                                List<Path> paths = textureView.buildFacePaths(face);
                                for (Path path : paths) {
                                    mergePath.addPath(path);
                                }
                            }
                            touchView.setProtectPath(mergePath,
                                    PageCache.getInstance().getProcessedBitmap().getWidth(),
                                    PageCache.getInstance().getProcessedBitmap().getHeight());
                            textureView.postToRenderThread(() -> textureView.drawPathMask(mergePath));
                        }
                    }

                    @Override
                    public void onNoFace() {
                    }

                    @Override
                    public void onSingleFace(FaceInfoBean faceInfoBean) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }, new FaceDetector.DetectOptions());
    }

    /**
     * Maps the current tool group to its tutorial type; glitter 2 is the fallback.
     */
    public String getModeType() {
        return (isSkinTool() ? TutorialType.SKIN : isMakeupTool() ? TutorialType.MAKE_UP : isGlitter1Tool() ? TutorialType.GLITTER : TutorialType.GLITTER2).getType();
    }

    public boolean isCaptureVisible() {
        return colorCaptureRingView.getVisibility() == View.VISIBLE;
    }

    /**
     * These tool checks test currentMode against one group's paint and eraser ordinals. The
     * isXMode methods below do the same for any mode value, such as a stroke's mode.
     */
    public boolean isGlitter2Tool() {
        return currentMode == PaintMode.GLITTER_PAINT_2.ordinal() || currentMode == PaintMode.GLITTER_ERASER_2.ordinal();
    }

    public boolean isGlitter1Tool() {
        return currentMode == PaintMode.GLITTER_PAINT.ordinal() || currentMode == PaintMode.GLITTER_ERASER.ordinal();
    }

    public boolean isMakeupTool() {
        return currentMode == PaintMode.MAKE_UP_PAINT.ordinal() || currentMode == PaintMode.MAKE_UP_ERASER.ordinal();
    }

    /**
     * True when the makeup swatch, rather than a list item, is the active color.
     */
    public boolean isMakeupColorChosen() {
        return isMakeupMode(currentMode) && ivSelect.getVisibility() == View.VISIBLE;
    }

    /**
     * True for the even ordinals, which are the paint tools.
     */
    public boolean isPaintTool() {
        return currentMode == PaintMode.SKIN_PAINT.ordinal() || currentMode == PaintMode.MAKE_UP_PAINT.ordinal() || currentMode == PaintMode.GLITTER_PAINT.ordinal() || currentMode == PaintMode.GLITTER_PAINT_2.ordinal();
    }

    public boolean isSkinColorChosen() {
        return isSkinMode(currentMode) && ivSelectSkin.getVisibility() == View.VISIBLE;
    }

    public boolean isSkinTool() {
        return currentMode == PaintMode.SKIN_PAINT.ordinal() || currentMode == PaintMode.SKIN_ERASER.ordinal();
    }

    /**
     * Reapplies each remembered color to its paint after undo or redo. Any field still 0 leaves
     * that paint unchanged.
     */
    public void restoreColors() {
        if (skinColor != 0) {
            touchView.basePaint.setColor(skinColor);
        }
        if (makeupColor != 0) {
            touchView.colorPaint.setColor(makeupColor);
        }
        if (glitterColor2 != 0) {
            touchView.pickerPaint.setColor(glitterColor2);
        }
        if (glitterColor != 0) {
            touchView.makeupPaint.setColor(glitterColor);
        }
    }

    /**
     * Undo and redo are enabled from the sizes of the stroke and undone lists, then the alpha row,
     * mask and eraser buttons are refreshed.
     */
    public void refreshState() {
        setUndoEnabled(touchView.strokes.size() > 0);
        setRedoEnabled(touchView.undoneStrokes.size() > 0);
        updateAlphaVisibility();
        touchView.refreshMask();
        touchView.invalidate();
        updateEraserVisibility();
    }

    /**
     * Each eraser button shows only for the current group, and only if at least one stroke of that
     * group's paint mode exists.
     */
    public void updateEraserVisibility() {
        mIvGlitterEraser.setVisibility(isGlitter1Tool() && touchView.hasSkinMode(PaintMode.GLITTER_PAINT.ordinal()) ? View.VISIBLE : View.GONE);
        ivGlitterEraser2.setVisibility(isGlitter2Tool() && touchView.hasSkinMode(PaintMode.GLITTER_PAINT_2.ordinal()) ? View.VISIBLE : View.GONE);
        mIvSkinEraser.setVisibility(isSkinTool() && touchView.hasSkinMode(PaintMode.SKIN_PAINT.ordinal()) ? View.VISIBLE : View.GONE);
        mIvMakeupEraser.setVisibility(isMakeupTool() && touchView.hasSkinMode(PaintMode.MAKE_UP_PAINT.ordinal()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the alpha row if any stroke has addMode; with no strokes it is hidden.
     */
    public void updateAlphaVisibility() {
        for (WidthPathBean bean : touchView.strokes) {
            if (bean.addMode) {
                setAlphaVisible(true);
                return;
            }
        }
        setAlphaVisible(false);
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("BodyEditpaint_back");
        EventLogger.logResourceUse(isGlitter1Tool() ? "glitter1_back" : isMakeupTool() ? "makeup_back" : isSkinTool() ? "paint_skin_back" : "glitter2_back");
    }

    /**
     * SKIN is always a save type. MAKE_UP and GLITTER are added once each when a stroke used that
     * group or the editor opened in it. With no strokes the loop never runs, so opening in makeup
     * and saving nothing yields only SKIN. A path is passed to checkProAccess only when strokes
     * exist.
     */
    @Override
    public void clickDone() {
        List<String> saveTypes = new ArrayList<>();
        saveTypes.add(TutorialType.SKIN.getType());
        for (WidthPathBean bean : touchView.strokes) {
            if (isMakeupMode(bean.getSkinMode()) || isMakeupMode(initialMode)) {
                if (!saveTypes.contains(TutorialType.MAKE_UP.getType())) {
                    saveTypes.add(TutorialType.MAKE_UP.getType());
                }
            }
            if (isGlitter1Mode(bean.getSkinMode()) || isGlitter1Mode(initialMode)) {
                if (!saveTypes.contains(TutorialType.GLITTER.getType())) {
                    saveTypes.add(TutorialType.GLITTER.getType());
                }
            }
        }
        logColorUsage();
        checkProAccess(textureView, touchView.strokes.size() > 0 ? "com.welnolix.perfectme.skin" : null, new ArrayList<>(Collections.singleton(PurchaseItem.SKIN.getName())), 23, saveTypes);
    }

    @Override
    protected void clickRedo() {
        // Ignores taps while a previous undo or redo has not finished.
        if (!historyIdle) {
            return;
        }
        historyIdle = false;
        showLoadingDialog();
        // The redo completion is handed to the UI thread, and the screen is not touched if the
        // activity is finishing or destroyed.
        touchView.redo(() -> runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            refreshState();
            restoreColors();
            hideLoadingDialog();
            historyIdle = true;
        }));
    }

    @Override
    protected void clickUndo() {
        if (!historyIdle) {
            return;
        }
        historyIdle = false;
        showLoadingDialog();
        // After undo, the UI is refreshed and colors reapplied before any tool switch.
        touchView.undo(() -> runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            refreshState();
            restoreColors();
            // With no strokes left, the tool falls back to the current group's paint. Otherwise an
            // eraser whose paint has no strokes left switches to that paint; for example,
            // MAKE_UP_ERASER with no makeup strokes becomes MAKE_UP_PAINT.
            if (touchView.strokes.size() == 0) {
                switchMode(isSkinTool() ? PaintMode.SKIN_PAINT.ordinal() : isMakeupMode(currentMode) ? PaintMode.MAKE_UP_PAINT.ordinal() : isGlitter1Mode(currentMode) ? PaintMode.GLITTER_PAINT.ordinal() : PaintMode.GLITTER_PAINT_2.ordinal());
            } else if (currentMode == PaintMode.SKIN_ERASER.ordinal() && !touchView.hasSkinMode(PaintMode.SKIN_PAINT.ordinal())) {
                switchMode(PaintMode.SKIN_PAINT.ordinal());
            } else if (currentMode == PaintMode.MAKE_UP_ERASER.ordinal() && !touchView.hasSkinMode(PaintMode.MAKE_UP_PAINT.ordinal())) {
                switchMode(PaintMode.MAKE_UP_PAINT.ordinal());
            } else if (currentMode == PaintMode.GLITTER_ERASER.ordinal() && !touchView.hasSkinMode(PaintMode.GLITTER_PAINT.ordinal())) {
                switchMode(PaintMode.GLITTER_PAINT.ordinal());
            } else if (currentMode == PaintMode.GLITTER_ERASER_2.ordinal() && !touchView.hasSkinMode(PaintMode.GLITTER_PAINT_2.ordinal())) {
                switchMode(PaintMode.GLITTER_PAINT_2.ordinal());
            }
            hideLoadingDialog();
            historyIdle = true;
        }));
    }

    @Override
    public void onTouchStart() {
    }

    @Override
    public void onTouchEnd() {
    }

    /**
     * Marks the save flags and logs done events. Skin is always counted; each other group counts
     * only if a stroke of its paint mode exists. selectedIndexes is read per group: 0 skin, 1
     * makeup, 2 glitter, 3 glitter 2.
     */
    @Override
    public void onEditSaved() {
        SaveEvent.SKIN.setSave(true);
        EventLogger.logConcatenated("BodyEdit", "paint_done");
        logEvent("album_model_skin_done");
        EventLogger.logResourceUseNamed("done", "skin", "", String.valueOf(adapter.selectedIndexes[0]));
        if (MainActivity.isSecondLaunch) {
            EventLogger.logResourceUse("homepage_skin_done");
        }
        if (touchView.hasSkinMode(PaintMode.GLITTER_PAINT.ordinal())) {
            SaveEvent.GLITTER.setSave(true);
            EventLogger.logResourceUse("glitter1_done");
            logEvent("album_model_glitter2_done");
            EventLogger.logResourceUseNamed("done", "glitter1", "", String.valueOf(adapter.selectedIndexes[2]));
        }
        if (touchView.hasSkinMode(PaintMode.GLITTER_PAINT_2.ordinal())) {
            SaveEvent.GLITTER2.setSave(true);
            EventLogger.logResourceUse("glitter2_done");
            logEvent("album_model_glitter2_done");
            EventLogger.logResourceUseNamed("done", "glitter2", "", String.valueOf(adapter.selectedIndexes[3]));
        }
        if (touchView.hasSkinMode(PaintMode.MAKE_UP_PAINT.ordinal())) {
            SaveEvent.MAKEUP.setSave(true);
            EventLogger.logResourceUse("skin_makeup_done");
            logEvent("album_model_makeup_done");
            EventLogger.logResourceUseNamed("done", "makeup", "", String.valueOf(adapter.selectedIndexes[1]));
        }

        if (AlbumUtil.isBestTutorialEnabled() && CollegeActivity.selectedItem != null) {
            // The tutorial type text, with "tutorial" replaced by "institute", forms the event
            // name.
            EventLogger.logResourceUse(CollegeActivity.selectedItem.getTutorialType().replace("tutorial", "institute") + "_best_tryme_done");
        }
        if (CollegeActivity.selectedItem != null) {
            EventLogger.logResourceUse(CollegeActivity.selectedItem.getTutorialType().replace("tutorial", "institute") + "_tryme_done");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps of the touch view are recycled after the superclass teardown.
        touchView.recycleBitmap();
    }

    /**
     * Makes the first-focus work below run once.
     */
    private boolean focusHandled;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!focusHandled && hasFocus) {
            focusHandled = true;
            // Scrolls the list to the current group's selected item, offset by half the touch-view
            // height minus 90 dp, then starts face detection. A negative index means no list item
            // is selected, and no scroll happens.
            int pos = adapter.selectedIndexes[isSkinMode(currentMode) ? 0 : isMakeupMode(currentMode) ? 1 : isGlitter1Mode(currentMode) ? 2 : 3];
            if (pos >= 0) {
                layoutManager.scrollToPositionWithOffset(pos, touchView.getHeight() / 2 - DensityUtil.dp2px(90.0f));
            }
            detectFaces();
        }
    }

    @Override
    public void onGlViewMissing() {
        // Supplies the texture view whenever the base class reports no GL view.
        setGlView(textureView);
    }

    @Override
    protected void onFirstFocus() {
        // Tutorial and entry are chosen for the tool group active at first focus.
        showTutorial(getModeType());
        showCollegeEntry(getModeType(), null);
    }

    /**
     * Switches tools. When the group changes, it shows color capture only for skin or makeup,
     * hides the ring, swaps the list category and scrolls to that group's selection. It then
     * always sets the mode, swatch rows and indicator, restores strength and eraser size, and
     * refreshes state. For example, SKIN_PAINT to SKIN_ERASER keeps the list and reloads
     * strengthValues[0].
     */
    private void switchMode(int mode) {
        if ((!isSkinTool() && isSkinMode(mode)) || (!isGlitter1Tool() && isGlitter1Mode(mode)) | (!isMakeupTool() && isMakeupMode(mode)) ||
                (!isGlitter2Tool() && isGlitter2Mode(mode))) {
            if ((!isMakeupTool() && isMakeupMode(mode)) || (!isSkinTool() && isSkinMode(mode))) {
                rlColorCapture.setVisibility(View.VISIBLE);
            } else {
                rlColorCapture.setVisibility(View.GONE);
            }
            hideColorCapture();
            adapter.setCategory(mode);
            int pos = adapter.selectedIndexes[isSkinMode(mode) ? 0 : isMakeupMode(mode) ? 1 : isGlitter1Mode(mode) ? 2 : 3];
            if (pos >= 0) {
                layoutManager.scrollToPositionWithOffset(pos, touchView.getHeight() / 2 - DensityUtil.dp2px(90.0f));
            }
        }
        currentMode = mode;
        // A list selection of 0 or more hides the swatch indicator; otherwise the swatch becomes
        // the color source. Glitter modes leave both swatch rows as they are.
        if (isMakeupMode(mode)) {
            if (makeupPaletteShown) {
                rlColor.setVisibility(View.VISIBLE);
            }
            rlColorSkin.setVisibility(View.GONE);
            if (adapter.selectedIndexes[1] >= 0) {
                hideSelectIndicator();
            } else {
                selectDefaultColor();
            }
        } else if (isSkinMode(mode)) {
            if (skinPaletteShown) {
                rlColorSkin.setVisibility(View.VISIBLE);
            }
            rlColor.setVisibility(View.GONE);
            if (adapter.selectedIndexes[0] >= 0) {
                hideSelectIndicator();
            } else {
                selectDefaultColor();
            }
        }
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setSelected(mode == i);
        }
        touchView.mode = mode;
        // Reads the newly set currentMode, so the slider shows the new group's strength, and its
        // listener writes that same value back.
        seekBar.setProgress(strengthValues[currentMode / 2]);
        refreshState();
        EventLogger.logResourceUse(isSkinTool() ? "paint_skin" : isGlitter1Tool() ? "paint_glitter1" : isMakeupTool() ? "skin_makeup" : "paint_glitter2");
        mIvEraser.setImageResource(isPaintTool() ? R.drawable.selector_face_menu_paint_eraser_btn : R.drawable.selector_face_menu_paint_eraser_btn2);
        showCollegeEntry(getModeType(), null);
        logEvent(isSkinTool() ? "album_model_paint_skin" : isMakeupTool() ? "album_model_makeup" : isGlitter1Tool() ? "album_model_glitter1" : "album_model_glitter2");
        showTutorial(getModeType());
        // The eraser listener resizes the brush to the size stored for the new group.
        eraserSeekBar.setProgress(isSkinTool() ? skinEraserSize : isMakeupTool() ? makeupEraserSize : isGlitter1Tool() ? glitterEraserSize : defaultEraserSize);
    }

    @OnTouch(R.id.rl_hsv)
    boolean onTouchPalette(View v) {
        return true;
    }

    public boolean isMakeupMode(int mode) {
        return mode == PaintMode.MAKE_UP_PAINT.ordinal() || mode == PaintMode.MAKE_UP_ERASER.ordinal();
    }

    /**
     * INVISIBLE keeps the row's layout space while hidden.
     */
    public void setAlphaVisible(boolean visible) {
        mRlAlpha.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isGlitter1Mode(int mode) {
        return mode == PaintMode.GLITTER_PAINT.ordinal() || mode == PaintMode.GLITTER_ERASER.ordinal();
    }

    public boolean isSkinMode(int mode) {
        return mode == PaintMode.SKIN_PAINT.ordinal() || mode == PaintMode.SKIN_ERASER.ordinal();
    }

    @Override
    public void prepareUpgrade() {
        // The upgrade offer covers only the skin item.
        setUnlockItems(new ArrayList<>(Collections.singleton(PurchaseItem.SKIN.getName())));
    }

    public boolean isGlitter2Mode(int mode) {
        return mode == PaintMode.GLITTER_PAINT_2.ordinal() || mode == PaintMode.GLITTER_ERASER_2.ordinal();
    }

    @Override
    public void refreshUnlockState() {
        updateUnlockPath("com.welnolix.perfectme.skin");
        // The mask is refreshed 100 ms later on the UI thread, after the unlock path update.
        textureView.postDelayed(() -> touchView.refreshMask(), 100L);
    }

    /**
     * The ordinals are the int modes used throughout: paint and eraser alternate, so mode / 2 is
     * the group. Reordering the constants would break viewList indexing, strengthValues and the
     * paint/eraser checks.
     */
    public enum PaintMode {
        SKIN_PAINT,
        SKIN_ERASER,
        MAKE_UP_PAINT,
        MAKE_UP_ERASER,
        GLITTER_PAINT,
        GLITTER_ERASER,
        GLITTER_PAINT_2,
        GLITTER_ERASER_2,
    }

    @BindView(R.id.iv_capture)
    ImageView ivCapture;
    @BindView(R.id.rl_color)
    RelativeLayout rlColor;
    @BindView(R.id.rl_color_skin)
    RelativeLayout rlColorSkin;
    @BindView(R.id.rl_color_capture)
    RelativeLayout rlColorCapture;
    @BindView(R.id.iv_color)
    CircleView ivColor;
    @BindView(R.id.iv_select)
    ImageView ivSelect;
    @BindView(R.id.iv_color_skin)
    CircleView ivColorSkin;
    @BindView(R.id.iv_select_skin)
    ImageView ivSelectSkin;
    @BindView(R.id.rv_color)
    RecyclerView mRvColor;
    @BindView(R.id.iv_hsv)
    ImageView ivHsv;
    @BindView(R.id.rl_hsv)
    ConstraintLayout rlHsv;
    @BindView(R.id.hsv_seek_bar)
    HSVSeekBar hsvSeekBar;
    @BindView(R.id.hsv_layer)
    HSVLayer hsvLayer;
    @BindView(R.id.pa_done)
    ImageView paDone;
    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;
    @BindView(R.id.iv_origin)
    ImageView mIvOrigin;
    @BindView(R.id.iv_eraser)
    ImageView mIvEraser;
    @BindView(R.id.iv_skin_eraser)
    ImageView mIvSkinEraser;
    @BindView(R.id.iv_skin_paint)
    ImageView mIvSkinPaint;
    @BindView(R.id.iv_glitter_eraser)
    ImageView mIvGlitterEraser;
    @BindView(R.id.iv_makeup_paint)
    ImageView mIvMakeupPaint;
    @BindView(R.id.iv_makeup_eraser)
    ImageView mIvMakeupEraser;
    @BindView(R.id.iv_glitter_paint)
    ImageView mIvGlitterPaint;
    @BindView(R.id.iv_glitter_eraser_2)
    ImageView ivGlitterEraser2;
    @BindView(R.id.iv_glitter_paint_2)
    ImageView ivGlitterPaint2;
    /**
     * The binding order must match PaintMode order, since the list index is used as the mode.
     */
    @BindViews({R.id.iv_skin_paint, R.id.iv_skin_eraser, R.id.iv_makeup_paint, R.id.iv_makeup_eraser, R.id.iv_glitter_paint, R.id.iv_glitter_eraser, R.id.iv_glitter_paint_2, R.id.iv_glitter_eraser_2})
    public List<ImageView> viewList;
    /**
     * Its selectedIndexes and previousIndexes hold one list position per tool group, and -1 means
     * no list item is selected.
     */
    private SkinAdapter adapter;
}
