/*
 * Drives the brighten-eyes face edit screen: a seek bar sets the brighten amount on
 * BrightenEyesTextureView, while GLBaseFaceTouchView works over the same surface. Detected faces
 * arrive through showFaces, and picking one in onSingleFaceSelected loads its scaled landmarks
 * into both views and restores the bar from the per-face level stored at index
 * BaseTextureView.frameCount. Holding a touch renders the unedited image and releasing shows the
 * edit again. On done, the pro check gets the unlock key only when the bar is off zero, and
 * onEditSaved logs what was saved.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.edit.PurchaseItem;
import app.beauty2.TutorialType;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.util.AlbumUtil;
import com.welnolix.perfectme.view.gltouch.GLBaseFaceTouchView;
import com.welnolix.perfectme.view.texture.BrightenEyesTextureView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLBrightenEyesActivity extends GLBasicsFaceActivity {
    @BindView(2131363680)
    SeekBar seekBar;
    @BindView(R.id.texture_view)
    BrightenEyesTextureView textureView;
    @BindView(R.id.touch_view)
    GLBaseFaceTouchView touchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns on hardware acceleration for the window before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(2131558460);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        showCollegeEntry(TutorialType.BRIGHTEN.getType(), null);

        touchView.setBaseSurface(textureView);
        logEvent("album_model_brighten");
        detectOptions.withFlag(true);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply a value, so the setProgress call in onSingleFaceSelected
                // does not push the restored level back; the amount is progress over 100, so
                // progress 40 gives 0.4.
                if (fromUser) {
                    onOffsetChanged(progress, seekBar.getMax());
                    textureView.setBrighten(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag records the unlock key, and releasing the bar lets the base
                // class re-evaluate the unlock state.
                updateUnlockPath("com.welnolix.perfectme.faceretouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onUnlockChanged();
            }
        });

        // The face icon puts the screen back into its hint state: the detect state is flagged, the
        // hint is shown, the slider panel is hidden, the texture transform is reset and the touch
        // overlay is redrawn.
        faceIcon.setOnClickListener((v -> {
            FaceDetectState.getInstance().setFlagged(true);
            hintText.setVisibility(View.VISIBLE);
            panelView.setVisibility(View.INVISIBLE);
            textureView.resetTransform();
            touchView.invalidate();
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshUnlockState() {
        refreshUndoRedo(textureView);
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    @Override
    public void onTouchStart() {
        // While a finger is down the texture renders without the edit for comparison, and
        // onTouchEnd turns it back on; postRender queues a redraw after each switch.
        textureView.showEdited = false;
        textureView.postRender();
    }

    @Override
    public void onTouchEnd() {
        textureView.showEdited = true;
        textureView.postRender();
    }


    @Override
    public void prepareUpgrade() {

    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.BRIGHTEN.getType());
    }

    @Override
    public void resetFaceEditor() {
        // Unlike the face icon click, this leaves the panel visibility as it is.
        hintText.setVisibility(View.VISIBLE);
        textureView.resetTransform();
    }

    @Override
    public void onPauseCleanup() {
    }

    @Override
    public void clickBack() {
        EventLogger.logEvent("faceedit_brighten_back");
    }

    @Override
    public void setupFaceEditor() {

    }

    @Override
    protected void clickUndo() {

    }

    @Override
    protected void clickRedo() {

    }

    @Override
    public void clickDone() {
        // The unlock key is passed only if the brighten bar moved off zero; at zero the pro check
        // receives null instead.
        checkProAccess(textureView, seekBar.getProgress() != 0 ? "com.welnolix.perfectme.faceretouch" : null,
                new ArrayList<>(Collections.singletonList(PurchaseItem.BRIGHTEN.getName())), 35,
                Collections.singletonList(TutorialType.BRIGHTEN.getType()));
    }

    @Override
    public void onEditSaved() {
        EventLogger.logCategoryEvent("Face_Edit", "savewithbrighten");
        // The done event needs a nonzero bar, while the album event depends only on AlbumUtil
        // reporting album mode.
        if (seekBar.getProgress() != 0) {
            EventLogger.logEvent("faceedit_brighten_done");
        }
        if (AlbumUtil.isAlbumModel()) {
            EventLogger.logEvent("album_model_brighten_done");
        }
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean faceInfoBean) {
        // The same array handed to scaleCoords is the one stored as the texture view's landmarks.
        dismissDialogs();
        int[] landmarkInt = faceInfoBean.getLandmarkInt();
        textureView.scaleCoords(landmarkInt);
        textureView.landmarks = landmarkInt;
        touchView.setLandmark(faceInfoBean.getLandmarkInt());
        List<FaceInfoBean> faces = textureView.faceList;
        // fill in the landmarks of the current face if it has none yet
        if (faces != null && faces.size() > BaseTextureView.frameCount && textureView.faceList.get(BaseTextureView.frameCount).getLandmark() == null) {
            // The face entry at index frameCount receives landmarks that went through another
            // scaleCoords call.
            FaceInfoBean original = textureView.faceList.get(BaseTextureView.frameCount);
            int[] landmarks = faceInfoBean.getLandmarkInt();
            textureView.scaleCoords(landmarks);
            original.setLandmarkInt(landmarks);
        }
        textureView.releaseSurfaces();
        touchView.invalidate();
        panelView.setVisibility(View.VISIBLE);
        // The bar is restored from this face's stored level: 0.4 becomes 40, and the int cast
        // drops any fraction.
        seekBar.setProgress((int) (textureView.brightenLevels[BaseTextureView.frameCount] * 100));
    }

    @Override
    public void showFaces(List<FaceInfoBean> faces) {
        // With exactly one face it is chosen automatically; releaseSurfaces is posted so it runs
        // after the current callback finishes.
        if (faces.size() == 1) {
            textureView.landmarks = faces.get(0).getLandmarkInt();
            faceIcon.post(() -> {
                textureView.releaseSurfaces();
            });
        }
        dismissDialogs();
        // Both views get the full face list; with a single face its landmarks were already set
        // above.
        touchView.setFaces(faces);
        textureView.setFaces(faces);
    }
}
