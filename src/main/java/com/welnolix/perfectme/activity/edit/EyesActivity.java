/*
 * Runs the eye reshaping editor, where a seek bar warps the current bitmap through a mesh view for
 * one of three modes: size, width or height. The touch view is bound to the visible mesh, to a
 * hidden copy of the same image and to the seek bar. Each bar change is turned into a weight for
 * the touch view. Face landmarks come from local detection the first time the window gains focus;
 * if that fails and no cached landmarks exist, an online detection panel is shown. Done writes the
 * mesh bitmap back to the shared edit state and logs which mode and direction were applied.
 */
package com.welnolix.perfectme.activity.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.facedetect.FaceDetect;
import com.welnolix.perfectme.facedetect.FaceDetectUtil;
import com.welnolix.perfectme.util.ConfigUtils;
import com.welnolix.perfectme.util.FaceUtil;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.EyesTouchView;
import com.baidu.idl.facesdk.FaceInfo;
import com.prilaren.googleanalysis.GaManager;

import java.util.ArrayList;
import java.util.List;

public class EyesActivity extends BaseEditActivity{
    private SeekBar  weightBar;
    private TargetMeshView originPicture;
    private List<ImageView> imageViews;
    private TargetMeshView meshView;
    private EyesTouchView touchView;
    private TextView mTvDetect,mTvDetectTip;
    private RelativeLayout mRldetectOnline;

    /**
     * Set by updateUi just before it resets the bar to 50, so the listener ignores the change that
     * reset triggers instead of applying it as a weight.
     */
    private boolean isChangeMode;

    //记录SeekBar相对中间位置的调节量
    private int seekBarProgress;

    /**
     * Ensures face detection starts only once, even though window focus can be gained many times.
     */
    private boolean isDetectFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eyes);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The three per-mode edited flags are cleared on entry; clickDone sets only the one for
        // the mode active at that moment.
        isDetectFace = false;
        isChangeMode = false;
        seekBarProgress = 0;
        ConfigUtils.getInstance().setEditEyesSize(false);
        ConfigUtils.getInstance().setEditEyesWidth(false);
        ConfigUtils.getInstance().setEditEyesHeight(false);
        initView();
        initEvent();
        initDetectOnline();
    }

    /**
     * Detects the face in the current bitmap and passes the result to the touch view, which needs
     * face data to place the eye warp.
     */
    private void detectFace() {
        FaceUtil.getFace(this, EditManager.getInstance().getCurBitmap(), new FaceUtil.Callback() {
            @Override
            public void onSuccess(FaceInfo faceInfo) {
                touchView.setFaceInfos(faceInfo);
            }

            @Override
            public void onFailure() {
                // Falls back to the cached landmarks. A clone is passed so the touch view does not
                // hold the same array as the shared detector.
                if(FaceDetectUtil.getInstance().getLandmark()!=null){
                    int[] landmark = FaceDetectUtil.getInstance().getLandmark().clone();
                    touchView.setLandmark(landmark);
                    touchView.invalidate();
                }else {
                    // With no face and no cached landmarks, the detector is marked as failed and
                    // set for online detection, and the editing controls give way to the online
                    // panel.
                    FaceDetectUtil.getInstance().setDetectFailed(true);
                    FaceDetectUtil.getInstance().setOnlineDetect(true);
                    hideControlView();
                    mRldetectOnline.setVisibility(View.VISIBLE);
                    touchView.invalidate();
                }

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Detection waits for the first focus gain rather than running in onCreate.
        if (hasFocus && !isDetectFace) {
            isDetectFace = true;
            detectFace();
        }
    }

    private void initDetectOnline() {
        mRldetectOnline = findViewById(R.id.rl_detect_online);
        mTvDetect = findViewById(R.id.tv_detect);
        mTvDetectTip = findViewById(R.id.tv_detect_tip);
        mTvDetect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchView.getRotateAngle();
                mTvDetectTip.setText(getResources().getString(R.string.detecting_face));
                // While the searching flag is set, onKeyDown treats any key as a cancel for this
                // search rather than passing it on.
                FaceDetectUtil.getInstance().setSearchingFace(true);
                mTvDetect.setVisibility(View.INVISIBLE);
                touchView.invalidate();
                // Sends the touch view's detection bitmap and chosen centre, together with the
                // mesh bitmap's size, to online detection at a scale of 1.0.
                FaceDetect.onlineDetect(EyesActivity.this, touchView.getDetectBitmap(), touchView.getDetectOnlineCenter(), 1.0f, meshView.bitmap.getWidth(), meshView.bitmap.getHeight(),  new FaceDetect.Callback() {
                    @Override
                    public void onSuccess(int[] landmark) {
                        // On success the panel is closed and all three detector flags are cleared
                        // before the landmarks are handed to the touch view.
                        mRldetectOnline.setVisibility(View.GONE);
                        FaceDetectUtil.getInstance().setDetectSuccess(true);
                        FaceDetectUtil.getInstance().setSearchingFace(false);
                        FaceDetectUtil.getInstance().setOnlineDetect(false);

                        touchView.setLandmark(landmark);
                    }
                    @Override
                    public void onFailure() {
                        // On failure the failure tip and the retry button come back, and searching
                        // stops; the panel stays open.
                        mTvDetectTip.setText(getResources().getString(R.string.detect_failure));
                        mTvDetect.setVisibility(View.VISIBLE);
                        FaceDetectUtil.getInstance().setSearchingFace(false);
                        touchView.invalidate();
                    }
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Builds a second, invisible mesh view over the same bitmap and links it to the touch view;
     * undo and redo step it together with meshView.
     */
    private void initOrigin() {
        originPicture = findViewById(R.id.pic_origin);
        originPicture.init(EditManager.getInstance().getCurBitmap());
        touchView.setOriginTargetMeshView(originPicture);
        originPicture.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        int[] ids = new int[]{R.id.iv_size, R.id.iv_width, R.id.iv_height};

        weightBar = findViewById(R.id.weight_bar);
        originPicture = findViewById(R.id.pic_origin);
        // 50 is the neutral position: progress is read as an offset from 50, so this starts with
        // no warp.
        weightBar.setProgress(50);
        weightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isChangeMode) {
                    isChangeMode = false;
                } else {
                    // Maps progress to a signed weight; for example, progress 80 gives (80 - 50) /
                    // 100 = 0.3, and 20 gives -0.3.
                    touchView.setWeight((progress - 50) / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Each drag pushes an undo entry and snapshots the vertices as they stood before
                // it, to serve as the base for this drag.
                meshView.saveHistory();
                meshView.savedVerts = meshView.verts.clone();

                // The hidden copy gets a history entry only when it has none yet, but its vertices
                // are snapshotted on every drag.
                if (!originPicture.canUndo()) {
                    originPicture.saveHistory();
                }
                originPicture.savedVerts = originPicture.verts.clone();
            }

            // Keeps the bar's final offset from centre, for example 65 gives 15, so clickDone can
            // log a "+" or "-" result.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //SeekBar滑动
                seekBarProgress = seekBar.getProgress() - 50;

            }
        });

        meshView = findViewById(R.id.mesh_view);
        meshView.init(EditManager.getInstance().getCurBitmap());

        touchView = findViewById(R.id.touch_view);
        touchView.init(meshView, weightBar);

        initOrigin();

        imageViews = new ArrayList<>();

        // Index order must match the mode numbers: 0 is size, 1 is width, 2 is height.
        for (int i = 0; i < ids.length; i++) {
            imageViews.add(findViewById(ids[i]));
            if (i == 0) {
                imageViews.get(0).setSelected(true);
                ConfigUtils.getInstance().setFaceMode(0);
            }
        }

        // The loop has already set face mode 0, so this call sees no change and leaves the bar
        // alone.
        updateUi(0);

        findViewById(R.id.ll_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUi(0);
            }
        });

        findViewById(R.id.ll_height).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUi(2);
            }
        });

        findViewById(R.id.ll_width).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUi(1);
            }
        });
    }

    /**
     * Acts only when the mode changes. It moves the selection highlight, stores the mode, resets
     * the bar to neutral and logs the mode chosen.
     */
    private void updateUi(int mode) {
        if (ConfigUtils.getInstance().getFaceMode() != mode) {
            isChangeMode = true;

            for (int i = 0; i < imageViews.size(); i++) {
                if (i == mode) {
                    imageViews.get(i).setSelected(true);
                } else {
                    imageViews.get(i).setSelected(false);
                }
            }
            ConfigUtils.getInstance().setFaceMode(mode);
            weightBar.setProgress(50);
            if(mode==0){
                GaManager.sendEvent("Face Edit","FaceEdit_eyessize");
            }else if(mode==1){
                GaManager.sendEvent("Face Edit","FaceEdit_eyeswidth");
            }else {
                GaManager.sendEvent("Face Edit","FaceEdit_eyesheight");
            }
        }
    }

    @Override
    public void clickCancel() {
        super.clickCancel();
    }

    /**
     * Logs the active mode and, from the sign of seekBarProgress, the direction; for example,
     * offset 15 in mode 1 logs the width "+" event. An offset of 0 logs no direction.
     */
    @Override
    protected void clickDone() {
        //点击保存
        if (ConfigUtils.getInstance().getFaceMode() == 0) {
            GaManager.sendEvent("Face Edit","FaceEdit_eyessize_done");
            ConfigUtils.getInstance().setEditEyesSize(true);
            if (seekBarProgress>0){
                GaManager.sendEvent("Face Edit","FaceEdit_eyessize_+_done");
            } else if (seekBarProgress<0){
                GaManager.sendEvent("Face Edit","FaceEdit_eyessize_-_done");
            }
        } else if (ConfigUtils.getInstance().getFaceMode() == 1) {
            GaManager.sendEvent("Face Edit","FaceEdit_eyeswidth_done");
            ConfigUtils.getInstance().setEditEyesWidth(true);
            if (seekBarProgress>0){
                GaManager.sendEvent("Face Edit","FaceEdit_eyeswidth_+_done");
            } else if (seekBarProgress<0){
                GaManager.sendEvent("Face Edit","FaceEdit_eyeswidth_-_done");
            }
        }else {
            GaManager.sendEvent("Face Edit","FaceEdit_eyesheight_done");
            ConfigUtils.getInstance().setEditEyesHeight(true);
            if (seekBarProgress>0){
                GaManager.sendEvent("Face Edit","FaceEdit_eyesheight_+_done");
            } else if (seekBarProgress<0){
                GaManager.sendEvent("Face Edit","FaceEdit_eyesheight_-_done");
            }
        }

        // Slot 3 of the shared edited-function array marks the eye edit as applied.
        EditManager.getInstance().editedFunc[3] = 1;
        // Resets the mesh view's translation to 0,0 and its scale to 1 before the warped bitmap is
        // read out.
        meshView.translate(0,0);
        meshView.setScale2(1f);
        Bitmap curBitmap = meshView.getMeshBitmap(true);
        EditManager.getInstance().setCurBitmap(curBitmap);
        finish();
    }

    @Override
    protected void clickRedo() {
        // Both meshes step together so the hidden copy stays in step with the visible one, and the
        // bar returns to neutral for the next drag.
        if (meshView.canRedo()) {
            meshView.redoOnce(false);
            originPicture.redoOnce(false);
            weightBar.setProgress(50);
        }
    }

    @Override
    protected void clickUndo() {
        if (meshView.canUndo()) {
            meshView.undoOnce(false);
            originPicture.undoOnce(false);
            weightBar.setProgress(50);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKey = false;
        // During an online search a key press cancels it and returns false; otherwise the key goes
        // to the base class as usual.
        if(FaceDetectUtil.getInstance().isSearchingFace()){
            touchView.invalidate();
            FaceDetectUtil.getInstance().setSearchingFace(false);
            mTvDetectTip.setText(getResources().getString(R.string.detect_failure));
            mTvDetect.setVisibility(View.VISIBLE);
        }else {
            isKey = super.onKeyDown(keyCode,event);
        }
        return isKey;
    }


}
