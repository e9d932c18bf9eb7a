/*
 * Runs the automatic beauty screen. The user picks a tool from a horizontal list, and a seek bar
 * sets that tool's strength in the static values of AutoBeautyType; textureView redraws after each
 * change through postFaceUpdate. Touching the seek bar records a FaceHistoryBean on touch start
 * and fills in its end value on touch end, which is the state that undo and redo replay. The flags
 * autoEnabled and adjusting decide what a tap on the auto tool or on autoEnhanceView does: turn
 * the preset on, ask to restore it, or turn it off. On done, collectUnlockPaths gathers the paid
 * tools used on any face and passes them to checkProAccess, and onEditSaved logs the save events.
 */
package com.welnolix.perfectme.activity.gledit;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.edit.BasicsActivity;
import com.welnolix.perfectme.activity.tutorial.CollegeActivity;
import com.welnolix.perfectme.adapter.AutoBeautyAdapter;
import com.welnolix.perfectme.bean.CommonBean;
import com.welnolix.perfectme.bean.FaceHistoryBean;
import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.dialog.AnimationOverlay;
import com.welnolix.perfectme.dialog.FullScreenDialog;
import com.welnolix.perfectme.edit.AutoBeautyType;
import com.welnolix.perfectme.edit.EditCategory;
import com.welnolix.perfectme.edit.PurchaseItem;
import com.welnolix.perfectme.edit.SaveEvent;
import app.beauty2.TutorialType;
import app.blur.FaceDetectState;
import com.welnolix.perfectme.face.FaceDetector;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.ScreenUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.AutoEnhanceView;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.gltouch.GLFaceTouchView;
import com.welnolix.perfectme.view.texture.AutoBeautyTextureView;
import com.welnolix.perfectme.view.texture.BaseTextureView;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.opencv.android.OpenCVLoader;

import analytics.events.EventLogger;

public class GLAutoBeautyActivity extends GLBasicsFaceActivity {

    /**
     * AutoBeautyType ordinal -> SaveEvent ordinal of its "save with" event (read by
     * AutoBeautyType.sendEvent); CLEANSER saves as ACNE, AUTO has none.
     */
    public static final Map<Integer, Integer> saveIndexMap = new HashMap<>();

    static {
        // This loop iterates app.beauty2.AutoBeautyType, a different enum from the imported edit
        // AutoBeautyType used elsewhere in this class. Enum.valueOf throws
        // IllegalArgumentException when no constant has the given name, so every non-AUTO type
        // needs a SaveEvent named AUTO_BEAUTY_ plus its name, or class initialization fails.
        for (app.beauty2.AutoBeautyType type : app.beauty2.AutoBeautyType.values()) {
            if (type != app.beauty2.AutoBeautyType.AUTO) {
                String name = type == app.beauty2.AutoBeautyType.CLEANSER ? "ACNE" : type.name();
                saveIndexMap.put(type.ordinal(), SaveEvent.valueOf("AUTO_BEAUTY_" + name).ordinal());
            }
        }
    }

    public static List<Integer> autoBeautyIds = Arrays.asList(
            SaveEvent.AUTO_BEAUTY_AUTO.ordinal(),
            SaveEvent.AUTO_BEAUTY_ACNE.ordinal(),
            SaveEvent.AUTO_BEAUTY_SMOOTH.ordinal(),
            SaveEvent.AUTO_BEAUTY_EVEN.ordinal(),
            SaveEvent.AUTO_BEAUTY_TEXTURE.ordinal(),
            SaveEvent.AUTO_BEAUTY_MOLE.ordinal(),
            SaveEvent.AUTO_BEAUTY_SKIN.ordinal(),
            SaveEvent.AUTO_BEAUTY_TEETH.ordinal(),
            SaveEvent.AUTO_BEAUTY_EYEBAG.ordinal(),
            SaveEvent.AUTO_BEAUTY_NASOLABIAL.ordinal(),
            SaveEvent.AUTO_BEAUTY_BRIGHTEN.ordinal(),
            SaveEvent.AUTO_BEAUTY_LIPS_BRIGHTEN.ordinal(),
            SaveEvent.AUTO_BEAUTY_HIGHLIGHT.ordinal(),
            SaveEvent.AUTO_BEAUTY_MATTE.ordinal()
    );

    @BindView(R.id.auto_enhance)
    AutoEnhanceView autoEnhanceView;

    @BindView(R.id.rv_auto_beauty)
    RecyclerView mRvAutoBeauty;
    @BindView(R.id.seekbar)
    BidirectionalSeekBar mSbWeight;
    @BindView(R.id.texture_view)
    AutoBeautyTextureView textureView;
    @BindView(R.id.face_touch)
    GLFaceTouchView touchView;

    private AutoBeautyAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Holds the rows given to AutoBeautyAdapter. The adapter's click position goes straight to
     * selectType, which uses it as an AutoBeautyType ordinal.
     */
    private List<CommonBean> commonBeans = Arrays.asList(
            new CommonBean(R.string.auto_beauty_auto, R.drawable.selector_beauty_auto, true),
            new CommonBean(R.string.auto_beauty_skin, R.drawable.selector_beauty_skin, false),
            new CommonBean(R.string.auto_beauty_mole, R.drawable.selector_beauty_mole, false),
            new CommonBean(R.string.auto_beauty_smooth, R.drawable.selector_beauty_smooth, true),
            new CommonBean(R.string.auto_beauty_highlight, R.drawable.selector_auto_beauty_highlight_new, true),
            new CommonBean(R.string.auto_beauty_acne, R.drawable.selector_beauty_acne, false),
            new CommonBean(R.string.auto_beauty_smileline, R.drawable.selector_beauty_smileline, true),
            new CommonBean(R.string.auto_beauty_teeth, R.drawable.selector_auto_beauty_teeth, true),
            new CommonBean(R.string.auto_beauty_eye, R.drawable.selector_beauty_eye, false),
            new CommonBean(R.string.auto_beauty_nasolabial, R.drawable.selector_beauty_nasolabial, false),
            new CommonBean(R.string.auto_beauty_even, R.drawable.selector_beauty_even, false),
            new CommonBean(R.string.auto_show_teeth_shine_on_lips, R.drawable.selector_auto_clear, true),
            new CommonBean(R.string.auto_reduce_face_shine, R.drawable.selector_auto_reduce_name, true),
            new CommonBean(R.string.auto_beauty_new_texture, R.drawable.selector_beauty_texture, true)
    );
    /**
     * Runs parallel to autoTypes: entry i in one list pairs with entry i in the other. clickHelp
     * maps a tool to its tutorial through these lists, and applyEntryType maps an incoming
     * tutorial ordinal back to a tool ordinal.
     */
    private List<TutorialType> tutorialTypes = Arrays.asList(
            TutorialType.SMOOTH, TutorialType.EYEBAG, TutorialType.NASOLABIAL, TutorialType.BRIGHTEN
    );
    private List<AutoBeautyType> autoTypes = Arrays.asList(
            AutoBeautyType.SMOOTH, AutoBeautyType.EYEBAG, AutoBeautyType.NASOLABIAL, AutoBeautyType.BRIGHTEN
    );

    /**
     * Passed unchanged into every FaceHistoryBean that this class builds.
     */
    private List<Integer> menuIndices = Arrays.asList(
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    );

    /**
     * Indexed by AutoBeautyType ordinal in onEditSaved and by list position in selectType, so the
     * order must follow the enum's order, and the list needs one entry per constant.
     */
    private List<String> eventNames = Arrays.asList(
            AutoBeautyType.getEventType() + "_auto",
            "auto_cleanser", //痘痘
            "beauty", //磨皮
            "even", //匀肤
            "texture",    //纹理
            "mole",       //痣
            "skin",       //肤色
            "auto_teeth", //美牙
            "eyebag",     //眼袋
            "nasolabial", //法令纹
            "brighteye",   //亮眼
            "brightlips",  //亮唇
            "auto_highlight",      //高光
            "auto_matte"    //哑光
    );

    /**
     * Set when the auto preset is applied to the current face, and restored per face from its face
     * bean's auto flag in onSingleFaceSelected.
     */
    public boolean autoEnabled = false;
    public int currentType = 0;
    /**
     * True when the preset is on and the user has since opened a single tool. A tap on auto then
     * asks whether to restore the preset instead of turning it off.
     */
    public boolean adjusting = false;

    /**
     * Tool ordinal tied to the most recent history step. It is set on commit and by the result of
     * undo or redo, and it chooses which value goes into the FaceHistoryBean built for the next
     * undo or redo.
     */
    private int historyIndex;

    /**
     * Indexed by AutoBeautyType ordinal. A null entry marks a free tool, and a non-null entry
     * names the paid item added to unlockPaths when that tool is in use.
     */
    private List<PurchaseItem> purchaseItems = Arrays.asList(
            null, null, null, PurchaseItem.EVEN, PurchaseItem.TEXTURE, null, PurchaseItem.AUTO_BEAUTY_SKIN,
            PurchaseItem.TEETH, null, null, null, PurchaseItem.LIPS_BRIGHTEN, PurchaseItem.HIGHLIGHT, PurchaseItem.MATTE
    );

    /**
     * Set when the launching intent preselects a tool, so that onFaceListReady keeps the panel
     * showing.
     */
    private boolean hasInitialScroll;

    private ArrayList<String> unlockPaths = new ArrayList<>();

    /**
     * Face indices that have already played the pulse on autoEnhanceView, so the pulse plays at
     * most once per face.
     */
    private Set<Integer> pulsedIndices = new HashSet<>();
    /**
     * Frame indices that have already shown the loading animation, so the animation plays only on
     * the first auto enable for each face.
     */
    private Set<Integer> shownLoadingIndices = new HashSet<>();

    private void showLoadingOverlay() {
        new AnimationOverlay(this).playAnimation();
    }

    /**
     * Rebuilds unlockPaths from scratch and returns whether any paid item is in use. For example,
     * if face 0 is not active and has a stored SKIN intensity off its default, and the active face
     * has TEETH set to a non-zero value, the list becomes the SKIN entry, the TEETH entry and the
     * AUTO item's name.
     */
    private boolean collectUnlockPaths() {
        try {
            unlockPaths.clear();
            for(int i = 0;i<textureView.faceBeans.size();i++){
                for(int index = 0; index<AutoBeautyType.values().length; index++){
                    // Stored intensities are compared against each type's default value. The pass
                    // over the active face below compares its live values against 0 instead.
                    if(textureView.faceBeans.get(i).getReshapeIntensitys(EditCategory.AUTO_BEAUTY)[index] != AutoBeautyType.values()[index].getDefValue() &&
                            purchaseItems.get(index) != null && index != AutoBeautyType.AUTO.ordinal()){
                        String purchaseItem = AutoBeautyType.getEventType() + "_auto_" + purchaseItems.get(index).getName();
                        // Skips the face at BaseTextureView.frameCount. For that face, the loop below
                        // reads the live values in AutoBeautyType, which may be newer than its
                        // stored intensities.
                        if(!unlockPaths.contains(purchaseItem) && BaseTextureView.frameCount != i){
                            unlockPaths.add(purchaseItem);
                        }
                    }
                }
            }

            // Values currently set for the active face
            for(AutoBeautyType autoBeautyType : AutoBeautyType.values()){
                if(autoBeautyType != AutoBeautyType.AUTO && autoBeautyType.getValue() != 0){
                    if(purchaseItems.get(autoBeautyType.ordinal()) != null){
                        String purchaseItem = AutoBeautyType.getEventType() + "_auto_" + purchaseItems.get(autoBeautyType.ordinal()).getName();
                        if(!unlockPaths.contains(purchaseItem)){
                            unlockPaths.add(purchaseItem);
                        }
                    }
                }
            }

            // The AUTO item is appended last, and only when at least one paid tool was found.
            if(unlockPaths.size() > 0){
                unlockPaths.add(PurchaseItem.AUTO.getName());
            }
            return unlockPaths.size() > 0;
        } catch (Exception e){
            // On any exception, entries already collected stay in the list and the live-value list
            // from buildFallbackPaths is appended after them.
            unlockPaths.addAll(buildFallbackPaths());
            return unlockPaths.size() > 0;
        }
    }

    @Override
    public void setupFaceEditor() {
        panelView.setVisibility(View.VISIBLE);
        textureView.resetTransform();
    }

    /**
     * Only SKIN uses a bidirectional bar. applyWeight stores progress / 100, so the value and the
     * bar position match when the bar's maximum is 100; for example, a value of 0.3 gives progress
     * 30.
     */
    private void applySeekBar(int type) {
        mSbWeight.setBidirectional(type == AutoBeautyType.SKIN.ordinal());
        mSbWeight.setProgress((int) (AutoBeautyType.getValue(type) * mSbWeight.getMax()));
    }


    /**
     * Clears the stored face beans and the face list as well as both history stacks.
     * resetTextureState, by contrast, clears only the history.
     */
    @Override
    public void resetFaceEditor() {
        textureView.historyList.clear();
        textureView.redoList.clear();
        textureView.faceBeans.clear();
        textureView.faceList = null;

        AutoBeautyType.reset();
        refreshUndoRedo(textureView);
        textureView.postFaceUpdate();
    }

    /**
     * Checks the used flag before and after the update so that a list row is refreshed only when
     * the tool flips between used and unused.
     */
    private void applyWeight(int progress) {
        boolean hasUsed = AutoBeautyType.isUsed(currentType);
        // AUTO (ordinal 0) uses the one-argument overload; every other tool updates only its own
        // value.
        if(currentType == 0){
            AutoBeautyType.updateValue(progress / 100f);
        } else {
            AutoBeautyType.updateValue(currentType, progress / 100f);
        }
        if(hasUsed != AutoBeautyType.isUsed(currentType)){
            // When the AUTO flag flips, the whole list refreshes and the method returns at this
            // point without calling postFaceUpdate. Other tools refresh only their own row and
            // then go on to the redraw.
            if(currentType == AutoBeautyType.AUTO.ordinal()){
                adapter.notifyDataSetChanged();
                return;
            } else {
                adapter.notifyItemChanged(currentType);
            }
        }
        textureView.postFaceUpdate();
    }

    /**
     * For HIGHLIGHT, EVEN and LIPS_BRIGHTEN, picks a pop or an enter variant of the feature name
     * depending on unlockRequested. When auto is on, it also adds a name for the current tool if
     * that tool is AUTO, HIGHLIGHT, TEETH or EVEN. getUnlockTags builds the matching _unlock names
     * and has to stay in step with this method.
     */
    @Override
    protected List<String> getUnlockFeatures() {
        List<String> features = new ArrayList<>();

        if (AutoBeautyType.values()[AutoBeautyType.HIGHLIGHT.ordinal()].getValue() != 0) {
            if (unlockRequested) {
                features.add("paypage_auto_highlight_pop");
            } else {
                features.add("paypage_auto_highlight_enter");
            }
        }
        if (AutoBeautyType.values()[AutoBeautyType.EVEN.ordinal()].getValue() != 0) {
            if (unlockRequested) {
                features.add("paypage_pop_auto_even_enter");
            } else {
                features.add("paypage_auto_even_enter");
            }
        }
        if (AutoBeautyType.values()[AutoBeautyType.LIPS_BRIGHTEN.ordinal()].getValue() != 0) {
            if (unlockRequested) {
                features.add("paypage_pop_brightlips");
            } else {
                features.add("paypage_brightlips");
            }
        }
        if(autoEnabled){
            if(currentType == AutoBeautyType.AUTO.ordinal()){
                features.add("paypage_beauty_auto_" + AutoBeautyType.getEventType());
            } else if (currentType == AutoBeautyType.HIGHLIGHT.ordinal()) {
                features.add("paypage_beauty_auto_" + AutoBeautyType.getEventType() + "_highlight");
            }  else if (currentType == AutoBeautyType.TEETH.ordinal()) {
                features.add("paypage_beauty_auto_" + AutoBeautyType.getEventType() + "_teeth");
            }  else if (currentType == AutoBeautyType.EVEN.ordinal()) {
                features.add("paypage_beauty_auto_" + AutoBeautyType.getEventType() + "_even");
            }
        }
        return features;
    }

    @Override
    public void clickBack() {
        EventLogger.logResourceUse("faceedit_auto_beauty_back");
    }

    /**
     * Clears unlockRequested before the tag lists are built, so getUnlockFeatures and
     * getUnlockTags choose their non-pop variants. The SMOOTH tutorial tag is added whenever any
     * tool has been used.
     */
    @Override
    public void clickDone() {
        unlockRequested = false;
        List<String> tutorialTags = new ArrayList<>();
        if (AutoBeautyType.isUsed(AutoBeautyType.EYEBAG.ordinal())) {
            tutorialTags.add(TutorialType.EYEBAG.getType());
        }
        if (AutoBeautyType.isUsed(AutoBeautyType.NASOLABIAL.ordinal())) {
            tutorialTags.add(TutorialType.NASOLABIAL.getType());
        }
        if (AutoBeautyType.isUsed(AutoBeautyType.BRIGHTEN.ordinal())){
            tutorialTags.add(TutorialType.BRIGHTEN.getType());
        }
        if (AutoBeautyType.hasUsed()) {
            tutorialTags.add(TutorialType.SMOOTH.getType());
        }

        // The identifier is passed only when collectUnlockPaths found a paid item; otherwise null
        // goes with the empty list.
        if (collectUnlockPaths()) {
            checkProAccess(
                    textureView,
                    "com.welnolix.perfectme.faceretouch", unlockPaths,
                    33, tutorialTags);
        } else {
            checkProAccess(
                    textureView,
                    null, unlockPaths, 33, tutorialTags);
        }
    }

    /**
     * Opens the tutorial paired with the current tool through the parallel lists, and falls back
     * to the SMOOTH tutorial for any tool without one.
     */
    @OnClick(R.id.tutor)
    public void clickHelp() {
        if (autoTypes.contains(AutoBeautyType.values()[currentType])) {
            CollegeActivity.openFromSetting(this,
                    tutorialTypes.get(autoTypes.indexOf(AutoBeautyType.values()[currentType])).getType());
        } else {
            CollegeActivity.openFromSetting(this, TutorialType.SMOOTH.getType());
        }
    }

    @Override
    protected void clickRedo() {
        // Element 0 of the returned array becomes the new historyIndex. A result of -1 leaves the
        // current selection unchanged.
        historyIndex = redoFaceEdit(
                textureView,
                new FaceHistoryBean(
                        AutoBeautyType.values()[historyIndex].getValue(),
                        historyIndex, historyIndex, historyIndex, menuIndices))[0];
        if (historyIndex != -1) {
            selectType(historyIndex, true);
        }
    }

    @Override
    protected void clickUndo() {
        historyIndex = undoFaceEdit(
                textureView, new FaceHistoryBean(
                AutoBeautyType.values()[historyIndex].getValue(),
                historyIndex, historyIndex, historyIndex, menuIndices))[0];
        if (historyIndex != -1) {
            selectType(historyIndex, true);
        }
    }


    /** Public for the tool list, which ignores taps while the no-face overlay is up. */
    @Override
    public View getOverlayView() {
        return super.getOverlayView();
    }

    /**
     * With no face, the unlock path is updated with false, the same flag that refreshUnlockPath
     * passes when no paid tool is in use.
     */
    @Override
    protected void updateViewVisibility(boolean isNoFace) {
        super.updateViewVisibility(isNoFace);
        if (isNoFace) {
            updateUnlockPathIf(false, "com.welnolix.perfectme.faceretouch");
        }
    }

    /**
     * Can be called from any thread: the lifecycle and null checks run on the calling thread, and
     * the show or hide call is posted to the UI thread. Each branch first checks visibility, so a
     * repeated call does nothing.
     */
    public void toggleFaceDialog(boolean show) {
        if (isFinishing() || isDestroyed() || faceDialog == null) {
            return;
        }
        runOnUiThread(() -> {
            if (show ){
                if(!faceDialog.isVisible()) {
                    faceDialog.show();
                }
            } else {
                if(faceDialog.isVisible()) {
                    faceDialog.hide();
                }
            }
        });
    }

    /**
     * Saves the history of the active frame only while the face selection dialog is not visible.
     */
    @Override
    public void onPauseCleanup() {
        if (textureView != null && !faceDialog.isVisible()) {
            textureView.saveHistoryTo(BaseTextureView.frameCount);
        }
    }

    @Override
    public void refreshUnlockState() {
        adapter.notifyDataSetChanged();
        checkUnlockPath("com.welnolix.perfectme.faceretouch");
        refreshUndoRedo(textureView);
    }

    @Override
    public void handleDone() {
        super.handleDone();
    }

    /**
     * Logs a done event for each non-AUTO tool with a non-zero value, using eventNames by ordinal.
     * When auto is on, it also flags the per-type save events. SKIN and MOLE are compared against
     * their default values rather than against 0.
     */
    @Override
    public void onEditSaved() {
        for (AutoBeautyType type : AutoBeautyType.values()) {
            if (type.getValue() != 0 && type.ordinal() != 0) {
                logEvent("album_model_" + eventNames.get(type.ordinal()) + "_done");
            }
        }
        logEvent("album_model_auto_beauty_done");
        AutoBeautyType.sendEvent();
        EventLogger.logResourceUse("faceedit_autobeauty_done");
        //自动美颜保存埋点
        if (autoEnabled) {
            EventLogger.logResourceUse("faceedit_" + AutoBeautyType.getEventType() + "_auto_done");
            SaveEvent.AUTO_BEAUTY.setSave(true);
            SaveEvent.AUTO_BEAUTY_AUTO.setSave(true);
            logEvent("album_model_" + AutoBeautyType.getEventType() + "_auto_done");
            EventLogger.logResourceUse("beauty_auto_" + AutoBeautyType.getEventType() + "_done");
            AutoBeautyType.sendAutoEvent();

            SaveEvent.AUTO_BEAUTY_TYPE.setSave(true);
            if(AutoBeautyType.SMOOTH.getValue() != 0){
                SaveEvent.AUTO_BEAUTY_TYPE_SMOOTH.setSave(true);
            }
            if(AutoBeautyType.CLEANSER.getValue() != 0){
                SaveEvent.AUTO_BEAUTY_TYPE_ACNE.setSave(true);
            }
            if(AutoBeautyType.HIGHLIGHT.getValue() != 0){
                SaveEvent.AUTO_BEAUTY_TYPE_HIGHLIGHT.setSave(true);
            }
            if(AutoBeautyType.TEETH.getValue() != 0){
                SaveEvent.AUTO_BEAUTY_TYPE_TEETH.setSave(true);
            }
            if(AutoBeautyType.EYEBAG.getValue() != 0){
                SaveEvent.AUTO_BEAUTY_TYPE_EYEBAG.setSave(true);
            }
            if(AutoBeautyType.NASOLABIAL.getValue() != 0){
                SaveEvent.AUTO_BEAUTY_TYPE_NASOLABIAL.setSave(true);
            }
            if(AutoBeautyType.EVEN.getValue() != 0){
                SaveEvent.AUTO_BEAUTY_TYPE_EVEN.setSave(true);
            }
            if(AutoBeautyType.BRIGHTEN.getValue() != 0){
                SaveEvent.AUTO_BEAUTY_TYPE_BRIGHTEN.setSave(true);
            }
            if(AutoBeautyType.LIPS_BRIGHTEN.getValue() != 0){
                SaveEvent.AUTO_BEAUTY_TYPE_LIPS_BRIGHTEN.setSave(true);
            }
            if(AutoBeautyType.SKIN.getValue() != AutoBeautyType.SKIN.getDefValue()){
                SaveEvent.AUTO_BEAUTY_SKIN.setSave(true);
            }
            if(AutoBeautyType.MOLE.getValue() != AutoBeautyType.MOLE.getDefValue()){
                SaveEvent.AUTO_BEAUTY_MOLE.setSave(true);
            }
        }
    }

    /**
     * Both the layout inflation and the view binding happen before super.onCreate, so any binding
     * that super.onCreate relies on is already in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DensityUtil.dp2px(12.0F);
        // The detect options are stored in detectOptions before super.onCreate, and the layout is
        // set and bound before it too. Keep this order.
        FaceDetector.DetectOptions detectOptions = new FaceDetector.DetectOptions(2, Arrays.asList(2, 3));
        detectOptions.withFlag(true);
        this.detectOptions = detectOptions;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_autobeauty);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

        // The shared face cache is kept only when it holds at most one face; a multi-face list is
        // cleared here.
        if (FaceDetectState.getInstance().getFaces() != null && FaceDetectState.getInstance().getFaces().size() > 1) {
            FaceDetectState.getInstance().setFaces(null);
        }

        logEvent("album_model_auto_beauty");
        EventLogger.logResourceUse("faceedit_autobeauty_enter");
        // OpenCVLoader.initDebug returns false when the native library cannot load. The activity
        // then closes before setupTouchAndControls runs, so no listeners or adapter are set up.
        if (!OpenCVLoader.initDebug()) {
            ToastUtil.showToast(getString(R.string.load_failed));
            finish();
            return;
        }

        setupTouchAndControls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the face cache shared across screens, so a later screen does not start from the
        // faces detected here.
        FaceDetectState.getInstance().setFaces(null);
    }

    @Override
    protected void onFirstFocus() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    protected String[] getEnterLogs() {
        return new String[]{"图片_自动美颜"};
    }

    @Override
    protected List<String> getUnlockTags() {
        List<String> tags = new ArrayList<>();
        if (AutoBeautyType.values()[AutoBeautyType.HIGHLIGHT.ordinal()].getValue() != 0) {
            if (unlockRequested) {
                tags.add("paypage_auto_highlight_pop_unlock");
            } else {
                tags.add("paypage_auto_highlight_unlock");
            }
        }
        if (AutoBeautyType.values()[AutoBeautyType.EVEN.ordinal()].getValue() != 0) {
            if (unlockRequested) {
                tags.add("paypage_pop_auto_even_unlock");
            } else {
                tags.add("paypage_auto_even_unlock");
            }
        }
        if (AutoBeautyType.values()[AutoBeautyType.LIPS_BRIGHTEN.ordinal()].getValue() != 0) {
            if (unlockRequested) {
                tags.add("paypage_pop_brightlips_unlock");
            } else {
                tags.add("paypage_brightlips_unlock");
            }
        }
        if(autoEnabled){
            if(currentType == AutoBeautyType.AUTO.ordinal()){
                tags.add("paypage_beauty_auto_" + AutoBeautyType.getEventType() + "_unlock");
            } else if (currentType == AutoBeautyType.HIGHLIGHT.ordinal()) {
                tags.add("paypage_beauty_auto_" + AutoBeautyType.getEventType() + "_highlight_unlock");
            }  else if (currentType == AutoBeautyType.TEETH.ordinal()) {
                tags.add("paypage_beauty_auto_" + AutoBeautyType.getEventType() + "_teeth_unlock");
            }  else if (currentType == AutoBeautyType.EVEN.ordinal()) {
                tags.add("paypage_beauty_auto_" + AutoBeautyType.getEventType() + "_even_unlock");
            }
        }
        return tags;
    }

    /**
     * Passes true when collectUnlockPaths found a paid tool in use. Calling it also rebuilds
     * unlockPaths as a side effect.
     */
    public void refreshUnlockPath() {
        updateUnlockPathIf(collectUnlockPaths(), "com.welnolix.perfectme.faceretouch");
    }

    /**
     * Leaves the face beans and the tool values as they are and empties only undo and redo.
     * enableAutoBeauty and disableAutoBeauty call this so that undo cannot step back across an
     * auto toggle.
     */
    public void resetTextureState() {
        textureView.historyList.clear();
        textureView.redoList.clear();
        refreshUndoRedo(textureView);
    }

    /**
     * Uses only the live AutoBeautyType values and has no per-face pass. Each type is visited
     * once, and the AUTO item is appended only when the list is not empty.
     */
    public List<String> buildFallbackPaths() {
        List<String> list = new ArrayList<>();
        for(AutoBeautyType autoBeautyType : AutoBeautyType.values()){
            if(autoBeautyType != AutoBeautyType.AUTO && autoBeautyType.getValue() != 0){
                if(purchaseItems.get(autoBeautyType.ordinal()) != null){
                    String purchaseItem = AutoBeautyType.getEventType() + "_auto_" + purchaseItems.get(autoBeautyType.ordinal()).getName();
                    list.add(purchaseItem);
                }
            }
        }
        if(list.size() > 0){
            list.add(PurchaseItem.AUTO.getName());
        }
        return list;
    }

    @Override
    public void onGlViewMissing() {
        setGlView(textureView);
    }

    /**
     * Resets every tool value and starts the bar at 30 before the first selection. applyEntryType
     * runs last because it scrolls through the layoutManager that is created here.
     */
    public void setupTouchAndControls() {
        touchView.setBaseSurface(textureView);

        AutoBeautyType.reset();
        textureView.beautyMode = EditCategory.AUTO_BEAUTY;
        mSbWeight.setProgress(30);
        mSbWeight.setSeekBarListener(new BidirectionalSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(BidirectionalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    applyWeight(progress);
                }
            }

            @Override
            public void onTouchStart(BidirectionalSeekBar seekBar) {
                recordHistory();
            }

            @Override
            public void onTouchEnd(BidirectionalSeekBar seekBar) {
                commitHistoryEdit();
            }
        });

        adapter = new AutoBeautyAdapter(this, commonBeans, new AutoBeautyAdapter.OnBeautyItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectType(position, true);
            }
        });
        selectType(currentType, false);

        layoutManager = new CenterLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvAutoBeauty.setLayoutManager(layoutManager);
        mRvAutoBeauty.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Returns to face selection: the auto flags are cleared, and the icon and the auto button
        // are hidden until a face is picked again.
        faceIcon.setOnClickListener(v-> {
            onFaceSelected(textureView, touchView);
            autoEnabled = false;
            adjusting = false;
            faceIcon.setVisibility(View.INVISIBLE);
            autoEnhanceView.setVisibility(View.INVISIBLE);

            adapter.notifyDataSetChanged();
        });
        // Logs the action that the current state will cause, then routes through selectType as a
        // user tap on AUTO. That tap restores the preset when auto is on and adjusting, turns auto
        // off when auto is on and not adjusting, and turns it on otherwise.
        autoEnhanceView.setOnClickListener(v -> {
            if(autoEnabled && adjusting){
                EventLogger.logResource("autobeautify_button_restore");
            } else if(autoEnabled){
                EventLogger.logResource("autobeautify_button_close");
            } else {
                EventLogger.logResource("autobeautify_button_auto");
            }
            selectType(AutoBeautyType.AUTO.ordinal(), true);
        });

        applyEntryType();
    }

    /**
     * Creates the entry with the current value as its start value; commitHistoryEdit later sets
     * its end value on this same last entry.
     */
    public void recordHistory() {
        FaceHistoryBean history = new FaceHistoryBean(
                AutoBeautyType.values()[currentType].getValue(),
                currentType, currentType, currentType, menuIndices
        );
        textureView.addHistory(history);
        history.setPerIndex(history.getCurrentIndex());
        history.setPerMenuIndex(history.getCurrentMenuIndex());
        refreshUndoRedo(textureView);
    }

    /**
     * Only the newest history entry gets the end value, so the entry from recordHistory must still
     * be last when the touch ends.
     */
    public void commitHistoryEdit() {
        historyIndex = currentType;
        if(textureView.historyList.size() > 0){
            ((FaceHistoryBean) textureView.historyList.get(textureView.historyList.size()-1))
                    .setToValue(AutoBeautyType.values()[currentType].getValue());
        }
        refreshUnlockPath();
    }

    /**
     * When the current face has no mole info, MOLE is set to MATTE's default value after the
     * preset is applied. The auto flag on the face bean is stored only if a bean exists for the
     * active frame index.
     */
    public void enableAutoBeauty() {
        AutoBeautyType.setAutoBeauty();
        if (currentFace != null && currentFace.getMoleInfoBean() == null) {
            AutoBeautyType.MOLE.setValue(AutoBeautyType.MATTE.getDefValue());
        }
        if (textureView.faceBeans.size() > BaseTextureView.frameCount) {
            textureView.faceBeans.get(BaseTextureView.frameCount).setAutoOn(true);
        }
        autoEnabled = true;
        adjusting = false;
        refreshEnhanceState();
        // Called as a non-user selection, so it skips the toggle branches in selectType and goes
        // straight to hiding the panel and undo and redo for AUTO.
        selectType(AutoBeautyType.AUTO.ordinal(), false);
        adapter.notifyDataSetChanged();
        resetTextureState();
        textureView.postFaceUpdate();
    }

    public void disableAutoBeauty() {
        AutoBeautyType.reset();
        if (textureView.faceBeans.size() > BaseTextureView.frameCount) {
            textureView.faceBeans.get(BaseTextureView.frameCount).setAutoOn(false);
        }
        autoEnabled = false;
        adjusting = false;
        refreshEnhanceState();
        // A selected index of -1 leaves no row highlighted. The panel and undo and redo stay
        // hidden until another tool is picked.
        adapter.selectedIndex = -1;
        panelView.setVisibility(View.INVISIBLE);
        mIvUndo.setVisibility(View.INVISIBLE);
        mIvRedo.setVisibility(View.INVISIBLE);

        adapter.notifyDataSetChanged();
        resetTextureState();
        textureView.postFaceUpdate();
    }


    @Override
    public void prepareUpgrade() {
        collectUnlockPaths();
        setUnlockItems(unlockPaths);
    }

    /**
     * The first three branches handle only user taps on AUTO, and each one returns early. For
     * example, with auto on, tapping TEETH sets adjusting to true; a later tap on AUTO opens the
     * restore dialog, and confirming it calls enableAutoBeauty, which clears adjusting.
     */
    public void selectType(int pos, boolean isUserClick) {
        if(pos == AutoBeautyType.AUTO.ordinal() && !autoEnabled && isUserClick){
            enableAutoBeauty();
            refreshUnlockPath();
            if (!shownLoadingIndices.contains(BaseTextureView.frameCount)) {
                showLoadingOverlay();
                shownLoadingIndices.add(BaseTextureView.frameCount);
            }
            return;
        }
        if(pos == AutoBeautyType.AUTO.ordinal() && autoEnabled && adjusting && isUserClick) {
            showConfirmDialog();
            refreshUnlockPath();
            return;
        }
        if(pos == AutoBeautyType.AUTO.ordinal() && autoEnabled && !adjusting && isUserClick) {
            disableAutoBeauty();
            refreshUnlockPath();
            return;
        }
        // This runs only for a non-user selection of AUTO while the preset is on, as from
        // enableAutoBeauty or onSingleFaceSelected.
        if(pos == AutoBeautyType.AUTO.ordinal() && autoEnabled){
            updateUnlockPath("com.welnolix.perfectme.faceretouch");
        }
        refreshUnlockPath();

        panelView.setVisibility(pos == AutoBeautyType.AUTO.ordinal() ? View.INVISIBLE : View.VISIBLE);
        mIvUndo.setVisibility(pos == AutoBeautyType.AUTO.ordinal() ? View.INVISIBLE : View.VISIBLE);
        mIvRedo.setVisibility(pos == AutoBeautyType.AUTO.ordinal() ? View.INVISIBLE : View.VISIBLE);
        if (pos >= 0 && pos < eventNames.size()) {
            logEvent("album_model_" + eventNames.get(pos));
        }
        EventLogger.logResourceUse("faceedit_auto_" + AutoBeautyType.values()[pos].getContent());
        EventLogger.logResourceUse("beauty_" + AutoBeautyType.values()[pos].getContent());
        if (pos == AutoBeautyType.AUTO.ordinal()) {
            EventLogger.logResourceUse("faceedit_" + AutoBeautyType.getEventType() + "_auto");
            EventLogger.logResourceUse("beauty_auto_" + AutoBeautyType.getEventType());
        }
        if(pos != AutoBeautyType.AUTO.ordinal() && autoEnabled){
            EventLogger.logResourceUse("beauty_auto_" + AutoBeautyType.getEventType() + "_" + AutoBeautyType.values()[pos].getContent());
        }

        adapter.selectedIndex = pos;
        currentType = pos;
        touchView.invalidate();
        applySeekBar(pos);

        // Picking any single tool while auto is on marks the preset as adjusted, which changes
        // what the next AUTO tap does.
        if(pos != AutoBeautyType.AUTO.ordinal() && autoEnabled){
            adjusting = true;
            refreshEnhanceState();
        }
        adapter.notifyDataSetChanged();
        mRvAutoBeauty.smoothScrollToPosition(pos);
    }

    /**
     * The intent value is first read as a tutorial ordinal and replaced by the paired tool ordinal
     * if one matches; otherwise it is used as a tool ordinal as it stands. A value outside the
     * enum's range, including the default -1, selects nothing.
     */
    private void applyEntryType() {
        int index = getIntent().getIntExtra(BasicsActivity.intentDataKey, -1);
        for(int i = 0; i<tutorialTypes.size(); i++){
            if(tutorialTypes.get(i).ordinal() == index){
                index = autoTypes.get(i).ordinal();
            }
        }
        if (index >= 0 && index < AutoBeautyType.values().length) {
            hasInitialScroll = true;
            selectType(index, false);
            // Centers the row in view. For example, at a width of 1080, itemWidth is 196 and the
            // offset is 540 - 98 = 442; at a width of 720, itemWidth is 153 and the offset is 360
            // - 76 = 284.
            int itemWidth = (int) (ScreenUtil.getScreenWidth() >= 1080 ? ScreenUtil.getScreenWidth() / 5.5 : ScreenUtil.getScreenWidth() / 4.7);
            layoutManager.scrollToPositionWithOffset(index, (int) (ScreenUtil.getScreenWidth() / 2f - itemWidth / 2));
        }
    }

    public void refreshEnhanceState() {
        autoEnhanceView.setState(autoEnabled, adjusting);
    }

    /**
     * Confirming re-runs enableAutoBeauty, which applies the preset again and clears history.
     * Declining leaves the adjusted values as they are.
     */
    public void showConfirmDialog() {
        FullScreenDialog fullScreenDialog = new FullScreenDialog(this, getString(R.string.restore_auto), getString(R.string.restore_auto_content),
                result -> {
                    if (result) {
                        enableAutoBeauty();
                    }
                });
        fullScreenDialog.show();
    }

    @Override
    public void onMenuSelected(int faceIndex) {

        // A negative face index is clamped to 0 before it keys pulsedIndices.
        int safeIndex = Math.max(0, faceIndex);

        if (isDestroyed() || isFinishing()) return;

        boolean needPulse = !pulsedIndices.contains(safeIndex);

        if (needPulse) {
            autoEnhanceView.playPulse();
            pulsedIndices.add(safeIndex);
        }
        if (this.adapter != null){
            // The mole tool is enabled only when the current face has mole info, which matches the
            // condition enableAutoBeauty checks.
            adapter.setMoleEnabled(this.currentFace != null && this.currentFace.getMoleInfoBean() != null);
        }
        autoEnhanceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSingleFaceSelected(FaceInfoBean face) {
        toggleFaceDialog(true);

        // The returned index is the tool to reselect for this face. Auto state is restored only
        // when a face bean exists at the active frame index.
        int index = applyFaceLandmark(face, textureView, touchView);
        if (textureView.faceBeans.size() > BaseTextureView.frameCount) {
            autoEnabled = textureView.faceBeans.get(BaseTextureView.frameCount).isAutoOn();
            adjusting = index != 0 && autoEnabled;
            refreshEnhanceState();
        }
        // A face without auto falls back to AUTO as a non-user selection, which hides the panel
        // without toggling anything.
        selectType(autoEnabled ?  index : 0, false);
    }

    @Override
    public void onTouchStart() {
        // Keeps the edited flag set while a touch is held on the view and clears it on release.
        textureView.setShowEdited(true);
    }

    @Override
    public void onTouchEnd() {
        textureView.setShowEdited(false);
    }

    @Override
    protected void onFaceListReady(List<FaceInfoBean> faces) {
        super.onFaceListReady(faces);
        // Keeps the panel visible only when the entry intent already chose a tool.
        if(!hasInitialScroll){
            panelView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showFaces(List<FaceInfoBean> faceInfos) {
        // The dialog opens right away only for a single face with landmarks; a multi-face result
        // is logged first. Both cases are then handed to onFacesReceived.
        if (faceInfos.size() == 1 && faceInfos.get(0).getLandmark() != null) {
            toggleFaceDialog(true);
        }
        if (faceInfos.size() > 1) {
            EventLogger.logResource("faceedit_autobeauty_multiple");
        }
        onFacesReceived(faceInfos, textureView, touchView);
    }
}
