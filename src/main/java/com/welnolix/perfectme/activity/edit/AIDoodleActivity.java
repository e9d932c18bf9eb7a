/*
 * Runs the AI doodle screen, where the user paints mask, sketch and color layers over a face photo
 * and gets a server-generated face merged back into that photo. Clicks flow through onClick into
 * the DoodleMeshView layers, and the seek bar sets the brush or eraser size of the active layer.
 * Tapping bt_change starts an EventBus chain: TokenEvent, then ImageUploadEvent, then
 * ChangeFaceEvent or ChangeFaceErrorEvent. The async handlers crop every upload with cropToFace,
 * and they share its cropX/cropY/cropWidth/cropHeight fields with the main-thread onChangeFace,
 * which needs them to place the returned face. Done resizes resultBitmap to the source size and
 * hands it to DataManager.
 */
package com.welnolix.perfectme.activity.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.events.EventLogger;
import base.text.span.TipBuilder;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.DoodleColorAdapter;
import com.welnolix.perfectme.bean.SaveBean;
import com.welnolix.perfectme.data.AIDataManager;
import com.welnolix.perfectme.data.ColorPaletteManager;
import com.welnolix.perfectme.data.DataManager;
import com.welnolix.perfectme.dialog.LoadingDialog;
import com.welnolix.perfectme.event.ChangeFaceErrorEvent;
import com.welnolix.perfectme.event.ChangeFaceEvent;
import com.welnolix.perfectme.event.ImageUploadEvent;
import com.welnolix.perfectme.event.TokenEvent;
import com.welnolix.perfectme.util.BitmapUtils;
import com.welnolix.perfectme.util.CloudUploader;
import app.util6.ExecutorHolder;
import com.welnolix.perfectme.util.ToastUtils;
import com.welnolix.perfectme.view.DoodleSizePreviewView;
import com.welnolix.perfectme.view.mesh.DoodleMeshView;
import com.welnolix.perfectme.view.touch.DoodleTouchView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single click listener for every button, dispatching on view id, and as the palette
 * callback for DoodleColorAdapter.
 */
public class AIDoodleActivity extends Activity implements View.OnClickListener, DoodleColorAdapter.ColorSelectListener {

    @BindView(R.id.btn_redo)
    ImageView btnRedo;
    @BindView(R.id.btn_undo)
    ImageView btnUndo;
    @BindView(R.id.btn_cancel)
    ImageView btnCancel;
    @BindView(R.id.btn_done)
    ImageView btnDone;
    @BindView(R.id.btn_origin)
    ImageView btnOrigin;
    @BindView(R.id.mesh_view)
    DoodleMeshView meshView;
    @BindView(R.id.touch_view)
    DoodleTouchView touchView;
    @BindView(R.id.pic_origin)
    ImageView picOrigin;
    @BindView(R.id.pic_changeface)
    ImageView picChangeFace;
    @BindView(R.id.magnifier)
    ImageView magnifier;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.ll_sketch)
    LinearLayout llSketch;
    @BindView(R.id.iv_sketch)
    ImageView ivSketch;
    @BindView(R.id.view_sketch)
    View viewSketch;
    @BindView(R.id.eraser_sketch)
    ImageView eraserSketch;
    @BindView(R.id.tv_sketch)
    TextView tvSketch;
    @BindView(R.id.ll_mask)
    LinearLayout llMask;
    @BindView(R.id.iv_mask)
    ImageView ivMask;
    @BindView(R.id.view_mask)
    View viewMask;
    @BindView(R.id.eraser_mask)
    ImageView eraserMask;
    @BindView(R.id.tv_mask)
    TextView tvMask;
    @BindView(R.id.ll_color)
    LinearLayout llColor;
    @BindView(R.id.iv_color)
    ImageView ivColor;
    @BindView(R.id.view_color)
    View viewColor;
    @BindView(R.id.eraser_color)
    ImageView eraserColor;
    @BindView(R.id.tv_color)
    TextView tvColor;
    @BindView(R.id.bt_change)
    LinearLayout btChange;
    @BindView(R.id.bt_color_plate)
    ImageView btColorPlate;
    @BindView(R.id.weight_bar)
    SeekBar weightBar;
    @BindView(R.id.recycler_color)
    RecyclerView recyclerColor;
    @BindView(R.id.bt_re_edit)
    LinearLayout btReEdit;
    @BindView(R.id.mask_bottom)
    View maskBottom;
    @BindView(R.id.size_preivew)
    DoodleSizePreviewView sizePreview;
    @BindView(R.id.bt_course)
    ImageView btCourse;
    Unbinder unbinder;

    /**
     * Face landmark coordinates from AIDataManager; they are handed to touchView only when
     * non-null.
     */
    private int[] landmarks;
    /**
     * Stays null until onChangeFace builds a merged photo and goes back to null on re-edit; Done
     * commits a result only while it is non-null.
     */
    private Bitmap resultBitmap;
    public LoadingDialog loadingDialog;
    private DoodleColorAdapter colorAdapter;

    /**
     * Face crop rectangle in source-bitmap pixels, set by cropToFace and later used by
     * onChangeFace to resize and place the returned face. These fields are only valid once
     * cropToFace has run; without landmarks they cover the whole bitmap.
     */
    public int cropX, cropY, cropWidth, cropHeight;

    private Bitmap maskBitmap;
    private Bitmap sketchBitmap;
    private Bitmap colorBitmap;
    /**
     * Side length of the square images sent to the server; every upload is scaled to 512x512 after
     * the face crop.
     */
    private final int bitmapSize = 512;

    /**
     * Read by showTipForStep to decide how far the mask → sketch → color unlock has progressed.
     */
    public boolean maskEdited = false;
    public boolean sketchEdited = false;
    public boolean colorEdited = false;
    /**
     * Set to 2 when a merged result is shown and back to 1 on re-edit.
     */
    int step = 1;

    /**
     * Read from the "intent code" extra before setupViews, which uses it.
     */
    private boolean fromTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ai_doodle);
        // The EventBus registration here is matched by the unregister in onDestroy; the @Subscribe
        // handlers below only receive events between these two calls.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this);
        // Landmarks and fromTutorial must be read before setupViews, which passes the landmarks to
        // touchView and checks the flag.
        landmarks = AIDataManager.getInstance().getLandmarks();
        fromTutorial = getIntent().getBooleanExtra("intent code", false);

        setupViews();
        setupColorList();
        loadingDialog = new LoadingDialog(this, true);
    }

    private void setupViews() {
        // When opened from the tutorial, shows the tutorial screen on top and resets the shared AI
        // state.
        if (fromTutorial) {
            startActivity(new Intent(this, CollegeActivity.class));
            AIDataManager.getInstance().reset();
        }


        // The same source bitmap backs the "original" preview and the touch view, so both show
        // identical pixels.
        picOrigin.setImageBitmap(DataManager.getInstance().getSourceBitmap());

        touchView.setSourceBitmap(DataManager.getInstance().getSourceBitmap());
        if (landmarks != null) {
            touchView.setLandmark(landmarks);
        }
        touchView.setOriginMeshView(picOrigin);
        touchView.setMeshView(meshView);
        touchView.setChangeFaceView(picChangeFace);

        ivMask.setOnClickListener(this);
        eraserMask.setOnClickListener(this);
        ivSketch.setOnClickListener(this);
        eraserSketch.setOnClickListener(this);
        ivColor.setOnClickListener(this);
        eraserColor.setOnClickListener(this);
        btChange.setOnClickListener(this);
        btReEdit.setOnClickListener(this);
        btColorPlate.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnRedo.setOnClickListener(this);

        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        maskBottom.setOnClickListener(this);
        btCourse.setOnClickListener(this);

        // Holding btn_origin shows the original and the last result in place of the doodle;
        // releasing restores the doodle and the undo/redo state.
        if (btnOrigin != null && meshView != null) {
            btnOrigin.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Undo and redo are greyed while comparing, because the mesh view is
                            // hidden.
                            picOrigin.setVisibility(View.VISIBLE);
                            picChangeFace.setVisibility(View.VISIBLE);
                            tvTip.setVisibility(View.INVISIBLE);
                            meshView.setVisibility(View.INVISIBLE);
                            setUndoEnabled(false);
                            setRedoEnabled(false);
                            break;

                        case MotionEvent.ACTION_UP:
                            picOrigin.setVisibility(View.GONE);
                            picChangeFace.setVisibility(View.GONE);
                            tvTip.setVisibility(View.VISIBLE);
                            meshView.setVisibility(View.VISIBLE);
                            // After release, the button look is taken again from the mesh history
                            // rather than restored from before the press.
                            setUndoEnabled(meshView.canUndo());
                            setRedoEnabled(meshView.canRedo());
                            break;
                    }
                    return true;
                }
            });
        }
        // Builds the tip text for the first stage, mask painting, with tappable actions that open
        // the tutorial.
        TipBuilder tipBuilder = new TipBuilder(getString(R.string.tip_mask));
        tipBuilder.addAction(getString(R.string.tip_mask_intensive), () -> {
            startActivity(new Intent(AIDoodleActivity.this, CollegeActivity.class));
        });
        tipBuilder.addAction(getString(R.string.tip_mask_intensive), () -> {
            startActivity(new Intent(AIDoodleActivity.this, CollegeActivity.class));
        });
        tvTip.setText(tipBuilder);

        // Mask drawing is the tool selected at start, matching the mesh view's initial state.
        tvMask.setSelected(true);
        ivMask.setSelected(true);

        weightBar.setProgress(meshView.getMaskSize());
        weightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change sizes, so setProgress calls made by tool switches in
                // onClick do not write back into the mesh view.
                if (fromUser) {
                    // Fraction of the bar's range for the preview circle; with a max of 60,
                    // progress 30 gives 0.5.
                    float curProgress = ((float) progress) / ((float) weightBar.getMax());
                    sizePreview.setVisibility(View.VISIBLE);
                    sizePreview.invalidate(curProgress);
                    // types: 1 = mask, 2 = sketch, 3 = color
                    if (meshView.getActionType() == DoodleMeshView.ActionType.Path) {
                        if (meshView.getType() == 3) {
                            // Sizes are progress + 1, so the leftmost position gives size 1 and
                            // never 0; onClick subtracts 1 when loading a size into the bar.
                            meshView.setColorSize(progress + 1);
                        } else if (meshView.getType() == 1) {
                            meshView.setMaskSize(progress + 1);
                        } else if (meshView.getType() == 2) {
                            meshView.setSketchSize(progress + 1);
                        }
                    } else {
                        if (meshView.getType() == 3) {
                            meshView.setColorEraserSize(progress + 1);
                        } else if (meshView.getType() == 1) {
                            meshView.setMaskEraserSize(progress + 1);
                        } else if (meshView.getType() == 2) {
                            meshView.setSketchEraserSize(progress + 1);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preview circle is only visible while the thumb is being dragged.
                sizePreview.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves a fresh SaveBean on the way out, then stops receiving the upload and result
        // events.
        DataManager.getInstance().save(new SaveBean());
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like Cancel: result code 3000, then close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(3000);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Enabled state is shown only through opacity (1 or 0.5); the click listener stays active
     * either way. It returns quietly when the view is not bound.
     */
    public void setRedoEnabled(boolean redoEnabled) {
        if (btnRedo == null) {
            return;
        }
        if (redoEnabled) {
            btnRedo.setAlpha(1f);
        } else {
            btnRedo.setAlpha(.5f);
        }
    }

    public void setUndoEnabled(boolean undoEnabled) {
        if (btnUndo == null) {
            return;
        }
        if (undoEnabled) {
            btnUndo.setAlpha(1f);
        } else {
            btnUndo.setAlpha(.5f);
        }
    }

    /**
     * These three methods expose the magnifier image so other components can show the zoomed area
     * while drawing.
     */
    public void setMagnifierBitmap(Bitmap magnifierBitmap) {
        magnifier.setImageBitmap(magnifierBitmap);
    }

    public void hideMagnifier() {
        magnifier.setVisibility(View.GONE);
    }

    public void showMagnifier() {
        magnifier.setVisibility(View.VISIBLE);
    }

    // Crops the bitmap to the face area given by the landmarks; without landmarks it is returned unchanged.
    private Bitmap cropToFace(Bitmap srcBitmap) {
        if (AIDataManager.getInstance().getLandmarks() == null) {
            cropX = 0;
            cropY = 0;
            cropWidth = srcBitmap.getWidth();
            cropHeight = srcBitmap.getHeight();
            return srcBitmap;
        }
        int[] landmarks = AIDataManager.getInstance().getLandmarks();
        // The half-size of a square crop is 1.1 times the horizontal gap between two landmark
        // x-values, centred on the point stored at indices 114/115.
        int distance = (int) (Math.abs(landmarks[22] - landmarks[2]) * 1.1f);
        int landmarkX = landmarks[114];

        int landmarkY = landmarks[115];

        // The top-left corner is clamped to the bitmap edge. For example, a centre of (300, 400)
        // with distance 110 gives cropX 190 and cropY 290.
        cropX = landmarkX - distance;
        if (cropX <= 0) {
            cropX = 0;
        }
        cropY = landmarkY - distance;
        if (cropY <= 0) {
            cropY = 0;
        }
        // The right and bottom edges are clamped too. On a 640x480 bitmap, cropWidth = min(450,
        // 220) = 220 and cropHeight = min(190, 220) = 190.
        cropWidth = Math.min(srcBitmap.getWidth() - cropX, landmarkX + distance - cropX);
        cropHeight = Math.min(srcBitmap.getHeight() - cropY, landmarkY + distance - cropY);

        // Bitmap.createBitmap throws if the rectangle leaves the bitmap or has a zero size, for
        // instance when the face centre lies outside the image.
        return Bitmap.createBitmap(srcBitmap, cropX, cropY, cropWidth, cropHeight);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id; every listener set in setupViews ends up here.
        switch (v.getId()) {
            case R.id.bt_course:
                startActivity(new Intent(this, CollegeActivity.class));
                break;
            case R.id.btn_redo:
                // The boolean returned by redo sets only the redo button's look; undo is left
                // unchanged. The undo case below works the same way.
                setRedoEnabled(meshView.redo());
                break;
            case R.id.btn_undo:
                setUndoEnabled(meshView.undo());
                break;
            case R.id.btn_cancel:
                // Cancel reports result code 3000 to the caller, the same code the back key uses.
                setResult(3000);
                finish();
                break;
            case R.id.btn_done:
                EventLogger.logEventPair("AI", "AIface brush_done");

                // Only a finished AI result is committed. It is resized from the source-sized
                // canvas back to the source dimensions and stored in DataManager with result code
                // 2000.
                if (resultBitmap != null) {
                    AIDataManager.getInstance().setEdited(true);
                    EventLogger.logEventPair("AI", "AIface brush_done with edit");
                    // 将结果图片还原为原图尺寸
                    DataManager.getInstance().setResultBitmap(BitmapUtils.resize(resultBitmap,
                            DataManager.getInstance().getSourceBitmap().getWidth(),
                            DataManager.getInstance().getSourceBitmap().getHeight()));
                    setResult(2000);
                    finish();
                }
                // Without a result the screen still closes, and no result code is set on this
                // path.
                finish();
                break;
            // The six tool cases differ only in layer type (1 mask, 2 sketch, 3 color) and Path or
            // eraser mode. Each loads the stored size minus 1 into the bar, the inverse of the +1
            // in the seek listener.
            case R.id.iv_mask:
                clearToolSelection();
                ivMask.setSelected(true);
                tvMask.setSelected(true);
                meshView.setType(1);
                meshView.setActionType(DoodleMeshView.ActionType.Path);
                weightBar.setProgress(meshView.getMaskSize() - 1);
                sizePreview.setVisibility(View.GONE);
                break;
            case R.id.eraser_mask:
                clearToolSelection();
                eraserMask.setSelected(true);
                tvMask.setSelected(true);
                meshView.setType(1);
                meshView.setActionType(DoodleMeshView.ActionType.Earser);
                weightBar.setProgress(meshView.getMaskEraserSize() - 1);
                sizePreview.setVisibility(View.GONE);
                break;
            case R.id.iv_sketch:
                clearToolSelection();
                ivSketch.setSelected(true);
                tvSketch.setSelected(true);
                meshView.setType(2);
                meshView.setActionType(DoodleMeshView.ActionType.Path);
                weightBar.setProgress(meshView.getSketchSize() - 1);
                sizePreview.setVisibility(View.GONE);
                break;
            case R.id.eraser_sketch:
                clearToolSelection();
                eraserSketch.setSelected(true);
                tvSketch.setSelected(true);
                meshView.setType(2);
                meshView.setActionType(DoodleMeshView.ActionType.Earser);
                weightBar.setProgress(meshView.getSketchEraserSize() - 1);
                sizePreview.setVisibility(View.GONE);
                break;
            case R.id.iv_color:
                clearToolSelection();
                ivColor.setSelected(true);
                tvColor.setSelected(true);
                meshView.setType(3);
                meshView.setActionType(DoodleMeshView.ActionType.Path);
                weightBar.setProgress(meshView.getColorSize() - 1);
                sizePreview.setVisibility(View.GONE);
                break;
            case R.id.eraser_color:
                clearToolSelection();
                eraserColor.setSelected(true);
                tvColor.setSelected(true);
                meshView.setType(3);
                meshView.setActionType(DoodleMeshView.ActionType.Earser);
                weightBar.setProgress(meshView.getColorEraserSize() - 1);
                sizePreview.setVisibility(View.GONE);
                break;
            case R.id.bt_change:
                // The selected state marks a request in flight and blocks repeat taps;
                // onChangeFace and onError clear it.
                if (!btChange.isSelected()) {
                    btChange.setSelected(true);
                    loadingDialog.show();
                    // maskBottom covers the controls, and undo/redo are hidden until the server
                    // replies.
                    maskBottom.setVisibility(View.VISIBLE);
                    btnUndo.setVisibility(View.GONE);
                    btnRedo.setVisibility(View.GONE);
                    // Posting from a worker thread starts the chain at onTokenResponse, which
                    // itself runs in ASYNC mode.
                    ExecutorHolder.getInstance().getExecutor().execute(() -> {
                        EventBus.getDefault().post(new TokenEvent());
                    });
                }
                break;
            case R.id.bt_color_plate:
                // Toggles the palette between VISIBLE and GONE; opening it also hides the tip
                // text.
                if (recyclerColor.getVisibility() == View.VISIBLE) {
                    recyclerColor.setVisibility(View.GONE);
                } else if (recyclerColor.getVisibility() == View.GONE) {
                    recyclerColor.setVisibility(View.VISIBLE);
                    tvTip.setVisibility(View.GONE);
                }
                break;
            case R.id.bt_re_edit:
                // Drops the result, shows the editable mesh layers again and returns to step 1.
                // The painted layers stay as they were.
                btReEdit.setVisibility(View.GONE);
                maskBottom.setVisibility(View.GONE);
                btnUndo.setVisibility(View.VISIBLE);
                btnRedo.setVisibility(View.VISIBLE);
                meshView.setVisibility(View.VISIBLE);
                picChangeFace.setVisibility(View.GONE);
                step = 1;
                resultBitmap = null;
                break;
            default:
                break;
        }
    }

    /**
     * Clears every tool and label highlight so exactly one can be set afterwards.
     */
    private void clearToolSelection() {
        ivMask.setSelected(false);
        tvMask.setSelected(false);
        ivSketch.setSelected(false);
        tvSketch.setSelected(false);
        ivColor.setSelected(false);
        tvColor.setSelected(false);
        eraserMask.setSelected(false);
        eraserSketch.setSelected(false);
        eraserColor.setSelected(false);
    }

    @Override
    public void onColorSelected(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // an unknown string.
        meshView.setColor(Color.parseColor(color));
    }

    private void setupColorList() {
        // The palette is a horizontal list built from ColorPaletteManager's colors, with this
        // activity as the selection callback.
        colorAdapter = new DoodleColorAdapter(ColorPaletteManager.getInstance().getColors(), this);
        recyclerColor.setHasFixedSize(true);
        recyclerColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerColor.setAdapter(colorAdapter);
    }

    /**
     * Unlocks the tool groups one stage at a time. Once the mask is drawn, sketch tools appear;
     * once the sketch is drawn, color tools, the palette and bt_change appear.
     */
    public void showTipForStep() {
        if (maskEdited && !sketchEdited) {
            tvMask.setSelected(false);
            viewMask.setVisibility(View.VISIBLE);
            eraserMask.setVisibility(View.VISIBLE);
            llSketch.setVisibility(View.VISIBLE);

            TipBuilder tipBuilder = new TipBuilder(getString(R.string.Draw_the_modified_shape));
            tipBuilder.addAction(getString(R.string.tip_sketch_intensive), () -> {
                startActivity(new Intent(AIDoodleActivity.this, CollegeActivity.class));
            });
            tipBuilder.addAction(getString(R.string.tip_sketch_intensive), () -> {
                startActivity(new Intent(AIDoodleActivity.this, CollegeActivity.class));
            });
            tvTip.setText(tipBuilder);
        } else if (sketchEdited && !colorEdited) {
            viewSketch.setVisibility(View.VISIBLE);
            eraserSketch.setVisibility(View.VISIBLE);
            llColor.setVisibility(View.VISIBLE);
            btColorPlate.setVisibility(View.VISIBLE);

            TipBuilder tipBuilder = new TipBuilder(getString(R.string.Add_color_to_the_sketch));
            tipBuilder.addAction(getString(R.string.tip_color_intensive), () -> {
                startActivity(new Intent(AIDoodleActivity.this, CollegeActivity.class));
            });
            tipBuilder.addAction(getString(R.string.tip_color_intensive), () -> {
                startActivity(new Intent(AIDoodleActivity.this, CollegeActivity.class));
            });
            tvTip.setText(tipBuilder);
            btChange.setVisibility(View.VISIBLE);
        } else if (colorEdited) {
            tvTip.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onTokenResponse(TokenEvent event) {
        Bitmap originBitmap = DataManager.getInstance().getSourceBitmap();
        Bitmap sourceBitmap = BitmapUtils.scale(cropToFace(originBitmap), bitmapSize, bitmapSize);
        String sourceBitmapData = BitmapUtils.encode(AIDoodleActivity.this, sourceBitmap);

        CloudUploader.getInstance().uploadToken(sourceBitmapData);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onFileUploadResponse(ImageUploadEvent event) {

        // Each mesh layer is first resized to the source photo size, so cropToFace computes the
        // same rectangle for it as for the photo.
        maskBitmap = BitmapUtils.resize(meshView.getMaskBitmap(),
                DataManager.getInstance().getSourceBitmap().getWidth(),
                DataManager.getInstance().getSourceBitmap().getHeight());

        sketchBitmap = BitmapUtils.resize(meshView.getSketchBitmap(),
                DataManager.getInstance().getSourceBitmap().getWidth(),
                DataManager.getInstance().getSourceBitmap().getHeight());

        colorBitmap = BitmapUtils.resize(meshView.getColorBitmap(),
                DataManager.getInstance().getSourceBitmap().getWidth(),
                DataManager.getInstance().getSourceBitmap().getHeight());

        // Mask and sketch are sent as Base64 text, while the color layer is passed as a scaled
        // Bitmap. All three share the 512x512 face crop.
        CloudUploader.getInstance().uploadFile(event.fileUrl,
                BitmapUtils.toBase64(
                        BitmapUtils.scale(
                                cropToFace(maskBitmap), bitmapSize, bitmapSize)
                ),
                BitmapUtils.toBase64(
                        BitmapUtils.scale(
                                cropToFace(sketchBitmap), bitmapSize, bitmapSize)
                ),
                BitmapUtils.scale(
                        cropToFace(colorBitmap), bitmapSize, bitmapSize));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFace(ChangeFaceEvent event) {
        picChangeFace.setVisibility(View.VISIBLE);
        Bitmap faceBitmap = BitmapUtils.loadBitmap(this, event.imagePath);

        // The face arrives at the server's size and is resized to the crop size. With a 220x190
        // crop it is drawn at (190, 290) on a mutable RGB_565 copy of the source, so the shared
        // source bitmap itself is not passed to overlay.
        faceBitmap = BitmapUtils.resize(faceBitmap, cropWidth, cropHeight);
        resultBitmap = BitmapUtils.overlay(
                DataManager.getInstance().getSourceBitmap().copy(Bitmap.Config.RGB_565, true),
                faceBitmap, cropX, cropY);
        picChangeFace.setImageBitmap(resultBitmap);
        // Switches to result mode: the mesh is hidden, re-edit and Done are offered, and the
        // in-flight state is cleared.
        btReEdit.setVisibility(View.VISIBLE);
        meshView.setVisibility(View.GONE);
        step = 2;
        loadingDialog.dismiss();
        btChange.setSelected(false);
        btnDone.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ChangeFaceErrorEvent event) {
        ToastUtils.INSTANCE.show(getString(R.string.server_busy));
        maskBottom.setVisibility(View.GONE);
        btnUndo.setVisibility(View.VISIBLE);
        btnRedo.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
        btChange.setSelected(false);
    }
}
