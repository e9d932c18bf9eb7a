/*
 * Runs the eye-bag retouch screen. After face detection, the chosen face's landmarks are scaled
 * into the texture view's coordinates, and a slider sets the effect strength for the current
 * frame. showFaces and onSingleFaceSelected both pass landmarks to the texture and touch views,
 * and the slider panel appears only once a single face is selected. Touching the image shows the
 * unedited picture until release, and done sends the retouch path to the pro-access check only
 * when the slider is not at zero.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.view.gltouch.GLBaseFaceTouchView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.perfectme.view.texture.EyeBagTextureView;
import com.applovin.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLEyeBagActivity extends GLBasicsFaceActivity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate, through
     * GLEyeBagActivity_ViewBinding.
     */
    @BindView(R.id.texture_view)
    EyeBagTextureView textureView;
    @BindView(R.id.touch_view)
    GLBaseFaceTouchView touchView;
    @BindView(R.id.seekBar)
    SeekBar seekBar;

    @Override
    public void setupFaceEditor() {
        // Shows the hint and resets the texture transform, the same state that a click on the face
        // icon restores.
        this.hintText.setVisibility(View.VISIBLE);
        this.textureView.resetTransform();
    }

    @Override
    public void resetFaceEditor() {
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean faceInfoBean) {
        int[] scaledLandmark = faceInfoBean.getLandmarkInt();
        this.textureView.scaleCoords(scaledLandmark);
        this.textureView.landmarkPoints = scaledLandmark;
        this.touchView.setLandmark(faceInfoBean.getLandmarkInt());
        dismissDialogs();
        // The checks run left to right, so get is reached only when the list exists and has an
        // entry at frameCount. That entry receives scaled landmarks only if it has none yet.
        if (this.textureView.faceList != null && this.textureView.faceList.size() > BaseTextureView.frameCount && this.textureView.faceList.get(BaseTextureView.frameCount).getLandmark() == null) {
            FaceInfoBean info = this.textureView.faceList.get(BaseTextureView.frameCount);
            int[] landmark = faceInfoBean.getLandmarkInt();
            this.textureView.scaleCoords(landmark);
            info.setLandmarkInt(landmark);
        }
        this.textureView.releaseSurfaces();
        this.touchView.invalidate();
        this.panelView.setVisibility(View.VISIBLE);
        // The slider is restored from this frame's stored strength; for example, 0.45 shows as 45.
        this.seekBar.setProgress((int) (this.textureView.strengths[BaseTextureView.frameCount] * 100.0f));
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("Face_Editeyebag_back");
    }

    @Override
    public void prepareUpgrade() {
    }

    @Override
    public void clickDone() {
        String bodyStr = null;
        // At progress 0, null is passed in place of the retouch path.
        if (seekBar.getProgress() != 0) {
            bodyStr = "com.welnolix.perfectme.faceretouch";
        }

        checkProAccess(textureView, bodyStr, new ArrayList(Collections.singleton(PurchaseItem.EYEBAG.getName())), 35, Collections.singletonList(TutorialType.EYEBAG.getType()));
    }

    @Override
    public void refreshUnlockState() {
        refreshUndoRedo(textureView);
    }

    @Override
    public void onEditSaved() {
        EventLogger.logConcatenated("Face_Edit", "eyebag_done");
        logEvent("album_model_eyebag_done");
        SaveEvent.EYES_BAG.setSave(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enable hardware acceleration
        getWindow().setFlags(16777216, 16777216);
        setContentView((int) R.layout.activity_glface_eye_bag);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showCollegeEntry(TutorialType.EYEBAG.getType(), null);
        this.touchView.setBaseSurface(this.textureView);

        EventLogger.logConcatenated("Face_Edit", "eyebag_enter");
        logEvent("album_model_eyebag");

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                GLEyeBagActivity.this.onUnlockChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the retouch path as soon as a drag starts, before any value has changed.
                GLEyeBagActivity.this.updateUnlockPath("com.welnolix.perfectme.faceretouch");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    GLEyeBagActivity.this.onOffsetChanged((float) progress, seekBar.getMax());
                    // Progress 60 becomes strength 0.6.
                    GLEyeBagActivity.this.textureView.setStrength(((float) progress) / 100.0f);
                }
            }
        });
        // Flags the detection state and puts the screen back into the hint-visible, panel-hidden
        // state with the transform reset.
        this.faceIcon.setOnClickListener(view -> {
            FaceDetectState.getInstance().setFlagged(true);
            hintText.setVisibility(View.VISIBLE);
            panelView.setVisibility(View.INVISIBLE);
            textureView.resetTransform();
            touchView.invalidate();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void clickRedo() {
    }

    @Override
    protected void clickUndo() {
    }

    @Override
    public void onGlViewMissing() {
        setGlView(this.textureView);
    }

    @Override
    public void onPauseCleanup() {
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.EYEBAG.getType());
    }

    @Override
    public void onTouchStart() {
        // The flag is changed on the UI thread, then a frame update is queued on the render thread
        // so the change gets drawn; while touching, the unedited image is shown.
        this.textureView.showEdited = false;
        this.textureView.postToRenderThread((Runnable) (new Runnable() {
            public void run() {
                GLEyeBagActivity.this.textureView.onFrameUpdate();
            }
        }));
    }

    @Override
    public void onTouchEnd() {
        // Releasing the touch restores the edited image in the same way.
        this.textureView.showEdited = true;
        this.textureView.postToRenderThread((Runnable) (new Runnable() {
            public void run() {
                GLEyeBagActivity.this.textureView.onFrameUpdate();
            }
        }));
    }

    @Override
    public void showFaces(List<FaceInfoBean> faceInfoBeans) {
        // With exactly one face, its landmarks are scaled and go straight to the texture view. The
        // surface release is posted so it runs after the current UI work.
        if (faceInfoBeans.size() == 1) {
            int[] scaledLandmark = ((FaceInfoBean) faceInfoBeans.get(0)).getLandmarkInt();
            this.textureView.scaleCoords(scaledLandmark);
            this.textureView.landmarkPoints = scaledLandmark;
            this.faceIcon.post(() -> textureView.releaseSurfaces());
        }
        // Dialogs close and both views receive the full face list, whatever its size.
        dismissDialogs();
        this.touchView.setFaces(faceInfoBeans);
        this.textureView.setFaces(faceInfoBeans);
    }
}
