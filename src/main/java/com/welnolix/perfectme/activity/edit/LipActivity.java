/*
 * Runs the lip-editing screen. It loads EditManager's current bitmap into a visible mesh view and
 * a hidden twin, then finds the face: first by local detection, then from a cached landmark array,
 * and otherwise through an online search the user starts. A face mode kept in ConfigUtils picks
 * size, width, height or brighten (0 to 3). The slider listener, updateUi and clickDone all read
 * that mode. Each slider drag snapshots both meshes so undo and redo move them together, and Done
 * renders the mesh into the new current bitmap.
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
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.facedetect.FaceDetect;
import com.welnolix.perfectme.facedetect.FaceDetectUtil;
import com.welnolix.perfectme.util.ConfigUtils;
import com.welnolix.perfectme.util.FaceUtil;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.LipTouchView;
import com.baidu.idl.facesdk.FaceInfo;
import com.prilaren.googleanalysis.GaManager;

import java.util.ArrayList;
import java.util.List;

public class LipActivity extends BaseEditActivity {
    private TargetMeshView meshView;
    private LipTouchView touchView;
    private TargetMeshView originPicture;
    private SeekBar weightBar;

    private List<ImageView> imageViews;
    private LoadingDialog loadingDialog;

    /**
     * Guards detection so it runs on the first window focus only.
     */
    private boolean isDetectFace;
    /**
     * Set by updateUi just before it moves the slider, so that one resulting progress callback is
     * swallowed rather than applied as a weight.
     */
    private boolean isChangeMode;
    /**
     * Signed slider offset from the last drag release; clickDone uses it to pick the plus or minus
     * analytics event.
     */
    private int seekBarProgress;

    //在线检测部分
    private RelativeLayout mRldetectOnline;
    private TextView mTvDetect;
    private TextView mTvDetectTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lip);
        
        isDetectFace = false;
        isChangeMode = false;
        seekBarProgress = 0;
        loadingDialog = new LoadingDialog(this);

        // All four lip flags start false; clickDone sets only the one for the mode active when
        // Done is pressed.
        ConfigUtils.getInstance().setEditLipsSize(false);
        ConfigUtils.getInstance().setEditLipsWidth(false);
        ConfigUtils.getInstance().setEditLipsHeight(false);
        ConfigUtils.getInstance().setEditLipsBrighten(false);

        initView();
        initEvent();
        initDetectOnline();
    }

    /**
     * Local detection runs on the current bitmap. On failure, a landmark array cached in the
     * FaceDetectUtil singleton is reused; only when none is cached does the screen switch to
     * online mode, hide the controls and show the online-search panel.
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
                    // Cloned so the touch view holds its own array, not the singleton's.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an online search is pending, any key press cancels the waiting state: it shows the
        // failure tip and the detect button again. It returns without calling super, so default
        // key handling is skipped for that press.
        if (FaceDetectUtil.getInstance().isSearchingFace()) {
            touchView.invalidate();
            FaceDetectUtil.getInstance().setSearchingFace(false);
            mTvDetectTip.setText(getResources().getString(R.string.detect_failure));
            mTvDetect.setVisibility(View.VISIBLE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The fullscreen flag above is reapplied on every focus change, but detection starts only
        // on the first gain of focus.
        if (hasFocus && !isDetectFace) {
            isDetectFace = true;
            detectFace();
        }
    }

    //初始化在线检测
    private void initDetectOnline() {
        mRldetectOnline = (RelativeLayout) findViewById(R.id.rl_detect_online);
        mTvDetect = (TextView) findViewById(R.id.tv_detect);
        mTvDetectTip = (TextView) findViewById(R.id.tv_detect_tip);
        // Marks a search as running and hides the button. It then sends the touch view's detection
        // bitmap and center, scale 1.0, and the mesh bitmap's size. Success hides the panel and
        // passes the landmarks to the touch view; failure brings the button back for a retry.
        mTvDetect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                touchView.getRotateAngle();
                mTvDetectTip.setText(LipActivity.this.getResources().getString(R.string.detecting_face));
                FaceDetectUtil.getInstance().setSearchingFace(true);
                mTvDetect.setVisibility(View.INVISIBLE);
                touchView.invalidate();
                FaceDetect.onlineDetect(LipActivity.this, touchView.getDetectBitmap(), touchView.getDetectOnlineCenter(), 1.0f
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
                                mTvDetectTip.setText(LipActivity.this.getResources().getString(R.string.detect_failure));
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
        // Face mode is held in a shared singleton, so it is put back to 0 when this screen ends.
        ConfigUtils.getInstance().setFaceMode(0);
        if (touchView.getLoadingDialog() != null) {
            touchView.getLoadingDialog().dismiss();
        }

        super.onDestroy();
    }

    /**
     * The hidden mesh gets the same bitmap and is linked to the touch view; drags, undo and redo
     * act on it together with the visible mesh.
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
            R.id.iv_height,
            R.id.iv_brighten
        };

        // The slider is set to its neutral 50 before the listener is attached, so no callback
        // fires for that initial value.
        weightBar = (SeekBar) findViewById(R.id.weight_bar);
        originPicture = (TargetMeshView) findViewById(R.id.pic_origin);

        //权重
        weightBar.setProgress(50);
        weightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Outside brighten mode, progress maps around 50. Progress 75 gives (75 - 50) /
                // 100 = 0.25, and 30 gives -0.2. Brighten (mode 3) is skipped here and applied
                // only on release.
                if (isChangeMode) {
                    isChangeMode = false;
                } else {
                    if (ConfigUtils.getInstance().getFaceMode() != 3) {
                        touchView.setWeight((progress - 50) / 100.0f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The visible mesh always pushes a history entry. The hidden one pushes only when
                // it has nothing to undo yet. Both keep a vertex copy in savedVerts.
                meshView.saveHistory();
                meshView.savedVerts = meshView.verts.clone();

                if (!originPicture.canUndo()) {
                    originPicture.saveHistory();
                }
                originPicture.savedVerts = originPicture.verts.clone();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release at 70 stores +20. In brighten mode the raw progress is stored instead,
                // and weight progress / 100 is applied now, so 40 gives 0.4.
                seekBarProgress = seekBar.getProgress() - 50;
                if (ConfigUtils.getInstance().getFaceMode() == 3) {
                    seekBarProgress = seekBar.getProgress();
                    touchView.setWeight(seekBar.getProgress() / 100.0f);
                }
            }
        });

        // The mesh view must be initialised before touchView.init receives it. initOrigin must
        // follow touchView.init because it links the hidden mesh to the touch view.
        meshView = (TargetMeshView) findViewById(R.id.mesh_view);
        meshView.init(EditManager.getInstance().getCurBitmap());

        touchView = (LipTouchView) findViewById(R.id.touch_view);
        touchView.setLoadingDialog(loadingDialog);
        touchView.init(meshView, weightBar, this);

        initOrigin();

        // List positions equal face-mode numbers: 0 size, 1 width, 2 height, 3 brighten.
        imageViews = new ArrayList<>();
        for (int i = 0; i < viewArray.length; i++) {
            imageViews.add((ImageView) findViewById(viewArray[i]));
            if (i == 0) {
                imageViews.get(0).setSelected(true);
                ConfigUtils.getInstance().setFaceMode(0);
            }
        }

        // The loop has already set mode 0, so this call returns at once and leaves isChangeMode
        // false.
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

        findViewById(R.id.ll_brighten).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateUi(3);
            }
        });
    }

    private void updateUi(int index) {
        // Choosing the mode already active does nothing, so the slider is not reset.
        if (ConfigUtils.getInstance().getFaceMode() == index) {
            return;
        }

        isChangeMode = true;
        for (int i = 0; i < imageViews.size(); i++) {
            if (i == index) {
                imageViews.get(i).setSelected(true);
            } else {
                imageViews.get(i).setSelected(false);
            }
        }

        // Entering brighten resets the face infos with 0, and leaving it resets them with 1. This
        // reads the old mode, so it must come before setFaceMode.
        if (index == 3) {
            touchView.resetFaceInfos(0);

        } else {
            if (ConfigUtils.getInstance().getFaceMode() == 3){
                touchView.resetFaceInfos(1);
            }
        }

        ConfigUtils.getInstance().setFaceMode(index);

        // Brighten works from 0 upward; the other modes start from the neutral 50.
        if (index == 3) {
            weightBar.setProgress(0);
        } else {
            weightBar.setProgress(50);
        }


        if (index == 0) {
            GaManager.sendEvent("Face Edit", "FaceEdit_lipssize");
        } else if (index == 1) {
            GaManager.sendEvent("Face Edit", "FaceEdit_lipswidth");
        } else if (index == 2) {
            GaManager.sendEvent("Face Edit", "FaceEdit_lipsheight");
        } else {
            GaManager.sendEvent("Face Edit", "FaceEdit_lipsbright");
        }
    }

    @Override
    public void clickCancel() {
        super.clickCancel();
    }

    @Override
    protected void clickDone() {
        // For size, width and height, an offset above 0 sends the plus event and one below 0 the
        // minus event; an offset of exactly 0 sends neither.
        if (ConfigUtils.getInstance().getFaceMode() == 0) {
            GaManager.sendEvent("Face Edit", "FaceEdit_lipssize_done");
            ConfigUtils.getInstance().setEditLipsSize(true);
            if (seekBarProgress > 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_lipssize_+_done");
            } else if (seekBarProgress < 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_lipssize_-_done");
            }
        } else if (ConfigUtils.getInstance().getFaceMode() == 1) {
            GaManager.sendEvent("Face Edit", "FaceEdit_lipswidth_done");
            ConfigUtils.getInstance().setEditLipsWidth(true);
            if (seekBarProgress > 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_lipswidth_+_done");
            } else if (seekBarProgress < 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_lipswidth_-_done");
            }
        } else if (ConfigUtils.getInstance().getFaceMode() == 2) {
            GaManager.sendEvent("Face Edit", "FaceEdit_lipsheight_done");
            ConfigUtils.getInstance().setEditLipsHeight(true);
            if (seekBarProgress > 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_lipsheight_+_done");
            } else if (seekBarProgress < 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_lipsheight_-_done");
            }
        } else {
            ConfigUtils.getInstance().setEditLipsBrighten(true);
            GaManager.sendEvent("Face Edit", "FaceEdit_lipsbright_done");
        }

        EditManager.getInstance().editedFunc[3] = 1;
        // The mesh view is translated by 0, 0 and scaled to 1 before its bitmap is read. That
        // bitmap then replaces EditManager's current bitmap.
        meshView.translate(0, 0);
        meshView.setScale2(1f);
        Bitmap bitmap = meshView.getMeshBitmap(true);
        EditManager.getInstance().setCurBitmap(bitmap);
        finish();
    }

    @Override
    protected void clickRedo() {
        // Both meshes step once so they stay in step, but only the visible mesh is checked. The
        // slider returns to 50.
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
}
