/*
 * Shared base for face-editing screens: it wires a mesh view showing the original bitmap to a
 * touch view, then runs face detection once the window first gains focus. Detection is a chain in
 * which a local pass on the original bitmap leads to a cached pass on the edit bitmap, whose faces
 * go to the subclass through onFacesDetected; a failed local pass falls back to online detection.
 * Detection and selection flags live in the FaceDataHolder singleton, which this class resets on
 * create and on destroy. Subclasses must set a layout holding the ids looked up here before this
 * onCreate runs, and must implement the two abstract callbacks.
 */
package com.welnolix.perfectme.activity.edit;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.FaceTempBean;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.face.FaceDetectHelper;
import com.welnolix.perfectme.face.FaceDataHolder;
import com.welnolix.perfectme.util.ProVersionManager;
import com.welnolix.perfectme.util.FaceDetectRunner;
import com.welnolix.perfectme.util.ToastUtils;
import com.welnolix.perfectme.view.mesh.TargetMeshView;

import app.sticker.MeshGestureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply onLandmarksReady and onFacesDetected, and may override onSetupFace to run
 * setup after the shared views are bound.
 */
public abstract class FaceBaseActivity extends BaseActivity {

    public List<FaceTempBean> tempFaces = new ArrayList<>();
    public Map<Long, FaceTempBean> tempFaceMap = new HashMap<>();

    public LoadingDialog loadingDialog;

    public MeshGestureView touchView;
    public TargetMeshView meshView;
    public TargetMeshView originMeshView;

    public TextView multiFaceText;
    public ImageView changeFaceView;
    private RelativeLayout detectOnlineLayout;
    private TextView detectText;
    private TextView detectTipText;

    /**
     * Ensures the initial detection starts only on the first focus gain, not on every later one.
     */
    private boolean focusHandled;

    /**
     * Runs last in onCreate, after initViews, so overrides can already use meshView, touchView and
     * the dialog.
     */
    public void onSetupFace() {
    }

    public abstract void onLandmarksReady(int[] landmarks);

    /**
     * Called on the UI thread from onFaceInfoDetected, before the multi-face controls are shown
     * and the loading dialog is hidden.
     */
    public abstract void onFacesDetected(List<FaceInfoBean> faceInfoBeans);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FaceDataHolder is a singleton that outlives this activity, so selection, multi-face and
        // detect-area flags left by an earlier screen are cleared first.
        resetFaceState();
        // initViews dereferences meshView right after looking it up, so the content view with
        // mesh_view must already be set.
        initViews();
        onSetupFace();
    }

    private void resetFaceState() {
        FaceDataHolder.getInstance().setSelectingFace(false);
        FaceDataHolder.getInstance().setMultiFace(false);
        FaceDataHolder.getInstance().setShowDetectArea(false);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this, true);
        loadingDialog.setOutsideCancelable(true);
        meshView = findViewById(R.id.mesh_view);
        meshView.autoFitCenter = true;
        touchView = findViewById(R.id.touch_view);
        multiFaceText = findViewById(R.id.tv_multi_face);
        changeFaceView = findViewById(R.id.tv_change_face);
        detectOnlineLayout = findViewById(R.id.rl_detect_online);
        detectText = findViewById(R.id.tv_detect);
        detectTipText = findViewById(R.id.tv_detect_tip);
        // The older screens' done button (btn_done) keeps the edit through the editor's done path (clickDone).
        View doneButton = findViewById(R.id.btn_done);
        if (doneButton != null) {
            doneButton.setOnClickListener(v -> handleDone());
        }
        // The mesh view starts from the original bitmap held in DataManager, and touchView applies
        // its gestures to it.
        meshView.setImage(DataManager.getInstance().getOriginalBitmap());
        touchView.setTargetMeshView(meshView);
        initOriginView();
        // The multi-face label toggles: while a face is being selected it starts multi-face
        // recognition, otherwise it clears the marks and goes back into selecting mode.
        multiFaceText.setOnClickListener(view -> {
            if (FaceDataHolder.getInstance().isSelectingFace()) {
                startMultiRecognize();
            } else {
                restoreMultiFaceMode();
            }
        });
    }

    private void initOriginView() {
        originMeshView = findViewById(R.id.pic_origin);
        // pic_origin is optional; when present it shows the same original bitmap and is kept
        // INVISIBLE, which still reserves its space in the layout.
        if (null != originMeshView) {
            originMeshView.setImage(DataManager.getInstance().getOriginalBitmap());
            touchView.setOriginTargetMeshView(originMeshView);
            originMeshView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the detection flags in the shared holder so the next screen does not start in a
        // manual or running detection state.
        FaceDataHolder.getInstance().setManualDetect(false);
        FaceDataHolder.getInstance().setShowDetectArea(false);
        FaceDataHolder.getInstance().setDetecting(false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a detection is running, any key cancels it: the flag is cleared, the failure text
        // and retry control appear, and false is returned without calling super, so the base key
        // handling is skipped for that press.
        if (FaceDataHolder.getInstance().isDetecting()) {
            touchView.invalidate();
            FaceDataHolder.getInstance().setDetecting(false);
            detectTipText.setText(getResources().getString(R.string.detect_failure));
            detectText.setVisibility(View.VISIBLE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus arrives after layout, so views have their sizes when detection starts;
        // focusHandled keeps this to a single run.
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            loadingDialog.showLoading();
            runInitialDetect();
        }
    }

    public void runInitialDetect() {
        // The static cancel flag in FaceDetectRunner is reset first so an earlier cancellation
        // does not stop this run. Results come back through runOnUiThread; a failed local pass
        // switches to online detection.
        FaceDetectRunner.canceled = false;
        FaceDetectRunner.detect(this, DataManager.getInstance().getOriginalBitmap(), false, new FaceDetectRunner.Callback() {
            public void getFaceInfoBean(List<FaceInfoBean> faces) {
                runOnUiThread(() -> detectOriginal(faces.size()));
            }

            @Override
            public void competed(boolean success) {
                if (!success) {
                    runOnUiThread(() -> detectOnline());
                }
            }
        });
    }

    // Falls back to the online detection when the local one finds nothing.
    private void detectOnline() {
        // Pro users send the original bitmap, all others the edit bitmap. The callback only hides
        // the loading dialog and shows a network error toast on failure.
        FaceDetectHelper.detectFaces(this, ProVersionManager.getInstance().isProUser()
                ? DataManager.getInstance().getOriginalBitmap() : DataManager.getInstance().getEditBitmap(),
                new FaceDetectHelper.DetectCallback() {
                    @Override
                    public void completed(boolean isSuccess) {
                        dismissLoading();
                        if (!isSuccess) {
                            ToastUtils.INSTANCE.show(getString(R.string.network_error));
                        }
                    }
                });
    }

    private void detectOriginal(int faceCount) {
        // Runs the cached detection on the edit bitmap; its faces go to onFaceInfoDetected on the
        // UI thread, and a failure hides loading and shows a network error.
        FaceDetectRunner.detectCached(this, DataManager.getInstance().getEditBitmap(), new FaceDetectRunner.Callback() {
            public void getFaceInfoBean(List<FaceInfoBean> faces) {
                runOnUiThread(() -> onFaceInfoDetected(faces));
            }

            @Override
            public void competed(boolean success) {
                if (!success) {
                    runOnUiThread(() -> {
                        dismissLoading();
                        ToastUtils.INSTANCE.show(getString(R.string.network_error));
                    });
                }
            }
        });
    }

    private void onFaceInfoDetected(List<FaceInfoBean> faces) {
        ToastUtils.INSTANCE.show(getString(R.string.detect_success));
        onFacesDetected(faces);
        // The change-face and multi-face controls appear only for two or more faces; with one or
        // none they keep their current visibility.
        if (faces.size() > 1) {
            changeFaceView.setVisibility(View.VISIBLE);
            multiFaceText.setVisibility(View.VISIBLE);
        }
        dismissLoading();
    }

    public void dismissLoading() {
        // Detection callbacks can arrive after the activity is finishing or destroyed, so the
        // dialog is only touched while it is alive.
        if (!isFinishing() && !isDestroyed()) loadingDialog.hideLoading();
    }

    public void startMultiRecognize() {
        // Marks recognition as unfinished and asks the helper to find faces in the touch view's
        // detect bitmap around its online center, at scale 1.0 and the source bitmap's size. Found
        // points, one or two, go into the holder and the touch view is redrawn; on failure the
        // points are cleared, selecting mode ends and the multi-face label is hidden.
        FaceDataHolder.getInstance().setRecognizeFinished(false);
        multiFaceText.setText(getString(R.string.multi_recognize));
        FaceDetectHelper.recognizeMultiFaces(this, touchView.getDetectBitmap(), touchView.getDetectOnlineCenter(), 1.0f, meshView.sourceBitmap.getWidth(), meshView.sourceBitmap.getHeight(), new FaceDetectHelper.DetectCallback() {
            @Override
            public void findFace2Points(PointF facePoint, PointF secondFacePoint) {
                FaceDataHolder.getInstance().setRecognizeFinished(false);
                FaceDataHolder.getInstance().setFacePoint(facePoint);
                FaceDataHolder.getInstance().setSecondFacePoint(secondFacePoint);
                touchView.invalidate();
            }

            @Override
            public void findFacePoint(PointF facePoint) {
                FaceDataHolder.getInstance().setRecognizeFinished(false);
                FaceDataHolder.getInstance().setFacePoint(facePoint);
                touchView.invalidate();
            }

            @Override
            public void completed(boolean isSuccess) {
                FaceDataHolder.getInstance().setRecognizeFinished(true);
                if (isSuccess) {
                    multiFaceText.setText(getString(R.string.multi_face));
                } else {
                    FaceDataHolder.getInstance().setManualDetect(false);
                    FaceDataHolder.getInstance().setFacePoint(null);
                    FaceDataHolder.getInstance().setSecondFacePoint(null);
                    FaceDataHolder.getInstance().setSelectingFace(false);
                    touchView.invalidate();
                    multiFaceText.setVisibility(View.GONE);
                    ToastUtils.INSTANCE.show(getString(R.string.photo_detect9));
                }
            }
        });
    }

    public void enableMultiFaceMode() {
        // Ends any detection: recognition counts as finished, the detect area is hidden and the
        // multi-face label is hidden with its default text.
        FaceDataHolder.getInstance().setRecognizeFinished(true);
        FaceDataHolder.getInstance().setDetecting(false);
        FaceDataHolder.getInstance().setShowDetectArea(false);
        multiFaceText.setVisibility(View.GONE);
        multiFaceText.setText(getString(R.string.multi_face));
    }

    public void restoreMultiFaceMode() {
        FaceDataHolder.getInstance().setDetecting(false);
        // Clears the face marks on the mesh view and re-enters selecting mode so the user can pick
        // a face again.
        meshView.clearFaceMarks();
        FaceDataHolder.getInstance().setSelectingFace(true);
        touchView.invalidate();
        multiFaceText.setText(getString(R.string.multi_face));
    }


}
