/*
 * Runs the nose-editing screen, with three modes (size, width, height) held as face mode 0 to 2 in
 * ConfigUtils. The current bitmap goes into a visible mesh and a hidden twin. Detection tries
 * local analysis, then a cached landmark array, then a user-started online search. Slider drags
 * snapshot both meshes, undo and redo step them together, and Done renders the visible mesh back
 * to EditManager.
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
import com.welnolix.perfectme.view.touch.NoseTouchView;
import com.baidu.idl.facesdk.FaceInfo;
import com.prilaren.googleanalysis.GaManager;

import java.util.ArrayList;
import java.util.List;

public class NoseActivity extends BaseEditActivity {
    private TargetMeshView meshView;
    private NoseTouchView touchView;
    private TargetMeshView originPicture;
    private SeekBar weightBar;

    private List<ImageView> imageViews;

    private boolean isShot;
    /**
     * Only the first window focus starts detection.
     */
    private boolean isDetectFace;
    /**
     * Tells the slider listener to ignore the progress change caused by a mode switch.
     */
    private boolean isChangeMode;
    /**
     * Offset of the last released slider position from 50, read by clickDone.
     */
    private int seekBarProgress;

    //在线检测部分
    private RelativeLayout mRldetectOnline;
    private TextView mTvDetect;
    private TextView mTvDetectTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nose);
        // The fullscreen flag is set once here, not on each focus change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        isDetectFace = false;
        isChangeMode = false;
        seekBarProgress = 0;
        // clickDone sets back to true only the flag for the mode active at that moment.
        ConfigUtils.getInstance().setEditNoseSize(false);
        ConfigUtils.getInstance().setEditNoseWidth(false);
        ConfigUtils.getInstance().setEditNoseHeight(false);

        initView();
        initEvent();
        initDetectOnline();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key pressed during an online search ends the waiting state: the failure tip and
        // detect button come back. super is not called for that press.
        if (FaceDetectUtil.getInstance().isSearchingFace()) {
            touchView.invalidate();
            FaceDetectUtil.getInstance().setSearchingFace(false);
            mTvDetectTip.setText(getResources().getString(R.string.detect_failure));
            mTvDetect.setVisibility(View.VISIBLE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * If local detection fails, a copy of the cached landmark array is used. With no cache, the
     * screen enters online mode and shows the search panel.
     */
    private void detectFace() {
        FaceUtil.getFace(this, EditManager.getInstance().getCurBitmap(), new FaceUtil.Callback() {
            @Override
            public void onSuccess(FaceInfo faceInfo) {
                touchView.setFaceInfos(faceInfo);
            }

            @Override
            public void onFailure() {
                if (FaceDetectUtil.getInstance().getLandmark() != null) {
                    int[] landmarks = FaceDetectUtil.getInstance().getLandmark().clone();
                    touchView.setLandmark(landmarks);
                    touchView.invalidate();
                } else {
                    FaceDetectUtil.getInstance().setDetectFailed(true);
                    FaceDetectUtil.getInstance().setOnlineDetect(true);
                    hideControlView();
                    mRldetectOnline.setVisibility(View.VISIBLE);
                    touchView.invalidate();
                }
            }
        });
    }

    //初始化在线检测
    private void initDetectOnline() {
        mRldetectOnline = (RelativeLayout) findViewById(R.id.rl_detect_online);
        mTvDetect = (TextView) findViewById(R.id.tv_detect);
        mTvDetectTip = (TextView) findViewById(R.id.tv_detect_tip);
        // Sends the touch view's detection bitmap and center, with scale 1.0 and the mesh bitmap's
        // size. On success the panel closes and the touch view gets the landmarks; on failure the
        // button reappears so the search can be retried.
        mTvDetect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                touchView.getRotateAngle();
                mTvDetectTip.setText(NoseActivity.this.getResources().getString(R.string.detecting_face));
                FaceDetectUtil.getInstance().setSearchingFace(true);
                mTvDetect.setVisibility(View.INVISIBLE);
                touchView.invalidate();
                FaceDetect.onlineDetect(NoseActivity.this, touchView.getDetectBitmap(), touchView.getDetectOnlineCenter(), 1.0f
                        , meshView.bitmap.getWidth(), meshView.bitmap.getHeight(),
                        new FaceDetect.Callback() {
                            @Override
                            public void onSuccess(int[] landmark) {
                                mRldetectOnline.setVisibility(View.GONE);
                                FaceDetectUtil.getInstance().setDetectSuccess(true);
                                FaceDetectUtil.getInstance().setSearchingFace(false);
                                FaceDetectUtil.getInstance().setOnlineDetect(false);
                                touchView.setLandmark(landmark);
                            }

                            @Override
                            public void onFailure() {
                                mTvDetectTip.setText(NoseActivity.this.getResources().getString(R.string.detect_failure));
                                mTvDetect.setVisibility(View.VISIBLE);
                                FaceDetectUtil.getInstance().setSearchingFace(false);
                                touchView.invalidate();
                            }
                        });
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isDetectFace) {
            isDetectFace = true;
            detectFace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The hidden mesh shares the current bitmap and is linked to the touch view.
     */
    private void initOrigin() {
        originPicture = (TargetMeshView) findViewById(R.id.pic_origin);
        originPicture.init(EditManager.getInstance().getCurBitmap());
        touchView.setOriginTargetMeshView(originPicture);
        originPicture.setVisibility(View.INVISIBLE);
    }

    private void initView() {

        int[] viewArray = {
                R.id.iv_size,
                R.id.iv_width,
                R.id.iv_height
        };

        // Progress 50 is set before the listener exists, so it triggers no weight change.
        weightBar = (SeekBar) findViewById(R.id.weight_bar);
        originPicture = (TargetMeshView) findViewById(R.id.pic_origin);

        //权重
        weightBar.setProgress(50);
        weightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every nose mode maps progress around 50: progress 20 gives (20 - 50) / 100 =
                // -0.3.
                if (isChangeMode) {
                    isChangeMode = false;
                } else {
                    touchView.setWeight((progress - 50) / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Before each drag the visible mesh always saves history. The hidden mesh saves
                // only if it cannot undo yet. Both copy their vertices into savedVerts.
                meshView.saveHistory();
                meshView.savedVerts = meshView.verts.clone();

                if (!originPicture.canUndo()) {
                    originPicture.saveHistory();
                }
                originPicture.savedVerts = originPicture.verts.clone();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release at 35 stores -15, which later selects the minus event.
                seekBarProgress = seekBar.getProgress() - 50;
            }
        });

        // The mesh is initialised before the touch view receives it, and initOrigin runs after
        // touchView.init because it links the hidden mesh to the touch view.
        meshView = (TargetMeshView) findViewById(R.id.mesh_view);
        meshView.init(EditManager.getInstance().getCurBitmap());

        touchView = (NoseTouchView) findViewById(R.id.touch_view);
        touchView.init(meshView, weightBar);

        initOrigin();

        // List index equals face mode: 0 size, 1 width, 2 height. Because the loop already sets
        // mode 0, the updateUi(0) call below returns early.
        imageViews = new ArrayList<>();
        for (int i = 0; i < viewArray.length; i++) {
            imageViews.add((ImageView) findViewById(viewArray[i]));
            if (i == 0) {
                imageViews.get(0).setSelected(true);
                ConfigUtils.getInstance().setFaceMode(0);
            }
        }

        updateUi(0);

        findViewById(R.id.ll_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUi(0);
            }
        });

        findViewById(R.id.ll_height).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUi(2);
            }
        });

        findViewById(R.id.ll_width).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUi(1);
            }
        });

    }

    private void updateUi(int index) {
        // Re-selecting the active mode leaves the slider and weight untouched.
        if (ConfigUtils.getInstance().getFaceMode() == index) {
            return;
        }

        // Set before the slider moves, so the listener skips that one change.
        isChangeMode = true;
        for (int i = 0; i < imageViews.size(); i++) {
            if (i == index) {
                imageViews.get(i).setSelected(true);
            } else {
                imageViews.get(i).setSelected(false);
            }
        }

        ConfigUtils.getInstance().setFaceMode(index);

        weightBar.setProgress(50);

        if (index == 0) {
            GaManager.sendEvent("Face Edit", "FaceEdit_nosesize");
        } else if (index == 1) {
            GaManager.sendEvent("Face Edit", "FaceEdit_nosewidth");
        } else {
            GaManager.sendEvent("Face Edit", "FaceEdit_noseheight");
        }
    }

    @Override
    public void clickCancel() {
        super.clickCancel();
    }

    @Override
    protected void clickDone() {
        // The else branch covers mode 2, height. An offset of exactly 0 sends only the base event.
        if (ConfigUtils.getInstance().getFaceMode() == 0) {
            GaManager.sendEvent("Face Edit", "FaceEdit_nosesize_done");
            ConfigUtils.getInstance().setEditNoseSize(true);
            if (seekBarProgress > 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_nosesize_+_done");
            } else if (seekBarProgress < 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_nosesize_-_done");
            }
        } else if (ConfigUtils.getInstance().getFaceMode() == 1) {
            GaManager.sendEvent("Face Edit", "FaceEdit_nosewidth_done");
            ConfigUtils.getInstance().setEditNoseWidth(true);
            if (seekBarProgress > 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_nosewidth_+_done");
            } else if (seekBarProgress < 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_nosewidth_-_done");
            }
        } else {
            GaManager.sendEvent("Face Edit", "FaceEdit_noseheight_done");
            ConfigUtils.getInstance().setEditNoseHeight(true);
            if (seekBarProgress > 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_noseheight_+_done");
            } else if (seekBarProgress < 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_noseheight_-_done");
            }
        }

        // After the view is translated by 0, 0 and scaled to 1, its mesh bitmap replaces
        // EditManager's current bitmap and the screen closes.
        EditManager.getInstance().editedFunc[3] = 1;
        meshView.translate(0, 0);
        meshView.setScale2(1f);
        Bitmap bitmap = meshView.getMeshBitmap(true);
        EditManager.getInstance().setCurBitmap(bitmap);
        finish();
    }

    @Override
    protected void clickRedo() {
        // Redo steps both meshes once and returns the slider to 50; only the visible mesh's redo
        // state is checked.
        if (meshView.canRedo()) {
            meshView.redoOnce(false);
            originPicture.redoOnce(false);
            weightBar.setProgress(50);
        }
    }

    @Override
    protected void clickUndo() {
        // Undo also steps both meshes, gated by the visible mesh alone.
        if (meshView.canUndo()) {
            meshView.undoOnce(false);
            originPicture.undoOnce(false);
            weightBar.setProgress(50);
        }
    }
}
