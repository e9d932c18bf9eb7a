/*
 * Lets the user apply the cleanser edit by brushing over the image. A CleanserTouchView edits
 * targetMeshView2, which starts from PageCache's backup bitmap, and also receives a hidden origin
 * mesh view. Five buttons pick the brush radius. Undo and redo run inside the touch view and
 * return a bitmap through updateMeshBitmap, which swaps it in on the UI thread. Done waits for a
 * CountdownManager countdown, then writes targetMeshView2's bitmap to PageCache and finishes.
 */
package com.welnolix.perfectme.activity.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import analytics.events.EventLogger;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.marker.ActivityTag;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.data.PageCache;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import com.welnolix.perfectme.util.CountdownManager;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.CleanserTouchView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 洁净编辑页。
 */
public class CleanserActivity extends BasicsEditActivity implements ActivityTag {
    /**
     * Radii are indexed by button position, so position 2 gives 20.
     */
    List<Integer> radiusList = Arrays.asList(10, 15, 20, 25, 30);
    /**
     * Both lists end with iv_cleanser_default, so that view is both the fifth selection indicator
     * and its own click target.
     */
    @BindViews({R.id.iv_cleanser_1, R.id.iv_cleanser_2, R.id.iv_cleanser_3, R.id.iv_cleanser_4, R.id.iv_cleanser_default})
    List<View> viewList;
    @BindViews({R.id.tsv_cleanser_1, R.id.tsv_cleanser_2, R.id.tsv_cleanser_3, R.id.tsv_cleanser_4, R.id.iv_cleanser_default})
    List<View> touchList;
    private CleanserTouchView touchView2;
    private TargetMeshView targetMeshView2;
    private TargetMeshView originMeshView3;
    /**
     * Starts at -1, so the first selectRadius(2) is not treated as a repeat.
     */
    private int selectedIndex = -1;


    private void initViews2() {
        targetMeshView2 = findViewById(R.id.tmv);
        targetMeshView2.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        touchView2 = findViewById(R.id.ctfv);
        touchView2.setTargetMeshView2(targetMeshView2);
        initOriginMesh();

        for (int i = 0; i < touchList.size(); i++) {
            final int index = i;
            touchList.get(i).setOnClickListener(v -> {
                selectRadius(index);
            });
        }

        // Selects position 2 at start, which gives a radius of 20.
        selectRadius(2);
    }

    private void initOriginMesh() {
        originMeshView3 = findViewById(R.id.omtv);
        originMeshView3.setSourceBitmap(PageCache.getInstance().getBackupBitmap());
        touchView2.setOriginTargetMeshView(originMeshView3);
        originMeshView3.setVisibility(View.INVISIBLE);
    }

    public void selectRadius(int pos) {
        // A repeated tap on the selected position changes nothing.
        if (selectedIndex == pos) {
            return;
        }
        selectedIndex = pos;
        for (int i = 0, n = viewList.size(); i < n; i++) {
            viewList.get(i).setSelected(pos == i);
        }
        touchView2.setRadius(radiusList.get(pos));
        touchView2.setNeedShowCircle(true);
    }

    @Override
    protected void clickBack() {
        EventLogger.logResourceUse("FaceEditFaceEdit_Cleanser_back");
    }

    @Override
    protected void clickDone() {
        EventLogger.logConcatenated("FaceEdit", "FaceEdit_Cleanser_done");

        logEvent("album_model_cleanser_done");
        SaveEvent.CLEANSER.setSave(true);
        PageCache.getInstance().stepCounts[9] = 1;
        addSaveBean(null, 9);
        initUnlockTitles();

        CountdownManager.getInstance().startCountdown(300, 300, new CountdownManager.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Runs when the countdown finishes; whatever targetMeshView2 holds at that moment
                // is written to PageCache.
                PageCache.getInstance().updateBitmap(targetMeshView2.bitmap, false);
                checkSaveAndFinish();
                markUnlocked(Collections.singletonList(TutorialType.CLEANSER.getType()));
            }
        });
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.CLEANSER.getType());
    }

    @OnClick(R.id.btn_college)
    public void clickHelp() {
        CollegeActivity.openFromSetting(this, TutorialType.CLEANSER.getType());
    }

    @Override
    protected void clickRedo() {
        // The loading dialog is hidden in updateMeshBitmap when the touch view returns its bitmap.
        if (touchView2.canRedo()) {
            showLoadingDialog();
            touchView2.redo(this::updateMeshBitmap);
        }
    }

    @Override
    protected void clickUndo() {
        if (touchView2.hasCleanses()) {
            showLoadingDialog();
            touchView2.undo(this::updateMeshBitmap);
        }
    }


    /***************编辑的回调 */
    /**
     * 刷新网格位图并回到主线程。
     */
    private void updateMeshBitmap(Bitmap backupBitmap) {
        // Checked before posting, so a finishing page does not post the swap; in that case the
        // dialog is left as it is.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        runOnUiThread(() -> {
            hideLoadingDialog();
            targetMeshView2.bitmap = backupBitmap;
            targetMeshView2.invalidate();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cleanser);
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must come before initViews2, which walks touchList and viewList.
        ButterKnife.bind(this);
        initViews2();
        bindViews();
        EventLogger.logConcatenated("FaceEdit", "FaceEdit_Cleanser");
        logEvent("album_model_cleanser");
    }

    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void refreshUnlockState() {
    }
}
