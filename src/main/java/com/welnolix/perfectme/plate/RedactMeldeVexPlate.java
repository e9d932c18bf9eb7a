/*
 * Runs a body-reshape editing panel inside GLMeldeVexActivity. It builds a horizontal menu of
 * adjustments, maps one seek bar onto the BodyShape field that the selected menu controls, and
 * passes each change to the presenter. Values live in ItemSlot records held by the HistoryManager
 * singleton, keyed by detect id and by a person index kept in the static RedactStatus.selectedFace
 * and RedactStatus.selectedBody fields, and modelHolder is re-read from there before most edits.
 * Finished drags copy the slot into an EffectItem pushed on the slots stack, and undo and redo
 * rebuild the slot, the menu highlight and the person index from those items. The chosen menu also
 * switches detection between BODY and FACE and shows a rectangle picker when the landmark data
 * allows it, while the save and paywall paths walk all stored slots to emit event names for
 * nonzero adjustments.
 */
package com.welnolix.perfectme.plate;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import app.util2.FaceRectUtil;
import common.app.base.util.MultiTipUtil;
import com.welnolix.perfectme.util.AlbumUtil;
import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.activity.GLMeldeVexActivity;
import com.welnolix.perfectme.adapter.BaseAdapter;
import com.welnolix.perfectme.adapter.EnableMenusAdapter;
import com.welnolix.perfectme.bean.MenuBean;
import com.welnolix.perfectme.data.FaceDataCache;
import com.welnolix.perfectme.data.ResourceCache.DetectType;
import com.welnolix.perfectme.dialog.FullScreenDialog;
import com.welnolix.perfectme.history.HistoryManager;
import com.welnolix.perfectme.effect2.EffectItem;
import com.welnolix.perfectme.effect2.IdItem;
import com.welnolix.perfectme.reshape.BodyShape;
import com.welnolix.perfectme.reshape.ItemSlot;
import app.util7.DensityUtil;
import com.welnolix.perfectme.util.FaceDataParser;
import com.welnolix.perfectme.util.PerfectMePrefs;
import app.util6.ThreadUtil;
import app.util6.ToastUtil;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.photo.view.SpeedRecyclerView;
import com.welnolix.video.redact.RedactStatus;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * BodyShape is the per-person record stored in each ItemSlot; the panel starts in BODY detection
 * and switchModeForMenu flips it to FACE for the shrink and longer menus and back again.
 */
public class RedactMeldeVexPlate extends FaceBodyEditor<BodyShape> {
    /**
     * True when a menu with its pro flag set holds a nonzero value in some slot and the user is
     * not a pro user; recomputed only in refreshMenuAdapter and returned by isBlocking.
     */
    private boolean proTipNeeded;
    /**
     * Generation counter for hideHintAfterDelay: each call bumps it, so only the callback posted
     * by the latest call can still hide the tip.
     */
    private int hintToken;
    /**
     * Mirrors the last setControlsVisible call; resetControls acts only while it is true.
     */
    private boolean controlsShown;

    /**
     * applySelection stores the menu being left here when it is not shrink or longer, and in
     * lastFaceMenu when it is; onBackClick jumps between the two groups with them.
     */
    private MenuBean lastBodyMenu;
    private MenuBean lastFaceMenu;
    /**
     * The menu selected before the current one; syncMenuSelection and switchModeForMenu compare it
     * with selectedMenu so the taller setup runs only on a real switch into taller.
     */
    private MenuBean previousMenu;
    /**
     * Null until the first selection, and every helper that reads it checks for null before using
     * its id.
     */
    private MenuBean selectedMenu;
    private List<MenuBean> menus;
    private EnableMenusAdapter menuAdapter;

    /**
     * Views bound through ButterKnife; the face and body buttons toggle the person picker, and
     * updateMultiIcons makes at most one of them visible.
     */
    @BindView(R.id.face_iv)
    ImageView multiFaceIv;
    @BindView(R.id.body_iv)
    ImageView multiBodyIv;
    @BindView(R.id.seekbar)
    BidirectionalSeekBar adjustSb;
    @BindView(R.id.menu_rv)
    SpeedRecyclerView menusRv;
    @BindView(R.id.rl_beauty)
    FrameLayout controlLayout;

    /**
     * BODY is the starting detect type, matching the first menu (waist_slim), which is a body
     * menu.
     */
    public RedactMeldeVexPlate(GLMeldeVexActivity activity) {
        super(activity, FaceDataCache.DetectType.BODY);
    }

    /**
     * Ids 70 and 71 are the shrink and longer menus, the only ones switchModeForMenu runs on FACE
     * detection; false while nothing is selected.
     */
    private boolean isShrinkOrLonger() {
        return selectedMenu != null && (selectedMenu.id == 70 || selectedMenu.id == 71);
    }

    private boolean isFaceMode() {
        return getType() == FaceDataCache.DetectType.FACE;
    }

    /**
     * Id 40 is the taller menu, which retargets the color filter's selected body and carries
     * thighValue between persons.
     */
    private boolean isTallerSelected() {
        return selectedMenu != null && selectedMenu.id == 40;
    }

    /**
     * The person index is process-wide static state, one for faces and one for bodies, and the
     * current detect type picks which one is read.
     */
    private int getSelectedIndex() {
        return isFaceMode() ? RedactStatus.selectedFace : RedactStatus.selectedBody;
    }

    /**
     * Only the index of the current detect type changes; the other one keeps its value for when
     * the type switches back.
     */
    private void setSelectedIndex(int index) {
        if (isFaceMode()) {
            RedactStatus.selectedFace = index;
        } else {
            RedactStatus.selectedBody = index;
        }
    }

    /**
     * Builds the fixed menu list in display order; syncMenuSelectionIfNeeded depends on the four
     * waist menus being entries 0 to 3, so new items must go after them.
     */
    private void initMenus() {
        menus = new ArrayList<>();
        MenuBean menu = new MenuBean(60, getString(R.string.waist_slim), R.drawable.waist_slim, false, "waist_slim");
        menus.add(menu);
        MenuBean menu2 = new MenuBean(61, getString(R.string.waist1), R.drawable.waist1, false, "waist1");
        menus.add(menu2);
        MenuBean menu3 = new MenuBean(62, getString(R.string.waist2), R.drawable.waist2, false, "waist2");
        menus.add(menu3);
        MenuBean menu4 = new MenuBean(63, getString(R.string.waist3), R.drawable.waist3, false, "waist3");
        menus.add(menu4);
        // An entry built from id 2222 alone, with no title or icon, separates groups; a second one
        // sits before the arm menus.
        menus.add(new MenuBean(2222));
        MenuBean menu5 = new MenuBean(100, getString(R.string.boob), R.drawable.boob, false, "boob");
        menus.add(menu5);
        MenuBean menu6 = new MenuBean(120, getString(R.string.hip), R.drawable.hip, false, "hip");
        menus.add(menu6);
        MenuBean menu7 = new MenuBean(121, getString(R.string.lift_2), R.drawable.lift_2, false, "lift");
        menus.add(menu7);
        MenuBean menu8 = new MenuBean(40, getString(R.string.taller), R.drawable.taller, false, "taller");
        menus.add(menu8);
        MenuBean menu9 = new MenuBean(42, getString(R.string.legs), R.drawable.legs, false, "legs");
        menus.add(menu9);
        // From belly onward the boolean argument is true; hasProAdjustments scans these ids except
        // arms (150), and collectProLogs only the non-arm ones.
        MenuBean menu10 = new MenuBean(140, getString(R.string.belly), R.drawable.belly, true, "belly");
        menus.add(menu10);
        MenuBean menu11 = new MenuBean(70, getString(R.string.shrink), R.drawable.shrink, true, "shrink");
        menus.add(menu11);
        MenuBean menu12 = new MenuBean(71, getString(R.string.longer), R.drawable.longer, true, "longer");
        menus.add(menu12);
        MenuBean menu13 = new MenuBean(110, getString(R.string.neck), R.drawable.neck, true, "neck");
        menus.add(menu13);
        MenuBean menu14 = new MenuBean(111, getString(R.string.shoulder), R.drawable.shoulder, true, "shoulder");
        menus.add(menu14);
        MenuBean menu15 = new MenuBean(112, getString(R.string.broad), R.drawable.broad, true, "broad");
        menus.add(menu15);
        menus.add(new MenuBean(2222));
        MenuBean menu16 = new MenuBean(150, getString(R.string.arms), R.drawable.arms, true, "arms");
        menus.add(menu16);
        MenuBean menu17 = new MenuBean(151, getString(R.string.string_022c), R.drawable.drawable_0508, true, "upperL");
        menus.add(menu17);
        MenuBean menu18 = new MenuBean(152, getString(R.string.string_022a), R.drawable.drawable_0506, true, "forearmL");
        menus.add(menu18);
        MenuBean menu19 = new MenuBean(153, getString(R.string.string_022d), R.drawable.drawable_0509, true, "upperR");
        menus.add(menu19);
        MenuBean menu20 = new MenuBean(154, getString(R.string.string_022b), R.drawable.drawable_0507, true, "forearmR");
        menus.add(menu20);

        menuAdapter = new EnableMenusAdapter();
        menuAdapter.setItemMargin(0);
        menuAdapter.setProOnly(true);
        // Items are sized so about 5.4 fit across the screen, for example a 1080 px screen gives
        // 200 px items and a divider end margin of 200 × 0.125 = 25 px.
        int itemWidth = (int) (DensityUtil.getScreenWidth() / 5.4f);
        menuAdapter.setItemWidth(itemWidth);
        menuAdapter.setDividerMarginEnd((int) (itemWidth * 0.125f));
        menuAdapter.setDividerTransY(DensityUtil.dp2px(10.0f));
        menuAdapter.setData(menus);
        menuAdapter.setListener(menuItemListener);
        menuAdapter.selectItem(menus.get(0));
        // Padding with setClipToPadding(false) lets the first and last items scroll into the
        // padded edge instead of being cut off there.
        menusRv.setPadding(DensityUtil.dp2px(18.0f), 0, DensityUtil.dp2px(18.0f), 0);
        menusRv.setClipToPadding(false);
        // The centering layout manager is horizontal, and applySelection scrolls it to the chosen
        // position.
        menusRv.setLayoutManager(new CenterLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        SimpleItemAnimator animator = (SimpleItemAnimator) menusRv.getItemAnimator();
        // Change animations are off so notifyDataSetChanged from refreshMenuAdapter redraws items
        // without the default change crossfade.
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
        menusRv.setAdapter(menuAdapter);
    }

    /**
     * Both buttons toggle the picker the same way: selecting syncs touch state and redraws the
     * rectangles with animation, while deselecting clears rectangles, bottom tip and picker
     * controls. pendingMode is incremented on every click in either direction.
     */
    private void bindMultiButtons() {
        multiFaceIv.setOnClickListener(view -> {
            pendingMode++;
            if (!multiFaceIv.isSelected()) {
                multiFaceIv.setSelected(true);
                activity.syncTouchState();
                refreshMultiButton(true);
            } else {
                multiFaceIv.setSelected(false);
                activity.getMarkView().setRects(null);
                activity.showBottomTip(false, null);
                setControlsVisible(false);
            }
        });
        multiBodyIv.setOnClickListener(view -> {
            pendingMode++;
            if (!multiBodyIv.isSelected()) {
                multiBodyIv.setSelected(true);
                activity.syncTouchState();
                refreshMultiButton(true);
            } else {
                multiBodyIv.setSelected(false);
                activity.getMarkView().setRects(null);
                activity.showBottomTip(false, null);
                setControlsVisible(false);
            }
        });
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void bindHumanSelectListener() {
        // Called with the index of the tapped rectangle. A negative index only clears the tip and
        // sets the highlight. Picking a different person switches the global index, reloads that
        // person's record, copies state across, realigns the menu and seek bar, and records an
        // undo event.
        activity.getMarkView().setHumanSelectListener(rect -> {
            activity.showBottomTip(false, null);
            activity.getMarkView().setSelectRect(rect);
            inflateStub();
            if (rect >= 0) {
                if (getSelectedIndex() != rect) {
                    setSelectedIndex(rect);
                    showSelectedToast();
                    ensureCurrentShape();
                    // base is the filter's stretch target before this pick; reading it before any
                    // update lets thighValue carry over from that person's slot to the newly
                    // picked person, whichever menu is selected.
                    int base = presenter.getColorFilter().getSelectedIndex();
                    // Only the taller menu in body mode moves the filter target; for other menus
                    // the filter keeps its old person while stretchBodyIndex below records that
                    // unchanged target.
                    if (!isFaceMode() && isTallerSelected() && base != RedactStatus.selectedBody) {
                        presenter.getColorFilter().setSelectedIndex(RedactStatus.selectedBody);
                    }
                    ItemSlot<BodyShape> record = HistoryManager.getInstance().getSlot(getDetectId(), base);
                    if (!(record == null || record.item == null || modelHolder == null || modelHolder.item == null)) {
                        modelHolder.item.thighValue = record.item.thighValue;
                    }
                    if (!(modelHolder == null || modelHolder.item == null)) {
                        // stretchBodyIndex stores the filter target in the record, so undoing a
                        // taller event (id 19) can restore it in showCancelDialog.
                        modelHolder.item.stretchBodyIndex = presenter.getColorFilter().getSelectedIndex();
                    }
                    syncMenuSelectionIfNeeded();
                    refreshSeekBar();
                    pushShapeEvent();
                }
            }
        });
    }

    private void showSelectedToast() {
        // The shown number is one-based: index 0 appears as 1, index 2 as 3; the face string is
        // used in FACE mode, the body string otherwise.
        String string = isFaceMode() ? String.format(getString(R.string.string_0410), (getSelectedIndex() + 1)) : String.format(getString(R.string.string_040f), (getSelectedIndex() + 1));
        // The tip stays for 1000 ms.
        activity.showTimedTip(true, string, 1000L);
    }

    private void loadShapeRecord() {
        // getSlotHolder(true) assigns modelHolder itself and creates a slot for the current person
        // when none exists.
        modelHolder = getSlotHolder(true);
    }

    protected ItemSlot<BodyShape> createShapeRecord(int id) {
        // The lookup key is the given id plus the current person index; a new slot gets that index
        // in its flag and is added to HistoryManager, so onSaveClick's flag <= 2 test keeps
        // persons 0, 1 and 2.
        ItemSlot<BodyShape> slot = HistoryManager.getInstance().getSlot(id, getSelectedIndex());
        if (slot == null) {
            slot = new ItemSlot<>(id);
            slot.item = new BodyShape(id);
            slot.item.flag = getSelectedIndex();
            HistoryManager.getInstance().addSlot(slot);
        }
        return slot;
    }

    private void refreshMenuAdapter() {
        // hasProAdjustments also rewrites usedPro on every menu, so this call must come before the
        // adapter redraw that follows.
        proTipNeeded = hasProAdjustments() && !AlbumUtil.isProUser();
        // The adapter is redrawn only while the panel shows; the activity's edit state is
        // refreshed in either case.
        if (menuAdapter != null && isShowing()) {
            menuAdapter.notifyDataSetChanged();
        }
        activity.updateEditState();
    }

    private void ensureCurrentShape() {
        // With no menu selected the record is left as it is, so callers that need modelHolder must
        // have a menu selected.
        if (selectedMenu == null) {
            return;
        }
        loadShapeRecord();
    }

    /**
     * Hides the bar when nothing is selected. Only the waist menus (60 to 63) set the record's
     * mode to their ShapeMode ordinal, and a click onto one whose currentValue() is nonzero also
     * records an undo event for the switch. The final setProgress(0) runs only when no record
     * exists.
     */
    private void updateModeForSelection(boolean byClick) {
        if (selectedMenu == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        ensureCurrentShape();
        adjustSb.setVisibility(View.VISIBLE);
        if (modelHolder != null && modelHolder.item != null) {
            int id = selectedMenu.id;
            if (id == 60) {
                modelHolder.item.mode = BodyShape.ShapeMode.SLIM.ordinal();
                if (byClick && modelHolder.item.currentValue() != 0.0f) {
                    pushShapeEvent();
                }
            } else if (id == 61) {
                modelHolder.item.mode = BodyShape.ShapeMode.WAIST_1.ordinal();
                if (byClick && modelHolder.item.currentValue() != 0.0f) {
                    pushShapeEvent();
                }
            } else if (id == 62) {
                modelHolder.item.mode = BodyShape.ShapeMode.WAIST_2.ordinal();
                if (byClick && modelHolder.item.currentValue() != 0.0f) {
                    pushShapeEvent();
                }
            } else if (id == 63) {
                modelHolder.item.mode = BodyShape.ShapeMode.WAIST_3.ordinal();
                if (byClick && modelHolder.item.currentValue() != 0.0f) {
                    pushShapeEvent();
                }
            }
            notifyPresenter();
            return;
        }
        adjustSb.setProgress(0);
    }

    private void pushShapeEvent() {
        // Snapshots the current person's slot as record.copy(), or null when none exists, together
        // with the menu and person index.
        ItemSlot<BodyShape> record = HistoryManager.getInstance().getSlot(getDetectId(), getSelectedIndex());
        ItemSlot<BodyShape> copy = record != null ? record.copy() : null;
        // Event ids: 18 in FACE mode, 19 for taller in BODY mode, 17 otherwise; onStateChanged and
        // the hidden branch of onStateReplaced react only to these three ids.
        int eventId = isFaceMode() ? 18 : isTallerSelected() ? 19 : 17;
        EffectItem<BodyShape> event = new EffectItem<>(eventId, copy, selectedMenu, getSelectedIndex());
        slots.push(event);
        // After the push, undo and redo buttons follow the stack's hasPrevious and hasNext.
        notifyShapeChanged();
    }

    // Arm menus are enabled only when the matching body keypoints are detected.
    private void updateArmMenus(float[] landmarks) {
        // Nothing changes when the array is null or its first value is 0. Points 6, 8 and 10 are
        // read as leftShoulder, leftElbow and leftWrist, and 5, 7 and 9 as their right
        // counterparts. A forearm menu needs a valid elbow or wrist, an upper menu a valid elbow
        // or shoulder, and arms (150) is enabled when any of the four is.
        if (landmarks != null && landmarks[0] != 0.0f) {
            PointF leftShoulder = FaceDataParser.getBodyPoint(landmarks, RedactStatus.selectedBody, 6);
            PointF leftElbow = FaceDataParser.getBodyPoint(landmarks, RedactStatus.selectedBody, 8);
            PointF leftWrist = FaceDataParser.getBodyPoint(landmarks, RedactStatus.selectedBody, 10);
            PointF rightShoulder = FaceDataParser.getBodyPoint(landmarks, RedactStatus.selectedBody, 5);
            PointF rightElbow = FaceDataParser.getBodyPoint(landmarks, RedactStatus.selectedBody, 7);
            PointF rightWrist = FaceDataParser.getBodyPoint(landmarks, RedactStatus.selectedBody, 9);
            boolean leftForearm = FaceDataParser.isValidPoint(leftElbow) || FaceDataParser.isValidPoint(leftWrist);
            menuAdapter.setMenuEnabled(152, leftForearm);
            boolean leftUpper = FaceDataParser.isValidPoint(leftElbow) || FaceDataParser.isValidPoint(leftShoulder);
            boolean anyArm = leftForearm | leftUpper;
            menuAdapter.setMenuEnabled(151, leftUpper);
            boolean rightForearm = FaceDataParser.isValidPoint(rightElbow) || FaceDataParser.isValidPoint(rightWrist);
            anyArm = anyArm | rightForearm;
            menuAdapter.setMenuEnabled(154, rightForearm);
            boolean rightUpper = FaceDataParser.isValidPoint(rightElbow) || FaceDataParser.isValidPoint(rightShoulder);
            anyArm = anyArm | rightUpper;
            menuAdapter.setMenuEnabled(153, rightUpper);
            menuAdapter.setMenuEnabled(150, anyArm);
        }
    }

    private void syncMenuSelection() {
        // Runs only after a click, and only on a fresh switch into taller whose filter target
        // differs from RedactStatus.selectedBody. It retargets the filter, announces the body
        // number, copies thighValue from the old target's slot and pushes an event.
        if (isTallerSelected() && selectedMenu != previousMenu) {
            // base is read before the filter is retargeted, so the thighValue lookup below uses
            // the old target.
            int base = presenter.getColorFilter().getSelectedIndex();
            if (base != RedactStatus.selectedBody) {
                presenter.getColorFilter().setSelectedIndex(RedactStatus.selectedBody);
                showSelectedToast();
                ensureCurrentShape();
                ItemSlot<BodyShape> record = HistoryManager.getInstance().getSlot(getDetectId(), base);
                if (!(record == null || record.item == null || modelHolder == null || modelHolder.item == null)) {
                    modelHolder.item.thighValue = record.item.thighValue;
                }
                if (!(modelHolder == null || modelHolder.item == null)) {
                    modelHolder.item.stretchBodyIndex = RedactStatus.selectedBody;
                }
                pushShapeEvent();
            }
        }
    }

    private void refreshMultiButton(boolean animate) {
        // Reads landmarks for the current slot's id. With no data or a first value of at most 1 it
        // attaches the multi tip to the button and clears the rectangles. Otherwise it detaches
        // the tip, shows the button and, when the button is selected, draws one rectangle per
        // entry with the current person highlighted, then calls drawSelection.
        DetectType type = getType();
        boolean hasMulti = true;
        if (type == DetectType.BODY) {
            // getSlotHolder(true) also creates and stores a slot for the current person when none
            // exists, as a side effect of this lookup.
            float[] bodyLandmarks = FaceDataCache.bodyLandmarksById.get(getSlotHolder(true).id);
            if (bodyLandmarks == null || !(bodyLandmarks[0] > 1.0f)) {
                hasMulti = false;
            }
            // Only the non-animated call, which comes from onDetectDone, reports the identify
            // step; button clicks pass true and skip it.
            if (bodyLandmarks != null && !animate) {
                reportIdentifyStep((int) bodyLandmarks[0]);
            }
            // Arm menus are updated even when the picker stays hidden, so their enabled state
            // follows each new body detection.
            updateArmMenus(bodyLandmarks);
            if (!hasMulti) {
                MultiTipUtil.attach(activity, multiBodyIv);
                activity.getMarkView().setRects(null);
                return;
            }
            MultiTipUtil.attach(null, null);
            multiBodyIv.setVisibility(View.VISIBLE);
            if (multiBodyIv.isSelected()) {
                activity.getMarkView().setSelectRect(getSelectedIndex());
                activity.getMarkView().setRects(FaceRectUtil.landmarksToRects(bodyLandmarks));
            }
            drawSelection(bodyLandmarks, animate);
        } else {
            // Face data goes through stride216ToRects, while body data above uses
            // landmarksToRects.
            float[] faceLandmarks = FaceDataCache.faceLandmarksById.get(getSlotHolder(true).id);
            if (faceLandmarks == null || !(faceLandmarks[0] > 1.0f)) {
                MultiTipUtil.attach(activity, multiFaceIv);
                activity.getMarkView().setRects(null);
                return;
            }
            MultiTipUtil.attach(null, null);
            multiFaceIv.setVisibility(View.VISIBLE);
            if (multiFaceIv.isSelected()) {
                activity.getMarkView().setSelectRect(getSelectedIndex());
                activity.getMarkView().setRects(FaceRectUtil.stride216ToRects(faceLandmarks));
            }
            drawSelection(faceLandmarks, animate);
        }
    }

    private void updateMultiIcons() {
        // A multi button shows only for the current detect type, only while the panel shows with a
        // menu selected, and only when that type's first landmark value exceeds 1; the other
        // button is always hidden.
        boolean canShow = isShowing() && selectedMenu != null;
        boolean bodyMulti;
        boolean faceMulti;
        if (getType() == FaceDataCache.DetectType.BODY) {
            float[] landmarks = FaceDataCache.bodyLandmarksById.get(getSlotHolder(true).id);
            bodyMulti = landmarks != null && landmarks[0] > 1.0f;
            boolean showBody = canShow & (landmarks != null && landmarks[0] > 1.0f);
            multiBodyIv.setVisibility(showBody ? View.VISIBLE : View.INVISIBLE);
            multiFaceIv.setVisibility(View.INVISIBLE);
            faceMulti = false;
        } else {
            float[] landmarks2 = FaceDataCache.faceLandmarksById.get(getSlotHolder(true).id);
            faceMulti = landmarks2 != null && landmarks2[0] > 1.0f;
            boolean showFace = canShow & (landmarks2 != null && landmarks2[0] > 1.0f);
            multiFaceIv.setVisibility(showFace ? View.VISIBLE : View.INVISIBLE);
            multiBodyIv.setVisibility(View.INVISIBLE);
            bodyMulti = false;
        }
        // Tips only appear when crossing between the groups: entering shrink or longer from
        // another menu shows the face number if faces allow the picker, and leaving them for
        // another menu shows the body number if bodies do. A move within one group shows nothing.
        if (previousMenu != null) {
            int id = selectedMenu.id;
            if (id == 70 || id == 71) {
                int id2 = previousMenu.id;
                if (id2 != 70 && id2 != 71) {
                    if (getType() == FaceDataCache.DetectType.FACE && faceMulti) {
                        activity.showTip(true, String.format(getString(R.string.string_0410), (getSelectedIndex() + 1)));
                    }
                    return;
                }
            }
            int id3 = selectedMenu.id;
            if (id3 != 70 && id3 != 71) {
                int id4 = previousMenu.id;
                if ((id4 == 70 || id4 == 71) && getType() == FaceDataCache.DetectType.BODY && bodyMulti) {
                    activity.showTip(true, String.format(getString(R.string.string_040f), (getSelectedIndex() + 1)));
                }
            }
        }
    }

    private void refreshSeekBar() {
        // Kept as a separate name from updateSeekBarProgress, which does all the work.
        updateSeekBarProgress();
    }

    private void updateSeekBarProgress() {
        // Menus 110, 40, 112 and 121 (neck, taller, broad, lift) get a one-directional bar and all
        // others a bidirectional one.
        if (selectedMenu == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        ensureCurrentShape();
        adjustSb.setVisibility(View.VISIBLE);
        int id = selectedMenu.id;
        if (id != 110 && id != 40 && id != 112 && id != 121) {
            adjustSb.setBidirectional(true);
        } else {
            adjustSb.setBidirectional(false);
        }
        // switchModeForMenu may change the detect type and, through getSlotHolder, reload
        // modelHolder for that type's person, so the progress below is read only after it.
        switchModeForMenu();
        // One-directional menus use the full range, bidirectional ones half of it.
        int menuId = selectedMenu.id;
        // For example, with getAbsoluteMax() of 100, a slimValue of 0.5 gives progress 25, while a
        // thighValue of 0.5 on the one-directional taller bar gives 50.
        if (menuId == 60) {
            adjustSb.setProgress((int) (modelHolder.item.slimValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 61) {
            adjustSb.setProgress((int) (modelHolder.item.waist1Value * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 62) {
            adjustSb.setProgress((int) (modelHolder.item.waist2Value * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 63) {
            adjustSb.setProgress((int) (modelHolder.item.waist3Value * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 100) {
            adjustSb.setProgress((int) (modelHolder.item.armValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 120) {
            adjustSb.setProgress((int) (modelHolder.item.hipValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 121) {
            adjustSb.setProgress((int) (modelHolder.item.chestValue * adjustSb.getAbsoluteMax()));
        } else if (menuId == 140) {
            adjustSb.setProgress((int) (modelHolder.item.kneeValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 40) {
            adjustSb.setProgress((int) (modelHolder.item.thighValue * adjustSb.getAbsoluteMax()));
        } else if (menuId == 42) {
            adjustSb.setProgress((int) (modelHolder.item.calfValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 110) {
            adjustSb.setProgress((int) (modelHolder.item.legValue * adjustSb.getAbsoluteMax()));
        } else if (menuId == 70) {
            adjustSb.setProgress((int) (modelHolder.item.neckValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 71) {
            adjustSb.setProgress((int) (modelHolder.item.ankleValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 111) {
            adjustSb.setProgress((int) (modelHolder.item.wristValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 112) {
            adjustSb.setProgress((int) (modelHolder.item.elbowValue * adjustSb.getAbsoluteMax()));
        } else if (menuId == 150) {
            adjustSb.setProgress((int) (modelHolder.item.baseValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 151) {
            adjustSb.setProgress((int) (modelHolder.item.upperValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 152) {
            adjustSb.setProgress((int) (modelHolder.item.midValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 153) {
            adjustSb.setProgress((int) (modelHolder.item.lowerValue * adjustSb.getAbsoluteMax() / 2.0f));
        } else if (menuId == 154) {
            adjustSb.setProgress((int) (modelHolder.item.tailValue * adjustSb.getAbsoluteMax() / 2.0f));
        }
    }

    private void notifyShapeChanged() {
        // Undo and redo enablement is driven only by the slots stack, not by HistoryManager.
        activity.setUndoRedoEnabled(slots.hasPrevious(), slots.hasNext());
    }

    private void syncMenuSelectionIfNeeded() {
        // For a waist menu, highlights whichever of the first four menus matches the record's
        // stored mode, so after a person switch or undo the list shows the waist variant that
        // record uses. Other menus keep the current highlight, and the final setProgress(0) runs
        // only when there is no record.
        if (selectedMenu == null) {
            adjustSb.setVisibility(View.INVISIBLE);
            return;
        }
        adjustSb.setVisibility(View.VISIBLE);
        if (!(modelHolder == null || modelHolder.item == null)) {
            int id = selectedMenu.id;
            if (id == 60 || id == 61 || id == 62 || id == 63) {
                if (modelHolder.item.mode == BodyShape.ShapeMode.SLIM.ordinal()) {
                    menuAdapter.selectItem(menus.get(0));
                    return;
                } else if (modelHolder.item.mode == BodyShape.ShapeMode.WAIST_1.ordinal()) {
                    menuAdapter.selectItem(menus.get(1));
                    return;
                } else if (modelHolder.item.mode == BodyShape.ShapeMode.WAIST_2.ordinal()) {
                    menuAdapter.selectItem(menus.get(2));
                    return;
                } else if (modelHolder.item.mode == BodyShape.ShapeMode.WAIST_3.ordinal()) {
                    menuAdapter.selectItem(menus.get(3));
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        adjustSb.setProgress(0);
    }

    /**
     * Logs one done event per adjustment used, looking only at slots of persons 0 to 2. The
     * else-if chain logs at most one adjustment per slot per pass, the first nonzero field in this
     * order whose id is not yet in doneList. For example, a slot with slimValue and hipValue
     * nonzero logs only waist_slim, and a second slot with hipValue nonzero then logs hip.
     */
    public void onSaveClick() {
        List<ItemSlot<BodyShape>> stacks = HistoryManager.getInstance().getStacks();
        boolean hasEdit = false;
        // doneList keeps each menu id from being logged twice across slots.
        List<Integer> doneList = new ArrayList<>(5);
        for (ItemSlot<BodyShape> slot : stacks) {
            if (slot.item.flag <= 2) {
                String modelTag = null;
                if (!doneList.contains(60) && slot.item.slimValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "waist_slim"));
                    modelTag = String.format("model_body_auto_%s_done", "waist_slim");
                    doneList.add(60);
                } else if (!doneList.contains(61) && slot.item.waist1Value != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "waist1"));
                    modelTag = String.format("model_body_auto_%s_done", "waist1");
                    doneList.add(61);
                } else if (!doneList.contains(62) && slot.item.waist2Value != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "waist2"));
                    modelTag = String.format("model_body_auto_%s_done", "waist2");
                    doneList.add(62);
                } else if (!doneList.contains(63) && slot.item.waist3Value != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "waist3"));
                    modelTag = String.format("model_body_auto_%s_done", "waist3");
                    doneList.add(63);
                } else if (!doneList.contains(100) && slot.item.armValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "boob"));
                    modelTag = String.format("model_body_auto_%s_done", "boob");
                    doneList.add(100);
                } else if (!doneList.contains(120) && slot.item.hipValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "hip"));
                    modelTag = String.format("model_body_auto_%s_done", "hip");
                    doneList.add(120);
                } else if (!doneList.contains(121) && slot.item.chestValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "lift"));
                    modelTag = String.format("model_body_auto_%s_done", "lift");
                    doneList.add(121);
                } else if (!doneList.contains(40) && slot.item.thighValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "taller"));
                    modelTag = String.format("model_body_auto_%s_done", "taller");
                    doneList.add(40);
                } else if (!doneList.contains(42) && slot.item.calfValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "legs"));
                    modelTag = String.format("model_body_auto_%s_done", "legs");
                    doneList.add(42);
                } else if (!doneList.contains(110) && slot.item.legValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "neck"));
                    modelTag = String.format("model_body_auto_%s_done", "neck");
                    doneList.add(110);
                } else if (!doneList.contains(70) && slot.item.neckValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "shrink"));
                    modelTag = String.format("model_body_auto_%s_done", "shrink");
                    doneList.add(70);
                } else if (!doneList.contains(71) && slot.item.ankleValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "longer"));
                    modelTag = String.format("model_body_auto_%s_done", "longer");
                    doneList.add(71);
                } else if (!doneList.contains(140) && slot.item.kneeValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "belly"));
                    modelTag = String.format("model_body_auto_%s_done", "belly");
                    doneList.add(140);
                } else if (!doneList.contains(111) && slot.item.wristValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "shoulder"));
                    modelTag = String.format("model_body_auto_%s_done", "shoulder");
                    doneList.add(111);
                } else if (!doneList.contains(112) && slot.item.elbowValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResourceUse(String.format("body_auto_%s_done", "broad"));
                    modelTag = String.format("model_body_auto_%s_done", "broad");
                    doneList.add(112);
                } else if (!doneList.contains(150) && slot.item.baseValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResource("body_auto_arms_apply");
                    doneList.add(150);
                } else if (!doneList.contains(151) && slot.item.upperValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResource("body_auto_upperL_apply");
                    doneList.add(151);
                } else if (!doneList.contains(153) && slot.item.lowerValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResource("body_auto_upperR_apply");
                    doneList.add(153);
                } else if (!doneList.contains(152) && slot.item.midValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResource("body_auto_forearmL_apply");
                    doneList.add(152);
                } else if (!doneList.contains(154) && slot.item.tailValue != 0.0f) {
                    hasEdit = true;
                    EventLogger.logResource("body_auto_forearmR_apply");
                    doneList.add(154);
                }
                // Model events follow the plain event and are sent only for pro users.
                if (activity.isPro) {
                    if (modelTag != null) {
                        EventLogger.logResourceUse(modelTag);
                    }
                }
            }
        }
        // The summary events fire once, when any slot produced a done event.
        if (hasEdit) {
            EventLogger.logResourceUse("body_auto_donewithedit");
            if (activity.isPro) {
                EventLogger.logResourceUse("model_body_auto_done");
            }
        }
    }

    /**
     * Appends save event names to the caller's list. Separate if blocks let one slot add every
     * nonzero adjustment, still once per id across slots and only for persons 0 to 2. Arm menus
     * are not reported, and savewith_body_auto is appended last when anything was added.
     */
    public void collectSaveLogs(List<String> list) {
        List<ItemSlot<BodyShape>> stacks = HistoryManager.getInstance().getStacks();
        boolean hasEdit = false;
        List<Integer> doneList = new ArrayList<>(5);
        for (ItemSlot<BodyShape> slot : stacks) {
            if (slot.item.flag <= 2) {
                if (!doneList.contains(60) && slot.item.slimValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "waist_slim"));
                    doneList.add(60);
                }
                if (!doneList.contains(61) && slot.item.waist1Value != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "waist1"));
                    doneList.add(61);
                }
                if (!doneList.contains(62) && slot.item.waist2Value != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "waist2"));
                    doneList.add(62);
                }
                if (!doneList.contains(63) && slot.item.waist3Value != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "waist3"));
                    doneList.add(63);
                }
                if (!doneList.contains(100) && slot.item.armValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "boob"));
                    doneList.add(100);
                }
                if (!doneList.contains(120) && slot.item.hipValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "hip"));
                    doneList.add(120);
                }
                if (!doneList.contains(121) && slot.item.chestValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "lift"));
                    doneList.add(121);
                }
                if (!doneList.contains(40) && slot.item.thighValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "taller"));
                    doneList.add(40);
                }
                if (!doneList.contains(42) && slot.item.calfValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "legs"));
                    doneList.add(42);
                }
                if (!doneList.contains(110) && slot.item.legValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "neck"));
                    doneList.add(110);
                }
                if (!doneList.contains(70) && slot.item.neckValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "shrink"));
                    doneList.add(70);
                }
                if (!doneList.contains(71) && slot.item.ankleValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "longer"));
                    doneList.add(71);
                }
                if (!doneList.contains(140) && slot.item.kneeValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "belly"));
                    doneList.add(140);
                }
                if (!doneList.contains(111) && slot.item.wristValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "shoulder"));
                    doneList.add(111);
                }
                if (!doneList.contains(112) && slot.item.elbowValue != 0.0f) {
                    hasEdit = true;
                    list.add(String.format("savewith_body_auto_%s", "broad"));
                    doneList.add(112);
                }
            }
        }
        if (hasEdit) {
            list.add("savewith_body_auto");
        }
    }

    /**
     * Collects paywall event names for pro adjustments used in any slot, without the person filter
     * but skipping slots with no item. z picks the enter/unlock pair or the pop/pop_unlock pair,
     * so z true with shrink used yields paypage_auto_shrink_enter and paypage_auto_shrink_unlock.
     */
    public void collectProLogs(List<String> list, List<String> list2, boolean z) {
        String format = z ? "paypage_auto_%s_enter" : "paypage_auto_%s_pop";
        String format2 = z ? "paypage_auto_%s_unlock" : "paypage_auto_%s_pop_unlock";
        List<ItemSlot<BodyShape>> stacks = HistoryManager.getInstance().getStacks();
        List<Integer> deque = new ArrayList<>(5);
        Set<String> hashSet = new HashSet<>(6);
        Set<String> hashSet2 = new HashSet<>(6);
        for (ItemSlot<BodyShape> slot : stacks) {
            if (slot.item != null) {
                if (!deque.contains(70) && slot.item.neckValue != 0.0f) {
                    deque.add(70);
                    hashSet.add(String.format(format, "shrink"));
                    hashSet2.add(String.format(format2, "shrink"));
                }
                if (!deque.contains(71) && slot.item.ankleValue != 0.0f) {
                    deque.add(71);
                    hashSet.add(String.format(format, "longer"));
                    hashSet2.add(String.format(format2, "longer"));
                }
                // Neck (110) counts only when legValue is positive, while the other adjustments
                // count on any nonzero value.
                if (!deque.contains(110) && slot.item.legValue > 0.0f) {
                    deque.add(110);
                    hashSet.add(String.format(format, "neck"));
                    hashSet2.add(String.format(format2, "neck"));
                }
                if (!deque.contains(140) && slot.item.kneeValue != 0.0f) {
                    deque.add(140);
                    hashSet.add(String.format(format, "belly"));
                    hashSet2.add(String.format(format2, "belly"));
                }
                if (!deque.contains(111) && slot.item.wristValue != 0.0f) {
                    deque.add(111);
                    hashSet.add(String.format(format, "shoulder"));
                    hashSet2.add(String.format(format2, "shoulder"));
                }
                if (!deque.contains(112) && slot.item.elbowValue != 0.0f) {
                    deque.add(112);
                    hashSet.add(String.format(format, "broad"));
                    hashSet2.add(String.format(format2, "broad"));
                }
            }
        }
        // The names pass through HashSets, so each list receives them without duplicates but in no
        // defined order.
        list.addAll(hashSet);
        list2.addAll(hashSet2);
    }

    private void hideHintAfterDelay() {
        // Tip hides 3.5 s later unless another call bumped hintToken in the meantime or the panel
        // is hidden or released. Two calls 1 s apart leave a single hide, 3.5 s after the second
        // call.
        int token = hintToken + 1;
        hintToken = token;
        ThreadUtil.postDelayed(() -> {
            if (isShowing() && !isReleased() && token == hintToken) {
                activity.showTip(false, null);
            }
        }, 3500L);
    }

    private void resetControls() {
        // inflateStub runs before the views are touched, so hiding the picker never meets views
        // that are not yet inflated.
        if (controlsShown) {
            inflateStub();
            setControlsVisible(false);
        }
    }

    private void switchModeForMenu() {
        // Taller, on a fresh switch into it, always resets the picker and forces BODY. It hides
        // the bottom bar when body data exists and draws the picker only when the first body value
        // exceeds 1, differs from the face array's first value (or no face array exists), and the
        // type was not already BODY. Without body data it calls prepareAssets.
        if (isTallerSelected() && selectedMenu != previousMenu) {
            resetControls();
            drawTriangleDebug();
            DetectType oldType = getType();
            setType(DetectType.BODY);
            float[] bodyData = FaceDataCache.bodyLandmarksById.get(getSlotHolder(true).id);
            if (bodyData == null || bodyData[0] <= 0.0f) {
                prepareAssets();
                return;
            }
            activity.setBottomVisible(false);
            float[] landmarks = FaceDataCache.faceLandmarksById.get(getSlotHolder(true).id);
            // The taller tip shows only while the legs_auto_stretch_toast preference is unset, and
            // the preference is written before the tip appears.
            if (bodyData[0] > 1.0f && !PerfectMePrefs.preferences.getBoolean("legs_auto_stretch_toast", false)) {
                PerfectMePrefs.editor.putBoolean("legs_auto_stretch_toast", true).apply();
                activity.showTimedTip(true, getString(R.string.brightness), 2000L);
            }
            if ((landmarks == null || bodyData[0] != landmarks[0]) && bodyData[0] > 1.0f && oldType != DetectType.BODY) {
                drawSelection(bodyData, false);
                return;
            }
            return;
        }
        // Shrink and longer switch to FACE only when not already there, so repeated selection
        // within the pair does nothing more here.
        if (selectedMenu != null) {
            int id = selectedMenu.id;
            if (id == 70 || id == 71) {
                if (getType() != DetectType.FACE) {
                    resetControls();
                    drawTriangleDebug();
                    setType(DetectType.FACE);
                    float[] landmarks = FaceDataCache.faceLandmarksById.get(getSlotHolder(true).id);
                    // A face array shorter than 216 values counts as no face data and leads to
                    // prepareAssets.
                    if (landmarks == null || landmarks.length / 216 <= 0) {
                        prepareAssets();
                        return;
                    }
                    activity.setBottomVisible(false);
                    float[] bodyData = FaceDataCache.bodyLandmarksById.get(getSlotHolder(true).id);
                    if ((bodyData == null || bodyData[0] != landmarks[0]) && landmarks[0] > 1.0f) {
                        drawSelection(landmarks, false);
                        return;
                    }
                    return;
                }
                return;
            }
        }
        // Every other menu, and taller when it was already selected, lands here and switches back
        // to BODY only when the type differs.
        if (getType() != DetectType.BODY) {
            resetControls();
            drawTriangleDebug();
            setType(DetectType.BODY);
            float[] bodyData = FaceDataCache.bodyLandmarksById.get(getSlotHolder(true).id);
            if (bodyData == null || bodyData[0] <= 0.0f) {
                prepareAssets();
                return;
            }
            activity.setBottomVisible(false);
            float[] landmarks = FaceDataCache.faceLandmarksById.get(getSlotHolder(true).id);
            if ((landmarks == null || bodyData[0] != landmarks[0]) && bodyData[0] > 1.0f) {
                drawSelection(bodyData, false);
            }
        }
    }

    private void setControlsVisible(boolean visible) {
        // The picker tip, icon, done and cancel views are toggled together and the bottom layout
        // the opposite way, so the bottom bar is hidden exactly while the picker controls show.
        controlsShown = visible;
        activity.getBinding().humanSelectTip.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        activity.getBinding().humanSelectIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        activity.getBinding().humanSelectDone.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        activity.getBinding().humanSelectCancel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        activity.getBinding().bottomLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Field names do not follow the menu names: boob writes armValue, lift chestValue, taller
     * thighValue, belly kneeValue, neck legValue, shrink neckValue, longer ankleValue, shoulder
     * wristValue and broad elbowValue. updateSeekBarProgress, onSaveClick, collectSaveLogs and
     * hasProAdjustments use the same mapping, so a change must be made in each of them. Nothing is
     * written without a menu and a record.
     */
    private void setAdjustValue(float value) {
        if (selectedMenu != null && modelHolder != null && modelHolder.item != null) {
            int id = selectedMenu.id;
            if (id == 60) {
                modelHolder.item.slimValue = value;
            } else if (id == 61) {
                modelHolder.item.waist1Value = value;
            } else if (id == 62) {
                modelHolder.item.waist2Value = value;
            } else if (id == 63) {
                modelHolder.item.waist3Value = value;
            } else if (id == 100) {
                modelHolder.item.armValue = value;
            } else if (id == 120) {
                modelHolder.item.hipValue = value;
            } else if (id == 121) {
                modelHolder.item.chestValue = value;
            } else if (id == 140) {
                modelHolder.item.kneeValue = value;
            } else if (id == 40) {
                modelHolder.item.thighValue = value;
            } else if (id == 42) {
                modelHolder.item.calfValue = value;
            } else if (id == 110) {
                modelHolder.item.legValue = value;
            } else if (id == 70) {
                modelHolder.item.neckValue = value;
            } else if (id == 71) {
                modelHolder.item.ankleValue = value;
            } else if (id == 111) {
                modelHolder.item.wristValue = value;
            } else if (id == 112) {
                modelHolder.item.elbowValue = value;
            } else if (id == 150) {
                // Only the whole-arm value also calls syncDerivedValues on the record.
                modelHolder.item.baseValue = value;
                modelHolder.item.syncDerivedValues();
            } else if (id == 151) {
                modelHolder.item.upperValue = value;
            } else if (id == 152) {
                modelHolder.item.midValue = value;
            } else if (id == 153) {
                modelHolder.item.lowerValue = value;
            } else if (id == 154) {
                modelHolder.item.tailValue = value;
            }
            notifyPresenter();
        }
    }

    private boolean hasArmAdjust(ItemSlot<BodyShape> slot) {
        // A null slot counts as no arm adjustment. Otherwise it is true when baseValue is nonzero
        // and any of the four part values differs from it: base 0.3 with all parts 0.3 gives
        // false, while midValue 0.1 gives true, and base 0 gives false whatever the parts hold.
        if (slot == null) {
            return false;
        }
        BodyShape item = slot.item;
        return item.baseValue != 0.0f && (item.baseValue != item.midValue || item.baseValue != item.tailValue || item.baseValue != item.upperValue || item.baseValue != item.lowerValue);
    }

    private void commitShapeRecord(ItemSlot<BodyShape> slot) {
        // Writes the snapshot's values into the live slot registered for the same id and person
        // (the flag), keeping that slot instance; such a slot is expected to exist, since existing
        // is dereferenced directly.
        ItemSlot<BodyShape> existing = HistoryManager.getInstance().getSlot(slot.id, slot.item.flag);
        existing.item.copyFrom(slot.item);
        existing.item.copyFrom(slot.item);
    }

    private boolean hasProAdjustments() {
        // Returns false before initMenus has built the list. Every menu's usedPro is reset first.
        // A menu with its pro flag set is then marked when any slot has a nonzero value in its
        // field, stopping at the first hit, and the result is true if any menu was marked. Arms
        // (150) has no case here and stays unmarked.
        if (this.menus == null) {
            return false;
        }
        List<ItemSlot<BodyShape>> stacks = HistoryManager.getInstance().getStacks();
        boolean result = false;
        for (final MenuBean bean : this.menus) {
            if (!bean.pro) {
                bean.usedPro = false;
            } else {
                bean.usedPro = false;
                for (final ItemSlot<BodyShape> slot : stacks) {
                    if (bean.id == 70) {
                        bean.usedPro = slot.item.neckValue != 0.0f;
                        if (bean.usedPro) {
                            break;
                        }
                    }
                    if (bean.id == 71) {
                        bean.usedPro = slot.item.ankleValue != 0.0f;
                        if (bean.usedPro) {
                            break;
                        }
                    }
                    if (bean.id == 110) {
                        bean.usedPro = slot.item.legValue != 0.0f;
                        if (bean.usedPro) {
                            break;
                        }
                    }
                    if (bean.id == 140) {
                        bean.usedPro = slot.item.kneeValue != 0.0f;
                        if (bean.usedPro) {
                            break;
                        }
                    }
                    if (bean.id == 111) {
                        bean.usedPro = slot.item.wristValue != 0.0f;
                        if (bean.usedPro) {
                            break;
                        }
                    }
                    if (bean.id == 112) {
                        bean.usedPro = slot.item.elbowValue != 0.0f;
                        if (bean.usedPro) {
                            break;
                        }
                    }
                    if (bean.id == 151) {
                        bean.usedPro = slot.item.upperValue != 0.0f;
                        if (bean.usedPro) {
                            break;
                        }
                    }
                    if (bean.id == 152) {
                        bean.usedPro = slot.item.midValue != 0.0f;
                        if (bean.usedPro) {
                            break;
                        }
                    }
                    if (bean.id == 153) {
                        bean.usedPro = slot.item.lowerValue != 0.0f;
                        if (bean.usedPro) {
                            break;
                        }
                    }
                    if (bean.id != 154) {
                        continue;
                    }
                    bean.usedPro = slot.item.tailValue != 0.0f;
                    if (bean.usedPro) {
                        break;
                    }
                }
                // Once one pro menu is marked, result stays true for the rest of the loop.
                if (result || bean.usedPro) {
                    result = true;
                }
            }
        }
        return result;
    }

    private BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        // Alternates 1, 0, 1, 0 across callbacks, so callbacks 1, 3 and 5 apply their value while
        // 2, 4 and 6 are dropped; onTouchEnd applies the final value regardless.
        private int tick = 0;

        // Only every second progress callback is applied.
        @Override
        public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
            tick++;
            this.tick %= 2;
            if (this.tick != 0) {
                // The value is progress over getMax(), for example progress 30 with a max of 100
                // stores 0.3.
                setAdjustValue(((float) progress) / (bidirectionalSeekBar.getMax() * 1.0f));
            }
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {
            // Contrast mode stays on for the whole drag. ensureCurrentShape and
            // updateModeForSelection(false) make sure the record exists and carries the waist mode
            // before values are written, without pushing an event.
            activity.setContrastMode(true);
            ensureCurrentShape();
            updateModeForSelection(false);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
            // The final value is applied again, since onProgressChanged may have dropped the last
            // callback. With no record the bar is refreshed through updateSeekBarProgress, which
            // creates the record, and nothing is recorded; otherwise one undo event per drag is
            // pushed and pro state is recomputed.
            if (selectedMenu != null) {
                EventLogger.logResource("body_auto_" + selectedMenu.innerName + "_adjust");
            }
            setAdjustValue(((float) bidirectionalSeekBar.getProgress()) / (bidirectionalSeekBar.getMax() * 1.0f));
            activity.setContrastMode(false);
            if (modelHolder == null) {
                updateSeekBarProgress();
                return;
            }
            pushShapeEvent();
            refreshMenuAdapter();
        }
    };
    private BaseAdapter.ItemChangeListener<MenuBean> menuItemListener = new BaseAdapter.ItemChangeListener<MenuBean>() {
        // A click scrolls smoothly and a programmatic selection jumps. Order matters: previousMenu
        // and the last body or face menu are saved before selectedMenu changes, and refreshSeekBar
        // runs after updateModeForSelection because its switchModeForMenu compares the two menus.
        public void applySelection(int position, MenuBean menu, boolean byClick) {
            if (byClick) {
                menusRv.smoothScrollToPosition(position);
            } else {
                menusRv.scrollToPosition(position);
            }
            previousMenu = selectedMenu;
            if (isShrinkOrLonger()) {
                lastFaceMenu = selectedMenu;
            } else {
                lastBodyMenu = selectedMenu;
            }
            selectedMenu = menu;
            if (selectedMenu != null && (selectedMenu.id == 60 || selectedMenu.id == 61 || selectedMenu.id == 62 || selectedMenu.id == 63) && byClick) {
                // The waist switch tip appears on the first click onto a waist menu only; the
                // preference is set before showing it, and the tip is hidden again 3.5 s later.
                if (!PerfectMePrefs.preferences.getBoolean("slim_switch_toast", false)) {
                    PerfectMePrefs.editor.putBoolean("slim_switch_toast", true).apply();
                    activity.showTimedTip(true, getString(R.string.string_019b), 2000L);
                    hideHintAfterDelay();
                }
            }
            updateModeForSelection(byClick);
            if (byClick) {
                // syncMenuSelection runs only for clicks, so programmatic selections never
                // retarget the taller filter.
                syncMenuSelection();
            }
            refreshSeekBar();
            updateMultiIcons();
            String innerName = menu.innerName;
            // Selection events are logged for every selection, including those with byClick false.
            EventLogger.logResourceUse("body_auto_" + innerName);
            EventLogger.logResourceUse("body_auto_" + innerName + "_click");
            if (activity.isPro) {
                EventLogger.logResourceUse(String.format("model_body_auto_%s", innerName));
            }
        }

        @Override
        public boolean onItemChanged(int position, MenuBean menu, boolean byClick) {
            // A menu disabled by updateArmMenus shows a toast and returns false without touching
            // the selection.
            if (!menuAdapter.isMenuEnabled(menu.id)) {
                ToastUtil.show(activity.getString(R.string.string_0459));
                return false;
            }
            // Switching back to the whole-arm menu asks before overriding separate arm adjustments.
            if (menu.id == 150 && byClick) {
                // getSlotHolder(false) checks the current person without creating a record. On
                // confirm the selection is applied as a click, the adapter highlight is set
                // directly and syncDerivedValues runs on the record; on cancel nothing changes.
                // Returning false leaves the choice to the dialog.
                if (hasArmAdjust(getSlotHolder(false))) {
                    new FullScreenDialog(activity, getString(R.string.string_0441), getString(R.string.string_0443), confirmed -> {
                        if (confirmed) {
                            applySelection(position, menu, true);
                            menuAdapter.selectItem(menu);
                            modelHolder.item.syncDerivedValues();
                        }
                    }).show();
                    return false;
                }
            }
            applySelection(position, menu, byClick);
            return true;
        }
    };

    private void showCancelDialog(EffectItem<BodyShape> effectItem) {
        // Restores the person index stored in the event being returned to, or 0 when there is no
        // event.
        int index;
        if (effectItem != null) {
            index = effectItem.index;
        } else {
            index = 0;
        }

        // A taller event (id 19) sets selectedBody. While hidden the filter simply follows
        // selectedBody. While shown a changed index is announced, and the filter is retargeted to
        // the snapshot's stretchBodyIndex with touch state resynced. For example, index 2 over
        // selectedBody 0 shows the body number 3.
        if (effectItem != null && effectItem.id == 19) {
            if (!isShowing()) {
                if (index != RedactStatus.selectedBody) {
                    RedactStatus.selectedBody = index;
                }
                presenter.getColorFilter().setSelectedIndex(RedactStatus.selectedBody);
            } else {
                if (index != RedactStatus.selectedBody) {
                    RedactStatus.selectedBody = index;
                    activity.showTip(true, String.format(getString(R.string.string_040f), (RedactStatus.selectedBody + 1)));
                }
                int currentBase = this.presenter.getColorFilter().getSelectedIndex();
                if (effectItem.slot != null && effectItem.slot.item != null && currentBase != effectItem.slot.item.stretchBodyIndex) {
                    presenter.getColorFilter().setSelectedIndex(effectItem.slot.item.stretchBodyIndex);
                    activity.syncTouchState();
                }
            }
        } else if (index != getSelectedIndex()) {
            if (!isShowing()) {
                setSelectedIndex(index);
            } else {
                setSelectedIndex(index);
                this.activity.syncTouchState();
                showTipForEffect(effectItem);
            }
        }
    }

    private void showTipForEffect(EffectItem<BodyShape> effectItem) {
        if (effectItem != null) {
            // Event 18 is a face event and gets the face string; events 17 and 19 get the body
            // string.
            activity.showTip(true, effectItem.id == 18 ? String.format(getString(R.string.string_0410), (getSelectedIndex() + 1)) : String.format(getString(R.string.string_040f), (getSelectedIndex() + 1)));
        }
    }

    public void onStateChanged(IdItem idItem) {
        // Events with other ids are ignored, while a null item passes through. Hidden, only pro
        // state is refreshed. Shown, the state in slots.previous() is restored, and since
        // arguments are evaluated left to right, peek() sees the stack after previous() has run
        // and supplies the menu to highlight.
        if (idItem != null && idItem.id != 18 && idItem.id != 17 && idItem.id != 19) {
            return;
        }
        if (!isShowing()) {
            refreshMenuAdapter();
            return;
        }
        handleShapeEvent(slots.previous(), slots.peek());
        notifyShapeChanged();
        refreshSeekBar();
        refreshMenuAdapter();
    }

    private void handleShapeEvent(EffectItem<BodyShape> effectItem, EffectItem<BodyShape> effectItem2) {
        // The person index is restored first, so the slot lookups below use the event's person.
        showCancelDialog(effectItem);
        // A snapshot is registered as a fresh copy when the current person has no slot, or copied
        // into the live slot when the ids match; a different id is left alone. Without a snapshot
        // the current person's slot is removed and syncFaces runs.
        if (effectItem != null && effectItem.slot != null) {
            ItemSlot<BodyShape> holder = getSlotHolder(false);
            if (holder == null) {
                commitShapeRecordChange(effectItem.slot);
            } else if (holder.id == effectItem.slot.id) {
                commitShapeRecord(effectItem.slot);
            }
        } else {
            HistoryManager.getInstance().removeSlot(getDetectId(), getSelectedIndex());
            syncFaces();
        }
        // The menu highlight follows the second event's menu, and the waist variant then follows
        // the restored record's mode.
        if (effectItem2 != null) {
            menuAdapter.selectItem(effectItem2.menu);
        }
        syncMenuSelectionIfNeeded();
        notifyPresenter();
    }

    private void commitShapeRecordChange(ItemSlot<BodyShape> slot) {
        // Registers slot.copy() in HistoryManager and, while the panel shows, makes that instance
        // the live modelHolder.
        ItemSlot<BodyShape> copy = slot.copy();
        HistoryManager.getInstance().addSlot(copy);
        if (isShowing()) {
            modelHolder = copy;
        }
    }

    @Override
    public void onResume() {
        // Resuming only recomputes pro state and redraws the menu.
        refreshMenuAdapter();
    }

    @Override
    public boolean isBlocking() {
        // Reports proTipNeeded as last computed by refreshMenuAdapter; it is not recomputed here.
        return proTipNeeded;
    }

    @Override
    protected int getLayoutId() {
        return R.id.redact_melde_vex_plate_layout;
    }

    @Override
    protected int getStubId() {
        return R.id.stub_auto_body_panel;
    }

    @Override
    protected void onViewInflated() {
        // The listener and menus are set up once the views exist, since initMenus uses menusRv and
        // the seek bar needs its listener before any drag.
        super.onViewInflated();
        adjustSb.setSeekBarListener(seekBarListener);
        initMenus();
    }

    @Override
    protected void onDetectDone() {
        // The non-animated refresh also reports the identify step and updates the arm menus for
        // the new detection.
        refreshMultiButton(false);
    }

    @Override
    protected void onShown() {
        // Filters are enabled before super.onShown. An event holding the current person's slot is
        // then pushed as the state on entry, and the picker listeners are bound again, which
        // replaces any set on an earlier show.
        presenter.getColorFilter().setEnabled(true);
        presenter.getGlowFilter().setEnabled(true);
        presenter.getGrainFilter().setFlag(true);
        super.onShown();
        pushShapeEvent();
        prepareAssets();
        bindMultiButtons();
        bindHumanSelectListener();
        refreshMenuAdapter();
    }

    @Override
    protected void drawSelection(float[] landmarks, boolean animate) {
        // For any menu but taller the base drawing is used and the picker controls are shown. For
        // taller, body rectangles are drawn with selectedBody highlighted, along with a bottom tip
        // and the tab; null rectangles leave everything unchanged.
        if (selectedMenu == null || selectedMenu.id != 40) {
            super.drawSelection(landmarks, animate);
            setControlsVisible(true);
            return;
        }
        RectF[] rects = FaceRectUtil.landmarksToRects(landmarks);
        if (rects == null) {
            return;
        }
        this.activity.syncTouchState();
        this.activity.getMarkView().setSelectRect(RedactStatus.selectedBody);
        this.activity.getMarkView().setRects(rects);
        this.activity.showBottomTip(true, this.getString(R.string.brightness));
        this.setTabSelected(true);
        this.setTabVisible(true);
        setControlsVisible(true);
    }

    public void onTouchSeekLock(MotionEvent motionEvent) {
        // A null presenter is ignored. Only ACTION_DOWN and ACTION_UP change filter state, and
        // other actions leave the filters as last set.
        if (presenter == null) {
            return;
        }
        // The filters are off while pressed, which shows the unedited image for comparison.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            presenter.getColorFilter().setEnabled(false);
            presenter.getGlowFilter().setEnabled(false);
            presenter.getGrainFilter().setFlag(false);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            presenter.getColorFilter().setEnabled(true);
            presenter.getGlowFilter().setEnabled(true);
            presenter.getGrainFilter().setFlag(true);
        }
    }

    @Override
    protected ItemSlot<BodyShape> getSlotHolder(boolean create) {
        // modelHolder is always overwritten with the lookup result, so even a call with create
        // false can set it to null.
        modelHolder = HistoryManager.getInstance().getSlot(getDetectId(), getSelectedIndex());
        // With create false a missing slot is returned as null; with create true a new one is
        // created and registered.
        if (modelHolder == null && create) {
            modelHolder = createShapeRecord(getDetectId());
        }
        return modelHolder;
    }

    public boolean onBackClick() {
        // From shrink or longer it returns to the last body menu; from any other menu it returns
        // to the last shrink or longer menu. Both need the activity to be redacting, the matching
        // detection data present when that detection ran, and a remembered menu. True means the
        // back press was consumed.
        if (isShrinkOrLonger() && this.activity.isRedacting() && (!this.bodyDetected || hasBodyData()) && lastBodyMenu != null) {
            menuAdapter.selectItem(lastBodyMenu);
            return true;
        } else if (!isShrinkOrLonger() && this.activity.isRedacting() && (!this.faceDetected || hasFaceData()) && lastFaceMenu != null) {
            menuAdapter.selectItem(lastFaceMenu);
            return true;
        } else {
            return false;
        }
    }

    private void reportIdentifyStep(int count) {
        // Only values 1 to 3 are logged, so 2 gives body_auto_identify_2; zero, negative and
        // larger values are dropped.
        if (count > 0 && count < 4) {
            EventLogger.logResourceUse("body_auto_identify_" + count);
        }
    }

    public void onStateReplaced(IdItem idItem, IdItem idItem2) {
        // Hidden, only events with ids 17, 18 or 19 refresh pro state, and a null item is ignored.
        // Shown, any id is handled: peek() is read before next(), so the menu comes from the event
        // current before the move and the restored values come from the event next() returns.
        boolean ownEvent = false;
        if (!isShowing()) {
            if (idItem != null && (idItem.id == 18 || idItem.id == 17 || idItem.id == 19)) {
                ownEvent = true;
            }
            if (ownEvent) {
                refreshMenuAdapter();
                return;
            }
            return;
        }
        EffectItem<BodyShape> currentEvent = slots.peek();
        EffectItem<BodyShape> replacedEvent = slots.next();
        handleShapeEvent(replacedEvent, currentEvent);
        notifyShapeChanged();
        refreshSeekBar();
        refreshMenuAdapter();
    }
}
