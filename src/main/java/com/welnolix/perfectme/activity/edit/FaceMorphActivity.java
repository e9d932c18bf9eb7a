/*
 * Face morph screen: it detects faces on the edit bitmap, keeps the landmarks of a single face as
 * the source face, and on a template choice warps the edit bitmap toward that template's
 * landmarks. A photo from the album is run through the same detection; if it holds exactly one
 * face, it is saved as a new template and the list is reloaded. State is shared through
 * singletons: FaceDataHolder for selection and detection flags, FaceMorphRepository for the
 * template list, face list and chosen photo path, FaceMorph for the two landmark sets, and
 * DataManager for the bitmaps. Done renders the mesh view into the edit bitmap and opens
 * SaveActivity; onDestroy clears the shared morph state.
 */
package com.welnolix.perfectme.activity.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.analytics.event.EventReporter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.SaveActivity;
import com.welnolix.perfectme.activity.alximageloader.choose.photo.ChoosePhotoActivity;
import com.welnolix.perfectme.adapter.MorphAdapter;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.FaceMorphBean;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.FaceMorphRepository;
import com.welnolix.perfectme.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import com.welnolix.perfectme.face.FaceDetectHelper;
import com.welnolix.perfectme.face.FaceDataHolder;
import com.welnolix.perfectme.util.ProVersionManager;
import com.welnolix.perfectme.util.FaceMorph;
import com.welnolix.perfectme.util.FaceDetectRunner;
import com.welnolix.perfectme.util.AssetBitmapLoader;
import com.welnolix.perfectme.util.ImageLoader;
import com.welnolix.perfectme.util.BitmapUtils;
import app.util6.ExecutorHolder;
import com.welnolix.perfectme.util.ToastUtils;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.MorphTouchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceMorphActivity extends BaseActivity {
    @BindView(R.id.rv_morph)
    RecyclerView mRvMorph;
    @BindView(R.id.iv_add_morph)
    ImageView mIvAddMorph;
    /**
     * meshView shows the image being edited; originMeshView is a hidden copy handed to the touch
     * view.
     */
    TargetMeshView meshView, originMeshView;
    MorphTouchView morphTouchView;
    public LoadingDialog loadingDialog;

    private TextView multiFaceText;
    private ImageView changeFaceView;

    MorphAdapter morphAdapter;

    RelativeLayout detectOnlineLayout;
    TextView detectText;
    TextView detectTipText;
    /**
     * Limits the automatic detection to the first time the window gains focus.
     */
    private boolean isFirstFocus;

    /**
     * True from the start of a template morph until its result or failure is handled.
     */
    public boolean isMasking;
    /**
     * True while a photo chosen from the album is being detected; it routes onPhotoFacesDetected
     * to saving a template instead of setting the face being edited.
     */
    public boolean isFromPhoto = false;


    /**
     * The base class hooks below are left empty here; this screen's done path is onDone.
     */
    @Override
    public void onMenuClick() {
        //leave empty
    }

    @Override
    public void clickCancel() {
        super.clickCancel();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    protected void onPostProcess() {

    }

    @Override
    protected void onDone() {
        recordEdit(null, -1, null);
        EventReporter.reportDetail("done", "mask", "", String.valueOf(morphAdapter.selectedPosition));
        meshView.moveTo(0.0f, 0.0f);
        meshView.setScale(1.0f);
        // The render and the bitmap writes run on the shared executor; only the screen change is
        // posted back to the UI thread.
        ExecutorHolder.getInstance().getExecutor().submit(() -> {
            ProVersionManager.getInstance().setFeatureUsed(true);
            EventReporter.report("home_page", "morph_done");
            // Sets the edit flag at index 3 in DataManager before the result bitmap replaces the
            // edit bitmap.
            DataManager.getInstance().editFlags[3] = 1;
            Bitmap saveBitmap = meshView.getResultBitmap(false);
            DataManager.getInstance().setEditBitmap(saveBitmap);
            runOnUiThread(() -> {
                Intent intent = new Intent(FaceMorphActivity.this, SaveActivity.class);
                startActivity(intent);
                finish();
            });
            // Still on the executor thread, this caching runs after the SaveActivity start has
            // been posted, so it does not delay the screen change.
            BitmapUtils.cacheOriginal(this, DataManager.getInstance().getOriginalBitmap(), null);
        });
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onReset() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 20 matches pickPhoto. The album screen passes its choice through the
        // repository path, not through the result intent, and pickPhoto clears that path first, so
        // a cancelled pick leaves null and nothing is loaded.
        if (requestCode == 20 && FaceMorphRepository.getInstance().getPhotoPath() != null) {
            loadPhoto();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and ButterKnife binds mRvMorph and mIvAddMorph before initMeshViews
        // runs, which needs both.
        setContentView(R.layout.activity_face_morph);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        isFirstFocus = false;
        isMasking = false;
        initMeshViews();
        initEditViews();
        initDetectViews();
        loadingDialog = new LoadingDialog(this, true);
        loadingDialog.setOutsideCancelable(true);

        // Unlocks editing in the shared holder for this screen.
        FaceDataHolder.getInstance().setEditLocked(false);
    }

    private void initDetectViews() {
        detectOnlineLayout = findViewById(R.id.rl_detect_online);
        detectText = findViewById(R.id.tv_detect);
        detectTipText = findViewById(R.id.tv_detect_tip);

        // The retry control restarts a face search around the point chosen on the touch view.
        detectText.setOnClickListener(v -> morphPoint());
    }

    /**
     * Marks detection as running and hides the retry control, then sends the touch view's detect
     * bitmap and center, at scale 1.0 and the source size, to the helper. A found point is stored
     * and drawn; on completion the running flag is cleared, success hides the detect layout and
     * failure clears the manual flag and point and shows the retry control.
     */
    private void morphPoint() {
        morphTouchView.getRotateAngle();

        detectTipText.setText(getResources().getString(R.string.detecting_face));
        FaceDataHolder.getInstance().setDetecting(true);
        detectText.setVisibility(View.INVISIBLE);
        morphTouchView.invalidate();

        Bitmap maskBitmap = morphTouchView.getDetectBitmap();
        Point scalePoint = morphTouchView.getDetectOnlineCenter();

        FaceDetectHelper.detectFaceAt(this, maskBitmap, scalePoint, 1.0f, meshView.sourceBitmap.getWidth(), meshView.sourceBitmap.getHeight(), new FaceDetectHelper.DetectCallback() {
            @Override
            public void findFacePoint(PointF point) {
                FaceDataHolder.getInstance().setFacePoint(point);
                morphTouchView.invalidate();
            }

            @Override
            public void completed(boolean isSuccess) {
                FaceDataHolder.getInstance().setDetecting(false);
                if (isSuccess) {
                    detectOnlineLayout.setVisibility(View.GONE);
                } else {
                    FaceDataHolder.getInstance().setManualDetect(false);
                    FaceDataHolder.getInstance().setFacePoint(null);
                    detectTipText.setText(getResources().getString(R.string.detect_failure));
                    detectText.setVisibility(View.VISIBLE);
                    ToastUtils.INSTANCE.show(getString(R.string.photo_detect9));
                }
                morphTouchView.invalidate();
            }
        });
    }

    private void initMeshViews() {
        // The list is built first because the change-face listener below changes the adapter.
        // setMorphing(true) marks the repository as in use until onDestroy clears it, and the face
        // list and selection flags are reset.
        initMorphList();
        FaceDataHolder.getInstance().setMultiFace(false);

        FaceMorphRepository.getInstance().setMorphing(true);
        FaceDataHolder.getInstance().setFaceList((List<FaceInfoBean>) null);
        FaceDataHolder.getInstance().setSelectingFace(false);
        FaceDataHolder.getInstance().setShowDetectArea(false);

        mIvAddMorph.setOnClickListener(v -> {
        });

        multiFaceText = findViewById(R.id.tv_multi_face);
        changeFaceView = findViewById(R.id.tv_change_face);
        originMeshView = findViewById(R.id.pic_origin);
        meshView = findViewById(R.id.mesh_view);

        // Unlike the base screen, morphing works on the edit bitmap, not the original.
        meshView.initImage(DataManager.getInstance().getEditBitmap(), true);
        morphTouchView = findViewById(R.id.touch_view);
        // The touch view drives meshView, runs in morph mode and gets a reference to this
        // activity.
        morphTouchView.bindMeshView(meshView);
        morphTouchView.morphMode = true;
        morphTouchView.setActivity(this);
        initOriginView();

        // Change face: selects list position 1, puts the edit bitmap back, clears the source
        // landmarks so applyMorphTemplate returns early until a new face is chosen, and enters
        // selecting mode with the multi-face control shown.
        changeFaceView.setOnClickListener(v -> {
            morphAdapter.selectedPosition = 1;
            morphAdapter.notifyDataSetChanged();
            meshView.setImage(DataManager.getInstance().getEditBitmap());
            FaceMorph.getInstance().face1 = null;
            meshView.resetView();
            FaceDataHolder.getInstance().setSelectingFace(true);
            multiFaceText.setVisibility(View.VISIBLE);
            morphTouchView.invalidate();
        });

    }

    /**
     * pic_origin is required here: there is no null check, so a layout without it fails on the
     * next line.
     */
    private void initOriginView() {
        originMeshView = findViewById(R.id.pic_origin);
        originMeshView.setImage(DataManager.getInstance().getEditBitmap());
        morphTouchView.setOriginTargetMeshView(originMeshView);
        originMeshView.setVisibility(View.INVISIBLE);
    }

    private void initMorphList() {
        // A horizontal list whose adapter shares the repository's template list; saveMorphResult
        // appends to that same list before reloadData.
        mRvMorph.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        morphAdapter = new MorphAdapter(this, FaceMorphRepository.getInstance().getMorphList());
        mRvMorph.setAdapter(morphAdapter);
    }

    @Override
    protected void onDestroy() {
        // Clears every piece of shared morph state this screen set, so a later screen starts
        // without a face list, landmarks or selected face.
        FaceMorphRepository.getInstance().setMorphing(false);
        FaceDataHolder.getInstance().setFaceList((List<FaceInfoBean>) null);
        FaceMorph.getInstance().face1 = null;
        FaceDataHolder.getInstance().setMorphActive(false);
        FaceDataHolder.getInstance().setSelectedFace((FaceInfoBean) null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a detection runs, a key press cancels it and returns false without calling super,
        // so the base key handling is skipped for that press.
        if (FaceDataHolder.getInstance().isDetecting()) {
            morphTouchView.invalidate();
            FaceDataHolder.getInstance().setDetecting(false);
            detectTipText.setText(getResources().getString(R.string.detect_failure));
            detectText.setVisibility(View.VISIBLE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Switches to manual face detection and shows the detect layout.
     */
    final void reloadMorph() {
        // Hides loading, switches on manual detection and the detect area, and shows the detect
        // layout so the user can pick a face by hand.
        if (!isFinishing() && !isDestroyed()) {
            loadingDialog.hideLoading();
        }
        FaceDataHolder.getInstance().setManualDetect(true);
        FaceDataHolder.getInstance().setShowDetectArea(true);
        enterDetectMode();
        detectOnlineLayout.setVisibility(View.VISIBLE);
        morphTouchView.invalidate();
        dismissLoadingIfAlive();
    }

    /**
     * On the first focus, detects the faces of the current image.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus runs detection on the edit bitmap; isFromPhoto is still false, so the
        // results set the face being edited.
        if (hasFocus && !isFirstFocus) {
            isFirstFocus = true;
            loadingDialog.showLoading();
            detectNewPhoto(DataManager.getInstance().getEditBitmap());
        }
    }

    @Override
    protected void onInitState() {

    }

    /**
     * Opens the album to choose a photo.
     */
    public void pickPhoto() {
        // The old path is cleared so a cancelled pick leaves nothing that onActivityResult would
        // load.
        FaceMorphRepository.getInstance().setPhotoPath(null);
        Intent intent = new Intent(this, ChoosePhotoActivity.class);
        startActivityForResult(intent, 20);
    }

    /**
     * Loads the photo chosen in the album and detects its faces.
     */
    public void loadPhoto() {

        // A missing path or a file that does not exist ends here with a toast and no state change.
        if (FaceMorphRepository.getInstance().getPhotoPath() == null || !AssetBitmapLoader.exists(FaceMorphRepository.getInstance().getPhotoPath())) {
            ToastUtils.INSTANCE.show(getString(R.string.network_error));
            return;
        }
        final Bitmap rawBitmap = BitmapUtils.decodeFile(FaceMorphRepository.getInstance().getPhotoPath());
        // The decoded photo is scaled to the touch view's size; a null result aborts before
        // loading is shown.
        final Bitmap photoBitmap = BitmapUtils.scaleToFit(rawBitmap, FaceMorphRepository.getInstance().getPhotoPath(), morphTouchView.getWidth(), morphTouchView.getHeight());
        if (photoBitmap == null) {
            ToastUtils.INSTANCE.show(getString(R.string.network_error));
            return;
        }

        loadingDialog.showLoading();
        // The chosen photo is shown while it is detected; on failure onMorphFailed puts the edit
        // bitmap back.
        meshView.setImage(photoBitmap);
        meshView.resetView();
        mIvAddMorph.setVisibility(View.VISIBLE);
        hideFaceViews();

        setSourcePhoto(photoBitmap);
    }


    public void hideFaceViews() {
        changeFaceView.setVisibility(View.GONE);
        multiFaceText.setVisibility(View.GONE);
    }

    /**
     * Puts the edit bitmap back and, when the repository has a face list, gives it to the touch
     * view: more than one face turns on multi-face and selecting mode, one or none turns both off.
     * With a null list the current selecting state stays as it is; the face controls are shown
     * only while selecting.
     */
    public void refreshFaces() {
        meshView.setImage(DataManager.getInstance().getEditBitmap());
        meshView.resetView();
        originMeshView.resetView();


        if (FaceMorphRepository.getInstance().getFaceList() != null) {
            morphTouchView.setFaces(FaceMorphRepository.getInstance().getFaceList());
            if (FaceMorphRepository.getInstance().getFaceList().size() > 1) {
                FaceDataHolder.getInstance().setMultiFace(true);
                FaceDataHolder.getInstance().setSelectingFace(true);
            } else {
                FaceDataHolder.getInstance().setMultiFace(false);
                FaceDataHolder.getInstance().setSelectingFace(false);
            }
        }

        if (FaceDataHolder.getInstance().isSelectingFace()) {
            showFaceViews();
            morphTouchView.invalidate();
        }
    }


    public void showFaceViews() {
        changeFaceView.setVisibility(View.VISIBLE);
        multiFaceText.setVisibility(View.VISIBLE);
    }

    // ===============================================================================
    // 人脸识别的代码


    private void detectPhotoFaces(Bitmap inputBitmap, int faceOrientation) {
        // Full detection on the given bitmap. Faces go to onPhotoFacesDetected on the UI thread; a
        // failure hides loading and runs onMorphFailed.
        FaceDetectRunner.detect(this, inputBitmap, true,
                new FaceDetectRunner.Callback() {
                    @Override
                    public void getFaceInfoBean(List<FaceInfoBean> faceInfoBeans) {
                        runOnUiThread(() ->  {
                            onPhotoFacesDetected(inputBitmap, faceInfoBeans);
                        });
                    }

                    @Override
                    public void competed(boolean success) {
                        if (!success) {
                            runOnUiThread(() -> {
                                dismissLoadingIfAlive();
                                onMorphFailed();
                            });
                        }
                    }
                });
    }


    /**
     * Restores the screen to the edit bitmap: the dialog appears only while the activity is alive,
     * the list selection returns to 0, photo mode ends, the add control is hidden and refreshFaces
     * restores the stored faces. Any exception thrown along the way is swallowed.
     */
    public void onMorphFailed() {
        try {
            if (!isFinishing() && !isDestroyed()) {
                MessageDialog detectFailDialog = new MessageDialog(this).setTitle("")
                        .setMessage(getString(R.string.Identifying_faces_failed));
                detectFailDialog.show();
            }
            meshView.setImage(DataManager.getInstance().getEditBitmap());
            meshView.resetView();
            originMeshView.resetView();
            dismissLoadingIfAlive();
            morphAdapter.selectedPosition = 0;
            morphAdapter.notifyDataSetChanged();
            isFromPhoto = false;
            mIvAddMorph.setVisibility(View.GONE);
            refreshFaces();
        } catch (Exception ignored) {
        }
    }


    final void dismissLoadingIfAlive() {
        if (!isFinishing() && !isDestroyed()) {
            loadingDialog.hideLoading();
        }
    }

    private void onPhotoFacesDetected(Bitmap photoBitmap, List<FaceInfoBean> faceInfoBeans) {
        // Two or more faces turn on multi-face mode and show the face controls, then fall through
        // to store and display the list, in photo mode too.
        if (faceInfoBeans.size() > 1) {
            FaceDataHolder.getInstance().setMultiFace(true);
            showFaceViews();
        } else if (faceInfoBeans.size() == 1) {
            if (isFromPhoto) {
                // Exactly one face on an album photo becomes a new template; loading is hidden by
                // the save callback, not here.
                morphWithLandmarks(photoBitmap, faceInfoBeans.get(0).getLandmarkInt());
                ToastUtils.INSTANCE.show(getString(R.string.detect_success));
                return;
            }
            // One face on the edit bitmap: its landmarks are cloned so FaceMorph keeps its own
            // copy as the source face.
            FaceMorph.getInstance().face1 = faceInfoBeans.get(0).getLandmarkInt().clone();
            hideFaceViews();
            FaceDataHolder.getInstance().setMultiFace(false);
        } else if (isFromPhoto) {
            onMorphFailed();
            return;
        }

        if (!isFromPhoto) {
            // Only edit-bitmap results are stored, as a new list, so refreshFaces can restore them
            // later.
            FaceMorphRepository.getInstance().setFaceList(new ArrayList<>(faceInfoBeans));
        }

        ToastUtils.INSTANCE.show(getString(R.string.detect_success));
        morphTouchView.setFaces(faceInfoBeans);
        dismissLoadingIfAlive();
    }


    /**
     * Saves the photo as a new morph template together with its landmarks.
     */
    public void morphWithLandmarks(final Bitmap photoBitmap, final int[] landmarks) {
        // On success photo mode ends and the adapter reloads the list that now holds the new
        // template.
        saveMorphResult(photoBitmap, landmarks, new FaceMorph.MorphCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                isFromPhoto = false;
                morphAdapter.reloadData();
                dismissLoadingIfAlive();
            }

            @Override
            public void onFailure(Map<String, Object> result) {
                dismissLoadingIfAlive();
            }
        });
    }

    private void saveMorphResult(Bitmap photoBitmap, int[] landmarks, FaceMorph.MorphCallback morpher) {
        // Runs on the executor: the photo is written under rootPath in morph/ with a millisecond
        // timestamp as its name, and that path serves as both paths of the new template. The bean
        // is appended to the shared template list before success is posted to the UI thread.
        ExecutorHolder.getInstance().getExecutor().submit(() -> {

            final String outputFilePath = ImageLoader.rootPath + "morph/" + System.currentTimeMillis() + ".png";
            AssetBitmapLoader.saveBitmap(photoBitmap, outputFilePath);
            FaceMorphBean faceMorphBean = new FaceMorphBean(outputFilePath, true, outputFilePath, FaceMorphBean.getLandmarkList(landmarks));
            FaceMorphRepository.getInstance().getMorphList().add(faceMorphBean);

            if (morpher != null) {
                runOnUiThread(() -> morpher.onSuccess(null));
            }
        });
    }

    /**
     * Detects the faces of a photo chosen in the album.
     */
    private void setSourcePhoto(Bitmap bitmap) {
        // The flag must be set before detection starts so the callbacks take the template branch.
        isFromPhoto = true;
        detectNewPhoto(bitmap);
    }

    private void detectNewPhoto(Bitmap bitmap) {
        // Clears the holder's face list, then runs a three-step chain: detectAll on this bitmap,
        // whose faces are not used, then detectOriginal, then detectPhotoFaces on the same bitmap.
        FaceDataHolder.getInstance().setFaceList((List<FaceInfoBean>) null);
        FaceDetectRunner.detectAll(this, bitmap, new FaceDetectRunner.Callback() {
            @Override
            public void getFaceInfoBean(List<FaceInfoBean> faceInfoBeans) {
                runOnUiThread(() -> detectOriginal(bitmap));
            }

            @Override
            public void competed(boolean success) {
                if (!success) {
                    runOnUiThread(() -> {
                        dismissLoadingIfAlive();
                        ToastUtils.INSTANCE.show(getString(R.string.network_error));
                    });
                }
            }
        });
    }

    private void detectOriginal(Bitmap bitmap) {
        // The cached pass always uses the edit bitmap, whatever bitmap was passed; the passed
        // bitmap goes on to detectPhotoFaces once this pass reports faces.
        FaceDetectRunner.detectCached(this, DataManager.getInstance().getEditBitmap(), new FaceDetectRunner.Callback() {
            @Override
            public void getFaceInfoBean(List<FaceInfoBean> faceInfoBeans) {
                runOnUiThread(() -> {
                    // An empty result gives orientation 0. The orientation is read but then ignored
                    // by detectPhotoFaces.
                    int faceOrientation = faceInfoBeans.isEmpty() ? 0 : (int) faceInfoBeans.get(0).getAngle();
                    detectPhotoFaces(bitmap, faceOrientation);
                    morphTouchView.invalidate();
                });
            }

            @Override
            public void competed(boolean success) {
                if (!success) {
                    runOnUiThread(() -> {
                        dismissLoadingIfAlive();
                        ToastUtils.INSTANCE.show(getString(R.string.network_error));
                    });
                }
            }
        });
    }

    /**
     * Mask
     */
    public void applyMorphTemplate(int position) {
        try {
            // Nothing happens without source landmarks or while a face is still being selected.
            if (FaceMorph.getInstance().face1 == null || FaceDataHolder.getInstance().isSelectingFace()) {
                return;
            }
            EventReporter.reportDetail("click", "mask", "", String.valueOf(position));
            isMasking = true;
            loadingDialog.showLoading();
            // position indexes the repository's template list, the same list the adapter shows.
            FaceMorphBean answerFaceMorphBean = FaceMorphRepository.getInstance().getMorphList().get(position);
            String morphTemplatePath = answerFaceMorphBean.getPath();
            // The template image is loaded at the touch view's size; a null result resets loading
            // and the masking flag.
            Bitmap dstBitmap = FaceMorph.getInstance().getDstBitmap(morphTemplatePath, morphTouchView.getWidth(),
                    morphTouchView.getHeight());
            if (dstBitmap == null) {
                ToastUtils.INSTANCE.show("Error...");
                loadingDialog.hideLoading();
                isMasking = false;
            } else {
                // The template's stored landmark list becomes the target face, then the edit
                // bitmap is morphed toward the template image.
                FaceMorph.getInstance().face2 = FaceMorphBean.getLandmarkArray(FaceMorphRepository.getInstance().getMorphList().get(position).getLandmark());

                FaceMorph.getInstance().getMorphBitmap(DataManager.getInstance().getEditBitmap(), dstBitmap,
                        new FaceMorph.MorphCallback() {
                            // Both callbacks post to the UI thread; success resets both mesh views
                            // and redraws the touch view, failure only hides loading and shows a
                            // network error.
                            @Override
                            public void onSuccess(Map<String, Object> result) {
                                runOnUiThread(() -> {
                                            meshView.resetView();
                                            originMeshView.resetView();
                                            loadingDialog.hideLoading();
                                            isMasking = false;
                                            morphTouchView.invalidate();
                                        }
                                );
                            }

                            @Override
                            public void onFailure(Map<String, Object> result) {
                                runOnUiThread(() -> {
                                    loadingDialog.hideLoading();
                                    isMasking = false;
                                    ToastUtils.INSTANCE.show(getString(R.string.network_error));
                                });
                            }
                        });
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Shows loading and recognizes faces around the touch view's center. On success the given
     * bitmap goes through detectPhotoFaces, whose result or failure hides loading; on failure
     * finishMultiRecognize hides it.
     */
    public void detectMorphTarget(Bitmap bitmap) {
        FaceDataHolder.getInstance().setRecognizeFinished(false);
        multiFaceText.setText(getString(R.string.multi_recognize));

        loadingDialog.showLoading();

        Bitmap maskBitmap = morphTouchView.getDetectBitmap();
        Point scalePoint = morphTouchView.getDetectOnlineCenter();

        FaceDetectHelper.recognizeMultiFaces(this, maskBitmap, scalePoint, 1.0f, meshView.sourceBitmap.getWidth(), meshView.sourceBitmap.getHeight(), new FaceDetectHelper.DetectCallback() {
            @Override
            public void findFacePoint(PointF point) {
                FaceDataHolder.getInstance().setFacePoint(point);
                morphTouchView.invalidate();
            }

            @Override
            public void completed(boolean isSuccess) {
                FaceDataHolder.getInstance().setRecognizeFinished(true);
                multiFaceText.setText(getString(R.string.multi_face));
                if (isSuccess) {
                    detectPhotoFaces(bitmap, 0);
                } else {
                    finishMultiRecognize();
                }
            }
        });
    }

    /**
     * Ends recognition and detection, hides the detect area and the multi-face control, and hides
     * loading unless the activity is destroyed.
     */
    public void finishMultiRecognize() {
        FaceDataHolder.getInstance().setRecognizeFinished(true);
        FaceDataHolder.getInstance().setDetecting(false);
        FaceDataHolder.getInstance().setShowDetectArea(false);
        multiFaceText.setVisibility(View.GONE);
        if (!isDestroyed()) {
            loadingDialog.hideLoading();
        }
        multiFaceText.setText(getString(R.string.multi_face));
    }

    /**
     * Hides loading, resets the mesh view and goes back into selecting mode with the default
     * multi-face label.
     */
    public void restoreMultiFaceMode() {
        if (!isDestroyed()) {
            loadingDialog.hideLoading();
        }
        loadingDialog.hideLoading();
        FaceDataHolder.getInstance().setDetecting(false);
        meshView.resetView();
        FaceDataHolder.getInstance().setSelectingFace(true);
        morphTouchView.invalidate();
        multiFaceText.setText(getString(R.string.multi_face));
    }
}
