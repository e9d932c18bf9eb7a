/*
 * Drives a manual brush-retouch screen: the user paints or erases strokes on a touch overlay laid
 * over a GL texture view, which renders the edited image. onCreate binds the views, wires two
 * sliders (one sets the brush radius, the other sets effect strength on the texture view) and
 * registers on the EventBus, which onDestroy undoes. selectMenu switches between paint and eraser
 * and resyncs both sliders from the current radius and strength. Whether touchView holds any
 * strokes decides whether the retouch unlock path is passed on done, on save and when erase is
 * toggled.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.event.MagnifierEvent;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import app.util7.DensityUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFirmTouchView;
import com.welnolix.perfectme.view.texture.FirmTextureView;
import com.applovin.sdk.R;
import analytics.events.EventLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GLFirmActivity extends GLBasicsEraseActivity implements ActivityTag {

    /**
     * Unlock path passed to the pro-access checks whenever at least one stroke exists;
     * refreshUnlockState also checks it directly.
     */
    public static final String FACE_RETOUCH_PATH = "com.welnolix.perfectme.faceretouch";
    @BindView(R.id.texture_view)
    FirmTextureView textureView;
    @BindView(R.id.touch_view)
    GLFirmTouchView touchView;
    @BindView(2131362940)
    BidirectionalSeekBar seekBar;
    @BindView(2131363243)
    BidirectionalSeekBar weightBar;
    @BindView(2131362440)
    ImageView mIvLeft;
    @BindView(2131362690)
    View mLlEraser;
    @BindView(2131363034)
    View mRlStrength;
    @BindViews({2131362712, 2131362690})
    List<View> menuList;
    /**
     * Current tool index into menuList; starts at paint and is overwritten by every selectMenu
     * call.
     */
    public int selectedIndex = 0;

    @Override
    public void onGlViewMissing() {
        // Supplies the texture view as the GL surface when the base class reports it has none.
        setGlView(textureView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set and views bound before super.onCreate, so the bound fields are
        // already non-null while the base class initialises, including in onGlViewMissing if it is
        // called there.
        setContentView(2131558464);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        touchView.setBaseSurface(textureView);
        logEvent("album_model_firm");

        // Initial radius slider value; with the mapping below, 30 gives disp 71 and a radius of
        // dpToPx(28.4).
        seekBar.setProgress(30);
        seekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                onUnlockChanged();
                // The second cursor is shown only while the radius slider is being dragged, and is
                // hidden again here when the drag ends.
                touchView.showCursor2 = false;
                touchView.invalidate();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onOffsetChanged(progress, seekBar.getMax());
                    touchView.showCursor2 = true;
                    // map the slider progress onto the brush radius
                    int disp = (int) (50 + progress * 0.7f);
                    // Example: progress 100 gives disp 120 and radius dpToPx(48); progress 0 gives
                    // dpToPx(20).
                    touchView.setRadius(DensityUtil.dpToPx(disp / 2.5f));
                }
            }
        });

        weightBar.setProgress(100);
        weightBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                onUnlockChanged();
            }

            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onOffsetChanged(progress, seekBar.getMax());
                    // Progress is divided by 100 to get the strength, so 100 gives 1.0; selectMenu
                    // multiplies by 100 again when resyncing.
                    textureView.setStrength(progress / 100.f);
                }
            }
        });
        // Deferred with post so setup runs on the UI thread after the touch view is attached, not
        // in the middle of onCreate.
        touchView.post(() -> touchView.setup(this, textureView));
        textureView.setLoadingDialog(mainDialog);
        textureView.setGlFirmActivity(this);
        EventLogger.logConcatenated("FaceEdit", "faceedit_firm");
        // Paired with the unregister in onDestroy; without this registration magnifierEvent is
        // never delivered.
        EventBus.getDefault().register(this);
        // Applies the initial paint selection and syncs both sliders to the touch view's current
        // radius and the texture view's strength.
        selectMenu(selectedIndex);
        // The eraser button and strength row start invisible and appear only when
        // setEraseEnabled(true) is called.
        setEraseEnabled(false);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_手动去皱"};
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.FIRM.getType());
        showCollegeEntry(TutorialType.FIRM.getType(), null);
    }

    /**
     * Index 0 is paint and 1 is eraser, matching the order of menuList; only the view at that index
     * is marked as selected.
     */
    public void selectMenu(int index) {
        selectedIndex = index;
        for (int idx = 0; idx < menuList.size(); idx++) {
            View view = menuList.get(idx);
            view.setSelected(idx == index);
        }

        float strength = touchView.getRadius();
        // Reverses the slider mapping: radius in px back to dp, then disp = 50 + progress * 0.7.
        float disp = strength / (DensityUtil.dpToPx(100f) / 100f) * 2.5f;
        // Round-trip example: radius dpToPx(28.4) gives disp 71, and (71 - 50) / 0.7 rounds to
        // progress 30, matching the initial slider value.
        seekBar.setProgress(Math.round((disp - 50) / 0.7f));
        // Truncating cast, so a strength of 0.755 shows as 75.
        weightBar.setProgress((int) (textureView.getStrength() * 100));

        if (index == 0) {
            mIvLeft.setImageResource(2131231108);
        } else {
            mIvLeft.setImageResource(2131231110);
        }

        // Flags the touch view to blink its cursor so the tool change is visible, then requests a
        // redraw.
        touchView.blinking = true;
        touchView.invalidate();
    }

    @Override
    public void onTouchStart() {
        // While a finger is down the texture view is told not to show the edited result, and the
        // frame is redrawn on the render thread; onTouchEnd restores it the same way.
        textureView.showEdited = false;
        textureView.postToRenderThread(() -> {
            textureView.onFrameUpdate();
        });
    }

    @Override
    public void onTouchEnd() {
        textureView.showEdited = true;
        textureView.postToRenderThread(() -> {
            textureView.onFrameUpdate();
        });
    }


    @Override
    protected void clickUndo() {
        touchView.undo();
        touchView.updateDrawMode();
        // Once every stroke is undone the paint tool is reselected, which also resyncs both
        // sliders.
        if (touchView.strokes.size() == 0) {
            selectMenu(0);
        }
    }

    @Override
    protected void clickRedo() {
        touchView.redo();
    }

    @OnClick(R.id.iv_eraser)
    public void clickEraser() {
        selectMenu(1);
    }

    @OnClick(R.id.iv_paint)
    public void clickPaint() {
        selectMenu(0);
    }

    @Override
    public void clickDone() {
        // Null means there are no strokes yet, so no retouch unlock path is checked;
        // saveWithOptionalRetouch applies the same rule.
        String unlockPath = touchView.strokes.size() > 0 ? FACE_RETOUCH_PATH : null;
        checkProAccess(textureView, unlockPath,
                new ArrayList<>(Collections.singleton(PurchaseItem.FIRM.getName())),
                39,
                Collections.singletonList(TutorialType.FIRM.getType()));
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("FaceEdit" + "faceedit_firm_back");
    }

    @Override
    public void setEraseEnabled(boolean status) {
        mRlStrength.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
        mLlEraser.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onEraseToggled(boolean erase) {
        // The erase flag itself is ignored; only whether strokes exist decides the retouch state.
        applyFaceRetouch(touchView.strokes.size() > 0);
    }

    @Override
    public void refreshUnlockState() {
        refreshUndoRedo(textureView);
        checkUnlockPath(FACE_RETOUCH_PATH);
    }

    @Subscribe
    public void magnifierEvent(MagnifierEvent e) {
        // Hides the cancel button whenever the magnifier event says the UI should not be shown.
        mIvCancel.setVisibility(e.isShowUI() ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onEditSaved() {
        EventLogger.logConcatenated("FaceEdit", "faceedit_firm_done");
        logEvent("album_model_firm_done");
        // Marks this edit type as saved in the shared SaveEvent enum.
        SaveEvent.FIRM.setSave(true);
    }

    @Override
    public void prepareUpgrade() {
        ArrayList<String> arrayList = new ArrayList<>(Collections.singleton(PurchaseItem.FIRM.getName()));
        setUnlockItems(arrayList);
    }

    public void saveWithOptionalRetouch() {
        String unlockPath = touchView.strokes.size() > 0 ? FACE_RETOUCH_PATH : null;
        updateUnlockPath(unlockPath);
    }
}
