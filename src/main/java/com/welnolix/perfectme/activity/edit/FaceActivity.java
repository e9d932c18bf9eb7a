/*
 * Hosts four face-editing modes that share one TargetMeshView holding the current edited bitmap:
 * face slimming driven by a slider and a face landmark, skin smoothing, cleansing, and dress-up
 * stickers. A mode index decides which of four stacked touch views, toolbar buttons and option
 * panels are visible. Undo and redo are routed by that index to the mesh history, the cleanser
 * history or the selected sticker. Face detection runs once when the window first gains focus,
 * falls back to a landmark already held by FaceDetectUtil, and otherwise opens a panel for online
 * detection. Confirming stickers flattens them into the bitmap and rebuilds the screen, while
 * confirming any other mode exports the mesh bitmap to EditManager and finishes.
 */
package com.welnolix.perfectme.activity.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.EasyStickerAdapter;
import com.welnolix.perfectme.adapter.SmoothAdjustAdapter;
import com.welnolix.perfectme.data.Category;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.data.EditManager;
import com.welnolix.perfectme.data.Sticker;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.dialog.SlimTipsDialog;
import com.welnolix.perfectme.facedetect.FaceDetect;
import com.welnolix.perfectme.facedetect.FaceDetectUtil;
import com.welnolix.perfectme.util.BeautifyMultiThread;
import com.welnolix.perfectme.util.CLeanserUtil;
import com.welnolix.perfectme.util.ConfigUtils;
import com.welnolix.perfectme.util.FaceUtil;
import com.welnolix.perfectme.util.FileUtil;
import com.welnolix.perfectme.view.mesh.StickerMeshView;
import com.welnolix.perfectme.view.mesh.TargetMeshView;
import com.welnolix.perfectme.view.touch.CleanserTouchView;
import com.welnolix.perfectme.view.touch.DefaultTouchView;
import com.welnolix.perfectme.view.touch.EasyStickerTouchView;
import com.welnolix.perfectme.view.touch.NewFaceTouchView;
import com.baidu.idl.facesdk.FaceInfo;
import com.prilaren.googleanalysis.GaManager;

import java.util.ArrayList;
import java.util.List;

public class FaceActivity extends BaseEditActivity {
    /**
     * Shared mesh that holds the bitmap every mode draws into; the touch views and the sticker
     * layer are pointed at it, and both branches of clickDone export from it.
     */
    public TargetMeshView meshView;
    private LinearLayout tabList;
    /**
     * Touch views in mode order: face, smooth, cleanser, sticker. updateFunction shows the one
     * whose position equals the mode index, so this order must match imageViews.
     */
    private List<View> touchViews;
    private List<ImageView> imageViews;
    /**
     * Only three option panels exist, for modes 0 to 2; in sticker mode (3) no position matches,
     * so all three are hidden.
     */
    private List<RelativeLayout> relativeLayouts;
    private ImageView sbtnSmallFace;
    private ImageView sbtnSmooth;
    private ImageView sbtnCleanser;
    private ImageView sbtnDressUp;
    private ArrayList<Sticker> stickers;
    private EasyStickerAdapter adapter;
    private EasyStickerTouchView easyStickerTouchView;
    private CleanserTouchView cleanserTouchView;
    private RecyclerView stickerList;
    private RelativeLayout stickerLayer;
    /**
     * Category id of the first sticker category found in initView, or -1 if none; the tab with
     * this id starts highlighted and its stickers are loaded first.
     */
    private int selectedType;
    private ArrayList<String> categoryNameList;
    private ArrayList<ImageView> tabImageViewList;
    private RecyclerView mRvAdjust;
    private SmoothAdjustAdapter smoothAdjustAdapter;
    private DefaultTouchView smoothTouchView;
    private NewFaceTouchView faceTouchView;
    private SeekBar weightBar;
    /**
     * Current mode: 0 face slimming, 1 smoothing, 2 cleanser, 3 stickers. It starts at 0, so the
     * first updateFunction(0) call from onCreate skips the block that runs only on a mode change.
     */
    private int functionIndex = 0;
    /**
     * Smoothing strength and brightness read by smooth(); they keep these defaults until
     * selectSmoothTab picks a level.
     */
    private int weight = 70;
    private int brightness = 0;
    /**
     * Parallel tables indexed by the smoothing tab position 0 to 7; any other position throws in
     * selectSmoothTab.
     */
    private int[] weightLevel = {0, 25, 40, 50, 65, 75, 85, 100};
    private int[] brightnessLevel = {0, 15, 20, 30, 35, 40, 50, 55};
    /**
     * Invisible mesh built from the same bitmap and handed to the face touch view; its history is
     * saved and replayed alongside meshView's.
     */
    private TargetMeshView originPicture;
    private Bitmap newBitmap;
    private LinearLayout mLlSticker;
    private RelativeLayout mRlFaceMenu;
    private boolean showTipPop;
    /**
     * Guards detectFace so it runs only on the first focus gain, not after every return to the
     * window.
     */
    private boolean isDetectFace;
    private ImageView mIvMode;
    /**
     * Icons for faceMode 0, 1 and 2, shown on mIvMode.
     */
    private int[] modeSrc = {R.drawable.thin_face_icon_face_selected, R.drawable.thin_face_icon_cheek_selected,
            R.drawable.thin_face_icon_chin_selected};
    /**
     * Set just before the mode button resets the slider, so the progress callback triggered by
     * that reset is skipped instead of being applied as a weight.
     */
    private boolean isChangeMode;
    /**
     * Starts at 1 and cycles 2, 0, 1 on each tap of the mode button.
     */
    private int faceMode;
    /**
     * Slider position minus 50 at the end of the last drag; clickDone reads only its sign to pick
     * an analytics event.
     */
    private int seekBarProgress;
    private int smoothIndex; //平滑选择索引
    private RelativeLayout mRldetectOnline;
    private TextView mTvDetect;
    private TextView mTvDetectTip;
    private SlimTipsDialog faceTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_face);
        // Views and lists must exist before updateFunction(0) below, which indexes touchViews,
        // imageViews and relativeLayouts.
        initView();
        initEvent();
        showTipPop = false;
        isDetectFace = false;
        isChangeMode = false;
        faceMode = 1;
        seekBarProgress = 0;
        smoothIndex = 2;
        // The per-function flags start false and updateFunction sets each to true when its mode is
        // entered; the sticker flag stays true until onDestroy clears it.
        ConfigUtils.getInstance().setEditFace(false);
        ConfigUtils.getInstance().setEditCleanser(false);
        ConfigUtils.getInstance().setEditSmooth(false);
        ConfigUtils.getInstance().setFaceSticker(true);
        GaManager.sendEvent("FaceEdit", "FaceEdit_Face");
        updateFunction(0);
        initRecycleView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Detection waits until the window is shown and runs once per activity instance.
            if (!isDetectFace) {
                isDetectFace = true;
                detectFace();
            }
        }
    }

    private void initRecycleView() {
        mRvAdjust = (RecyclerView) findViewById(R.id.rv_adjust);
        smoothAdjustAdapter = new SmoothAdjustAdapter(this);
        // Lays the smoothing levels out in a six-column grid.
        mRvAdjust.setLayoutManager(new GridLayoutManager(this, 6));
        mRvAdjust.setAdapter(smoothAdjustAdapter);
    }

    private void detectFace() {
        // Detection works on EditManager's current bitmap, the same one meshView was built from.
        FaceUtil.getFace(this, EditManager.getInstance().getCurBitmap(), new FaceUtil.Callback() {
            @Override
            public void onSuccess(FaceInfo faceInfo) {
                faceTouchView.setFaceInfos(faceInfo);
            }

            @Override
            public void onFailure() {
                // On failure, a landmark already held by FaceDetectUtil is reused; it is cloned so
                // the touch view owns its own array.
                if (FaceDetectUtil.getInstance().getLandmark() != null) {
                    int[] indices = FaceDetectUtil.getInstance().getLandmark().clone();
                    faceTouchView.setLandmark(indices);
                    faceTouchView.invalidate();
                } else {
                    // With no landmark at all, the singleton is marked failed and switched to
                    // online mode. The failed flag is what updateFunction checks to re-show this
                    // panel on returning to mode 0, and the online flag keeps the touch listener
                    // from showing the controls.
                    FaceDetectUtil.getInstance().setDetectFailed(true);
                    // 离线检测失败
                    FaceDetectUtil.getInstance().setOnlineDetect(true);
                    hideControlView();
                    mRldetectOnline.setVisibility(View.VISIBLE);
                    faceTouchView.invalidate();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (faceTipDialog != null && faceTipDialog.isShowing()) {
            faceTipDialog.dismissDialog();
        }
        // FaceDetectUtil and ConfigUtils are reached through getInstance, so their flags are reset
        // here before the activity goes away rather than carried into the next screen that reads
        // them.
        ConfigUtils.getInstance().setFaceSticker(false);
        // Each sticker view's bitmaps are released explicitly when the activity is destroyed.
        for (StickerMeshView stickerMeshView : easyStickerTouchView.meshList) {
            stickerMeshView.recycleBitmaps();
        }
        FaceDetectUtil.getInstance().setDetectFailed(false);
        FaceDetectUtil.getInstance().setOnlineDetect(false);
        FaceDetectUtil.getInstance().setSearchingFace(false);

        super.onDestroy();
    }

    private void initOrigin() {
        originPicture = (TargetMeshView) findViewById(R.id.pic_origin);
        originPicture.init(EditManager.getInstance().getCurBitmap());
        // The face touch view gets this invisible mesh as its origin, besides meshView as its
        // target.
        faceTouchView.setOriginTargetMeshView(originPicture);
        originPicture.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        // initView runs again after stickers are flattened in clickDone, so every list is
        // recreated here, and the sticker layer and tab strip are emptied rather than appended to.
        initDetectOnline();
        touchViews = new ArrayList<>();
        imageViews = new ArrayList<>();
        stickers = new ArrayList<>();
        tabImageViewList = new ArrayList<>();
        categoryNameList = new ArrayList<>();
        weightBar = (SeekBar) findViewById(R.id.weight_bar);
        // 40 is the neutral slider position: the listener maps progress p to weight (p - 40) /
        // 100, so 40 gives 0, 100 gives 0.6 and 0 gives -0.4.
        weightBar.setProgress(40);
        originPicture = (TargetMeshView) findViewById(R.id.pic_origin);
        mLlSticker = (LinearLayout) findViewById(R.id.bottom_bar);
        mRlFaceMenu = (RelativeLayout) findViewById(R.id.rl_face_menu);
        weightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isChangeMode) {
                    isChangeMode = false;
                    return;
                } else {
                    faceTouchView.setWeight((progress - 40) / 100F);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saving history before the drag makes one drag one undo step, with the vertex
                // snapshot in savedVerts taken at the same moment; originPicture records history
                // only when it has nothing to undo yet.
                meshView.saveHistory();
                meshView.savedVerts = meshView.verts.clone();
                if (!originPicture.canUndo()) {
                    originPicture.saveHistory();
                }
                originPicture.savedVerts = originPicture.verts.clone();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, releasing at 70 stores 20, which clickDone reports as a positive
                // slim.
                seekBarProgress = seekBar.getProgress() - 50;
            }
        });
        meshView = (TargetMeshView) findViewById(R.id.mesh_view);
        // Built from EditManager's current bitmap; on the second run from clickDone this picks up
        // the bitmap with stickers drawn in.
        meshView.init(EditManager.getInstance().getCurBitmap());

        faceTouchView = (NewFaceTouchView) findViewById(R.id.touch_view);
        smoothTouchView = (DefaultTouchView) findViewById(R.id.DefaultTouchView);

        easyStickerTouchView = (EasyStickerTouchView) findViewById(R.id.easyStickerTouchView);
        cleanserTouchView = (CleanserTouchView) findViewById(R.id.CleanserTouchView);
        // The order here fixes the mode index of each touch view: face 0, smooth 1, cleanser 2,
        // sticker 3.
        touchViews.add(faceTouchView);
        touchViews.add(smoothTouchView);
        touchViews.add(cleanserTouchView);
        touchViews.add(easyStickerTouchView);
        easyStickerTouchView.setTargetMeshView(meshView);
        stickerLayer = (RelativeLayout) findViewById(R.id.sticker_layer);
        // Clearing existing stickers matters on the second run from clickDone, after they have
        // been drawn into the bitmap.
        stickerLayer.removeAllViews();
        easyStickerTouchView.meshList.clear();
        easyStickerTouchView.selectedMesh = null;
        easyStickerTouchView.invalidate();

        tabList = (LinearLayout) findViewById(R.id.tab_list);
        tabList.removeAllViews();
        selectedType = -1;
        // Only categories with typeId 13 become tabs. Each collects its stickers into the stickers
        // list, and the tab image name comes from the categoryTag of the last matching sticker.
        for (int i = 0; i < DataManager.getInstance().categoryList.size(); i++) {
            Category category = DataManager.getInstance().categoryList.get(i);
            if (category.typeId == 13) {
                String categoryTag = "";
                if (selectedType == -1) {
                    selectedType = category.id;
                }
                for (Sticker sticker : DataManager.getInstance().stickers) {
                    if (sticker.type == category.id) {
                        stickers.add(sticker);
                        categoryTag = sticker.categoryTag;
                    }
                }
                // The tab receives the category id, which selectTab and the highlight check in
                // addTab compare with sticker.type and category.id.
                addTab(category.id, categoryTag);
            }
        }
        stickerList = (RecyclerView) findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new EasyStickerAdapter(this, easyStickerTouchView);
        stickerList.setAdapter(adapter);
        // Loads the stickers of the first category into the strip.
        selectTab(selectedType);
        easyStickerTouchView.setMode(5);
        // Returning false leaves the event to the face touch view's own handling; the listener
        // only hides the controls while a finger is down and shows them on release unless online
        // detection is active.
        faceTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideControlView();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!FaceDetectUtil.getInstance().isOnlineDetect()) {
                        showControlView();
                    }
                }
                return false;
            }
        });
        faceTouchView.init(meshView, weightBar);

        faceTouchView.setTargetMeshView(meshView);
        smoothTouchView.setTargetMeshView(meshView);

        // initOrigin needs faceTouchView, which is assigned above.
        initOrigin();
        sbtnSmallFace = (ImageView) findViewById(R.id.btn_small_face);
        sbtnSmooth = (ImageView) findViewById(R.id.btn_smooth);
        sbtnCleanser = (ImageView) findViewById(R.id.btn_cleanser);
        sbtnDressUp = (ImageView) findViewById(R.id.btn_dressup);
        cleanserTouchView.setTargetMeshView2(meshView);
        relativeLayouts = new ArrayList<>();
        relativeLayouts.add((RelativeLayout) findViewById(R.id.rl_face));
        relativeLayouts.add((RelativeLayout) findViewById(R.id.rl_smooth));
        relativeLayouts.add((RelativeLayout) findViewById(R.id.rl_cleanser));

        sbtnSmallFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFunction(0);
            }
        });

        sbtnSmooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFunction(1);
                // Re-applies the adapter's current selection when smoothing mode is entered.
                smoothAdjustAdapter.setSelectIndex(smoothAdjustAdapter.getSelectIndex());
            }
        });

        sbtnCleanser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFunction(2);
            }
        });

        sbtnDressUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaManager.sendEvent("FaceEdit", "FaceEdit_dressup");
                updateFunction(3);
            }
        });

        mIvMode = (ImageView) findViewById(R.id.iv_mode);
        mIvMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // faceMode advances modulo 3, so 2 becomes 0. The slider returns to neutral 40
                // with isChangeMode set, so that reset is not applied as a new weight before
                // changeMode switches the region.
                faceMode++;
                faceMode = faceMode % 3;
                mIvMode.setImageResource(modeSrc[faceMode]);
                isChangeMode = true;
                weightBar.setProgress(40);
                faceTouchView.changeMode(faceMode);
            }
        });

        imageViews.add(sbtnSmallFace);
        imageViews.add(sbtnSmooth);
        imageViews.add(sbtnCleanser);
        imageViews.add(sbtnDressUp);
    }

    private void initDetectOnline() {
        mRldetectOnline = (RelativeLayout) findViewById(R.id.rl_detect_online);
        mTvDetect = (TextView) findViewById(R.id.tv_detect);
        mTvDetectTip = (TextView) findViewById(R.id.tv_detect_tip);
        mTvDetect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faceTouchView.getRotateAngle();
                // While searching, the tip text changes and the button hides; onKeyDown clears the
                // searching flag on any key press.
                mTvDetectTip.setText(getResources().getString(R.string.detecting_face));
                FaceDetectUtil.getInstance().setSearchingFace(true);
                mTvDetect.setVisibility(View.INVISIBLE);
                faceTouchView.invalidate();
                // Sends the touch view's detect bitmap and centre at scale 1, together with the
                // mesh bitmap's size; both callbacks below clear the searching flag.
                FaceDetect.onlineDetect(FaceActivity.this, faceTouchView.getDetectBitmap()
                        , faceTouchView.getDetectOnlineCenter(), 1f, meshView.bitmap.getWidth(), meshView.bitmap.getHeight(), new FaceDetect.Callback() {
                            @Override
                            public void onSuccess(int[] landmark) {
                                // On success the panel closes and online mode ends, so the touch
                                // listener shows the controls again on release.
                                mRldetectOnline.setVisibility(View.GONE);
                                FaceDetectUtil.getInstance().setDetectSuccess(true);
                                FaceDetectUtil.getInstance().setSearchingFace(false);
                                //在线检测关闭
                                FaceDetectUtil.getInstance().setOnlineDetect(false);
                                faceTouchView.setLandmark(landmark);
                            }

                            @Override
                            public void onFailure() {
                                // On failure the button comes back so the user can retry.
                                mTvDetectTip.setText(getResources().getString(R.string.detect_failure));
                                mTvDetect.setVisibility(View.VISIBLE);
                                FaceDetectUtil.getInstance().setSearchingFace(false);
                                faceTouchView.invalidate();
                            }
                        });

            }
        });
    }

    public void selectSmoothTab(int position) {
        // The position picks a row of the two tables, for example 3 gives weight 50 and brightness
        // 30, and smooth() runs at once.
        brightness = brightnessLevel[position];
        weight = weightLevel[position];
        smooth();
    }

    public void addSticker(Bitmap bitmap, float y, float height) {

        // At most five stickers are allowed; a sixth is refused with a toast.
        if (easyStickerTouchView.meshList.size() >= 5) {
            Toast.makeText(this, getResources().getString(R.string.too_many_sticker), Toast.LENGTH_SHORT).show();
            return;
        }
        // Inflated with stickerLayer as parent for its layout params but attached by addView
        // below; its mesh is then built from the bitmap, and it is handed to the touch view that
        // moves and selects stickers.
        final StickerMeshView stickerMeshView = (StickerMeshView) LayoutInflater.from(this).inflate(R.layout.sticker_mesh_view, stickerLayer, false);
        stickerMeshView.setOffset(y, height);
        stickerLayer.addView(stickerMeshView);
        stickerMeshView.initMesh(bitmap);
        easyStickerTouchView.addSticker(stickerMeshView);
    }

    public void selectTab(int type) {
        // Filters the preloaded stickers by category id; the full list stays in stickers and only
        // the filtered copy goes to the adapter.
        ArrayList<Sticker> stickerList = new ArrayList<>();
        for (Sticker sticker : stickers) {
            if (sticker.type == type) {
                stickerList.add(sticker);
            }
        }
        adapter.setData(stickerList);
    }

    @Override
    public void clickCancel() {
        // In sticker mode, cancel returns to face slimming instead of leaving the editor.
        if (functionIndex == 3) {
            updateFunction(0);
        } else {
            super.clickCancel();
            GaManager.sendEvent("BodyEdit", "Face_Thin_close");
        }
    }

    @Override
    protected void clickDone() {
        if (functionIndex == 3) {

            // Each sticker's offset and scale are expressed relative to the mesh's current pan and
            // zoom before the mesh itself is reset to offset 0 and scale 1; for example, a sticker
            // at scale 2 over a mesh zoomed to 2 becomes scale 1.
            for (StickerMeshView stkView : easyStickerTouchView.meshList) {
                if (meshView.verts != null) {
                    stkView.moveAndScale(stkView.offsetX - meshView.offsetX,
                            stkView.offsetY - meshView.offsetY, stkView.scale / meshView.scale);
                }
            }
            meshView.translate(0, 0);
            meshView.setScale2(1);
            Bitmap bmpWithStk = meshView.getMeshBitmap(true);
            Canvas canvas = new Canvas(bmpWithStk);
            // Stickers are painted over the exported mesh bitmap in list order.
            for (StickerMeshView stkView : easyStickerTouchView.meshList) {
                if (stkView.verts != null) {
                    stkView.drawTo(canvas, meshView);
                }
            }
            // A history step is pushed before the current bitmap is replaced. The screen then
            // returns to face mode, and initView rebuilds the mesh and lists from the flattened
            // bitmap with no stickers; the undo and redo buttons are disabled afterwards.
            EditManager.getInstance().pushStep(null);
            EditManager.getInstance().setCurBitmap(bmpWithStk);
            updateFunction(0);
            setUndoEnabled(false);
            setRedoEnabled(false);
            initView();
        } else {
            GaManager.sendEvent("Face Edit", "FaceEdit_faceslim_done");
            // seekBarProgress only decides which analytics event is sent: one for above 0, one for
            // below 0, and none at exactly 0.
            if (seekBarProgress > 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_faceslim_+_done");
            } else if (seekBarProgress < 0) {
                GaManager.sendEvent("Face Edit", "FaceEdit_faceslim_-_done");
            }
            EditManager.getInstance().editedFunc[3] = 1;
            if (functionIndex == 0) {
                GaManager.sendEvent("BodyEdit", "Face_Thin_done");
            } else if (functionIndex == 1) {
                GaManager.sendEvent("BodyEdit", "FaceEdit_facesmooth_done");
            } else if (functionIndex == 2) {
                GaManager.sendEvent("BodyEdit", "FaceEdit_faceclean_done");
            }
            // Pan and zoom are reset so the export is taken at offset 0 and scale 1.
            meshView.translate(0, 0);
            meshView.setScale2(1);
            Bitmap exportBitmap = meshView.getMeshBitmap(true);
            EditManager.getInstance().pushStep(null);
            EditManager.getInstance().setCurBitmap(exportBitmap);
            finish();
        }
    }

    private void updateFunction(final int index) {
        int i;
        // Config flags and mode events run only when the mode actually changes; re-selecting the
        // current mode just refreshes visibility.
        if (index != functionIndex) {
            functionIndex = index;
            if (index == 0) {
                ConfigUtils.getInstance().setEditFace(true);
                GaManager.sendEvent("Face Edit", "FaceEdit_faceslim");
            } else if (index == 1) {
                GaManager.sendEvent("Face Edit", "FaceEdit_facesmooth");
                ConfigUtils.getInstance().setEditSmooth(true);
            } else if (index == 2) {
                GaManager.sendEvent("Face Edit", "FaceEdit_faceclean");
                ConfigUtils.getInstance().setEditCleanser(true);
            }
        }
        // imageViews and touchViews both hold four entries in mode order, so exactly one touch
        // view is shown and one button selected.
        for (i = 0; i < imageViews.size(); i++) {
            if (i == index) {
                touchViews.get(i).setVisibility(View.VISIBLE);
                imageViews.get(i).setSelected(true);
            } else {
                touchViews.get(i).setVisibility(View.GONE);
                imageViews.get(i).setSelected(false);
            }
        }

        for (i = 0; i < relativeLayouts.size(); i++) {
            if (index == i) {
                relativeLayouts.get(i).setVisibility(View.VISIBLE);
            } else {
                relativeLayouts.get(i).setVisibility(View.GONE);
            }
        }

        // Smoothing mode hides undo and redo.
        if (index == 1) {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
        } else {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
        }
        if (index == 3) {
            stickerLayer.setVisibility(View.VISIBLE);
            mLlSticker.setVisibility(View.VISIBLE);
            mRlFaceMenu.setVisibility(View.GONE);
        } else {
            stickerLayer.setVisibility(View.GONE);
            mLlSticker.setVisibility(View.GONE);
            mRlFaceMenu.setVisibility(View.VISIBLE);
        }
        // Leaving face mode cancels online detection mode; returning to it re-opens the detection
        // panel if offline detection failed and no landmark exists.
        if (index != 0) {
            mRldetectOnline.setVisibility(View.GONE);
            FaceDetectUtil.getInstance().setOnlineDetect(false);
            faceTouchView.invalidate();
        } else {
            if (FaceDetectUtil.getInstance().isDetectFailed() && FaceDetectUtil.getInstance().getLandmark() == null) {
                mRldetectOnline.setVisibility(View.VISIBLE);
                mTvDetect.setVisibility(View.VISIBLE);
                mTvDetectTip.setText(getResources().getString(R.string.detect_failure));
                FaceDetectUtil.getInstance().setOnlineDetect(true);
                faceTouchView.invalidate();
            }
        }
    }

    @Override
    protected void clickRedo() {
        // Mesh history serves face and smoothing modes (index below 2). When the mesh has nothing
        // to redo, or in modes 2 and 3, the call goes to the cleanser's history in mode 2 and
        // otherwise to the selected sticker. originPicture replays alongside, and the slider
        // returns to neutral 40.
        if (meshView.canRedo() && functionIndex < 2) {
            meshView.redoOnce(false);
            originPicture.redoOnce(false);
            weightBar.setProgress(40);
        } else {
            if (functionIndex == 2) {
                cleanserTouchView.redo(this::setCleansedBitmap);
            } else if (easyStickerTouchView.selectedMesh != null) {
                easyStickerTouchView.selectedMesh.redoOnce(false);
                easyStickerTouchView.invalidate();
            }
        }
    }

    @Override
    protected void clickUndo() {
        // Uses the same routing as clickRedo, stepping backwards.
        if (meshView.canUndo() && functionIndex < 2) {
            meshView.undoOnce(false);
            originPicture.undoOnce(false);
            weightBar.setProgress(40);
        } else {
            if (functionIndex == 2) {
                cleanserTouchView.undo(this::setCleansedBitmap);
            } else if (easyStickerTouchView.selectedMesh != null) {
                easyStickerTouchView.selectedMesh.undoOnce(false);
                easyStickerTouchView.invalidate();
            }
        }
    }

    public void addTab(final int index, final String categoryName) {
        // index is a category id. categoryNameList and tabImageViewList are filled in step, so the
        // click handler can pair each icon with its name when it resets all of them to their
        // default image.
        View container = LayoutInflater.from(this).inflate(R.layout.item_tab_img, null);
        final ImageView imageView = container.findViewById(R.id.image);
        imageView.setImageBitmap(FileUtil.getBitmapFromAsset(this, "sticker_tab/" + categoryName + "_default.png"));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);

                for (int i = 0; i < tabImageViewList.size(); i++) {
                    ImageView icon = tabImageViewList.get(i);
                    icon.setImageBitmap(FileUtil.getBitmapFromAsset(FaceActivity.this, "sticker_tab/" + categoryNameList.get(i) + "_default.png"));
                }
                imageView.setImageBitmap(FileUtil.getBitmapFromAsset(FaceActivity.this, "sticker_tab/" + categoryName + "_selected.png"));
            }
        });

        // Only the tab of the initially selected category starts with its selected image.
        if (index == selectedType) {
            imageView.setImageBitmap(FileUtil.getBitmapFromAsset(this, "sticker_tab/" + categoryName + "_selected.png"));
        }
        categoryNameList.add(categoryName);
        tabImageViewList.add(imageView);
        tabList.addView(container);
    }

    // The cleanser's undo/redo hand the replayed bitmap over on a worker thread (as CleanserActivity's).
    private void setCleansedBitmap(Bitmap cleansed) {
        // Views may only be touched on the UI thread, so the swap is posted there; only meshView's
        // bitmap field is replaced and init is not called, unlike in smooth().
        runOnUiThread(() -> {
            meshView.bitmap = cleansed;
            meshView.invalidate();
        });
    }

    private void smooth() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Smoothing always starts from EditManager's current bitmap rather than the last
                // smoothed result, so levels do not stack. Strength uses integer division and
                // brightness becomes a factor: weight 70 with brightness 0 gives 10 and 1.0, and
                // weight 50 with brightness 30 gives 7 and 1.075.
                newBitmap = new BeautifyMultiThread().beautifyImg(EditManager.getInstance().getCurBitmap(), weight * 3 / 20, 1 + brightness / 400f);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog closes first. Recorded cleanser strokes are then replayed
                        // onto the new bitmap so smoothing keeps earlier cleansing, and the mesh
                        // view is re-initialised with the result.
                        dialog.dismiss();
                        newBitmap = CLeanserUtil.clean(newBitmap, cleanserTouchView.cleanseHistory);
                        meshView.init(newBitmap);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in sticker mode returns to face slimming, and returning false keeps the activity
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK && functionIndex == 3) {
            updateFunction(0);
            return false;
        } else if (FaceDetectUtil.getInstance().isSearchingFace()) {
            faceTouchView.invalidate();
            FaceDetectUtil.getInstance().setSearchingFace(false);
            mTvDetectTip.setText(getResources().getString(R.string.detect_failure));
            mTvDetect.setVisibility(View.VISIBLE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
