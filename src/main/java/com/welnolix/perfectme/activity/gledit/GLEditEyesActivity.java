/*
 * Drives an eye-retouch screen. A row of five effect menus chooses which AutoEyesType slot the
 * seek bars edit, and a colour list and palette set the eye colour. Each change is pushed to the
 * texture view as a FaceHistoryBean, which undo and redo replay. A drag records a history entry at
 * touch start, posts live value updates to the render thread, and at touch end fills in the final
 * value and recomputes pro usage. Pro usage is rebuilt from the stored intensities of other faces
 * plus the live values, and it decides the unlock path that the done and manual-editor flows pass
 * on. Static fields set by launch carry the source bitmap and entry flags into the new instance.
 */
package com.welnolix.perfectme.activity.gledit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.activity.CoreActivity;
import com.welnolix.perfectme.adapter.GlEyeColorsAdapter;
import com.welnolix.perfectme.adapter.GlEyeMenusAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.MenuBean;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.data.ProPriceManager;
import com.welnolix.perfectme.databinding.ActivityGlEditEyesBinding;
import com.welnolix.perfectme.edit.AutoEyesType;
import com.welnolix.perfectme.edit.EditCategory;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.face.FaceDetector;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.LocationHelper;
import app.util6.ThreadUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.colorcapture.ColorCaptureRingPView;
import com.welnolix.perfectme.view.palette.PaletteBuilder;
import com.welnolix.perfectme.view.palette.PaletteController;
import com.welnolix.perfectme.view.palette.PaletteListener;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the chosen menu in selectedMenu and its position in the inherited faceCount. Every value
 * read and every history record here uses faceCount as the AutoEyesType index.
 */
public class GLEditEyesActivity extends GLBasicsFaceActivity {
    /**
     * These are static so launch can set them before the activity exists. Together they let
     * onFaceDetectReady divert to the manual editor at most once per launch.
     */
    private static boolean fromCoreActivity;
    private static boolean identifyRetried;
    /**
     * Bitmaps handed over by launch. They outlive the instance until clearCachedBitmaps runs on
     * save.
     */
    private static Bitmap manualBitmap;
    private static Bitmap coreBitmap;
    private ActivityGlEditEyesBinding binding;
    private GlEyeMenusAdapter menuAdapter;
    private GlEyeColorsAdapter colorAdapter;
    private List<MenuBean> menuBeans;
    private MenuBean selectedMenu;

    /**
     * Set while pro usage is rebuilt, when the whiten or vivid slot is non-zero. updateProMarks
     * turns these flags into menu badges.
     */
    private boolean whitenUsedPro;
    private boolean vividUsedPro;
    /**
     * Read from the intent extra written by launch. When true, startFaceDetect always chooses the
     * pro unlock path.
     */
    private boolean manualUsedPro;

    private PaletteController colorPicker;
    /**
     * The COLOR value captured when the palette opens. Cancelling restores it, and confirming uses
     * it as the history entry's starting value.
     */
    private int colorBeforePicker;

    public static Bitmap getManualBitmap() {
        return manualBitmap;
    }

    public static Bitmap getCoreBitmap() {
        return coreBitmap;
    }

    /**
     * Tapping the manual tab asks openManualEditor to capture the current edit before leaving.
     */
    private void initModeButtons() {
        binding.autoTitle.setSelected(true);
        binding.manualTitle.setSelected(false);
        binding.manualTitle.setOnClickListener(v -> openManualEditor(true));
    }

    private void initHideButton() {
        faceIcon.setOnClickListener(v -> {
            onFaceSelected(binding.textureView, binding.touchView);
            faceIcon.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * List order matters: positions 2 and 3 must stay whiten and vivid, because updateProMarks and
     * the pro flags address them by index. The fourth argument of those two menus is the negation
     * of LocationHelper's isChinaUser.
     */
    private void initMenus() {
        menuBeans = new ArrayList<>();
        MenuBean brightenEye = new MenuBean(130, getString(2131886638), 
            2131232046, false, "brighteye");
        menuBeans.add(brightenEye);
        
        MenuBean detail = new MenuBean(131, getString(2131886640),
            2131232048, false, "details");
        menuBeans.add(detail);
        
        MenuBean whiten = new MenuBean(132, getString(2131886643),
            2131232050, !LocationHelper.getInstance().isChinaUser(), "whiten");
        menuBeans.add(whiten);
        
        MenuBean vivid = new MenuBean(135, getString(2131886642),
            2131232049, !LocationHelper.getInstance().isChinaUser(), "vivid");
        menuBeans.add(vivid);
        
        MenuBean brightenEyeColor = new MenuBean(133, getString(2131886639),
            2131232047, false, "color");
        menuBeans.add(brightenEyeColor);
        
        menuAdapter = new GlEyeMenusAdapter(this);
        menuAdapter.setMenus(menuBeans);
        menuAdapter.setListener(menuItemListener);
        // The first menu is selected through the listener with isUserClick false, which sets
        // selectedMenu and faceCount without logging. This works because menuItemListener is a
        // field initialiser and is already assigned when onCreate runs.
        menuItemListener.onMenuClick(0, menuBeans.get(0), false);
        menuAdapter.selectItem(menuBeans.get(0));
        
        binding.rvAutoItemMenu.setLayoutManager(new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        SimpleItemAnimator animator = (SimpleItemAnimator) binding.rvAutoItemMenu.getItemAnimator();
        if (animator != null) {
            // Turning off change animations lets the notifyItemChanged calls from updateProMarks
            // redraw rows in place.
            animator.setSupportsChangeAnimations(false);
        }
        binding.rvAutoItemMenu.setAdapter(menuAdapter);
        
        colorAdapter = new GlEyeColorsAdapter(this);
        colorAdapter.setListener(colorItemListener);
        // Preselects the first colour entry before any face value is synced.
        colorAdapter.setSelectedPosition(0);
        
        binding.rvColorItems.setAdapter(colorAdapter);
        binding.rvColorItems.setLayoutManager(new CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        HorizontalDecoration decoration = new HorizontalDecoration(
            DensityUtil.dpToPx(20.0f), DensityUtil.dpToPx(30.0f), DensityUtil.dpToPx(30.0f));
        binding.rvColorItems.addItemDecoration(decoration);
    }

    private void initSeekBars() {
        // The main bar serves the brighten, detail, whiten and vivid menus. A drag records the
        // starting value at touch start, updates live while moving, and commits the final value at
        // touch end.
        binding.seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
                recordSeekChange();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLEditEyesActivity.this.showProgressTip(progress, bar.getMax());
                    binding.textureView.postToRenderThread(() -> {
                        // Progress becomes a value by dividing by 100, so 42 becomes 0.42. The
                        // menu check runs when the runnable executes on the render thread, not
                        // when it is posted.
                        if (isWhitenSelected() || isBrightenSelected() || isDetailSelected() || isVividSelected()) {
                            AutoEyesType.updateValue(faceCount, progress / 100.0f);
                            binding.textureView.onFrameUpdate();
                        }
                    });
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                commitAdjustment();
            }
        });
        
        // Same drag protocol as the main bar, but values are written only while the colour menu is
        // selected.
        binding.seekBarColor.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar bar) {
                recordSeekChange();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLEditEyesActivity.this.showProgressTip(progress, bar.getMax());
                    binding.textureView.postToRenderThread(() -> {
                        if (isColorSelected()) {
                            AutoEyesType.updateValue(faceCount, progress / 100.0f);
                            binding.textureView.onFrameUpdate();
                        }
                    });
                }
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar bar) {
                commitAdjustment();
            }
        });
    }

    private void initColorCapture() {
        // Bounds for the capture ring, in touchView coordinates. Each bound is the touchView
        // centre plus the texture translation, plus or minus half the texture's content size (view
        // size minus twice the offset) times scale, pulled in by one pixel. Example: touchView
        // width 1000, translation 0, texture width 1000, offsetX 100 and scale 1 give getTop 500 -
        // 400 + 1 = 101 and getBottom 500 + 400 - 1 = 899.
        binding.colorCaptureRingView.setLimitCallback(new ColorCaptureRingPView.LimitCallback() {
            @Override
            public float getLeft() {
                return binding.touchView.getHeight() / 2.0f + binding.textureView.getTranslationY() + 
                    (binding.textureView.getHeight() - binding.textureView.offsetY * 2.0f) / 2.0f * binding.textureView.scale - 1.0f;
            }

            @Override
            public float getTop() {
                return binding.touchView.getWidth() / 2.0f + binding.textureView.getTranslationX() - 
                    (binding.textureView.getWidth() - binding.textureView.offsetX * 2.0f) / 2.0f * binding.textureView.scale + 1.0f;
            }

            @Override
            public float getRight() {
                return binding.touchView.getHeight() / 2.0f + binding.textureView.getTranslationY() - 
                    (binding.textureView.getHeight() - binding.textureView.offsetY * 2.0f) / 2.0f * binding.textureView.scale + 1.0f;
            }

            @Override
            public float getBottom() {
                return binding.touchView.getWidth() / 2.0f + binding.textureView.getTranslationX() + 
                    (binding.textureView.getWidth() - binding.textureView.offsetX * 2.0f) / 2.0f * binding.textureView.scale - 1.0f;
            }
        });
        
        // Forwards the ring's touch sequence to the texture view's pointer handlers. Cancel calls
        // onAfterDraw and end calls updateCenter.
        binding.colorCaptureRingView.setTextureViewCallback(new ColorCaptureRingPView.TouchListener() {
            @Override
            public void start(MotionEvent event) {
                binding.textureView.onPointerDown(event);
            }

            @Override
            public void cancel() {
                binding.textureView.onAfterDraw();
            }

            @Override
            public void move(MotionEvent event, boolean inside, boolean outside) {
                binding.textureView.onTouchMove(event, inside, outside);
            }

            @Override
            public void end() {
                binding.textureView.updateCenter();
            }
        });
        
        // sampleColorAtTouch delivers its colour later on the UI thread, so getColor here reads
        // whatever colour the ring already holds. On an inside event the ring is hidden and that
        // colour is passed to the palette through recall.
        binding.colorCaptureRingView.setPointerEventListener(new ColorCaptureRingPView.PointerEventListener() {
            @Override
            public void onPointerEvent(PointF point, boolean inside) {
                sampleColorAtTouch();
                if (inside) {
                    clearColorPicker();
                    colorPicker.recall(binding.colorCaptureRingView.getColor());
                }
            }
        });
    }

    private void initViews() {
        initSeekBars();
        initColorCapture();
        initMenus();
        initModeButtons();
    }

    /**
     * The ids match those given to MenuBean in initMenus. All five checks return false before any
     * menu has been selected.
     */
    private boolean isBrightenSelected() {
        return selectedMenu != null && selectedMenu.id == 130;
    }

    private boolean isColorSelected() {
        return selectedMenu != null && selectedMenu.id == 133;
    }

    private boolean isDetailSelected() {
        return selectedMenu != null && selectedMenu.id == 131;
    }

    private boolean isVividSelected() {
        return selectedMenu != null && selectedMenu.id == 135;
    }

    private boolean isWhitenSelected() {
        return selectedMenu != null && selectedMenu.id == 132;
    }

    /**
     * True only when the pro SKU is not unlocked and isChinaUser is false, so users for whom
     * isChinaUser is true never see pro badges.
     */
    private boolean isProLocked() {
        return !ProPriceManager.isSkuUnlocked("com.welnolix.perfectme.faceretouch") && !LocationHelper.getInstance().isChinaUser();
    }

    /**
     * Deduplicated tags for the pro features in use. clickDone passes this list to checkProAccess.
     */
    private final ArrayList<String> autoEventNames = new ArrayList<>();
    /** AutoEyesType ordinal -> SaveEvent ordinal of its "save with" event (read by AutoEyesType.sendEvent). */
    public static final Map<Integer, Integer> saveIndexMap = new HashMap<>();

    static {
        // Builds the map by name: a type named X maps to the ordinal of SaveEvent.EYES_X. If any
        // name lacks a matching SaveEvent constant, valueOf throws IllegalArgumentException during
        // class initialisation.
        for (app.beauty2.AutoEyesType type : app.beauty2.AutoEyesType.values()) {
            saveIndexMap.put(type.ordinal(), SaveEvent.valueOf("EYES_" + type.name()).ordinal());
        }
    }

    /**
     * Ordinals of the six SaveEvent constants for eye effects, in a fixed-size list.
     */
    public static List<Integer> eyeEffectOrdinals = Arrays.asList(
        SaveEvent.EYES_BRIGHTEN.ordinal(), 
        SaveEvent.EYES_DETAIL.ordinal(), 
        SaveEvent.EYES_WHITEN.ordinal(), 
        SaveEvent.EYES_VIVID.ordinal(), 
        SaveEvent.EYES_COLOR_INTENSITY.ordinal(), 
        SaveEvent.EYES_COLOR.ordinal()
    );
    
    /**
     * Indexed by slot ordinal. Only positions 2 and 3 hold a purchase item, so only the whiten
     * slot (item EYES_WHITEN) and the vivid slot (item EYES_COLOR) produce pro tags.
     */
    private final List<PurchaseItem> autoEventTypes = Arrays.asList(
        null, null, PurchaseItem.EYES_WHITEN, PurchaseItem.EYES_COLOR, null, null
    );

    /**
     * Hides the capture ring and calls makeCurrent on the texture view.
     */
    private void clearColorPicker() {
        binding.colorCaptureRingView.hide();
        binding.textureView.makeCurrent();
    }

    /**
     * A badge shows only while the feature has been used and the SKU is still locked. Both rows
     * are re-bound so any change in either flag is drawn.
     */
    private void updateProMarks() {
        menuBeans.get(2).usedPro = whitenUsedPro && isProLocked();
        menuBeans.get(3).usedPro = vividUsedPro && isProLocked();
        menuAdapter.notifyItemChanged(2);
        menuAdapter.notifyItemChanged(3);
    }

    /**
     * Does nothing while the ring is hidden. The picked colour arrives through a callback and is
     * moved onto the UI thread before the ring is updated.
     */
    private void sampleColorAtTouch() {
        if (binding.colorCaptureRingView.getVisibility() != View.VISIBLE) {
            return;
        }
        
        binding.textureView.pickEyeAt(
            binding.colorCaptureRingView.getTouchP().x, 
            binding.colorCaptureRingView.getTouchP().y, 
            color -> ThreadUtil.runOnUiThread(() -> binding.colorCaptureRingView.setColor(color))
        );
    }

    /**
     * The colour bar shows only for the colour menu with a concrete colour. It is hidden for the
     * none and palette entries, shown when nothing is selected, and hidden for every other menu.
     */
    private void updateColorSeekBarVisibility() {
        if (isColorSelected()) {
            GlEyeColorsAdapter.ColorItem colorItem = colorAdapter.getSelectedItem();
            if (colorItem != null) {
                if (colorItem.isNone() || colorItem.isPalette()) {
                    binding.seekBarColor.setVisibility(View.GONE);
                } else {
                    binding.seekBarColor.setVisibility(View.VISIBLE);
                }
            } else {
                binding.seekBarColor.setVisibility(View.VISIBLE);
            }
        } else {
            binding.seekBarColor.setVisibility(View.GONE);
        }
    }

    private void syncColorSelection() {
        if (isColorSelected()) {
            // The COLOR slot holds a packed colour int rather than an intensity. A selected
            // position of -1 means no list entry matches, for example a palette colour, so the
            // list does not scroll.
            int colorValue = (int) AutoEyesType.COLOR.getValue();
            colorAdapter.selectByColor(colorValue);
            if (colorAdapter.getSelectedPosition() != -1) {
                binding.rvColorItems.smoothScrollToPosition(colorAdapter.getSelectedPosition());
            }
        }
    }

    /**
     * A value becomes progress by multiplying by 100 and truncating, so 0.357 becomes 35. The
     * colour menu swaps the main bar for the colour list, and the colour bar's visibility is
     * settled afterwards.
     */
    private void updateSeekBarProgress() {
        if (isColorSelected()) {
            binding.seekBar.setVisibility(View.GONE);
            binding.rvColorItems.setVisibility(View.VISIBLE);
            binding.seekBarColor.setProgress((int) (AutoEyesType.values()[faceCount].getValue() * 100.0f));
        } else {
            binding.seekBar.setVisibility(View.VISIBLE);
            binding.rvColorItems.setVisibility(View.GONE);
            binding.seekBar.setProgress((int) (AutoEyesType.values()[faceCount].getValue() * 100.0f));
        }
        updateColorSeekBarVisibility();
    }

    /**
     * Merges the live slot values into the pro state. Each non-zero slot with a purchase item adds
     * the tag "<event type>_auto_<item name>" once, and slots 2 and 3 also set the whiten and
     * vivid flags.
     */
    public void addUsedValueEvents() {
        AutoEyesType[] values = AutoEyesType.values();
        for (AutoEyesType eyesType : values) {
            if (eyesType.getValue() != 0.0d && autoEventTypes.get(eyesType.ordinal()) != null) {
                String eventTag = AutoEyesType.getEventType() + "_auto_" + autoEventTypes.get(eyesType.ordinal()).getName();
                if (!autoEventNames.contains(eventTag)) {
                    autoEventNames.add(eventTag);
                }
                if (eyesType.ordinal() == 2) {
                    whitenUsedPro = true;
                } else if (eyesType.ordinal() == 3) {
                    vividUsedPro = true;
                }
            }
        }
    }

    /**
     * Passed unchanged to every FaceHistoryBean this class builds.
     */
    private final List<Integer> historyIndexes = Arrays.asList(0, 1, 2, 3);

    /**
     * Returns whether any pro tag was collected. The list and both flags are cleared first, so
     * effects set back to zero stop counting.
     */
    private boolean refreshAutoEvents() {
        try {
            autoEventNames.clear();
            whitenUsedPro = false;
            vividUsedPro = false;
            
            // Rebuilds the pro usage from every face's stored intensities. The face whose index
            // equals BaseTextureView.frameCount is skipped, and addUsedValueEvents then adds the live
            // AutoEyesType values instead.
            for (int faceIdx = 0; faceIdx < binding.textureView.faceBeans.size(); ++faceIdx) {
                for (int typeIdx = 0; typeIdx < AutoEyesType.values().length; ++typeIdx) {
                    if (binding.textureView.faceBeans.get(faceIdx).getReshapeIntensitys(EditCategory.EYES)[typeIdx] != 0.0f && autoEventTypes.get(typeIdx) != null) {
                        String eventTag = AutoEyesType.getEventType() + "_auto_" + autoEventTypes.get(typeIdx).getName();
                        if (!autoEventNames.contains(eventTag) && BaseTextureView.frameCount != faceIdx) {
                            autoEventNames.add(eventTag);
                        }
                        if (BaseTextureView.frameCount != faceIdx) {
                            if (typeIdx == 2) {
                                whitenUsedPro = true;
                            } else if (typeIdx == 3) {
                                vividUsedPro = true;
                            }
                        }
                    }
                }
            }
            this.addUsedValueEvents();
            updateProMarks();
            return autoEventNames.size() > 0;
        } catch (Exception e) {
            this.addUsedValueEvents();
            updateProMarks();
            return autoEventNames.size() > 0;
        }
    }

    /**
     * Sets the unlock path to the pro SKU when the manual editor used pro or any auto pro tag
     * exists; otherwise it clears the path. It runs after every commit, undo, redo and resume, and
     * its result is handed to the done and manual-editor flows.
     */
    public boolean startFaceDetect() {
        if (this.manualUsedPro || this.refreshAutoEvents()) {
            this.updateUnlockPath("com.welnolix.perfectme.faceretouch");
            return true;
        }
        this.updateUnlockPath((String) null);
        return false;
    }

    /**
     * Drops both static bitmaps. onEditSaved calls this once saving finishes.
     */
    public static void clearCachedBitmaps() {
        manualBitmap = null;
        coreBitmap = null;
    }

    /**
     * Runs when the palette confirms: shows the capture ring, starting black, then samples the
     * colour under its touch point.
     */
    public void onDetectFailed() {
        this.binding.colorCaptureRingView.show(Color.BLACK);
        this.sampleColorAtTouch();
    }

    /**
     * Opens the palette. It starts on black when the none entry is selected and on the current
     * COLOR value otherwise, and that value is saved for cancelling.
     */
    public void resetFaceState() {
        int values = (int) AutoEyesType.COLOR.getValue();
        GlEyeColorsAdapter.ColorItem colorItem = this.colorAdapter.getSelectedItem();
        int color = (colorItem != null && colorItem.isNone()) ? Color.BLACK : values;
        this.colorBeforePicker = values;
        this.showFaceDetectTutorial().show(color, 1);
        // Hides the editing controls while the palette is open; showSubViews brings them back when
        // it closes.
        this.hideSubViews();
    }

    private void showSubViews() {
        binding.btnUndo.setVisibility(View.VISIBLE);
        binding.btnRedo.setVisibility(View.VISIBLE);
        binding.btnOrigin.setVisibility(View.VISIBLE);
        updateColorSeekBarVisibility();
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space in the layout while the palette is up.
     */
    private void hideSubViews() {
        binding.btnUndo.setVisibility(View.INVISIBLE);
        binding.btnRedo.setVisibility(View.INVISIBLE);
        binding.btnOrigin.setVisibility(View.INVISIBLE);
        binding.seekBarColor.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isFaceViewReady() {
        return false;
    }

    /**
     * Hands the base class this screen's texture view whenever it finds none set.
     */
    @Override
    public void onGlViewMissing() {
        setGlView(binding.textureView);
    }

    /**
     * Shows loading, applies the chosen face's landmarks, and selects the menu at the index
     * applyFaceLandmark returns.
     */
    @Override
    public void onSingleFaceSelected(FaceInfoBean faceInfoBean) {
        setLoadingVisible(true);
        int result = applyFaceLandmark(faceInfoBean, binding.textureView, binding.touchView);
        selectMenu(result);
        menuAdapter.setSelectedPosition(result);
    }

    /**
     * Builds the palette controller on first use and reuses it afterwards, so the listener below
     * is attached once.
     */
    public PaletteController showFaceDetectTutorial() {
        if (this.colorPicker == null) {
            PaletteBuilder builder = new PaletteBuilder(this, binding.paletteP);
            builder.setListener(new PaletteListener() {

                @Override
                public void onStateChanged(boolean show, boolean animated) {
                }

                @Override
                public void onConfirm() {
                    GLEditEyesActivity.this.onDetectFailed();
                }

                @Override
                public void onColorSelected(int color, int oldColor) {
                    // COLOR is put back to its pre-palette value before the history entry is
                    // built. The entry then runs from the old colour to the chosen one, not from
                    // the last live preview.
                    AutoEyesType.COLOR.setValue(colorBeforePicker());
                    GLEditEyesActivity.this.recordColorChange(color);
                    
                    GLEditEyesActivity.this.colorAdapter.selectByColor(color);
                    GLEditEyesActivity.this.setColorValue(color);
                    GLEditEyesActivity.this.clearColorPicker();
                    GLEditEyesActivity.this.colorPicker.hide();
                    GLEditEyesActivity.this.showSubViews();
                }

                private int colorBeforePicker() {
                    return GLEditEyesActivity.this.colorBeforePicker;
                }

                // Live preview while the user browses the palette; no history is recorded.
                @Override
                public void onColorChanged(int color, int oldColor) {
                    GLEditEyesActivity.this.setColorValue(color);
                }

                // Cancelling restores the colour saved when the palette opened and closes both the
                // ring and the palette.
                @Override
                public void onColorRestored(int color, int oldColor) {
                    GLEditEyesActivity.this.setColorValue(colorBeforePicker());
                    GLEditEyesActivity.this.clearColorPicker();
                    GLEditEyesActivity.this.colorPicker.hide();
                    GLEditEyesActivity.this.showSubViews();
                }

                @Override
                public void onPendingCommit() {
                    GLEditEyesActivity.this.clearColorPicker();
                }
            });
            this.colorPicker = builder.build();
        }
        return this.colorPicker;
    }
    /**
     * Writes the packed colour into the COLOR slot and asks the texture view for a face update.
     */
    public void setColorValue(int color) {
        AutoEyesType.COLOR.setValue(color);
        binding.textureView.postFaceUpdate();
    }

    /**
     * The entry starts from the current COLOR value and gets its end value before it is added, so
     * it is complete at once. A seek entry, by contrast, waits for commitAdjustment to fill its
     * end value.
     */
    public void recordColorChange(int color) {
        FaceHistoryBean history = new FaceHistoryBean(AutoEyesType.COLOR.getValue(), AutoEyesType.COLOR.ordinal(), faceCount,
            this.faceCount, historyIndexes);
        history.setPerIndex(history.getCurrentIndex());
        history.setPerMenuIndex(history.getCurrentMenuIndex());
        history.setToValue(color);
        binding.textureView.addHistory(history);
        refreshUndoRedo(binding.textureView);
    }

    /**
     * Does nothing once the activity is finishing or destroyed, or while no dialog exists.
     * Otherwise the dialog is toggled on the UI thread, and only when its state would change.
     */
    public void setLoadingVisible(boolean visible) {
        if (!isFinishing() && !isDestroyed()) {
            if (loadingDialog != null) {
                runOnUiThread(() -> {
                    if (visible) {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        return;
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                });
            }
        }
    }

    /**
     * Re-checks the pro SKU unlock path and refreshes the undo and redo buttons.
     */
    @Override
    public void refreshUnlockState() {
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
        refreshUndoRedo(binding.textureView);
    }

    /**
     * Records the slot value at drag start. The entry's end value stays unset until
     * commitAdjustment writes it at touch end.
     */
    public void recordSeekChange() {
        FaceHistoryBean history = new FaceHistoryBean(AutoEyesType.values()[faceCount].getValue(), faceCount,
            faceCount, this.faceCount, historyIndexes);
        binding.textureView.addHistory(history);
        history.setPerIndex(history.getCurrentIndex());
        history.setPerMenuIndex(history.getCurrentMenuIndex());
        refreshUndoRedo(binding.textureView);
    }

    /**
     * Fills the newest history entry, the one recordSeekChange added at touch start, with the
     * final value. faceCount is remembered as lastFaceIndex for the next undo or redo.
     */
    public void commitAdjustment() {
        onAdjustEnd();
        lastFaceIndex = faceCount;
        if (binding.textureView.historyList.size() > 0) {
            ((FaceHistoryBean) binding.textureView.historyList.get(binding.textureView.historyList.size() - 1))
                .setToValue(AutoEyesType.values()[faceCount].getValue());
        }
        startFaceDetect();
    }

    @Override
    public void showFaces(List<FaceInfoBean> faces) {
        // Loading is shown only for a single face that already has landmarks; several faces also
        // log an analytics event.
        if (faces.size() == 1 && faces.get(0).getLandmark() != null) {
            setLoadingVisible(true);
        }
        
        if (faces.size() > 1) {
            EventLogger.logResource("eyes_auto_multiple");
        }
        onFacesReceived(faces, binding.textureView, binding.touchView);
    }

    /**
     * While a touch is down the texture view is told to show the edited state; the flag is cleared
     * when the touch ends.
     */
    @Override
    public void onTouchStart() {
        binding.textureView.setShowEdited(true);
    }

    @Override
    public void onTouchEnd() {
        binding.textureView.setShowEdited(false);
    }

    /**
     * If FaceDetectState reports ready, the change check is skipped and the manual editor opens
     * with no bitmap and no pro flag.
     */
    private void openManualEditor(boolean checkChanges) {
        if (FaceDetectState.getInstance().isReady()) {
            EventLogger.logResourceUse("eyes_identify_fail_manual");
            checkChanges = false;
        }
        
        if (checkChanges) {
            showProgressDialog();
            // The capture runs asynchronously. The manual editor starts on the UI thread with the
            // captured frame and the current pro flag, and this screen then finishes.
            binding.textureView.captureBitmap(bitmap -> {
                runOnUiThread(() -> {
                    initUnlockTitles();
                    GLEyesManualActivity.start(bitmap, GLEditEyesActivity.this, startFaceDetect());
                    finish();
                });
            });
        } else {
            GLEyesManualActivity.start(null, this, false);
            finish();
        }
    }

    /**
     * Only logs analytics; leaving is handled elsewhere.
     */
    @Override
    public void clickBack() {
        EventLogger.logResourceUse("eyes_back");
        EventLogger.logResourceUse("eyes_auto_back");
    }

    /**
     * Asks checkProAccess to gate saving on the pro SKU only when pro features are in use, and
     * passes the collected tags.
     */
    @Override
    public void clickDone() {
        unlockRequested = false;
        checkProAccess(binding.textureView, 
            this.startFaceDetect() ? "com.welnolix.perfectme.faceretouch" : null, 
            this.autoEventNames, 35, null);
    }

    @Override
    public void onEditSaved() {
        EventLogger.logResourceUse("eyes_done");
        EventLogger.logResourceUse("eyes_auto_done");
        
        // A COLOR value of 0 counts as no colour applied.
        if ((int) AutoEyesType.COLOR.getValue() != 0) {
            EventLogger.logResource("眼睛_color_应用");
        }
        
        int position = colorAdapter.getSelectedPosition();
        // Logs list positions 1 and above with a zero-based suffix, so position 3 logs suffix 2.
        // Position 0 adds no indexed event, and -1 logs the palette event.
        if (position > 0 && position < colorAdapter.getItemCount()) {
            EventLogger.logResource("眼睛_color_应用_" + (position - 1));
        } else if (position < 0) {
            EventLogger.logResource("眼睛_color_应用_调色盘");
        }
        
        // Marks both eye save events only when AutoEyesType reports some use.
        if (AutoEyesType.hasUsed()) {
            EventLogger.logResourceUse("eyes_donewithedit");
            EventLogger.logResourceUse("eyes_auto_donewithedit");
            SaveEvent.EYES_EDIT.setSave(true);
            SaveEvent.EYES_AUTO.setSave(true);
        }
        
        AutoEyesType.sendEvent();
        clearCachedBitmaps();
        GLEyesManualActivity.clearCachedBitmap();
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        return new String[]{"图片_美化眼睛"};
    }

    /**
     * A non-zero whiten or vivid slot adds its event name. The pop-up variant is chosen while
     * unlockRequested is set, and vivid uses the color naming.
     */
    @Override
    protected List<String> getUnlockFeatures() {
        ArrayList<String> logs = new ArrayList<>();
        if (AutoEyesType.values()[AutoEyesType.WHITEN.ordinal()].getValue() != 0.0f) {
            logs.add(unlockRequested ? "paypage_pop_eyes_auto_whiten_enter" : "paypage_eyes_auto_whiten_enter");
        }
        if (AutoEyesType.values()[AutoEyesType.VIVID.ordinal()].getValue() != 0.0f) {
            logs.add(unlockRequested ? "paypage_pop_eyes_auto_color_enter" : "paypage_eyes_auto_color_enter");
        }
        return logs;
    }

    /**
     * Same slot checks and naming as getUnlockFeatures, but for unlock tags.
     */
    @Override
    protected List<String> getUnlockTags() {
        ArrayList<String> tags = new ArrayList<>();
        if (AutoEyesType.values()[AutoEyesType.WHITEN.ordinal()].getValue() != 0.0f) {
            tags.add(unlockRequested ? "paypage_pop_eyes_auto_whiten_unlock" : "paypage_eyes_auto_whiten_unlock");
        }
        if (AutoEyesType.values()[AutoEyesType.VIVID.ordinal()].getValue() != 0.0f) {
            tags.add(unlockRequested ? "paypage_pop_eyes_auto_color_unlock" : "paypage_eyes_auto_color_unlock");
        }
        return tags;
    }

    @Override
    public void prepareUpgrade() {
    }

    /**
     * Saves history for the face at BaseTextureView.frameCount, unless the loading dialog is
     * showing.
     */
    @Override
    public void onPauseCleanup() {
        if (!loadingDialog.isShowing()) {
            binding.textureView.saveHistoryTo(BaseTextureView.frameCount);
        }
    }

    /**
     * The first detection-ready event after a launch from CoreActivity opens the manual editor
     * instead of the base handling. The identify-fail event is logged in both branches.
     */
    @Override
    protected void onFaceDetectReady() {
        if (fromCoreActivity && !identifyRetried) {
            identifyRetried = true;
            openManualEditor(false);
        } else {
            super.onFaceDetectReady();
        }
        EventLogger.logResourceUse("eyes_identify_fail");
    }

    /**
     * Recomputes the unlock path on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startFaceDetect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // binding is set before super.onCreate, so overrides that read it, such as
        // onGlViewMissing, find it assigned if the base class calls them during its own onCreate.
        binding = ActivityGlEditEyesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        
        FaceDetector.DetectOptions options = new FaceDetector.DetectOptions(3, 
            Collections.singletonList(1));
        options.withFlag(true);
        detectOptions = options;
        
        // Written by launch; it lets a pro edit made in the manual editor keep the pro path here.
        manualUsedPro = getIntent().getBooleanExtra("manualUsedPro", false);
        binding.touchView.setBaseSurface(binding.textureView);
        binding.textureView.beautyMode = EditCategory.EYES;
        
        // Slot values are zeroed before initViews, so the initial menu selection shows zero
        // progress.
        AutoEyesType.reset();
        initViews();
        initHideButton();
        
        if (manualBitmap == null) {
            EventLogger.logResourceUse("eyes_enter");
        }
        EventLogger.logResourceUse("eyes_auto_enter");
    }

    /**
     * Shows the hint and resets the texture view's transform.
     */
    @Override
    public void setupFaceEditor() {
        hintText.setVisibility(View.VISIBLE);
        binding.textureView.resetTransform();
    }

    /**
     * Clears history, redo entries and face data, zeroes every slot, then redraws on the render
     * thread so the cleared state is drawn.
     */
    @Override
    public void resetFaceEditor() {
        binding.textureView.historyList.clear();
        binding.textureView.redoList.clear();
        binding.textureView.faceBeans.clear();
        binding.textureView.faceList = null;
        AutoEyesType.reset();
        refreshUndoRedo(binding.textureView);
        binding.textureView.postToRenderThread(() -> binding.textureView.onFrameUpdate());
    }

    /**
     * The first element of the undo result becomes lastFaceIndex and selects that menu only if it
     * is a valid menu position. Pro state is recomputed afterwards.
     */
    @Override
    protected void clickUndo() {
        FaceHistoryBean history = new FaceHistoryBean(
            AutoEyesType.values()[faceCount].getValue(), lastFaceIndex, lastFaceIndex, lastFaceIndex, historyIndexes);
        lastFaceIndex = undoFaceEdit(binding.textureView, history)[0];
        if (lastFaceIndex >= 0 && lastFaceIndex < menuBeans.size()) {
            selectMenu(lastFaceIndex);
        }
        startFaceDetect();
    }

    /**
     * Mirrors clickUndo using the redo result.
     */
    @Override
    protected void clickRedo() {
        FaceHistoryBean history = new FaceHistoryBean(
            AutoEyesType.values()[faceCount].getValue(), lastFaceIndex, lastFaceIndex, lastFaceIndex, historyIndexes);
        lastFaceIndex = redoFaceEdit(binding.textureView, history)[0];
        if (lastFaceIndex >= 0 && lastFaceIndex < menuBeans.size()) {
            selectMenu(lastFaceIndex);
        }
        startFaceDetect();
    }

    @Override
    protected View getContentView() {
        return contentView;
    }

    /**
     * Ignores indices outside the AutoEyesType range. A valid index moves faceCount, the menu
     * highlight, the colour list and the seek bars together.
     */
    private void selectMenu(int index) {
        if (index < 0 || index >= AutoEyesType.values().length) {
            return;
        }
        faceCount = index;
        menuAdapter.setSelectedPosition(index);
        syncColorSelection();
        updateSeekBarProgress();
    }

    /**
     * Each pick records history before changing the value, so undo returns to the previous colour.
     * Choosing none writes colour 0, and the palette entry opens the palette instead.
     */
    private final GlEyeColorsAdapter.ColorSelectListener colorItemListener = new GlEyeColorsAdapter.ColorSelectListener() {
        @Override
        public void onColorSelected(int position, int color) {
            applyColorSelection(position, color);
        }

        @Override
        public void onNoneClick(int position) {
            applyColorSelection(position, 0);
        }

        @Override
        public void onPaletteClick() {
            resetFaceState();
        }
        
        private void applyColorSelection(int position, int color) {
            recordColorChange(color);
            colorAdapter.setSelectedPosition(position);
            setColorValue(color);
            updateColorSeekBarVisibility();
        }
    };

    /**
     * Runs for both programmatic and user selections; analytics are logged only when isUserClick
     * is true.
     */
    private final GlEyeMenusAdapter.MenuClickListener menuItemListener = (position, menu, isUserClick) -> {
        selectedMenu = menu;
        selectMenu(position);
        if (isUserClick && selectedMenu != null) {
            EventLogger.logResourceUse("eyes_auto_" + selectedMenu.innerName);
            if (isColorSelected()) {
                EventLogger.logResource("眼睛_color_点击");
            }
        }
    };

    /**
     * Static state is set before the activity starts, so the new instance reads it in onCreate.
     * identifyRetried is reset on each launch, and the backup bitmap is taken only when the caller
     * is a CoreActivity.
     */
    public static void launch(Bitmap bitmap, Activity activity, boolean usedPro) {
        manualBitmap = bitmap;
        fromCoreActivity = activity instanceof CoreActivity;
        identifyRetried = false;
        if (fromCoreActivity) {
            coreBitmap = PageCache.getInstance().getBackupBitmap();
        }
        Intent intent = new Intent(activity, GLEditEyesActivity.class);
        intent.putExtra("manualUsedPro", usedPro);
        intent.putExtra("func_id", 35);
        activity.startActivity(intent);
    }
}
