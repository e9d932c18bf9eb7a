/*
 * Runs the face-reshape editing screen. A top menu of six feature groups and a flat list of
 * reshape items feed a bidirectional seek bar. Its value goes into per-side intensity arrays of a
 * GL texture view and into the global ReshapeType state, then is re-rendered on the render thread.
 * Selection state is shared through faceIndex and currentBeanIndex (positions in allBeans), the
 * inherited faceCount (menu group) and shapeMode. Each seek-bar drag becomes one history entry,
 * opened on touch start and completed on release, which undo and redo replay. Items used from the
 * third group onward send saving through the faceretouch unlock path.
 */
package com.welnolix.perfectme.activity.gledit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.RetouchItemAdapter;
import com.welnolix.perfectme.adapter.RetouchMenuAdapter;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.ReshapeType;
import com.welnolix.perfectme.data.ProPriceManager;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.face.FaceDetector;
import com.welnolix.perfectme.edit.EditCategory;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.PerfectMePrefs;
import com.welnolix.perfectme.util.ToastHelper;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.RetouchTextureView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.view.CenterLinearLayoutManager;
import com.welnolix.video.view.HalfFaceModeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GLRetouchActivity extends GLBasicsFaceActivity {
    @BindView(R.id.rl_half_face)
    View rlHalfFace;
    @BindView(R.id.iv_half_face)
    ImageView ivHalfFace;
    /**
     * Position in allBeans of the chosen shape item. Because the shape group comes first, this is
     * also its index within shapeBeans (0 to 4). setShapeMode mirrors it into the left value of
     * RESHAPE_TYPE_SHAPE_MODE.
     */
    public int shapeMode;

    @BindView(R.id.rv_menu)
    RecyclerView mRvMenu;
    @BindView(R.id.rv_item_menu)
    SpeedRecyclerView mRvItemMenu;
    @BindView(R.id.mySeekBar)
    BidirectionalSeekBar mySeekBar;
    @BindView(R.id.half_face_mode_view)
    HalfFaceModeView halfFaceModeView;

    // 1 双侧，2 左脸，3 右脸
    public int halfFaceMode = 1;

    @BindView(R.id.touchView)
    GLFaceTouchView touchView;

    @BindView(R.id.texture_view)
    RetouchTextureView textureView;

    /**
     * allBeans position of the item last picked through selectItem; the half-face mode and the
     * history entries are keyed by this item's ReshapeType ordinal.
     */
    public int faceIndex;
    /**
     * allBeans position whose bean drives the seek bar and applyFaceValue. It usually equals
     * faceIndex, but restoreFaceState and the item tap listener also set it on their own.
     */
    private int currentBeanIndex;
    /**
     * Menu group index stored as the per and current menu index of undo and redo snapshots.
     */
    private int previousMenuIndex;

    private Paint paint;
    private RetouchMenuAdapter menuAdapter;
    private RetouchItemAdapter itemAdapter;

    /**
     * Refilled on every hasUsedFaces call with PurchaseItem names, without duplicates, and handed
     * to the unlock and pro-check flows.
     */
    private final ArrayList<String> selectedFaceNames = new ArrayList<>();

    /**
     * These string lists are indexed by menu position, so each must keep the order and length
     * (six) of menuBeans and beanGroups.
     */
    private final List<String> menuEventNames = Arrays.asList("shape", "thin", "nose", "lips", "eyes", "eyebrow");
    /**
     * Holds five entries and is read only at group - 2, so group indices 2 to 5 land on positions
     * 0 to 3 here.
     */
    private final List<PurchaseItem> faceEnumGroups = Arrays.asList(PurchaseItem.SHAPE,
            PurchaseItem.NOSE, PurchaseItem.LIPS,
            PurchaseItem.EYE, PurchaseItem.EYEBROW);

    private final List<String> doneNames = Arrays.asList("shape_done", "thin_done", "nose_done", "lips_done", "eyes_done", "eyebrow_done");

    private final List<String> faceEventNames = Arrays.asList("FaceEdit_Shape", "FaceEdit_Face", "FaceEdit_nose",
            "FaceEdit_lip", "FaceEdit_eye", "Faceedit_eyebrows");
    private final List<String> faceDoneEvents = Arrays.asList("Face_EditFaceedit_shape_done", "Face_EditFaceedit_thin_done", "Face_EditFaceedit_nose_done",
            "Face_EditFaceedit_lip_done", "Face_EditFaceEdit_eye_done", "Face_EditFaceedit_eyebrows_done");

    /**
     * Top menu entries in the same order as beanGroups; getInnerName of entry i supplies the group
     * part of the faceretouch_ event names.
     */
    private final List<CommonBean> menuBeans = Arrays.asList(new CommonBean(R.string.retouch_shape, R.drawable.selector_retouch_menu_shape, false, "shape"),
            new CommonBean(R.string.retouch_face, R.drawable.selector_retouch_menu_face, false, "face"),
            new CommonBean(R.string.retouch_nose, R.drawable.selector_retouch_menu_nose, true, "nose"),
            new CommonBean(R.string.retouch_lips, R.drawable.selector_retouch_menu_lips, true, "lips"),
            new CommonBean(R.string.retouch_eyes, R.drawable.selector_retouch_menu_eyes, true, "eyes"),
            new CommonBean(R.string.retouch_eyebrows, R.drawable.selector_retouch_menu_eyebrows, true, "eyebrows")
    );

    private final List<CommonBean> shapeBeans = Arrays.asList(new CommonBean(R.string.natural, R.drawable.selector_retouch_menu_shape_natural, ReshapeType.RESHAPE_TYPE_INDEX_SHAPE_NATURAL, false, "natual"),
            new CommonBean(R.string.oval, R.drawable.selector_retouch_menu_shape_oval, ReshapeType.RESHAPE_TYPE_INDEX_SHAPE_BEAUTY, false, "oval"),
            new CommonBean(R.string.rectangle, R.drawable.selector_retouch_menu_shape_rectangle, ReshapeType.RESHAPE_TYPE_INDEX_SHAPE_NARROW, false, "rectangle"),
            new CommonBean(R.string.round, R.drawable.selector_retouch_menu_shape_round, ReshapeType.RESHAPE_TYPE_INDEX_SHAPE_BABY, true, "round"),
            new CommonBean(R.string.jawline, R.drawable.selector_retouch_menu_shape_jawline, ReshapeType.RESHAPE_TYPE_INDEX_SHAPE_JAWLINE, true, "jawline"));

    private final List<CommonBean> faceBeans = Arrays.asList(new CommonBean(R.string.width, R.drawable.selector_retouch_item_face_shave, ReshapeType.RESHAPE_TYPE_INDEX_FACE_SHAVE, true, "width"),
            new CommonBean(R.string.cheek, R.drawable.selector_retouch_item_face_cheek, ReshapeType.RESHAPE_TYPE_INDEX_FACE_JAWBONE, true, "cheek"),
            new CommonBean(R.string.jaw, R.drawable.selector_retouch_item_face_jaw, ReshapeType.RESHAPE_TYPE_INDEX_FACE_NARROW, false, "jaw"),
            new CommonBean(R.string.chin, R.drawable.selector_retouch_item_face_chin, ReshapeType.RESHAPE_TYPE_INDEX_FACE_CHIN, false, "chin"),
            new CommonBean(R.string.temple, R.drawable.selector_retouch_item_face_temple, ReshapeType.RESHAPE_TYPE_INDEX_FACE_TEMPLE, true, "temple"),
            new CommonBean(R.string.cheekbone, R.drawable.selector_retouch_item_face_cheekbone, ReshapeType.RESHAPE_TYPE_INDEX_FACE_CHEEKBONE, true, "cheekbone"),
            new CommonBean(R.string.v, R.drawable.selector_retouch_item_face_v, ReshapeType.RESHAPE_TYPE_INDEX_FACE_V, true, "v"),
            new CommonBean(R.string.sharp, R.drawable.selector_retouch_item_face_sharp, ReshapeType.RESHAPE_TYPE_INDEX_FACE_SHARP, true, "sharp"),
            new CommonBean(R.string.hairline, R.drawable.selector_retouch_item_face_hairline, ReshapeType.RESHAPE_TYPE_INDEX_FACE_HAIRLINE, true, "hairline"),
            new CommonBean(R.string.fore, R.drawable.selector_retouch_item_face_forehead, ReshapeType.RESHAPE_TYPE_INDEX_FACE_FOREHEAD, true, "forehead"));

    private final List<CommonBean> noseBeans = Arrays.asList(new CommonBean(R.string.size, R.drawable.selector_retouch_item_nose_size, ReshapeType.RESHAPE_TYPE_INDEX_NOSE_SIZE, false, "size"),
            new CommonBean(R.string.width, R.drawable.selector_retouch_item_nose_width, ReshapeType.RESHAPE_TYPE_INDEX_NOSE_WIDTH, true, "width"),
            new CommonBean(R.string.narrow, R.drawable.selector_retouch_item_nose_wide, ReshapeType.RESHAPE_TYPE_INDEX_NOSE_WIDE, true, "narrow"),
            new CommonBean(R.string.height, R.drawable.selector_retouch_item_nose_length, ReshapeType.RESHAPE_TYPE_INDEX_NOSE_LENGTH, false, "height"),
            new CommonBean(R.string.tip, R.drawable.selector_retouch_item_nose_tip, ReshapeType.RESHAPE_TYPE_INDEX_NOSE_TIP, true, "tip"),
            new CommonBean(R.string.philtrum, R.drawable.selector_retouch_item_nose_philtrum, ReshapeType.RESHAPE_TYPE_INDEX_NOSE_PHILTRUM, false, "philtrum"));

    private final List<CommonBean> lipsBeans = Arrays.asList(new CommonBean(R.string.size, R.drawable.selector_retouch_item_lips_size, ReshapeType.RESHAPE_TYPE_INDEX_LIPS_SIZE, true, "size"),
            new CommonBean(R.string.height, R.drawable.selector_retouch_item_lips_height, ReshapeType.RESHAPE_TYPE_INDEX_LIPS_HEIGHT, true, "height"),
            new CommonBean(R.string.width, R.drawable.selector_retouch_item_lips_width, ReshapeType.RESHAPE_TYPE_INDEX_LIPS_WIDTH, true, "width"),
            new CommonBean(R.string.smile, R.drawable.selector_retouch_item_lips_smile, ReshapeType.RESHAPE_TYPE_INDEX_LIPS_SMILE, true, "smile"),
            new CommonBean(R.string.upper, R.drawable.selector_retouch_item_lips_upper, ReshapeType.RESHAPE_TYPE_INDEX_LIPS_UPPER, true, "upper"),
            new CommonBean(R.string.lower, R.drawable.selector_retouch_item_lips_lower, ReshapeType.RESHAPE_TYPE_INDEX_LIPS_LOWER, true, "lower"));

    private final List<CommonBean> eyeBeans = Arrays.asList(new CommonBean(R.string.size, R.drawable.selector_retouch_item_eye_enlarge, ReshapeType.RESHAPE_TYPE_INDEX_EYE_ENLARGE, true, "size"),
            new CommonBean(R.string.height, R.drawable.selector_retouch_item_eye_height, ReshapeType.RESHAPE_TYPE_INDEX_EYE_HEIGHT, true, "height"),
            new CommonBean(R.string.width, R.drawable.selector_retouch_item_eye_width, ReshapeType.RESHAPE_TYPE_INDEX_EYE_WIDTH, true, "width"),
            new CommonBean(R.string.rise, R.drawable.selector_retouch_item_eye_rise, ReshapeType.RESHAPE_TYPE_INDEX_EYE_RISE, true, "rise"),
            new CommonBean(R.string.angle, R.drawable.selector_retouch_item_eye_angle, ReshapeType.RESHAPE_TYPE_INDEX_EYE_ANGLE, true, "angle"),
            new CommonBean(R.string.down, R.drawable.selector_retouch_eye_drop, ReshapeType.RESHAPE_TYPE_INDEX_EYE_DROP, true, "down"),
            new CommonBean(R.string.distance, R.drawable.selector_retouch_item_eye_distance, ReshapeType.RESHAPE_TYPE_INDEX_EYE_DISTANCE, true, "distance"),
            new CommonBean(R.string.outer, R.drawable.selector_retouch_item_eye_outer, ReshapeType.RESHAPE_TYPE_INDEX_EYE_OUTER, true, "outer"),
            new CommonBean(R.string.inner, R.drawable.selector_retouch_eye_inner, ReshapeType.RESHAPE_TYPE_INDEX_EYE_INNER, true, "inner"),
            new CommonBean(R.string.pupil, R.drawable.selector_retouch_item_eye_big, ReshapeType.RESHAPE_TYPE_INDEX_EYE_PUPIL, true, "pupil"));

    private final List<CommonBean> eyebrowBeans = Arrays.asList(new CommonBean(R.string.thick, R.drawable.selector_retouch_item_eyebrow_thick, ReshapeType.RESHAPE_TYPE_INDEX_EYEBROW_THICK, true, "thick"),
            new CommonBean(R.string.lift, R.drawable.selector_retouch_item_eyebrow_lift, ReshapeType.RESHAPE_TYPE_INDEX_EYEBROW_LIFT, true, "lift"),
            new CommonBean(R.string.brow_shape, R.drawable.selector_retouch_item_eyebrow_shape, ReshapeType.RESHAPE_TYPE_INDEX_EYEBROW_SHAPE, true, "shape"),
            new CommonBean(R.string.tilt, R.drawable.selector_retouch_item_eyebrow_tilt, ReshapeType.RESHAPE_TYPE_INDEX_EYEBROW_TILT, true, "tilt"),
            new CommonBean(R.string.raise, R.drawable.selector_retouch_item_eyebrow_raise, ReshapeType.RESHAPE_TYPE_INDEX_EYEBROW_RAISE, true, "raise"));

    /**
     * Concatenation of beanGroups, built once by initAllBeans. Group sizes 5, 10, 6, 6, 10 and 5
     * give 42 items, with groups starting at positions 0, 5, 15, 21, 27 and 37. Every bean index
     * in this class is a position in this list.
     */
    private final List<CommonBean> allBeans = new ArrayList<>();

    /**
     * This order defines group indices 0 to 5, which the menu, save, badge and event lists all
     * rely on.
     */
    private final List<List<CommonBean>> beanGroups = Arrays.asList(
            shapeBeans, faceBeans, noseBeans, lipsBeans, eyeBeans, eyebrowBeans
    );

    /**
     * One SaveEvent per group index; onEditSaved marks it when any item of that group is used.
     */
    private final List<SaveEvent> saveTypes = Arrays.asList(SaveEvent.SHAPE, SaveEvent.FACE, SaveEvent.NOSE,
            SaveEvent.LIP, SaveEvent.EYES, SaveEvent.EYES_BROWS);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hardware acceleration is requested and the views are bound before super.onCreate, so the
        // @BindView fields are already set when the base setup and initViews13 run.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_gl_retouch);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        // A cached face list holding more than one face is cleared; an absent or single-face list
        // is kept.
        if (FaceDetectState.getInstance().getFaces() != null && FaceDetectState.getInstance().getFaces().size() > 1) {
            FaceDetectState.getInstance().setFaces(null);
        }
        FaceDetector.DetectOptions options = new FaceDetector.DetectOptions(3);
        options.withFlag(true);
        this.detectOptions = options;
        textureView.setRetouch(true);
        touchView.setBaseSurface(textureView);
        initViews13();
    }

    @Override
    @Nullable
    protected String[] getEnterLogs() {
        return new String[]{"图片_五官重塑"};
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    @Override
    public void onPauseCleanup() {
        // Saves the texture view's history under the static BaseTextureView.frameCount slot.
        BaseTextureView surface = textureView;
        if (surface != null) {
            surface.saveHistoryTo(BaseTextureView.frameCount);
        }
    }

    @Override
    protected void updateViewVisibility(boolean hidden) {
        super.updateViewVisibility(hidden);
        // When the views are shown again, refreshHalfFaceUi rebuilds the half-face controls from
        // the current bean instead of restoring their earlier visibility.
        if (rlHalfFace != null) {
            if (hidden) {
                rlHalfFace.setVisibility(View.GONE);
                halfFaceModeView.setVisibility(View.INVISIBLE);
            } else {
                refreshHalfFaceUi();
            }
        }
    }

    @Override
    protected void onFirstFocus() {
        showTutorial(TutorialType.FACE.getType());
    }

    @Override
    public void showFaces(List<FaceInfoBean> faces) {
        onFacesReceived(faces, textureView, touchView);
        if (faces.size() > 1) {
            EventLogger.logResource("faceedit_retouch_multiple");
        }
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean face) {
        applyFaceLandmark(face, textureView, touchView);
        // With existing history, the item recorded in the newest FaceHistoryBean is reselected
        // with scrolling. previousMenuIndex then takes the group that selectItem just wrote into
        // faceCount. Without history, the first item of the face group (position 5) is selected.
        if (textureView.historyList.size() > 0) {
            selectItem(true, ((FaceHistoryBean) textureView.historyList.get(textureView.historyList.size() - 1)).getCurrentIndex());
            previousMenuIndex = faceCount;
        } else {
            selectItem(false, getBeanOffset(1));
        }
        refreshHalfFaceUi();
    }

    @Override
    public void prepareUpgrade() {
        // Refreshes selectedFaceNames through startFaceDetect before passing it on, so the list
        // matches the current edits.
        startFaceDetect();
        setUnlockItems(selectedFaceNames);
    }

    /**
     * Runs hasUsedFaces, which also refills selectedFaceNames, and sets the faceretouch unlock
     * path when a paid item is in use; otherwise it clears the path.
     */
    public void startFaceDetect() {
        if (hasUsedFaces()) {
            updateUnlockPath("com.welnolix.perfectme.faceretouch");
        } else {
            updateUnlockPath(null);
        }
    }

    @Override
    protected void clickUndo() {
        // Snapshot of the current item: left and right values, ReshapeType ordinal, bean index and
        // menu index (each twice), and shape mode. undoFaceEdit returns the bean position at [0]
        // and the menu index at [1] for restoreFaceState.
        int[] state = undoFaceEdit(textureView, new FaceHistoryBean(getFaceEnum2(currentBeanIndex).getLeftValue(),
                getFaceEnum2(currentBeanIndex).getRightValue(), getFaceOrdinal(currentBeanIndex), currentBeanIndex,
                currentBeanIndex, previousMenuIndex, previousMenuIndex, shapeMode));
        // shapeMode is read back from the left value of RESHAPE_TYPE_SHAPE_MODE, where
        // setShapeMode mirrors it, and applied with addToHistory false so the undo step adds no
        // new entry.
        setShapeMode(shapeMode = (int) ReshapeType.RESHAPE_TYPE_SHAPE_MODE.getLeftValue(), false);
        restoreFaceState(state);
    }

    @Override
    protected void clickRedo() {
        // Same snapshot and restore sequence as clickUndo, but through redoFaceEdit.
        int[] state = redoFaceEdit(textureView, new FaceHistoryBean(getFaceEnum2(currentBeanIndex).getLeftValue(),
                getFaceEnum2(currentBeanIndex).getRightValue(), getFaceOrdinal(currentBeanIndex), currentBeanIndex,
                currentBeanIndex, previousMenuIndex, previousMenuIndex, shapeMode));
        setShapeMode(shapeMode = (int) ReshapeType.RESHAPE_TYPE_SHAPE_MODE.getLeftValue(), false);
        restoreFaceState(state);
    }


    @Override
    public void refreshUnlockState() {
        // Any exception is swallowed, so a failure at any step silently skips the remaining steps.
        // Adapters are notified so hasBadge reflects the new unlock state, and a face update is
        // posted only when a face is selected.
        try {
            checkUnlockPath("com.welnolix.perfectme.faceretouch");
            itemAdapter.notifyDataSetChanged();
            menuAdapter.notifyDataSetChanged();
            refreshUndoRedo(textureView);
            if (currentFace == null) {
                return;
            }
            textureView.postFaceUpdate();
        } catch (Exception e) {
        }
    }

    @Override
    public void onTouchStart() {
        // showEdited is cleared while the image is touched and set again on release. Each change
        // is re-rendered on the render thread, but only when a primary frame and a selected face
        // exist.
        textureView.showEdited = false;
        if (textureView.primaryFrame != null && currentFace != null) {
            textureView.postToRenderThread(() -> textureView.onFrameUpdate());
        }
    }

    @Override
    public void onTouchEnd() {
        textureView.showEdited = true;
        if (textureView.primaryFrame != null && currentFace != null) {
            textureView.postToRenderThread(() -> textureView.onFrameUpdate());
        }
    }

    /**
     * position indexes both event lists and becomes faceCount. A value outside 0 to 5 throws from
     * the fixed-size lists. currentFaceEnum reads currentBeanIndex, so callers set that first.
     */
    public void selectMenu(int position) {
        startFaceDetect();
        logEvent("album_model_" + menuEventNames.get(position));
        EventLogger.logConcatenated("FaceEdit", faceEventNames.get(position));
        EventLogger.logResourceUse(currentFaceEnum().getEvent2());
        faceCount = position;
        scrollMenuTo(position);
        mySeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void clickDone() {
        // Java evaluates arguments left to right, so hasUsedFaces refills selectedFaceNames before
        // that list is passed. The unlock path is given only when a paid item is used.
        checkProAccess(textureView, hasUsedFaces() ? "com.welnolix.perfectme.faceretouch" : null, selectedFaceNames, 51, Collections.singletonList(TutorialType.FACE.getType()));
    }

    /**
     * Called when a seek-bar drag starts. It queues an entry whose from values are the item's
     * current left and right values; resetFaceState fills in the to values on release. The per
     * fields are copied after addHistory, on the entry already queued.
     */
    public void pushCurrentHistory() {
        FaceHistoryBean faceHistoryBean = new FaceHistoryBean(getFaceEnum2(faceIndex).getLeftValue(), (getFaceEnum2(faceIndex).getRightValue()),
                (getFaceOrdinal(faceIndex)), faceIndex, faceIndex, faceCount, faceCount, shapeMode);
        textureView.addHistory(faceHistoryBean);
        faceHistoryBean.setPerIndex(faceHistoryBean.getCurrentIndex());
        faceHistoryBean.setPerMenuIndex(faceHistoryBean.getCurrentMenuIndex());
        refreshUndoRedo(textureView);
    }

    /**
     * Called when the drag ends. It syncs currentBeanIndex and previousMenuIndex with the
     * selection, then writes the item's final left and right values into the newest history entry,
     * closing the pair opened by pushCurrentHistory. Finally it recomputes the unlock state, since
     * the new value may have made a paid item used.
     */
    public void resetFaceState() {
        onUnlockChanged();
        currentBeanIndex = faceIndex;
        previousMenuIndex = faceCount;
        if (textureView.historyList.size() > 0) {
            ((FaceHistoryBean) textureView.historyList.get(textureView.historyList.size() - 1)).setToValue(getFaceEnum2(faceIndex).getLeftValue());
            ((FaceHistoryBean) textureView.historyList.get(textureView.historyList.size() - 1)).setToValue2(getFaceEnum2(faceIndex).getRightValue());
        }
        startFaceDetect();
    }

    @Override
    public void resetFaceEditor() {
        // Empties the undo, redo and face lists, drops the current history entry and resets all
        // ReshapeType values. It then refreshes the undo and redo buttons and re-renders.
        textureView.historyList.clear();
        textureView.redoList.clear();
        textureView.faceList.clear();
        textureView.currentHistory = null;
        ReshapeType.reset();
        refreshUndoRedo(textureView);
        textureView.postToRenderThread(() -> textureView.onFrameUpdate());
    }

    @Override
    public void setupFaceEditor() {
        hintText.setVisibility(View.VISIBLE);
        textureView.resetTransform();
    }

    @Override
    public void clickBack() {
        // Logs two back events for the current item, one built from the ReshapeType enum name and
        // one from its event2 string.
        EventLogger.logResourceUse("FaceEdit_" + currentFaceEnum().name() + "_back");
        EventLogger.logResourceUse(currentFaceEnum().getEvent2() + "_back");
    }

    @Override
    protected List<String> getUnlockFeatures() {
        // Only the philtrum item is reported here, and only when it is used under the current
        // shapeMode. unlockRequested picks the pop-up tag; otherwise the list stays empty.
        List<String> tempList = new ArrayList<>();
        if (ReshapeType.isUsed(ReshapeType.RESHAPE_TYPE_INDEX_NOSE_PHILTRUM, shapeMode)) {
            if (unlockRequested) {
                tempList.add("paypage_pop_philtrum");
            } else {
                tempList.add("paypage_philtrum");
            }
        }
        return tempList;
    }

    @Override
    protected List<String> getUnlockTags() {
        // Same rule as getUnlockFeatures, with the _unlock suffix tags.
        List<String> tempList = new ArrayList<>();
        if (ReshapeType.isUsed(ReshapeType.RESHAPE_TYPE_INDEX_NOSE_PHILTRUM, shapeMode)) {
            if (unlockRequested) {
                tempList.add("paypage_pop_philtrum_unlock");
            } else {
                tempList.add("paypage_philtrum_unlock");
            }
        }
        return tempList;
    }

    @Override
    public void onEditSaved() {
        // First pass: every ReshapeType used under the current shapeMode marks its own SaveEvent
        // when it has one, and logs event2 plus _done when event2 is non-empty.
        ReshapeType[] values = ReshapeType.values();
        for (ReshapeType type : values) {
            if (ReshapeType.isUsed(type, shapeMode)) {
                if (type.getSaveEvent() != null) {
                    type.getSaveEvent().setSave(true);
                }
                if (!TextUtils.isEmpty(type.getEvent2())) {
                    EventLogger.logResourceUse(type.getEvent2() + "_done");
                }
            }
        }

        // Second pass: in each group, the first used bean marks the group's SaveEvent and logs its
        // done event; break keeps later beans of that group from logging again. The album_model
        // name is taken at faceCount, the selected menu, not at the group index.
        for (int index = 0; index < beanGroups.size(); index++) {
            List<CommonBean> beans = beanGroups.get(index);
            for (CommonBean bean : beans) {
                if (ReshapeType.isUsed(bean.getFaceEnum(), shapeMode)) {
                    saveTypes.get(index).setSave(true);
                    EventLogger.logResourceUse(faceDoneEvents.get(index));
                    logEvent("album_model_" + doneNames.get(faceCount));
                    break;
                }
            }
        }
        EventLogger.logResourceUse("faceedit_retouch_done");
        SaveEvent.RETOUCH.setSave(true);

        // Adds the per-item, per-side done events.
        logDoneEvents();
    }

    /**
     * Appends without clearing, so it must run only once; initMenu is its only caller. The item
     * adapter is then built on the finished list.
     */
    private void initAllBeans() {
        for (List<CommonBean> beans : beanGroups) {
            allBeans.addAll(beans);
        }
        setupItemMenu(allBeans);
    }

    private void initMenu() {
        mRvMenu.setLayoutManager(new CenterLinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        // A menu tap jumps to the group's first item, or for the shape group to the current shape
        // item. Smooth scrolling is used only for the shape group. Example: tapping lips (index 3)
        // selects position 21. For the shape group, onMenuSelected2 passes shapeMode itself, so no
        // history is added, but the one-time tip can still appear.
        menuAdapter = new RetouchMenuAdapter(this, menuBeans, index -> {
            int beanIndex = getBeanOffset(index);
            selectItem(index == 0, beanIndex);
            onMenuSelected2(beanIndex);
        });
        mRvMenu.setItemAnimator(null);
        mRvMenu.setAdapter(menuAdapter);
        initAllBeans();
    }

    private void initViews13() {
        // fromUser is not checked, so every progress change the bar reports goes to
        // setFaceIntensity as a 0 to 100 value. Touch start hides the half-face picker and opens a
        // history entry; touch end closes it.
        mySeekBar.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                setFaceIntensity(getSeekValue());
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                halfFaceModeView.setVisibility(View.INVISIBLE);
                pushCurrentHistory();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                resetFaceState();
            }
        });
        mySeekBar.setBidirectional(true);
        // Progress 0 maps to 50 in getSeekValue, i.e. 0.5, the value hasUsedFaces treats as
        // unchanged.
        mySeekBar.setProgress(0);
        // After onFaceSelected, the bar moves to its far left: setSeekProgress(0) gives 0 * 2 -
        // 100 = -100.
        faceIcon.setOnClickListener(v -> {
            onFaceSelected(textureView, touchView);
            setSeekProgress(0);
        });
        initHalfFace();
        showCollegeEntry(TutorialType.FACE.getType(), null);
        // initMenu must come before selectItem, which reads allBeans and itemAdapter, both created
        // there. Position 5 is the first item of the face group.
        initMenu();
        selectItem(false, getBeanOffset(1));
        EventLogger.logResourceUse("faceedit_retouch");

        logCurrentEvent();
    }

    /**
     * First pass: for each face in textureView.faceList except the one at
     * BaseTextureView.frameCount, reads that face's stored FACE intensity array. Groups 2 to 5 are
     * flagged when any item differs from its neutral value. The second pass checks the live
     * ReshapeType state through isUsed. Names come from faceEnumGroups at group - 2.
     */
    private boolean hasUsedFaces() {
        selectedFaceNames.clear();
        try {
            for (int i = 0; i < textureView.faceList.size(); i++) {
                for (int group = 2; group < beanGroups.size(); group++) {
                    for (int index = 0; index < beanGroups.get(group).size(); index++) {
                        ReshapeType faceEnum = beanGroups.get(group).get(index).getFaceEnum();
                        int k = faceEnum.ordinal();
                        float[] array = textureView.faceBeans.get(i).getReshapeIntensitys(EditCategory.FACE);
                        float v = array[k];
                        // Neutral is 0.5 except for LIPS_BRIGHTEN, whose neutral is 0. Example: a
                        // nose item at 0.62 is flagged, and LIPS_BRIGHTEN at 0.5 is flagged too.
                        if ((v != 0.5 && k != ReshapeType.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.ordinal()) || (v != 0 && k == ReshapeType.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN.ordinal())) {
                            if (!selectedFaceNames.contains(faceEnumGroups.get(group - 2).getName()) && BaseTextureView.frameCount != i) {
                                selectedFaceNames.add(faceEnumGroups.get(group - 2).getName());
                            }
                        }
                    }
                }
            }
            for (int group = 1; group < beanGroups.size(); group++) {
                for (CommonBean bean : beanGroups.get(group)) {
                    if (ReshapeType.isUsed(bean.getFaceEnum(), shapeMode) && !selectedFaceNames.contains(faceEnumGroups.get(group - 2).getName())) {
                        selectedFaceNames.add(faceEnumGroups.get(group - 2).getName());
                    }
                }
            }
        } catch (Exception e) {
            // After an exception, the live check runs again for groups 2 onward only. Names added
            // before the exception are kept, and the contains check prevents duplicates.
            for (int group = 2; group < beanGroups.size(); group++) {
                for (CommonBean bean : beanGroups.get(group)) {
                    if (ReshapeType.isUsed(bean.getFaceEnum(), shapeMode) && !selectedFaceNames.contains(faceEnumGroups.get(group - 2).getName())) {
                        selectedFaceNames.add(faceEnumGroups.get(group - 2).getName());
                    }
                }
            }
        }
        // True when at least one paid group name was collected.
        return selectedFaceNames.size() > 0;
    }

    /**
     * 将进度条 -100~100 映射为 0~100
     */
    private float getSeekValue() {
        // Examples: progress -40 gives 30, 0 gives 50, 100 gives 100.
        return (mySeekBar.getProgress() + 100f) / 2;
    }

    private void showHalfFaceMode() {
        // Swaps the collapsed half-face button for the three-way picker.
        halfFaceModeView.setVisibility(View.VISIBLE);
        rlHalfFace.setVisibility(View.INVISIBLE);
    }

    private void refreshHalfFaceUi() {
        // With a face selected, halfFaceMode is loaded per face and per ReshapeType ordinal of the
        // faceIndex item, so each item keeps its own side. Without a face, the field keeps its
        // last value.
        if (currentFace != null) {
            halfFaceMode = currentFace.getHalfFaceMode(getFaceOrdinal(faceIndex));
        }
        // Modes 1, 2 and 3 select picker tabs 0, 1 and 2; any other value falls to tab 2, like the
        // right-side icon below.
        halfFaceModeView.selectTextView(halfFaceMode == 1 ? 0 : (halfFaceMode == 2 ? 1 : 2));
        CommonBean bean = getBean(currentBeanIndex);
        showHalfFaceTab();
        // The half-face button is shown only for beans with half-face support.
        if (!bean.isHasHalfFaceMode()) {
            rlHalfFace.setVisibility(View.INVISIBLE);
        } else {
            rlHalfFace.setVisibility(View.VISIBLE);
        }
        if (halfFaceMode == 1) {
            ivHalfFace.setImageResource(R.drawable.sel_ic_half_mode_all);
        } else if (halfFaceMode == 2) {
            ivHalfFace.setImageResource(R.drawable.sel_ic_half_mode_left);
        } else {
            ivHalfFace.setImageResource(R.drawable.sel_ic_half_mode_right);
        }
    }

    private int getFaceOrdinal(int currentFaceIndex) {
        // Throws when the index is outside allBeans.
        return getBean(currentFaceIndex).getFaceEnum().ordinal();
    }

    /**
     * Returns the 0 to 1 value the bar should show. Items without half-face support use the left
     * value. In both-sides mode, matching sides show their shared value and differing ones show
     * 0.5: left 0.7 and right 0.3 give 0.5, bar progress 0. Left or right mode shows that side.
     */
    private float getFaceValue(int currentFaceIndex) {
        CommonBean bean = getBean(currentFaceIndex);
        if (!bean.isHasHalfFaceMode()) {
            return bean.getFaceEnum().getLeftValue();
        } else {
            if (halfFaceMode == 1) {
                float preValue = bean.getFaceEnum().getLeftValue();
                return preValue == bean.getFaceEnum().getRightValue() ? preValue : 0.5f;
            } else if (halfFaceMode == 2) {
                return bean.getFaceEnum().getLeftValue();
            } else {
                return bean.getFaceEnum().getRightValue();
            }
        }
    }

    private CommonBean getBean(int currentIndex) {
        return allBeans.get(currentIndex);
    }

    /**
     * Subtracts group sizes until position hits 0 (a group start) or drops below it. Example: 21
     * becomes 16, then 6, then 0, so true; 20 becomes 15, 5, -1, so false. Positions past the end,
     * like 42, and -1 return false.
     */
    private boolean isGroupStart(int position) {
        for (List<CommonBean> beans : beanGroups) {
            if (position == 0) {
                return true;
            } else if (position < 0) {
                return false;
            }
            position -= beans.size();
        }
        return false;
    }

    /**
     * Created once and reused for every divider drawn in onDraw.
     */
    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xFFF6F5F6);
        }
        return paint;
    }

    /**
     * 脸型组返回当前脸型下标，其他组返回该组第一项在 allBeans 中的下标
     */
    private int getBeanOffset(int group) {
        // Example: group 3 (lips) gives 5 + 10 + 6 = 21. Any group above 5 gives 42, the full list
        // size.
        if (group == 0) {
            return shapeMode;
        }
        int beanIndex = 0;
        int i = 0;
        while (i < beanGroups.size()) {
            if (group > i) {
                beanIndex += beanGroups.get(i).size();
            } else {
                break;
            }
            i++;
        }
        return beanIndex;
    }

    private void setCurrentBean(CommonBean bean) {
        // faceCount becomes the bean's group index, or 0 if no group contains it.
        faceCount = indexOfGroup(bean);
    }

    /**
     * value is in 0 to 1. The left side writes intensities and the right side writes intensities2.
     * Both-sides mode, or an item without half-face support, writes both arrays and both enum
     * values. The ordinal checks skip an array write past its length but still update the enum. A
     * half-face item in a mode outside 1 to 3 changes nothing.
     */
    private void applyFaceValue(float value) {
        CommonBean bean = getBean(currentBeanIndex);
        ReshapeType faceEnum = bean.getFaceEnum();
        if (halfFaceMode == 1 || !bean.isHasHalfFaceMode()) {
            if (faceEnum.ordinal() < textureView.intensities.length) {
                textureView.intensities[faceEnum.ordinal()] = value;
            }
            if (faceEnum.ordinal() < textureView.intensities2.length) {
                textureView.intensities2[faceEnum.ordinal()] = value;
            }
            faceEnum.setLeftValue(value);
            faceEnum.setRightValue(value);
        } else if (halfFaceMode == 2) {
            if (faceEnum.ordinal() < textureView.intensities.length) {
                textureView.intensities[faceEnum.ordinal()] = value;
            }
            faceEnum.setLeftValue(value);
        } else if (halfFaceMode == 3) {
            if (faceEnum.ordinal() < textureView.intensities2.length) {
                textureView.intensities2[faceEnum.ordinal()] = value;
            }
            faceEnum.setRightValue(value);
        }
    }

    private void logShapeChange(int oldShape, int newShape) {
        previousMenuIndex = faceIndex;

        previousMenuIndex = faceCount;
        // Queues an entry that changes only the shape. Its to values copy its from values, so undo
        // and redo restore no intensity, only the shape from fromShape and toShape.
        FaceHistoryBean bean = new FaceHistoryBean(getFaceEnum2(faceIndex).getLeftValue(), getFaceEnum2(faceIndex).getRightValue(), getFaceOrdinal(faceIndex),
                faceIndex, currentBeanIndex, faceCount, previousMenuIndex, oldShape);
        bean.setToValue(bean.getFromValue());
        bean.setToValue2(bean.getFromValue2());
        bean.setFromShape(oldShape);
        bean.setToShape(newShape);
        textureView.addHistory(bean);// 保存纪录到队列中
        refreshUndoRedo(textureView);
    }

    /**
     * For each used item, logs one whole event when left equals right; otherwise it logs a
     * separate event for each side used. Example: nose tip edited on the left only logs
     * faceretouch_nose_tip_left_done.
     */
    private void logDoneEvents() {
        for (int i = 0; i < beanGroups.size(); i++) {
            List<CommonBean> beans = beanGroups.get(i);
            for (CommonBean bean : beans) {
                if (ReshapeType.isUsed(bean.getFaceEnum(), shapeMode)) {
                    if (bean.getFaceEnum().getLeftValue() == bean.getFaceEnum().getRightValue()) {
                        EventLogger.logResourceUse(String.format("faceretouch_%s_%s_%s_done",
                                menuBeans.get(i).getInnerName(), bean.getInnerName(), "whole"));
                    } else {
                        if (ReshapeType.isUsedLeft(bean.getFaceEnum(), shapeMode)) {
                            EventLogger.logResourceUse(String.format("faceretouch_%s_%s_%s_done",
                                    menuBeans.get(i).getInnerName(), bean.getInnerName(), "left"));
                        }
                        if (ReshapeType.isUsedRight(bean.getFaceEnum(), shapeMode)) {
                            EventLogger.logResourceUse(String.format("faceretouch_%s_%s_%s_done",
                                    menuBeans.get(i).getInnerName(), bean.getInnerName(), "right"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: the face group width item in both-sides mode logs faceretouch_face_width_whole. Any
     * exception is swallowed.
     */
    private void logCurrentEvent() {
        try {
            if (currentFaceEnum() == null) {
                return;
            }
            String side;
            if (halfFaceMode == 1) {
                side = "whole";
            } else if (halfFaceMode == 2) {
                side = "left";
            } else {
                side = "right";
            }
            EventLogger.logResourceUse(String.format("faceretouch_%s_%s_%s",
                    menuBeans.get(faceCount).getInnerName(), getBean(currentBeanIndex).getInnerName(), side));
        } catch (Exception e) {
        }
    }

    /**
     * [0] is the bean position and [1] the menu index. currentBeanIndex is set before selectMenu
     * because selectMenu logs currentFaceEnum.
     */
    private void restoreFaceState(int[] position) {
        faceCount = position[1];
        previousMenuIndex = position[1];
        currentBeanIndex = position[0];
        selectMenu(faceCount);
        selectItem(true, currentBeanIndex);
    }

    private void onMenuSelected2(int beanIndex) {
        // Acts only for the shape group and treats the allBeans position as the shape index; this
        // holds because shape items fill positions 0 to 4.
        if (faceCount == 0) {
            setShapeMode(beanIndex, true);
        }
    }

    private void scrollMenuTo(int index) {
        menuAdapter.setSelectedPosition(index);
        mRvMenu.smoothScrollToPosition(index);
    }

    private void setSeekProgress(int progress) {
        // Inverse of getSeekValue: 50 gives 0, 75 gives 50, 0 gives -100.
        mySeekBar.setProgress(progress * 2 - 100);
    }

    private int indexOfGroup(CommonBean bean) {
        // Uses List.contains, so equality is decided by CommonBean; the first matching group wins.
        for (int i = 0; i < beanGroups.size(); i++) {
            if (beanGroups.get(i).contains(bean)) {
                return i;
            }
        }
        return 0;
    }

    public void setShapeMode(int shapeMode, boolean addToHistory) {
        // The first user-driven switch (addToHistory true) shows a one-time tip, remembered in
        // preferences.
        if (addToHistory && !PerfectMePrefs.preferences.getBoolean("face_shape_switch_toast", false)) {
            PerfectMePrefs.editor.putBoolean("face_shape_switch_toast", true).apply();
            ToastHelper.instance.showText(getString(R.string.face_shape_switch_tip));
        }
        // History is recorded only for a real change with addToHistory; undo and redo pass false.
        if (shapeMode != this.shapeMode && addToHistory) {
            logShapeChange(this.shapeMode, shapeMode);
        }
        this.shapeMode = shapeMode;
        // Mirrored into RESHAPE_TYPE_SHAPE_MODE before applyShapeMode pushes it out, so undo and
        // redo can read it back.
        ReshapeType.RESHAPE_TYPE_SHAPE_MODE.setLeftValue(shapeMode);
        applyShapeMode();
    }

    public ReshapeType currentFaceEnum() {
        return getBean(currentBeanIndex).getFaceEnum();
    }

    private ReshapeType getFaceEnum2(int index) {
        return getBean(index).getFaceEnum();
    }

    public void applyShapeMode() {
        // Each target is null-guarded, and the re-render is posted only when the surface, a face
        // and a primary frame all exist.
        if (currentFace != null) {
            currentFace.setShapeMode(shapeMode);
        }
        if (textureView != null) {
            textureView.setFaceIndex(shapeMode);
        }
        BaseTextureView surface = textureView;
        if (surface != null && currentFace != null && surface.primaryFrame != null) {
            surface.postFaceUpdate();
        }
    }

    private void setupItemMenu(List<CommonBean> beans) {
        itemAdapter = new RetouchItemAdapter(this, beans, new RetouchItemAdapter.ItemListener() {
            @Override
            public void onItemClick(int position) {
                // Positions from this adapter are allBeans positions, since the adapter holds
                // allBeans. A tap on a shape item then switches shapeMode through onMenuSelected2.
                currentBeanIndex = position;
                setCurrentBean(beans.get(position));
                selectItem(true, position);
                onMenuSelected2(position);
            }

            @Override
            public boolean hasBadge(CommonBean bean) {
                // Items in groups 2 and above carry a badge until retouch is unlocked.
                return !ProPriceManager.isRetouchUnlocked() && indexOfGroup(bean) >= 2;
            }
        });

        CenterLinearLayoutManager manager = new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvItemMenu.setLayoutManager(manager);
        mRvItemMenu.setSpeed(0.5f);
        mRvItemMenu.setAdapter(itemAdapter);
        mRvItemMenu.setItemAnimator(null);
        mRvItemMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mRvItemMenu.getAdapter() == null) {
                    return;
                }
                // Finds the child whose horizontal center is nearest the list's center and
                // highlights that item's group in the top menu.
                float minDistance = Integer.MAX_VALUE;
                float center = recyclerView.getWidth() / 2f;
                int targetIndex = 0;
                for (int index = 0; index < mRvItemMenu.getChildCount(); index++) {
                    View child = mRvItemMenu.getChildAt(index);
                    float childCenter = child.getX() + child.getWidth() / 2f;
                    float distance = Math.abs(center - childCenter);
                    if (distance < minDistance) {
                        targetIndex = recyclerView.getChildAdapterPosition(child);
                        minDistance = distance;
                    }
                }
                // The first three positions map to 0 and the last three to the final item; with 42
                // items, 39 to 41 become 41. A child without an adapter position (-1) also maps to
                // 0.
                if (targetIndex <= 2) {
                    targetIndex = 0;
                } else if (targetIndex >= beans.size() - 3) {
                    targetIndex = beans.size() - 1;
                }
                int groupIndex = indexOfGroup(beans.get(targetIndex));
                scrollMenuTo(groupIndex);
            }
        });

        mRvItemMenu.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childPos = parent.getChildLayoutPosition(view);
                // Each group start except the first gets an extra 10dp left gap, leaving room for
                // the divider.
                if (isGroupStart(childPos) && childPos != 0) {
                    outRect.left = DensityUtil.dp2px(10f);
                }
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
                for (int index = 0; index < parent.getChildCount(); index++) {
                    View child = parent.getChildAt(index);
                    int adapterPos = parent.getChildAdapterPosition(child);
                    // Draws a 1dp by 50dp divider, 20dp from the top, at 20dp left of the child's
                    // left edge minus its left margin. It sits in the gap before each group except
                    // the first.
                    if (adapterPos != 0 && isGroupStart(adapterPos)) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                        int left = child.getLeft() - params.leftMargin;
                        left -= DensityUtil.dp2px(20f);
                        int top = DensityUtil.dp2px(20f);
                        int right = left + DensityUtil.dp2px(1f);
                        int bottom = top + DensityUtil.dp2px(50f);
                        c.drawRect(new Rect(left, top, right, bottom), getPaint());
                    }
                }
            }
        });
        mRvItemMenu.addItemDecoration(new HorizontalDecoration(DensityUtil.dp2px(20f), DensityUtil.dp2px(30f), DensityUtil.dp2px(30f)));
    }

    public void setFaceIntensity(float value) {
        // Changes are ignored until a face and a primary frame exist. The 0 to 100 value is
        // scaled, e.g. 75 becomes 0.75.
        if (currentFace == null || textureView.primaryFrame == null) {
            return;
        }
        applyFaceValue(value / 100f);
        textureView.postFaceUpdate();
    }

    private void selectItem(boolean scroll, int position) {
        startFaceDetect();
        // Both indices must be set before refreshHalfFaceUi and getFaceValue read them. A value of
        // 0.5 puts the bar at progress 0.
        faceIndex = position;
        currentBeanIndex = position;
        refreshHalfFaceUi();
        setSeekProgress((int) (getFaceValue(position) * 100));
        setCurrentBean(allBeans.get(position));
        if (scroll) {
            LinearLayoutManager manager = (LinearLayoutManager) mRvItemMenu.getLayoutManager();
            // An off-screen target is first jumped to, offset half a screen minus 25dp, and then
            // smooth-scrolled into place.
            if (position < manager.findFirstVisibleItemPosition() || position > manager.findLastVisibleItemPosition()) {
                manager.scrollToPositionWithOffset(position, DensityUtil.getScreenWidth() / 2 - DensityUtil.dp2px(25f));
            }
            mRvItemMenu.smoothScrollToPosition(position);
        } else {
            // Without scroll, mRvItemMenu.scrollToLeft is used instead.
            mRvItemMenu.scrollToLeft(position);
        }
        itemAdapter.setSelectedPosition(position);
        mySeekBar.setVisibility(View.VISIBLE);
    }

    private void showHalfFaceTab() {
        // Hides the picker and shows the collapsed button; refreshHalfFaceUi may hide the button
        // again for items without half-face support.
        halfFaceModeView.setVisibility(View.INVISIBLE);
        rlHalfFace.setVisibility(View.VISIBLE);
    }

    private void initHalfFace() {
        // The picker sets modes 2 (left), 3 (right) and 1 (both). applyHalfFaceMode stores the
        // mode per face and item, refreshes the controls, moves the bar to the chosen side's value
        // and logs it.
        halfFaceModeView.setCallback(new HalfFaceModeView.Callback() {
            @Override
            public void onLeft() {
                halfFaceMode = 2;
                applyHalfFaceMode();
            }

            @Override
            public void onRight() {
                halfFaceMode = 3;
                applyHalfFaceMode();
            }

            @Override
            public void onBoth() {
                halfFaceMode = 1;
                applyHalfFaceMode();
            }

            private void applyHalfFaceMode() {
                if (currentFace != null) {
                    currentFace.setHalfFaceMode(getFaceOrdinal(faceIndex), halfFaceMode);
                }
                refreshHalfFaceUi();
                setSeekProgress((int) (getFaceValue(currentBeanIndex) * 100));
                showHalfFaceTab();
                logCurrentEvent();
            }
        });
        // Tapping the collapsed button opens the three-way picker.
        rlHalfFace.setOnClickListener(v -> showHalfFaceMode());
    }

}
