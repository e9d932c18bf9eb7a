/*
 * Runs the hair-colouring edit screen. A GL texture view shows the photo with a colour layer, a
 * touch view paints or erases that layer, and a horizontal list of hair items picks what the layer
 * shows. A palette popup and a draggable colour picker ring read colours from the image. onCreate
 * wires these views, and the first window focus loads the source bitmap. After that, item taps,
 * palette callbacks and touch callbacks all update the texture view. They share currentItem, the
 * mode and eraseMode pair, and the dragging flag, which both the ring's touch listener and the
 * touch view callback read.
 */
package com.welnolix.perfectme.activity.gledit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.adapter.HairAdapter;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.MainThreadExecutor;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.colorcapture.ColorCaptureRingView;
import com.welnolix.perfectme.view.gltouch.GLBaseEraseTouchView;
import com.welnolix.perfectme.view.palette.PaletteBuilder;
import com.welnolix.perfectme.view.palette.PaletteController;
import com.welnolix.perfectme.view.palette.PaletteListener;
import com.welnolix.perfectme.view.texture.HairTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import analytics.events.EventLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GLHairActivity extends GLBasicsEraseActivity implements ActivityTag {
    /**
     * Indexed by mode in updateModeViews, so the order must follow the three menu modes: 0
     * brightness, 1 eraser, 2 paint.
     */
    private final int[] modeIcons = new int[]{
            R.drawable.icon_draw_hair,
            R.drawable.icon_erase_hair,
            R.drawable.icon_blusher
    };

    /**
     * Starts at -1 so the first setMode(0) from initMenus is not skipped by setMode's equality
     * check, and the menu selection and views get set up.
     */
    private int mode = -1;
    /**
     * Set in setSourceBitmap; false means the prepared bitmap had only black pixels, and a tip
     * toast is shown.
     */
    private boolean hasValidBitmap = false;

    @BindView(R.id.rl_root)
    @SuppressLint("NonConstantResourceId")
    RelativeLayout rlRoot;
    @BindView(R.id.rv_hair)
    RecyclerView mRvHair;
    @BindView(R.id.touch_view)
    GLBaseEraseTouchView touchView;
    @BindView(R.id.texture_view)
    HairTextureView textureView;
    @BindView(R.id.seekBar)
    BidirectionalSeekBar seekBar;
    @BindView(R.id.paletteP)
    ViewGroup paletteP;
    @BindViews({R.id.menu_bar_tv_item1, R.id.menu_bar_tv_item2, R.id.menu_bar_tv_item3})
    List<View> menuList;
    @BindViews({R.id.menu_bar_tv_item1_title, R.id.menu_bar_tv_item2_title, R.id.menu_bar_tv_item3_title})
    List<View> menuTitle;
    @BindView(R.id.sub_menu)
    View subMenu;
    @BindView(R.id.sub_weight)
    BidirectionalSeekBar subWeight;
    @BindView(R.id.edit_view)
    RelativeLayout editView;
    @BindView(R.id.sb_brightness)
    BidirectionalSeekBar sbBrightness;
    @BindView(R.id.borderColorView)
    ColorCaptureRingView colorCaptureRingView;
    @BindView(R.id.iv_icon)
    ImageView mIvSeekBarIcon;
    @BindView(R.id.weight_bar)
    BidirectionalSeekBar weightBar;

    /**
     * Built lazily by getPalettePopup and reused afterwards.
     */
    private PaletteController palettePopup;
    private HairAdapter hairAdapter;
    /**
     * Null until the adapter first reports a selection; also replaced by applyPaletteColor. Done,
     * save logging and the face-retouch check all read it.
     */
    private HairAdapter.HairItem currentItem;
    private LoadingDialog loadingDialog;
    /**
     * Scratch point reused by every moveColorPicker call.
     */
    private PointF touchPoint = new PointF();
    /**
     * Set at the start of loadHairImage so later focus gains do not start a second load.
     */
    private boolean initialized;

    private void initBrightnessBar() {
        sbBrightness.setProgress(0);
        sbBrightness.setVisibility(View.INVISIBLE);
        sbBrightness.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean isUser) {
                // Maps bar progress to a 0..1 brightness strength: progress -100 gives 0.0, 0
                // gives 0.5, and 100 gives 1.0. onStrokeData applies the inverse, (v*2-1)*100.
                textureView.setBrightnessStrength((progress + 100) / 2.0f / 100.0f);
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                // Commits only on release rather than on every progress change, so one drag of the
                // bar produces one commit.
                touchView.commitCurrentPath();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindColorTouchListener() {
        colorCaptureRingView.setOnTouchListener(colorTouchListener);
    }

    /**
     * Prepares the cached processed bitmap through FaceDetector.prepareInputBitmap and hands it to
     * setSourceBitmap while a loading dialog is shown.
     */
    private void loadHairImage() {
        initialized = true;
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        MainThreadExecutor.execute(() -> {
            setSourceBitmap(
                    FaceDetector.prepareInputBitmap(
                            PageCache.getInstance().getProcessedBitmap(),
                            false
                    )
            );
            // Goes through runOnUiThread so the dialog is changed on the UI thread whichever
            // thread runs the task.
            runOnUiThread(loadingDialog::hide);
        });
    }

    /**
     * Keeps the picker ring pinned to one image point while the image moves. onDown converts the
     * ring centre into image coordinates. onRefresh (while active), onUp and onCancel map that
     * point back to the screen and move the ring there.
     */
    private void initTouchView() {
        touchView.setBaseSurface(textureView);
        touchView.setMotionEventCallback(new GLBaseEraseTouchView.MotionEventCallback() {
            // True from onDown until onUp; only while it is true does onRefresh reposition the
            // ring.
            boolean active = false;
            Matrix inverse = new Matrix();
            float[] coords = new float[2];

            private void syncPicker() {
                // Copies first because mapPoints works in place, and coords must stay in image
                // space for later refreshes.
                float[] coord = Arrays.copyOf(coords, 2);
                textureView.matrix.mapPoints(coord);
                // moveColorPicker takes the ring's top-left plus its half size, so half the size
                // is subtracted to put the centre on the mapped point.
                moveColorPicker(
                        coord[0] - colorCaptureRingView.getWidth() / 2.0f,
                        coord[1] - colorCaptureRingView.getHeight() / 2.0f,
                        colorCaptureRingView.getWidth() / 2.0f,
                        colorCaptureRingView.getHeight() / 2.0f
                );
                updateColorPicker();
            }

            @Override
            public void onStart() {
                // When a gesture starts with the ring showing, the colour under the ring centre is
                // sampled. The result is posted to the UI thread and fed to the ring and to the
                // palette's recall before the ring is hidden.
                if (colorCaptureRingView.getVisibility() == View.VISIBLE) {
                    textureView.sampleColorAt(
                            colorCaptureRingView.getX() + colorCaptureRingView.getWidth() / 2.0f,
                            colorCaptureRingView.getY() + colorCaptureRingView.getHeight() / 2.0f,
                            color -> MainThreadExecutor.runOnUiThread(() -> {
                                colorCaptureRingView.setColor(color);
                                getPalettePopup().recall(color);
                            })
                    );
                }
                hideColorPicker();
            }

            @Override
            public void onMove(float x, float y) {
                moveColorPicker(
                        x - colorCaptureRingView.getWidth() / 2.0f,
                        y - colorCaptureRingView.getHeight() / 2.0f,
                        colorCaptureRingView.getWidth() / 2.0f,
                        colorCaptureRingView.getHeight() / 2.0f
                );
                // While the ring itself is being dragged, colorTouchListener samples the colour on
                // its own, so sampling is skipped here.
                if (!dragging) {
                    updateColorPicker();
                }
            }

            @Override
            public void onDown() {
                hideColorPicker();
                // remember the picker centre in image coordinates
                coords[0] = colorCaptureRingView.getX() + colorCaptureRingView.getWidth() / 2.0f;
                coords[1] = colorCaptureRingView.getY() + colorCaptureRingView.getHeight() / 2.0f;
                // Inverting the display matrix turns screen points into image points. For a matrix
                // that doubles coordinates and then shifts x by 100, screen (300, 50) maps to
                // image (100, 25).
                textureView.matrix.invert(inverse);
                inverse.mapPoints(coords);
                active = true;
            }

            @Override
            public void onUp() {
                syncPicker();
                active = false;
            }

            @Override
            public void onCancel() {
                syncPicker();
            }

            @Override
            public void onRefresh() {
                if (active) {
                    syncPicker();
                }
            }
        });
    }

    private void initMenus() {
        // Deferred with post so the touch view initialises after the current onCreate pass rather
        // than inline.
        touchView.post(() -> touchView.initialize(this, textureView, 2.0f, 320, 320));

        hairAdapter = new HairAdapter(this, (item, fromUser, position, smooth) -> {
            // Captured before currentItem is overwritten so a repeated tap on the same item can be
            // detected below.
            HairAdapter.HairItem previous = currentItem;
            currentItem = item;

            // currentItem is already updated at this point, but nothing needs applying when the
            // colour is cleared and the item is unset.
            if (textureView.colorCleared && item.isUnset()) {
                return;
            }
            // A none-type item opens the palette instead of applying a texture.
            if (item.isNoneType()) {
                showPalette();
                return;
            }
            // Tapping the item that is already current opens the strength sub-menu rather than
            // re-applying it.
            if (item == previous) {
                showStrengthBar();
                return;
            }

            applyHairItem(item);
            // Recomputed after every item change because the result depends on whether the current
            // item is pro.
            applyFaceRetouch(isFaceRetouchNeeded());

            if (smooth) {
                mRvHair.smoothScrollToPosition(position);
            }
            hairAdapter.setSelectedPosition(position);
            hideColorPicker();
        });

        hairAdapter.select(0);
        // Matches what the brush bar yields for its starting progress of 30: (int)(30*0.7+50) =
        // 71, then 71/2.5 = 28.4.
        touchView.setRadius((int) (DensityUtil.dpToPx(71.0F) / 2.5F));
        CenterLinearLayoutManager layoutManager = new CenterLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvHair.setLayoutManager(layoutManager);
        mRvHair.setAdapter(hairAdapter);

        // Works on the first call only because mode starts at -1.
        setMode(0);

        seekBar.setProgress(30);
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean isUser) {
                if (isUser) {
                    touchView.showCursor = true;
                    // Brush size in dp is (int)(progress*0.7+50)/2.5. Progress 0 gives 20,
                    // progress 100 gives 48, and progress 15 gives 60.5, truncated to 60, which
                    // gives 24. The cursor is shown while the user drags.
                    touchView.setRadius(DensityUtil.dpToPx((int) (progress * 0.7F + 50) / 2.5F));
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                // Hides the brush cursor on release and invalidates so the touch view redraws
                // without it.
                if (touchView.showCursor) {
                    touchView.showCursor = false;
                    touchView.invalidate();
                }
            }
        });

        // 80 corresponds to the 0.8 default strength that onStrokeData restores.
        weightBar.setProgress(80);
        // Shared by weightBar and the sub-menu's subWeight; progress/100 becomes the strength, and
        // only user-initiated changes are applied.
        BidirectionalSeekBar.SeekBarListener strengthListener = new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean isUser) {
                if (isUser) {
                    textureView.setStrength(progress / 100.0f);
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                touchView.commitCurrentPath();
            }
        };
        weightBar.setSeekBarListener(strengthListener);
        subWeight.setSeekBarListener(strengthListener);

        applyFaceRetouch(isFaceRetouchNeeded());
    }

    /**
     * Mode 0 shows the brightness bar; modes 1 and 2 show the brush size bar. mode must be 0..2
     * here because it indexes modeIcons.
     */
    private void updateModeViews() {
        if (mode == 0) {
            sbBrightness.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            sbBrightness.setVisibility(View.INVISIBLE);
        }
        mIvSeekBarIcon.setImageDrawable(
                ContextCompat.getDrawable(this, modeIcons[mode])
        );
    }

    private void saveHairSettings() {
        if (currentItem == null) {
            return;
        }

        if (!currentItem.isUnset()) {
            EventLogger.logResourceUse("hair_done");
        }
        // Exceptions from this logging call, including from getTypeKey, are swallowed so they
        // cannot stop the rest of the save logging.
        try {
            EventLogger.logResourceUseNamed("done", "hair", "", currentItem.getTypeKey());
        } catch (Exception ignored) {
        }

        // toColorSource returns 1 only for kind 2, so this fires only for a custom colour item.
        if (toColorSource(currentItem.kind) == 1) {
            SaveEvent.HAIR_PALETTE_COLOR.setSave(true);
            EventLogger.logResourceUse("hair_palette_done");
        }
    }

    @OnClick(R.id.sub_back)
    void onClickSubBack() {
        subMenu.setVisibility(View.INVISIBLE);
    }

    /**
     * Consumes every touch on the sub-menu so touches do not fall through to the views beneath it.
     */
    @OnTouch(R.id.sub_menu)
    boolean onSubMenuTouch() {
        return true;
    }

    private void showStrengthBar() {
        subMenu.setVisibility(View.VISIBLE);
        // Converts the 0..1 strength back to bar progress; 0.8 becomes 80.
        subWeight.setProgress((int) (textureView.getStrength() * 100));
    }

    private void hideColorPicker() {
        if (colorCaptureRingView.getVisibility() == View.VISIBLE) {
            colorCaptureRingView.setVisibility(View.INVISIBLE);
        }
        // Releases the cached texture on every call, even when the ring was already hidden.
        textureView.releaseCachedTexture();
    }

    private void updateColorPicker() {
        if (colorCaptureRingView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Samples at the ring's centre, using its position plus half its size; the colour arrives
        // through a callback and is applied on the UI thread.
        textureView.sampleColorAt(
                colorCaptureRingView.getX() + colorCaptureRingView.getWidth() / 2.0f,
                colorCaptureRingView.getY() + colorCaptureRingView.getHeight() / 2.0f,
                color -> MainThreadExecutor.runOnUiThread(() -> colorCaptureRingView.setColor(color))
        );
    }

    @OnClick(R.id.menu_bar_tv_item1)
    public void clickBrightness() {
        setMode(0);
        EventLogger.logResourceUse("hair_brightness");
    }

    private boolean isFaceRetouchNeeded() {
        // True only for a pro item while the face-retouch SKU is still locked.
        return currentItem != null
                && currentItem.isPro()
                && !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.faceretouch");
    }

    @OnClick(R.id.menu_bar_tv_item2)
    public void clickEraser() {
        setMode(1);
    }

    @OnClick(R.id.menu_bar_tv_item3)
    public void clickPaint() {
        setMode(2);
    }

    @Override
    public boolean canErase() {
        // Reports true only while the colour picker ring is visible.
        return colorCaptureRingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Drags the ring by deltas rather than absolute positions. For example, with the finger down
     * at x 40 and the ring at x 200, a move to x 55 gives newX = 55 - 40 + 200 = 215.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener colorTouchListener = new View.OnTouchListener() {
        private float lastX;
        private float lastY;
        private float offsetX;
        private float offsetY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float[] coord = {event.getX(), event.getY()};
            colorCaptureRingView.getMatrix().mapPoints(coord);

            // Holds whether this event is the release, so the asynchronous colour callback can
            // tell whether to recall the colour into the palette.
            final boolean[] last = {event.getActionMasked() == MotionEvent.ACTION_UP};
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Tells onMove in the touch view callback to skip sampling while this drag is
                    // in progress.
                    dragging = true;
                    lastX = coord[0];
                    lastY = coord[1];
                    offsetX = colorCaptureRingView.getX();
                    offsetY = colorCaptureRingView.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    float width = colorCaptureRingView.getWidth() / 2.0f;
                    float height = colorCaptureRingView.getHeight() / 2.0f;
                    float newX = coord[0] - lastX + offsetX;
                    float newY = coord[1] - lastY + offsetY;

                    moveColorPicker(newX, newY, width, height);
                    textureView.sampleColorAt(
                            newX + width,
                            newY + height,
                            color -> MainThreadExecutor.runOnUiThread(() -> {
                                colorCaptureRingView.setColor(color);
                                if (last[0]) {
                                    palettePopup.recall(color);
                                }
                            })
                    );
                    // Becomes the new reference point, so the next event applies only its own
                    // delta.
                    lastX = coord[0];
                    lastY = coord[1];
                    offsetX = newX;
                    offsetY = newY;
                    // On release the ring is hidden and dragging is cleared; a cancel only clears
                    // dragging and leaves the ring visible.
                    if (last[0]) {
                        hideColorPicker();
                        dragging = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    break;
            }
            return true;
        }
    };

    public void showColorPicker() {
        colorCaptureRingView.setVisibility(View.VISIBLE);
        // Centres the ring within editView before sampling the colour under it.
        colorCaptureRingView.setX((editView.getWidth() - colorCaptureRingView.getWidth()) / 2.0f);
        colorCaptureRingView.setY((editView.getHeight() - colorCaptureRingView.getHeight()) / 2.0f);
        updateColorPicker();
        EventLogger.logResourceUse("hair_picker");
    }

    public void showPalette() {
        hideColorPicker();
        EventLogger.logResourceUse("hair_palette");
        // Prefers the adapter's selection and falls back to currentItem; returns if both are null.
        HairAdapter.HairItem item = hairAdapter.getSelectedItem();
        if (item == null) {
            item = currentItem;
        }
        if (item == null) {
            return;
        }
        // Opens with the item's custom colour and the source code derived from its kind.
        getPalettePopup().show(item.customColor, toColorSource(item.kind));
    }

    public PaletteController getPalettePopup() {
        if (palettePopup == null) {
            PaletteBuilder builder = new PaletteBuilder(this, paletteP);
            builder.setListener(new PaletteListener() {
                @Override
                public void onPendingCommit() {
                    hideColorPicker();
                }

                @Override
                public void onStateChanged(boolean visible, boolean canUndo) {
                }

                @Override
                public void onConfirm() {
                    // Confirming in the palette shows the picker ring so a colour can be picked
                    // from the image.
                    showColorPicker();
                }

                @Override
                public void onColorSelected(int color, int source) {
                    // Applies the chosen colour, then closes both the ring and the palette.
                    applyPaletteColor(color, toPaletteCode(source));
                    applyFaceRetouch(isFaceRetouchNeeded());
                    hideColorPicker();
                    palettePopup.hide();
                }

                @Override
                public void onColorChanged(int color, int source) {
                    previewPaletteColor(color, toPaletteCode(source));
                }

                @Override
                public void onColorRestored(int color, int source) {
                    // Restoring re-selects the adapter's item and closes both the ring and the
                    // palette.
                    hairAdapter.reselect();
                    hideColorPicker();
                    palettePopup.hide();
                }
            });
            palettePopup = builder.build();
        }
        return palettePopup;
    }

    private void applyPaletteColor(int color, int code) {
        // Only code 2, from sources 1 and 2, applies a colour. The adapter switches to its custom
        // item, and currentItem is re-read so save logging and pro checks see that item.
        if (code == 2) {
            hairAdapter.chooseCustom(color);
            textureView.setColorTexture(color);
            currentItem = hairAdapter.getSelectedItem();
        }
    }

    private void previewPaletteColor(int color, int code) {
        // Same colour path as applyPaletteColor but leaves the adapter selection and currentItem
        // unchanged, so it only previews.
        if (code == 2) {
            textureView.setColorTexture(color);
        }
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("hair_back");
    }

    @Override
    public void clickDone() {
        String skuName = null;
        // The face-retouch SKU is passed only for pro items; otherwise skuName stays null.
        if (currentItem != null && currentItem.isPro()) {
            skuName = "com.welnolix.perfectme.faceretouch";
        }
        checkProAccess(
                textureView,
                skuName,
                new ArrayList<>(Collections.singleton(PurchaseItem.HAIR.getName())),
                39,
                Collections.singletonList(TutorialType.HAIR.getType())
        );
    }

    private void setSourceBitmap(Bitmap bitmap) {
        // The pixel check runs on the calling thread; only the view update and the toast are
        // posted to the UI thread.
        hasValidBitmap = BitmapUtils.hasNonBlackPixel(bitmap);
        MainThreadExecutor.runOnUiThread(() -> {
            touchView.setSourceBitmap(bitmap);
            if (!hasValidBitmap) {
                ToastHelper.instance.showText(getString(R.string.hair_no_skin_tip));
            }
        });
    }

    @Override
    public void onStrokeData(float[] values) {
        // values[0] is brightness and values[1] is strength. For example, 0.75 moves the
        // brightness bar to (0.75*2-1)*100 = 50.
        super.onStrokeData(values);

        if (values != null && values.length > 0) {
            textureView.setBrightnessStrength(values[0]);
            sbBrightness.setProgress((int) ((values[0] * 2 - 1) * 100));
            if (values.length > 1) {
                textureView.setStrength(values[1]);
                weightBar.setProgress((int) (values[1] * 100));
                subWeight.setProgress((int) (values[1] * 100));
            }
            // Returns so the defaults below apply only when values is null or empty.
            return;
        }

        // Defaults are brightness 0.5 (bar 0) and strength 0.8 (bars at 80).
        textureView.setBrightnessStrength(0.5f);
        sbBrightness.setProgress(0);
        textureView.setStrength(0.8f);
        weightBar.setProgress(80);
        subWeight.setProgress(80);
    }

    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
        textureView.colorTextureId = -1;
        // Re-applies the current item after the unlock state changes; a null item makes
        // applyHairItem reload the colour texture.
        applyHairItem(currentItem);
        textureView.postFaceUpdate();
        hairAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEditSaved() {
        logEvent("album_model_hair_done");
        EventLogger.logResourceUse("");
        EventLogger.logConcatenated("FaceEdit", "faceedit_hair_done");
        SaveEvent.HAIR.setSave(true);
        // 0.5 is what bar progress 0 yields exactly, so only a moved brightness sets the save
        // flag.
        if (textureView.getBrightnessStrength() != 0.5f) {
            SaveEvent.HAIR_BRIGHTNESS.setSave(true);
            EventLogger.logResourceUse("hair_brightness_save");
        }
        saveHairSettings();
    }

    @Override
    protected void clickUndo() {
        touchView.undo();
    }

    @Override
    protected void clickRedo() {
        touchView.redo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are set and bound before super.onCreate, so the bound fields exist when the base
        // onCreate runs.
        setContentView(R.layout.activity_edit_hair);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        initTouchView();
        bindColorTouchListener();
        // Must run before initMenus. initBrightnessBar hides the brightness bar, and setMode(0)
        // inside initMenus shows it again; the reverse order would leave it hidden in mode 0.
        initBrightnessBar();
        logEvent("album_model_hair");
        EventLogger.logConcatenated("FaceEdit", "faceedit_hair_enter");
        EventLogger.logResourceUse("hair_enter");
        initMenus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The image load waits for the first focus gain and then runs once.
        if (!initialized && hasFocus) {
            loadHairImage();
        }
    }

    @Nullable
    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_染发"};
    }

    @Override
    public void onGlViewMissing() {
        // Hands the texture view back to the base class when it reports the GL view is missing.
        setGlView(textureView);
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.HAIR.getType());
        showCollegeEntry(TutorialType.HAIR.getType(), null);
    }

    @Override
    public void onTouchStart() {
        // Clears showEdited for the duration of a touch and requests a frame on the render thread
        // so the change is drawn.
        textureView.showEdited = false;
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
    }

    @Override
    public void onTouchEnd() {
        // Restores showEdited when the touch ends and asks the render thread to draw again.
        textureView.showEdited = true;
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
    }

    private void setMode(int newMode) {
        // Re-selecting the current mode does nothing, so menu states and views are not reset.
        if (newMode == this.mode) {
            return;
        }
        // Marks only the menu item and title whose index equals the new mode as selected.
        for (int i = 0; i < menuList.size(); i++) {
            menuList.get(i).setSelected(newMode == i);
            menuTitle.get(i).setSelected(newMode == i);
        }
        this.mode = newMode;
        // paint draws (0), eraser erases (1), brightness does neither (-1)
        this.eraseMode = newMode == 2 ? 0 : newMode == 1 ? 1 : -1;
        updateModeViews();
    }

    @Override
    public void onEraseToggled(boolean erasing) {
        // Recomputed whenever erasing is toggled.
        applyFaceRetouch(isFaceRetouchNeeded());
    }

    @Override
    public void prepareUpgrade() {
        setUnlockItems(new ArrayList<>(Collections.singleton(PurchaseItem.HAIR.getName())));
    }

    /**
     * Written by colorTouchListener and read by onMove in the touch view callback.
     */
    private boolean dragging = false;

    // keeps the picker centre inside the displayed image and inside the texture view
    private void moveColorPicker(float pendingX, float pendingY, float offsetX, float offsetY) {
        // Clamps the ring centre, not its top-left: pendingX/pendingY are the top-left, and
        // offsetX/offsetY are half the ring size.
        touchPoint.set(pendingX + offsetX, pendingY + offsetY);
        boolean clamped = false;

        // The image's on-screen x range is the touch view's centre plus the texture translation,
        // plus or minus half the image width times the scale, inset by 1. For example, width 1000,
        // translation 0, image width 800 and scale 1 give a range of [101, 899].
        if (touchPoint.x > touchView.getWidth() / 2f
                + textureView.getTranslationX()
                + touchView.getMWidth() / 2f * textureView.scale - 1) {
            touchPoint.x = touchView.getWidth() / 2f
                    + textureView.getTranslationX()
                    + touchView.getMWidth() / 2f * textureView.scale - 1;
            clamped = true;
        }
        if (touchPoint.x < touchView.getWidth() / 2f
                + textureView.getTranslationX()
                - touchView.getMWidth() / 2f * textureView.scale + 1) {
            touchPoint.x = touchView.getWidth() / 2f
                    + textureView.getTranslationX()
                    - touchView.getMWidth() / 2f * textureView.scale + 1;
            clamped = true;
        }
        if (touchPoint.y > touchView.getHeight() / 2f
                + textureView.getTranslationY()
                + touchView.getMHeight() / 2f * textureView.scale - 1) {
            touchPoint.y = touchView.getHeight() / 2f
                    + textureView.getTranslationY()
                    + touchView.getMHeight() / 2f * textureView.scale - 1;
            clamped = true;
        }
        if (touchPoint.y < touchView.getHeight() / 2f
                + textureView.getTranslationY()
                - touchView.getMHeight() / 2f * textureView.scale + 1) {
            touchPoint.y = touchView.getHeight() / 2f
                    + textureView.getTranslationY()
                    - touchView.getMHeight() / 2f * textureView.scale + 1;
            clamped = true;
        }
        // Converts the clamped centre back into a top-left position.
        if (clamped) {
            pendingX = touchPoint.x - offsetX;
            pendingY = touchPoint.y - offsetY;
        }

        // Second pass keeps the centre inside the texture view itself, 1 pixel from each edge.
        if (pendingX + offsetX < 1) {
            pendingX = -offsetX + 1;
        }
        if (pendingX + offsetX > textureView.getWidth() - 1) {
            pendingX = textureView.getWidth() - offsetX - 1;
        }
        if (pendingY + offsetY < 1) {
            pendingY = -offsetY + 1;
        }
        if (pendingY + offsetY > textureView.getHeight() - 1) {
            pendingY = textureView.getHeight() - offsetY - 1;
        }

        colorCaptureRingView.setX(pendingX);
        colorCaptureRingView.setY(pendingY);
    }

    private void applyHairItem(HairAdapter.HairItem item) {
        if (item == null) {
            textureView.reloadColorTexture();
            return;
        }

        // Kind -1 reloads the texture, 1 uses the item's image, 2 uses its custom colour, and any
        // other kind leaves the texture unchanged.
        switch (item.kind) {
            case -1:
                textureView.reloadColorTexture();
                break;
            case 1:
                textureView.setColorTexture(item.getImagePath());
                break;
            case 2:
                textureView.setColorTexture(item.customColor);
                break;
            default:
                break;
        }
    }

    private int toPaletteCode(int source) {
        // Sources 1 and 2 map to 2, the only code applyPaletteColor and previewPaletteColor act
        // on; source 3 maps to 1; anything else maps to -1.
        switch (source) {
            case 1:
            case 2:
                return 2;
            case 3:
                return 1;
            default:
                return -1;
        }
    }

    private int toColorSource(int kind) {
        // Kind 1 maps to source 3 and kind 2 maps to source 1. In a round trip through
        // toPaletteCode, only kind 2 comes back as the applied code 2.
        switch (kind) {
            case 1:
                return 3;
            case 2:
                return 1;
            default:
                return 0;
        }
    }
}
