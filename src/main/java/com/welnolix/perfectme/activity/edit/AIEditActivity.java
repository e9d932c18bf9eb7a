/*
 * Drives an on-device face editing screen where brow, lip and hair stickers are placed over a
 * photo, restyled and colored, and then sent with the photo to a remote face-change service. Each
 * type code maps to one AISelectBean in selectBeans, which holds the chosen sticker index, its
 * StickerMeshView list, the sticker beans in the same order, and the color index;
 * touchView2.meshList holds every placed mesh across all types. For a change request,
 * resetFaceState saves mesh vertices, builds three masks cropped around the face, and uploads a
 * cropped face image. ImageUploadEvent then sends the uploaded URL plus the masks, and
 * ChangeFaceEvent or ChangeFaceErrorEvent either pastes the returned face back at the crop origin
 * or restores the original bitmap. Shared singletons (AIDataManager, DataManager, FaceDataHolder,
 * CloudUploader) carry landmarks, the edit bitmap and upload state between these steps, and the
 * EventBus registration links them.
 */
package com.welnolix.perfectme.activity.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.MainActivity;
import com.welnolix.perfectme.activity.alximageloader.choose.photo.ChoosePhotoActivity;
import com.welnolix.perfectme.adapter.AIColorAdapter;
import com.welnolix.perfectme.adapter.AIMenuAdapter;
import com.welnolix.perfectme.adapter.AIStickerAdapter;
import com.welnolix.perfectme.bean.AISelectBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.AIDataManager;
import com.welnolix.perfectme.data.AIStickerBean;
import com.welnolix.perfectme.data.AppDataHolder;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.StickerBean;
import com.welnolix.perfectme.dialog.ConfirmDialog;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.face.FaceDataHolder;
import com.welnolix.perfectme.event.ChangeFaceErrorEvent;
import com.welnolix.perfectme.event.ChangeFaceEvent;
import com.welnolix.perfectme.event.ImageUploadEvent;
import com.welnolix.perfectme.event.TokenEvent;
import com.welnolix.perfectme.util.AssetBitmapLoader;
import com.welnolix.perfectme.util.CloudUploader;
import com.welnolix.perfectme.util.PermissionHelper;
import com.welnolix.perfectme.util.ViewAnimator;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.AiFaceNameMapper;
import com.welnolix.perfectme.util.ToastUtils;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.AITouchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AIEditActivity extends FaceBaseActivity {

  @BindView(R.id.rv_ai_menu)
  RecyclerView mRvAiMenu;
  @BindView(R.id.rl_sticker)
  RelativeLayout mRlSticker;
  @BindView(R.id.rv_ai_sticker)
  RecyclerView mRvAiSticker;

  @BindView(R.id.rl_color)
  RelativeLayout mRlColor;
  @BindView(R.id.rv_ai_color)
  RecyclerView mRvAiColor;

  @BindView(R.id.btn_done)
  ImageView mIvDone;

  @BindView(R.id.rl_tutorial)
  RelativeLayout mRlTutorial;
  @BindView(R.id.iv_shadow_one)
  ImageView mIvStepOne;
  @BindView(R.id.iv_shadow_two)
  ImageView mIvStepTwo;
  @BindView(R.id.iv_hand)
  ImageView mIvHand;
  @BindView(R.id.tv_title)
  TextView mTvTitle;
  @BindView(R.id.tv_tutorial_tip)
  TextView mTvTutorialTip;

  @BindView(R.id.sticker_layer)
  RelativeLayout mRlStickerLayer;

  @BindView(R.id.tv_edit_my_photo)
  TextView mTvEditMyPhoto;

  @BindView(R.id.iv_shape)
  ImageView mIvShape;

  @BindView(R.id.ll_change)
  LinearLayout mLlChange;
  @BindView(R.id.ll_reedit)
  public LinearLayout mLlReedit;

  @BindView(R.id.iv_magic)
  ImageView mIvMagic;

  /**
   * Each flag is set the first time a sticker of its type is picked, so the per-type event is sent
   * at most once per session; the hair flag is set without sending any event.
   */
  private boolean browHintShown;
  private boolean lipsHintShown;
  private boolean hairHintShown;

  /**
   * Read from the launching intent; when true the tutorial overlay and step hints are shown and
   * the done button is hidden until restartEdit clears it.
   */
  private boolean isReeditMode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      // The layout is set before the base onCreate, and ButterKnife.bind needs those views to
      // exist. Any exception during setup sends the user back to MainActivity and closes this
      // screen.
      setContentView(R.layout.activity_aiedit);
      super.onCreate(savedInstanceState);
      ButterKnife.bind(this);
      // loadStickerData must run before initViews2, because the sticker list callbacks and
      // loadStickersForType(0) read selectBeans and stickerBeans.
      isReeditMode = getIntent().getBooleanExtra("INTENT_DATA", false);
      loadStickerData();
      initViews2();

      enterDetectMode();
      FaceDataHolder.getInstance().setManualDetect(false);
      EventBus.getDefault().register(this);
    } catch (Exception e) {
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
  }

  protected void onSaveComplete() {

  }

  /**
   * Upper bound passed as both width and height to scaleToFit for the three masks and for the
   * uploaded face crop.
   */
  private final int maxSize = 512;

  private void initViews() {
    // 每种类型只在首次选择贴纸时统计一次
    switch (menuAdapter.selectedPosition - 1) {
      case 0:
        if (!browHintShown) {
          EventLogger.logEventPair("AI", "AIface_brow");
          browHintShown = true;
        }
        break;
      case 1:
        if (!lipsHintShown) {
          EventLogger.logEventPair("AI", "AIface_lips");
          lipsHintShown = true;
        }
        break;
      case 2:
        if (!hairHintShown) {
          hairHintShown = true;
        }
        break;
    }
  }


  private void detectFaces() {
    // Despite its name, this builds the horizontal color list. It runs after initStickerList, so
    // colorAdapter is still null during the first loadStickersForType(0) call, which is why that
    // method checks it for null.
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
    mRvAiColor.setLayoutManager(layoutManager);
    colorAdapter = new AIColorAdapter(this,
        new ColorSelectListener(this));
    mRvAiColor.setAdapter(colorAdapter);
  }

  /**
   * 加载AI贴纸数据并初始化各类型的选择状态
   */
  private void loadStickerData() {
    // Both collections are rebuilt on every call, including from restartEdit, so a new photo
    // starts with no selections.
    stickerBeans = new ArrayList<>();
    selectBeans = new HashMap<>();
    AIDataManager.getInstance().saveLandmarks(null);
    AIDataManager.getInstance().reset();

    AIDataManager.getInstance().setBrushUsed(false);
    AIDataManager.getInstance().setSaved(false);
    // Only config items of type 21 supply groups; every sticker whose groupId matches one of their
    // ids is kept, in config order. Duplicate ids would add the same sticker twice.
    for (int i = 0; i < AppDataHolder.getInstance().configItems.size(); i++) {
      if (AppDataHolder.getInstance().configItems.get(i).type == 21) {
        for (StickerBean sticker : AppDataHolder.getInstance().stickers) {
          if (sticker.groupId == AppDataHolder.getInstance().configItems.get(i).id) {
            stickerBeans.add(sticker);
          }
        }
      }
    }

    // Each type code starts with index 0, no meshes, no sticker list and that type's default color
    // index.
    for (int i = 0; i < typeCodes.size(); i++) {
      selectBeans.put(typeCodes.get(i),
          new AISelectBean(0, null, null, AIDataManager.getInstance().getDefaultColorIndex(i)));
    }
  }

  private ArrayList<StickerBean> stickerBeans;
  public AIStickerAdapter stickerAdapter;

  private void initStickerList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
    mRvAiSticker.setLayoutManager(layoutManager);
    // Sticker tap handler. A null sticker means "none" and removes the type's meshes. A new index
    // with no meshes places fresh stickers. A new index with existing meshes reskins them in place
    // and keeps the chosen color. Re-tapping the same index only brings the first mesh forward.
    // initOriginView runs first so selections whose meshes were removed elsewhere are dropped
    // before this logic reads them.
    stickerAdapter = new AIStickerAdapter(this, (i, aiSticker) -> {
      initOriginView();
      currentSticker = aiSticker;
      String typeCode = typeCodes.get(menuAdapter.selectedPosition - 1);

      if (aiSticker != null) {
        if (selectBeans.containsKey(typeCode) && selectBeans.get(typeCode).getIndex() != i) {
          if (selectBeans.get(typeCode).getMeshViewList() == null) {
            applyStickerLocation(menuAdapter.selectedPosition - 1, aiSticker);
          } else {
            // Reskinning keeps the existing mesh positions. In a two-mesh set, entry 0 is drawn
            // flipped, matching the order applyStickerLocation adds the brow pair (flipped one
            // first).
            List<AIStickerBean> tempList = new ArrayList<>();
            for (int j = 0; j < selectBeans.get(typeCode).getMeshViewList().size(); j++) {
              StickerMeshView stickerMeshView = selectBeans.get(typeCode).getMeshViewList().get(j);
              tempList.add(aiSticker);
              stickerMeshView.bitmap = createStickerBitmap(aiSticker,
                  selectBeans.get(typeCode).getMeshViewList().size() == 2 && j == 0,
                  getColorForIndex(selectBeans.get(typeCode).getColorIndex()));
              stickerMeshView.invalidate();
              stickerMeshView.bringToFront();
              touchView2.selectedMesh = stickerMeshView;
              touchView2.invalidate();
              stickerMeshView.invalidate();
            }
            selectBeans.get(typeCode).setAiStickerList(tempList);
          }
        } else if (selectBeans.get(typeCode).getMeshViewList() != null) {
          selectBeans.get(typeCode).getMeshViewList().get(0).bringToFront();
          touchView2.selectedMesh = selectBeans.get(typeCode).getMeshViewList().get(0);
          touchView2.invalidate();
        }
        initViews();
        if (isReeditMode && mTvEditMyPhoto.getVisibility() == View.GONE) {
          showStepTwoTip();
        }
      } else {
        onFaceInfoDetected(selectBeans.get(typeCode).getMeshViewList());
        // The bean is replaced after its meshes are removed. The setIndex call at the end then
        // stamps the tapped index onto this new bean.
        selectBeans.put(typeCode,
            new AISelectBean(0, null, null,
                AIDataManager.getInstance().getDefaultColorIndex(menuAdapter.selectedPosition - 1)));
      }
      // When the reedit row is already showing and stickers remain, the change request is started
      // again right away; otherwise only the change button state is refreshed.
      if (mLlReedit.getVisibility() == View.VISIBLE && touchView2.meshList.size() > 0) {
        clickChange();
      } else {
        setChangeButtonsVisible(false);
      }
      selectBeans.get(typeCode).setIndex(i);
    });
    mRvAiSticker.setAdapter(stickerAdapter);
    loadStickersForType(0);

    // 加载底部菜单
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
    mRvAiMenu.setLayoutManager(linearLayoutManager);
    menuAdapter = new AIMenuAdapter(this);
    mRvAiMenu.setAdapter(menuAdapter);
  }

  public TargetMeshView meshView2;
  public TargetMeshView originMeshView2;
  public AITouchView touchView2;
  private ImageView changeFaceButton;
  public TextView multiFaceText2;

  private void initViews2() {
    // Clears face detection state left by a previous session, because restartEdit calls this
    // method again for a new photo.
    FaceDataHolder.getInstance().setDetecting(false);
    FaceDataHolder.getInstance().setFaceList(null);
    FaceDataHolder.getInstance().setSelectingFace(false);
    FaceDataHolder.getInstance().setMultiFace(false);

    multiFaceText2 = findViewById(R.id.tv_multi_face);
    changeFaceButton = findViewById(R.id.tv_change_face);
    meshView2 = findViewById(R.id.mesh_view);
    originMeshView2 = findViewById(R.id.pic_origin);
    // Each mesh view gets its own mutable copy of the edit bitmap, so drawing into either never
    // alters the bitmap held by DataManager.
    meshView2.initImage(
        DataManager.getInstance().getEditBitmap().copy(Bitmap.Config.ARGB_8888, true), true);
    touchView2 = findViewById(R.id.touch_view);

    touchView2.bind(AIEditActivity.this, meshView2);
    touchView2.setOriginTargetMeshView(originMeshView2);
    originMeshView2.initImage(
        DataManager.getInstance().getEditBitmap().copy(Bitmap.Config.ARGB_8888,
        true), true);
    touchView2.setHidePoint(true);

    multiFaceText2.setOnClickListener(new MultiFaceClickListener(this));
    findViewById(R.id.btn_origin)
        .setOnTouchListener(new OriginTouchListener(this));

    // Order matters: the sticker and menu lists are built before the color list, and the buttons
    // and tutorial visibility are set last from isReeditMode.
    initStickerList();
    detectFaces();
    ViewAnimator.startBreathing(mIvMagic);

    setChangeButtonsVisible(false);
    mIvStepOne.setVisibility(isReeditMode ? View.VISIBLE : View.GONE);
    mRlTutorial.setVisibility(isReeditMode ? View.VISIBLE : View.GONE);
    mIvDone.setVisibility(isReeditMode ? View.GONE : View.VISIBLE);
  }

  /**
   * Inflates a sticker mesh into the sticker layer without attaching it, then adds it to the layer
   * and registers it with the touch view. The mesh uses a 2 by 2 grid, is centered in the touch
   * view and becomes the selected mesh. The first sticker of a type lazily creates its mesh and
   * sticker lists and resets the color index and color adapter to the type's default. The mesh and
   * sticker lists grow together, so position i in one matches position i in the other.
   */
  public StickerMeshView addStickerView(int index, AIStickerBean aiSticker,
                                        boolean eye) {
    StickerMeshView stickerMeshView = (StickerMeshView) LayoutInflater.from(this)
        .inflate(R.layout.sticker_mesh_view, mRlStickerLayer, false);
    mRlStickerLayer.addView(stickerMeshView);
    touchView2.addSticker(stickerMeshView);
    stickerMeshView.initMesh(
        createStickerBitmap(aiSticker, eye,
            AIDataManager.getInstance().getDefaultColor(menuAdapter.selectedPosition - 1)), 2, 2);
    stickerMeshView.positioned = true;
    stickerMeshView.translate(touchView2.getWidth() / 2.0f,
        touchView2.getHeight() / 2.0f);
    touchView2.selectedMesh = stickerMeshView;
    // Selection and touch mode are active only while the reedit row is hidden.
    touchView2.selectionActive = mLlReedit.getVisibility() != View.VISIBLE;
    touchView2.mode = mLlReedit.getVisibility() != View.VISIBLE ? 1 : 0;
    touchView2.invalidate();

    if (selectBeans.get(typeCodes.get(index)).getMeshViewList() == null) {
      selectBeans.get(typeCodes.get(index)).setMeshViewList(new ArrayList<>());
      selectBeans.get(typeCodes.get(index)).setAiStickerList(new ArrayList<>());
      selectBeans.get(typeCodes.get(index)).setColorIndex(AIDataManager.getInstance().getDefaultColorIndex(index));
      colorAdapter.selectedIndex = AIDataManager.getInstance().getDefaultColorIndex(index);
      colorAdapter.notifyDataSetChanged();
    }
    selectBeans.get(typeCodes.get(index)).getMeshViewList()
        .add(stickerMeshView);
    selectBeans.get(typeCodes.get(index)).getAiStickerList()
        .add(aiSticker);
    return stickerMeshView;
  }

  /**
   * Builds a sticker image at the asset's size. The canvas is filled with a fixed background
   * color, then the shape asset is drawn on it, then the tinted colorImage is drawn on top if the
   * sticker has one and color is not 0. When eye is true the result is mirrored horizontally. A
   * color of 0, which getColorForIndex returns for index -1, skips the tint layer.
   */
  public Bitmap createStickerBitmap(AIStickerBean aiSticker, boolean eye,
                                     int color) {
    Bitmap bmp = AssetBitmapLoader.load(AIEditActivity.this, "aiFace" + "/" + AiFaceNameMapper.getInstance().getFileName(aiSticker.image));
    Bitmap backBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
    Paint paint = new Paint();
    paint.setAntiAlias(true);

    Canvas canvas = new Canvas(backBmp);
    canvas.drawColor(Color.parseColor("#50ffffff"));
    canvas.drawBitmap(bmp, 0f, 0f, paint);
    if (!TextUtils.isEmpty(aiSticker.colorImage) && color != 0) {
      Bitmap bmpShadow = AssetBitmapLoader.load(AIEditActivity.this, "aiFace" + "/" + AiFaceNameMapper.getInstance().getFileName(aiSticker.colorImage));
      Bitmap shadowBitmap = BitmapUtils.tint(bmpShadow, color);
      if (shadowBitmap != null) {
        canvas.drawBitmap(shadowBitmap, 0f, 0f, paint);
      }
    }

    if (eye) {
      return BitmapUtils.flipHorizontal(backBmp);
    } else {
      return backBmp;
    }
  }

  /**
   * Refreshed from the edit bitmap's size on window focus and in restartEdit.
   */
  public int canvasWidth;
  public int canvasHeight;
  /**
   * Written by every cropToFace call and read by onChangeFace to resize the returned face and
   * place it at the crop origin. The most recent crop therefore has to match the uploaded image.
   */
  public int cropWidth;
  public int cropHeight;
  public int cropX;
  public int cropY;

  private Bitmap cropToFace(Bitmap in) {
    // Without a landmark there is nothing to crop around, so the full bitmap is returned. cropX,
    // cropY, cropWidth and cropHeight then cover the whole bitmap.
    if (AIDataManager.getInstance().getLandmarks() == null) {
      cropX = 0;
      cropY = 0;
      cropWidth = in.getWidth();
      cropHeight = in.getHeight();
      return in;
    } else {
      int[] ldmk = AIDataManager.getInstance().getLandmarks();
      // The half-size is 1.2 times the gap between landmark entries 22 and 2, centered on entries
      // 114 and 115. For example, a gap of 100 gives 120. A center of (300, 400) on a 400 by 800
      // bitmap gives cropX 180 and cropY 280, width min(400 - 180, 300 + 120 - 180) = 220 and
      // height 240. An origin that would be negative is clamped to 0.
      int faceSize = (int) (Math.abs(ldmk[22] - ldmk[2]) * 1.2f);
      int faceCenterX = ldmk[114];
      int faceCenterY = ldmk[115];
      cropX = faceCenterX - faceSize;
      if (cropX <= 0) {
        cropX = 0;
      }
      cropY = faceCenterY - faceSize;
      if (cropY <= 0) {
        cropY = 0;
      }
      cropWidth = faceCenterX + faceSize - cropX;
      cropWidth = Math.min(in.getWidth() - cropX, cropWidth);
      cropHeight = faceCenterY + faceSize - cropY;
      cropHeight = Math.min(in.getHeight() - cropY, cropHeight);
      return Bitmap.createBitmap(in, cropX, cropY, cropWidth, cropHeight);
    }
  }

  public void onStepChanged() {

  }

  @Override
  protected void onCancelled() {

  }

  /**
   * Marks the session as saved and logs the result. The mesh view is reset to the origin at scale
   * 1 before rendering, so the result bitmap is taken unshifted. Rendering runs on a worker
   * thread, and the dialog is closed and the screen finished on the UI thread.
   */
  @Override
  protected void onDone() {
    LoadingDialog loadingDialog = new LoadingDialog(this);

    loadingDialog.showLoading();
    AIDataManager.getInstance().setSaved(true);
    recordEdit(null, -1, null);

    if (AIDataManager.getInstance().isBrushUsed()) {
      EventLogger.logEventPair("AI", "AIface_done_with_brush");
    }
    EventLogger.logEventPair("homepage", "homepage_ai_done");
    if (currentSticker != null) {
      EventLogger.logResourceEvent("click", "ai", currentSticker.groupName, currentSticker.image);
    }
    meshView2.moveTo(0, 0);
    meshView2.setScale(1);

    new Thread(() -> {
      Bitmap bitmap = meshView2.getResultBitmap(false);
      DataManager.getInstance().setEditBitmap(bitmap);
      runOnUiThread(() -> {
        loadingDialog.hideLoading();
        finish();
      });
    }).start();
  }

  protected void onResumeEdit() {

  }

  /**
   * Vertex arrays cloned per mesh in touchView2.meshList order by resetFaceState. onChangeFace
   * restores them by the same index, so meshList must not change order or size in between.
   */
  private List<float[]> savedMeshPoints;

  /**
   * Keyed by the type codes in typeCodes; filled for every code by loadStickerData, so lookups by
   * a valid type index never find a missing key.
   */
  public Map<String, AISelectBean> selectBeans;

  AIMenuAdapter menuAdapter;

  public final int TYPE_BROW = 0;
  public final int TYPE_LIPS = 1;
  public final int TYPE_HAIR = 2;

  /**
   * Position in this list is the type index used by the TYPE_ constants, the color lists and the
   * menu position minus one.
   */
  List<String> typeCodes = Arrays.asList("B", "L", "H");

  private List<String> typeEventNames = Arrays.asList(
      "AIface_done with brow",
      "AIface_done with lips",
      "AIface_done with hairstyle");

  /**
   * Masks built by resetFaceState and sent with the uploaded image URL in onFileUploadResponse.
   */
  private Bitmap faceBitmap;
  private Bitmap hairBitmap;
  private Bitmap lipBitmap;


  /**
   * Places stickers only once face landmarks have reached the touch view; before that the call
   * does nothing. Brow adds two meshes, flipped left then right, while lips and hair add one each.
   */
  public void applyStickerLocation(int index, AIStickerBean aiSticker) {
    if (touchView2.faceLandmark != null) {
      switch (index) {
        case TYPE_BROW:
          touchView2
              .setLeftBrowLocation(addStickerView(index, aiSticker, true));
          touchView2
              .setRightBrowLocation(addStickerView(index, aiSticker, false));
          break;
        case TYPE_LIPS:
          touchView2.setLipLocation(addStickerView(index, aiSticker, false));
          break;
        case TYPE_HAIR:
          touchView2.setHairLocation(addStickerView(index, aiSticker, false));
          break;
      }
    }
  }

  /**
   * Loads the layer image for a mask instead of the visible sticker. Brow uses maskImage and lips
   * use image. Hair uses the tinted colorImage, and returns null when the sticker has none. Any
   * other index also returns null. The result is flipped only when eye is set and an image was
   * loaded.
   */
  private Bitmap createLayerBitmap(int index, AIStickerBean aiSticker,
                                   boolean eye, int color) {
    Bitmap bmp = null;
    if (index == TYPE_BROW) {
      bmp = BitmapUtils.loadBitmap(
          "aiFace" + "/" + AiFaceNameMapper.getInstance().getFileName(aiSticker.maskImage));
    } else if (index == TYPE_LIPS) {
      bmp = BitmapUtils.loadBitmap(
          "aiFace" + "/" + AiFaceNameMapper.getInstance().getFileName(aiSticker.image));
    } else if (index == TYPE_HAIR) {
      if (!TextUtils.isEmpty(aiSticker.colorImage)) {
        Bitmap normalBmp = BitmapUtils
            .loadBitmap(
                "aiFace" + "/" + AiFaceNameMapper.getInstance().getFileName(aiSticker.colorImage));
        bmp = BitmapUtils
            .tint(normalBmp, color);
      }
    }
    if (eye && bmp != null) {
      return BitmapUtils.flipHorizontal(bmp);
    } else {
      return bmp;
    }
  }

  /**
   * Index -1 means no color and returns 0. Otherwise it parses entry index of the current menu
   * type's color list, for example index 2 with the lips menu selected reads lips color 2.
   */
  public int getColorForIndex(int index) {
    if (index == -1) {
      return 0;
    } else {
      return Color.parseColor(
          AIDataManager.getInstance().getColors(menuAdapter.selectedPosition - 1).get(index));
    }
  }

  private AIColorAdapter colorAdapter;

  public void setColorPanelVisible(boolean isVisible) {
    mRlColor.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onFacesDetected(List<FaceInfoBean> faces) {
    touchView2.setFaces(faces);
  }

  @Override
  public void onLandmarksReady(int[] landmarks) {
    touchView2.setLandmark(landmarks);
  }

  public void onFaceLost() {

  }

  /**
   * Shows only the meshes of the given type, and only while the reedit row is hidden, and selects
   * that type's first mesh in mode 1. If the type has no meshes, or the reedit row is showing, the
   * touch view falls back to mode 0.
   */
  public void runLocalDetect(int index) {
    if (selectBeans != null) {
      for (String typeCode : selectBeans.keySet()) {
        if (selectBeans.get(typeCode).getMeshViewList() != null) {
          for (StickerMeshView stickerMeshView : selectBeans.get(typeCode).getMeshViewList()) {
            stickerMeshView.setVisibility(typeCodes.get(index).equals(typeCode)
                && mLlReedit.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
          }

          if (typeCodes.get(index).equals(typeCode)) {
            touchView2.mode = 1;
            touchView2.selectedMesh = selectBeans.get(typeCode).getMeshViewList()
                .get(0);
            touchView2.invalidate();
          }
        }
      }
      if (selectBeans.get(typeCodes.get(index)).getMeshViewList() == null
          || mLlReedit.getVisibility() == View.VISIBLE) {
        touchView2.mode = 0;
        touchView2.invalidate();
      }
    }
  }

  /**
   * Detaches the given meshes from both the touch view and the sticker layer, clearing the
   * selection if it pointed at one of them. A null list skips removal. When no meshes remain
   * anywhere, the screen returns to edit state.
   */
  private void onFaceInfoDetected(List<StickerMeshView> stickerMeshViews) {
    if (stickerMeshViews != null) {
      for (int i = 0; i < stickerMeshViews.size(); i++) {
        if (touchView2.meshList.contains(stickerMeshViews.get(i))) {
          touchView2.meshList.remove(stickerMeshViews.get(i));
          if (touchView2.selectedMesh == stickerMeshViews.get(i)) {
            touchView2.selectedMesh = null;
          }
          touchView2.invalidate();
        }
      }
      for (StickerMeshView stickerMeshView : stickerMeshViews) {
        mRlStickerLayer.removeView(stickerMeshView);
      }
    }
    if (touchView2.meshList.size() == 0) {
      clickReedit();
      touchView2.mode = 0;
      touchView2.invalidate();
    }
  }

  @Override
  public void clickCancel() {
    super.clickCancel();
  }

  @OnClick(R.id.btn_back)
  public void clickAIBack() {
    EventLogger.logEventPair("AI", "AI_back");
    // In reedit mode, result 1000 is set before the quit dialog, so it is already in place if the
    // dialog finishes the screen.
    if (isReeditMode) {
      setResult(1000);
    }
    new ConfirmDialog(this, getString(R.string.quit),
        getString(R.string.quit_tips), new QuitConfirmListener(this))
        .show();
  }

  @OnClick({R.id.iv_shadow_one})
  public void clickShadowOne() {
  }

  @OnClick({R.id.iv_shadow_two})
  public void clickShadowTwo() {
  }

  @OnClick(R.id.iv_shape)
  public void clickShape() {
    setColorPanelVisible(false);
  }

  @OnClick(2131165655)
  public void clickColor() {
    // The color panel opens only after a shape of the current type is placed. The panel preview
    // shows the first sticker's shape asset, and the adapter's selection is shifted by one from
    // the stored color index.
    List<StickerMeshView> meshViewList = selectBeans.get(typeCodes.get(menuAdapter.selectedPosition - 1)).getMeshViewList();
    if (meshViewList != null && meshViewList.size() > 0) {
      setColorPanelVisible(true);
      AISelectBean aiSelectBean = selectBeans.get(typeCodes.get(menuAdapter.selectedPosition - 1));
      colorAdapter.setColorsAndSelected(AIDataManager.getInstance().getColors(menuAdapter.selectedPosition - 1),
          aiSelectBean.getColorIndex() + 1);
      mIvShape.setImageBitmap(AssetBitmapLoader.load(AIEditActivity.this,
          "aiFace" + "/" + AiFaceNameMapper.getInstance().getFileName(aiSelectBean.getAiStickerList().get(0).image)));
      return;
    }
    ToastUtils.INSTANCE.show(getString(R.string.Please_choose_the_shape_first));
  }

  @Override
  protected void onDestroy() {
    FaceDataHolder.getInstance().setFaceList(null);
    FaceDataHolder.getInstance().setDetecting(false);
    FaceDataHolder.getInstance().setSelectedFace((FaceInfoBean) null);
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Filters stickers whose types string contains the type code, restores the saved sticker index,
   * and shows that type's meshes through runLocalDetect. The color list is switched to the type's
   * colors. The panel always ends hidden, whatever the earlier visibility call set.
   */
  public void loadStickersForType(int menuIndex) {
    initOriginView();
    ArrayList<AIStickerBean> stickers = new ArrayList<>();
    for (StickerBean sticker : stickerBeans) {
      if (sticker.types.contains(typeCodes.get(menuIndex))) {
        stickers.add((AIStickerBean) sticker);
      }
    }

    setColorPanelVisible(selectBeans.get(typeCodes.get(menuIndex)).getMeshViewList() != null);
    stickerAdapter.selectedPosition = selectBeans.get(typeCodes.get(menuIndex)).getIndex();

    stickerAdapter.setStickers(stickers);
    runLocalDetect(menuIndex);
    if (colorAdapter != null
        && selectBeans.get(typeCodes.get(menuIndex)).getMeshViewList() != null) {
      AISelectBean aiSelectBean = selectBeans.get(typeCodes.get(menuAdapter.selectedPosition - 1));
      colorAdapter.setColorsAndSelected(AIDataManager.getInstance().getColors(menuIndex), aiSelectBean.getColorIndex() - 1);
    }
    if (colorAdapter != null) {
      colorAdapter.colors = AIDataManager.getInstance().getColors(menuIndex);
      colorAdapter.notifyDataSetChanged();
    }
    setColorPanelVisible(false);
  }

  @OnClick(R.id.ll_change)
  public void clickChange() {
    // loadingDialog and the timer class come from outside this method. The timer is created with
    // 500 and 500 and started after the tap hint is hidden.
    loadingDialog.showLoading();
    mIvHand.setVisibility(View.GONE);
    ChangeCountDownTimer timer = new ChangeCountDownTimer(this, 500, 500);
    timer.start();
  }

  @OnClick(R.id.ll_reedit)
  public void clickReedit() {
    // Returns to edit state. The mesh view shows a fresh copy of the unchanged edit bitmap, and
    // stickers of the current type are visible and selectable again.
    setChangeButtonsVisible(false);
    runLocalDetect(menuAdapter.selectedPosition - 1);

    meshView2.bitmap = DataManager.getInstance().getEditBitmap().copy(Bitmap.Config.ARGB_8888,
        true);
    meshView2.invalidate();
    touchView2.selectionActive = true;
    touchView2.mode = 1;
    touchView2.invalidate();
  }

  /**
   * Prepares a change request. Vertices are saved and all stickers hidden, then three masks are
   * built. buildResultBitmap overwrites every sticker bitmap with a mask layer, so the loop after
   * it redraws the visible sticker bitmaps with their stored colors. The face crop is uploaded
   * only when a token already exists; otherwise onTokenResponse does the upload later.
   */
  public void resetFaceState() {
    savedMeshPoints = new ArrayList<>();
    for (StickerMeshView stickerMeshView : touchView2.meshList) {
      savedMeshPoints.add(stickerMeshView.verts.clone());
      stickerMeshView.setVisibility(View.GONE);
    }
    touchView2.selectionActive = true;
    touchView2.mode = 0;
    touchView2.invalidate();
    // Masks are built for type 0, then 2, then 1, and each call ends in cropToFace. The crop
    // fields therefore hold the face crop that the upload below computes again.
    faceBitmap = BitmapUtils
        .scaleToFit(buildResultBitmap(0), maxSize, maxSize);
    hairBitmap = BitmapUtils
        .scaleToFit(buildResultBitmap(2), maxSize, maxSize);
    lipBitmap = BitmapUtils
        .scaleToFit(buildResultBitmap(1), maxSize, maxSize);
    for (String typeCode : selectBeans.keySet()) {
      if (selectBeans.get(typeCode).getMeshViewList() != null) {
        for (int i = 0; i < selectBeans.get(typeCode).getMeshViewList().size(); i++) {
          StickerMeshView stickerMeshView = selectBeans.get(typeCode).getMeshViewList().get(i);
          AIStickerBean aiSticker = selectBeans.get(typeCode).getAiStickerList().get(i);
          int color = selectBeans.get(typeCode).getColorIndex() == -1 ? 0 :
              Color.parseColor(AIDataManager.getInstance().getColors(typeCodes.indexOf(typeCode)).get(selectBeans.get(typeCode).getColorIndex()));
          stickerMeshView.bitmap = createStickerBitmap(aiSticker,
              selectBeans.get(typeCode).getMeshViewList().size() == 2 && i == 0 ? true : false,
              color);
        }
      }
    }

    if (CloudUploader.getInstance().getToken() != null) {
      String locFacePath = BitmapUtils.saveToFile(AIEditActivity.this,
          BitmapUtils.scaleToFit(cropToFace(DataManager.getInstance().getEditBitmap()), maxSize, maxSize));
      CloudUploader.getInstance().uploadImage(locFacePath);
    }
  }

  /**
   * Renders every placed mesh into a bitmap the size of the mesh view's bitmap and crops it around
   * the face. Every sticker's bitmap is rebuilt as the layer for the requested type, whatever type
   * the sticker belongs to. For type 0, mesh offsets and scale are first converted relative to
   * meshView2. Types 0 and 2 draw on black.
   */
  private Bitmap buildResultBitmap(int type) {
    for (String typeCode : selectBeans.keySet()) {
      if (selectBeans.get(typeCode).getMeshViewList() != null) {
        for (int i = 0; i < selectBeans.get(typeCode).getMeshViewList().size(); i++) {
          StickerMeshView stickerMeshView = selectBeans.get(typeCode).getMeshViewList().get(i);
          AIStickerBean aiSticker = selectBeans.get(typeCode).getAiStickerList().get(i);
          int color = selectBeans.get(typeCode).getColorIndex() == -1 ? 0 :
              Color.parseColor(AIDataManager.getInstance().getColors(typeCodes.indexOf(typeCode)).get(selectBeans.get(typeCode).getColorIndex()));
          stickerMeshView.bitmap = createLayerBitmap(type, aiSticker,
              selectBeans.get(typeCode).getMeshViewList().size() == 2 && i == 0 ? true : false,
              color);
        }
      }
    }
    if (type == 0) {
      for (StickerMeshView stickerMeshView : touchView2.meshList) {
        if (stickerMeshView.verts == null || stickerMeshView.bitmap == null) {
          continue;
        }
        stickerMeshView.moveAndScale(stickerMeshView.offsetX - meshView2.offsetX,
            stickerMeshView.offsetY - meshView2.offsetY,
            stickerMeshView.scale / meshView2.scale);
      }
    }
    Bitmap out = Bitmap
        .createBitmap(meshView2.bitmap.getWidth(),
            meshView2.bitmap.getHeight(),
            Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(out);
    if (type != 1) {
      canvas.drawColor(Color.parseColor("#000000"));
    }

    for (StickerMeshView stickerMeshView : touchView2.meshList) {
      if (stickerMeshView.verts == null || stickerMeshView.bitmap == null) {
        continue;
      }
      stickerMeshView.drawTo(canvas, meshView2);
    }

    // Type 1 is drawn on a transparent canvas and turned into a two-tone mask. DST_OUT cuts the
    // drawn areas out of a black bitmap, DST_OVER fills those holes with white, and every pixel
    // that is not exactly black is then forced to white. Partly covered edges therefore also end
    // up white.
    if (type == 1) {
      Bitmap mask = Bitmap.createBitmap(meshView2.bitmap.getWidth(),
          meshView2.bitmap.getHeight(),
          Bitmap.Config.ARGB_8888);
      mask.eraseColor(Color.parseColor("#000000"));
      canvas = new Canvas(mask);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setDither(true);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
      canvas.drawBitmap(out, 0, 0, paint);
      canvas.drawColor(Color.parseColor("#ffffff"), PorterDuff.Mode.DST_OVER);

      int[] pixels = new int[mask.getWidth() * mask.getHeight()];
      mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(),
          mask.getHeight());
      for (int i = 0; i < pixels.length; i++) {
        if (pixels[i] != Color.BLACK) {
          pixels[i] = Color.WHITE;
        }
      }
      mask.setPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(),
          mask.getHeight());
      out = mask;
    }
    return cropToFace(out.copy(Bitmap.Config.ARGB_8888, true));
  }

  // 清除已从触摸视图中移除的贴纸所对应的选择状态
  public void initOriginView() {
    // A selection is dropped when any of its meshes is no longer in the touch view: its mesh list
    // is cleared and its index reset to 0. The sticker list is left as is.
    for (String typeCode : selectBeans.keySet()) {
      if (selectBeans.get(typeCode).getMeshViewList() != null) {
        for (StickerMeshView stickerMeshView : selectBeans.get(typeCode).getMeshViewList()) {
          if (!touchView2.meshList.contains(stickerMeshView)) {
            selectBeans.get(typeCode).setMeshViewList(null);
            selectBeans.get(typeCode).setIndex(0);
            break;
          }
        }
      }
    }
  }

  public void setChangeButtonsVisible(boolean isReedit) {
    // The change row shows only outside reedit state and only when at least one mesh is placed;
    // the reedit row shows exactly in reedit state.
    mLlChange.setVisibility(isReedit || touchView2.meshList.size() <= 0 ? View.GONE : View.VISIBLE);
    mLlReedit.setVisibility(isReedit ? View.VISIBLE : View.GONE);
  }

  @OnClick(R.id.tv_edit_my_photo)
  public void clickEditMyPhoto() {
    // The picker opens only when the permission helper reports both storage permissions granted;
    // request code 20 is handled in onActivityResult.
    if (PermissionHelper.getInstance().checkAndRequest(this, 0,
        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"})) {
      Intent intent = new Intent(AIEditActivity.this,
          ChoosePhotoActivity.class);
      AIDataManager.getInstance().setChoosingPhoto(true);
      startActivityForResult(intent, 20);
    }
  }

  private AIStickerBean currentSticker;

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
                                  Intent data) {
    // Request 20 or result 2000 restarts editing on the current edit bitmap. Result 3000 then
    // copies the untouched origin bitmap back as the edit bitmap, so both can run for one result.
    if (requestCode == 20
        || resultCode == 2000) {
      restartEdit();
    }
    if (resultCode == 3000) {
      DataManager.getInstance().setEditBitmap(originMeshView2.bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }
  }

  /**
   * Resets for a new photo. Stickers and meshes are cleared, selection data reloaded and views
   * rebuilt. Both meshes are reset, their state is stored in DataManager, and detection runs
   * again. Reedit mode ends, so the tutorial no longer appears.
   */
  private void restartEdit() {
    mRlStickerLayer.removeAllViews();
    isReeditMode = false;
    mTvEditMyPhoto.setVisibility(View.GONE);
    mLlChange.setVisibility(View.GONE);
    mIvDone.setVisibility(View.VISIBLE);
    canvasWidth = DataManager.getInstance().getEditBitmap().getWidth();
    canvasHeight = DataManager.getInstance().getEditBitmap().getHeight();
    touchView2.meshList.clear();
    loadStickerData();
    initViews2();
    originMeshView2.resetMesh();
    meshView2.resetMesh();
    touchView2.selectedMesh = null;
    touchView2.invalidate();
    DataManager.getInstance().setMeshState(meshView2.meshWidth,
        meshView2.meshHeight, meshView2.verts);
    runInitialDetect();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChangeFace(ChangeFaceEvent event) {
    // The returned face is resized to the last crop size and pasted at the crop origin on a copy
    // of the edit bitmap, so it must match the crop made for the upload.
    Bitmap changedFace = BitmapUtils.decodeFile(event.imagePath);
    changedFace = BitmapUtils.resize(changedFace,
        cropWidth, cropHeight);
    meshView2.bitmap = BitmapUtils
        .overlay(
            DataManager.getInstance().getEditBitmap().copy(Bitmap.Config.ARGB_8888, true),
            changedFace, cropX, cropY);
    meshView2.invalidate();

    // Sticker shapes are restored from the vertices saved before the request, by position in
    // meshList.
    for (int i = 0; i < touchView2.meshList.size(); i++) {
      touchView2.meshList.get(i).verts = savedMeshPoints.get(i);
      touchView2.meshList.get(i).invalidate();
    }

    dismissLoading();
    setChangeButtonsVisible(true);

    if (isReeditMode) {
      hideTutorial();
    }
  }

  private void hideTutorial() {
    mRlTutorial.setVisibility(View.GONE);
    mIvStepOne.setVisibility(View.GONE);
    mIvStepTwo.setVisibility(View.GONE);
    mTvEditMyPhoto.setVisibility(View.VISIBLE);
  }

  private void showStepTwoTip() {
    mTvTitle.setText(getString(R.string.step2));
    mTvTutorialTip.setText(getString(R.string.Click_the_Change));
    mIvStepTwo.setVisibility(View.VISIBLE);
    mIvHand.setVisibility(View.VISIBLE);
    ViewAnimator.startClickHint(mIvHand);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Canvas size is read again whenever the window gains focus. The bus is registered again only
    // if it is not already registered, since a second register call on the same subscriber would
    // throw.
    if (hasFocus) {
      canvasWidth = DataManager.getInstance().getEditBitmap().getWidth();
      canvasHeight = DataManager.getInstance().getEditBitmap().getHeight();
    }
    if (hasFocus && !EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onError(ChangeFaceErrorEvent error) {
    ToastUtils.INSTANCE.show(getString(R.string.server_busy));
    meshView2.bitmap = DataManager.getInstance().getEditBitmap().copy(
        Bitmap.Config.ARGB_8888, true);
    meshView2.invalidate();
    for (int i = 0; i < mRlStickerLayer.getChildCount(); i++) {
      mRlStickerLayer.getChildAt(i).setVisibility(View.VISIBLE);
    }
    touchView2.selectionActive = false;
    touchView2.mode = 1;
    touchView2.invalidate();
    dismissLoading();
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onFileUploadResponse(ImageUploadEvent event) {
    CloudUploader.getInstance()
        .requestChangeFace(event.fileUrl, faceBitmap, lipBitmap, hairBitmap);
  }

  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onTokenResponse(TokenEvent event) {
    // Used when a token arrives after resetFaceState found none. It crops, scales, saves and
    // uploads the current edit bitmap the same way resetFaceState does.
    String locFacePath = BitmapUtils.saveToFile(AIEditActivity.this,
        BitmapUtils.scaleToFit(cropToFace(DataManager.getInstance().getEditBitmap()), maxSize, maxSize));
    CloudUploader.getInstance().uploadImage(locFacePath);
  }

  /**
   * The back key is always consumed and sent to clickAIBack instead of the default finish.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      clickAIBack();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  protected void onReleaseResources() {

  }

}
