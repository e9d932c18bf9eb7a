/*
 * Builds a camera face-reshape editor with two rows: an upper row of six feature groups and a
 * lower row of the reshape items in the chosen group. It ties a shared intensity slider to a
 * FaceParam, which holds per-item intensities and the last item picked in each group. Picking a
 * group loads that group's items from the static getGroupsBean cache and restores its remembered
 * item. Picking an item stores its index in FaceParam, makes it the slider's target and calls the
 * StateListener's onConfirm. bindView pushes the selected item's stored value onto an
 * IntensityControl, and seekBarListener writes slider moves back into FaceParam, converting
 * between the slider scale and the stored scale. The group order in initGroupList must match the
 * list order in getGroupsBean, because items are looked up by group position.
 */
package com.welnolix.perfectme.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import analytics.events.EventLogger;

import app.camera.guide.GuideTextRes;
import app.camera.panel.IntensityControl;
import app.channel.VersionHolder;
import app.reshape4.ReshapeType;
import app.reshape4.ReshapeUtil;
import app.ui2.SeekBarPolicy;
import app.util7.DensityUtil;

import com.welnolix.perfectme.MyApplication;
import com.welnolix.perfectme.R;
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration;
import com.welnolix.perfectme.camera.adapter.CameraFaceGroupAdapter;
import com.welnolix.perfectme.camera.data.FaceParam;
import com.welnolix.perfectme.databinding.ViewCamFaceEditBinding;
import com.welnolix.perfectme.manager.BackwardPlanManager;
import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.video.bean.FaceTabBean;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.plate.adapter.BasicsAdapter;
import com.welnolix.video.plate.adapter.TabAdapter;
import com.welnolix.video.view.CenterLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements AdjustController so a host can drive this view through release, isSeekable, bindView,
 * getBarListener, getResetHint and reset without touching the face-specific state.
 */
public class CameraFaceEditView extends FrameLayout implements AdjustController {
    private ViewCamFaceEditBinding binding;
    /**
     * Optional host listener; every use is null-checked, so the view works without one, but then
     * item picks, group picks and slider releases notify nobody.
     */
    private AdjustController.StateListener editCallback;
    private TabAdapter tabAdapter;
    private CenterLinearLayoutManager tabLayoutManager;
    private CameraFaceGroupAdapter groupAdapter;
    /**
     * Group and item currently chosen; each stays null until its click handler first runs, and
     * bindView hides the slider while selectedTab is null.
     */
    private TabBean selectedGroup;
    private TabBean selectedTab;
    /**
     * Holds all reshape state this view reads and writes; setFaceParam can swap it, and every
     * method reads the field at call time, so a swap takes effect on the next read.
     */
    private FaceParam faceParam = new FaceParam();
    /**
     * Built lazily by getGroupsBean and shared by every instance; the pro flags inside are fixed
     * when it is first built, so later trial or plan changes show only after this field is set
     * back to null.
     */
    public static List groupList;

    /**
     * Resolves strings through the application context because getGroupsBean is static and has no
     * view context.
     */
    private static String getLocalizedString(int resId){
        return MyApplication.appContext.getString(resId);
    }

    /**
     * The whole UI is built inside the constructor, so the view is fully set up as soon as it is
     * inflated from XML.
     */
    public CameraFaceEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void resetFaceParam() {
        faceParam = new FaceParam();
    }

    /**
     * Order matters: the binding must exist before either list is set up, and both adapters must
     * exist before the last two calls, which point the group row at the face group and the item
     * row at the face-width item by their ReshapeType ordinals.
     */
    private void initViews() {
        binding = ViewCamFaceEditBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // Replaces the instance made by the field initializer, so each inflation starts from a
        // fresh default FaceParam.
        resetFaceParam();
        initTabList();
        initGroupList();
        groupAdapter.notifyItemById(ReshapeType.RESHAPE_TYPE_FACE.ordinal());
        tabAdapter.selectById(ReshapeType.RESHAPE_TYPE_FACE_SHAVE.ordinal());
    }

    private void initTabList() {
        tabAdapter = new TabAdapter();
        tabAdapter.setItemStyle(0);
        tabAdapter.setDotVisible(true);
        tabAdapter.setOnItemClickListener(tabClickListener);

        tabLayoutManager = new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        binding.speedList.setLayoutManager(tabLayoutManager);
        // A null item animator turns off RecyclerView change animations, so the frequent
        // notifyDataSetChanged calls redraw rows at once.
        binding.speedList.setItemAnimator(null);
        binding.speedList.setAdapter(tabAdapter);
        // Spacings are given in dp and converted to pixels for the decoration.
        int itemMargin = DensityUtil.dp2px(10);
        binding.speedList.addItemDecoration(new HorizontalDecoration(itemMargin, DensityUtil.dp2px(15), itemMargin));

        // The adapter asks this checker with a tab id, and the answer comes from the current
        // FaceParam, so a row's state follows whichever parameter object is installed.
        tabAdapter.setTabEnableChecker(tabBean -> hasUsedTab(tabBean.id));
    }


    /**
     * Handles a pick in the item row: returns false and changes nothing for a negative index or
     * null tab; otherwise it records the index for the current group, makes the tab the slider
     * target and returns true.
     */
    private final BasicsAdapter.OnItemClickListener<TabBean> tabClickListener = new BasicsAdapter.OnItemClickListener<TabBean>() {

        @Override
        public boolean onItemClick(int index, TabBean tab, boolean isByClick) {
            if (index < 0 || tab == null)
                return false;
            // This reads selectedGroup.id, so a group must have been chosen before an item pick
            // arrives.
            setLastSelectIndex(index);
            selectedTab = tab;

            // Only real taps scroll and log; selections with isByClick false still update state
            // and notify the listener.
            if (isByClick) {
                binding.speedList.smoothScrollToPosition(index);
                // The logged event name is a fixed prefix plus the tab's innerName, so changing
                // innerName changes the event that is recorded.
                EventLogger.logBeautyCamera("美颜相机_美颜_" + tab.innerName);
            }

            // onConfirm fires on every accepted pick, whether or not it came from a tap.
            if (editCallback != null) {
                editCallback.onConfirm();
            }

            return true;
        }
    };

    /**
     * Group ids are ReshapeType ordinals, and their order here must match the lists in
     * getGroupsBean, because the click handler fetches items by position: position 0 is shape, 1
     * face, 2 nose, 3 lips, 4 eyes and 5 eyebrows.
     */
    private void initGroupList() {
        List<TabBean> faceList = new ArrayList<>(6);
        faceList.add(new TabBean(ReshapeType.RESHAPE_TYPE_SHAPE.ordinal(), getContext().getString(R.string.cam_seekbar_shape), R.drawable.ic_seekbar_shape, "shape"));
        faceList.add(new TabBean(ReshapeType.RESHAPE_TYPE_FACE.ordinal(), getContext().getString(R.string.cam_seekbar_face), R.drawable.ic_seekbar_face, "face"));
        faceList.add(new TabBean(ReshapeType.RESHAPE_TYPE_NOSE.ordinal(), getContext().getString(R.string.cam_seekbar_nose), R.drawable.ic_seekbar_nose, "nose"));
        faceList.add(new TabBean(ReshapeType.RESHAPE_TYPE_LIPS.ordinal(), getContext().getString(R.string.cam_seekbar_lips), R.drawable.ic_seekbar_lips, "lips"));
        faceList.add(new TabBean(ReshapeType.RESHAPE_TYPE_EYES.ordinal(), getContext().getString(R.string.cam_seekbar_eye), R.drawable.ic_seekbar_eyes, "eyes"));
        faceList.add(new TabBean(ReshapeType.RESHAPE_TYPE_EYEBROWS.ordinal(), getContext().getString(R.string.cam_seekbar_eyebrow), R.drawable.ic_seekbar_eyebrow, "eyebrow"));

        groupAdapter = new CameraFaceGroupAdapter(getContext());
        groupAdapter.setListener(new CameraFaceGroupAdapter.FaceGroupListener() {
            @Override
            public boolean isSelected(TabBean tab) {
                if (selectedGroup == null) {
                    return false;
                }
                return tab.id == selectedGroup.id;
            }

            @Override
            public void onItemClick(int position, TabBean tab) {
                // The group is stored before the item list is rebuilt, so setLastSelectIndex files
                // later item picks under this group.
                selectedGroup = tab;
                groupAdapter.refreshItem(tab);
                binding.faceList.smoothScrollToPosition(position);

                // Position, not id, picks the item list: tapping face at position 1 loads the
                // second list, faceArray.
                List<TabBean> tabList = (List<TabBean>) getGroupsBean().get(position);
                tabAdapter.setItems(tabList);

                // Restores the item last picked in this group; if eyes were left at index 3,
                // returning to eyes selects and scrolls to index 3, and a group never visited uses
                // FaceParam's initial value for that group.
                int modeIndex = getModeIndex(tab.id);
                tabAdapter.setSelectedPosition(modeIndex);
                // The layout manager scroll and scrollToMid both receive the same restored index.
                tabLayoutManager.scrollToPosition(modeIndex);
                binding.speedList.scrollToMid(modeIndex);

                if (editCallback != null) {
                    editCallback.onConfirm();
                }

            }
        });
        groupAdapter.setItems(faceList);
        binding.faceList.setLayoutManager(new CenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.faceList.setAdapter(groupAdapter);
        binding.faceList.setItemAnimator(null);
        int itemMargin = DensityUtil.dp2px(14);
        binding.faceList.addItemDecoration(new HorizontalDecoration(itemMargin, DensityUtil.dp2px(20), DensityUtil.dp2px(20)));
    }

    /**
     * Saves the item index in the FaceParam field for the current group; group ids outside the six
     * known ones are ignored.
     */
    private void setLastSelectIndex(int index) {
        if (selectedGroup.id == ReshapeType.RESHAPE_TYPE_SHAPE.ordinal()) {
            faceParam.shapeMode = index;
        } else if (selectedGroup.id == ReshapeType.RESHAPE_TYPE_FACE.ordinal()) {
            faceParam.faceMode = index;
        } else if (selectedGroup.id == ReshapeType.RESHAPE_TYPE_NOSE.ordinal()) {
            faceParam.noseMode = index;
        } else if (selectedGroup.id == ReshapeType.RESHAPE_TYPE_LIPS.ordinal()) {
            faceParam.lipsMode = index;
        } else if (selectedGroup.id == ReshapeType.RESHAPE_TYPE_EYES.ordinal()) {
            faceParam.eyesMode = index;
        } else if (selectedGroup.id == ReshapeType.RESHAPE_TYPE_EYEBROWS.ordinal()) {
            faceParam.eyebrowMode = index;
        }
    }

    /**
     * Inverse of setLastSelectIndex, keyed by group id; an id outside the six groups falls back to
     * faceMode.
     */
    private int getModeIndex(int id) {
        if (id == ReshapeType.RESHAPE_TYPE_SHAPE.ordinal()) {
            return faceParam.shapeMode;
        }
        if (id == ReshapeType.RESHAPE_TYPE_FACE.ordinal()) {
            return faceParam.faceMode;
        }
        if (id == ReshapeType.RESHAPE_TYPE_NOSE.ordinal()) {
            return faceParam.noseMode;
        }
        if (id == ReshapeType.RESHAPE_TYPE_LIPS.ordinal()) {
            return faceParam.lipsMode;
        }
        if (id == ReshapeType.RESHAPE_TYPE_EYES.ordinal()) {
            return faceParam.eyesMode;
        }
        if (id == ReshapeType.RESHAPE_TYPE_EYEBROWS.ordinal()) {
            return faceParam.eyebrowMode;
        }
        return faceParam.faceMode;
    }

    /**
     * Builds the six item lists once and caches them in groupList; later calls from any instance
     * return the same lists and TabBean objects, so flag changes on them are seen everywhere.
     */
    public static List<List<TabBean>> getGroupsBean() {
        if (groupList != null) {
            return groupList;
        }
        groupList = new ArrayList<>();

        // Initial capacity is only a hint, and lists grow past it, as faceArray does with
        // seventeen items.
        List<TabBean> shapeArray = new ArrayList<>(5);
        shapeArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_NATURAL.ordinal(), getLocalizedString(R.string.cam_seekbar_natural), R.drawable.ic_natural, "natual", false));
        shapeArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_OVAL.ordinal(), getLocalizedString(R.string.cam_seekbar_oval), R.drawable.ic_oval, "oval", false));
        shapeArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_RECTANGLE.ordinal(), getLocalizedString(R.string.cam_seekbar_rectangle), R.drawable.ic_rectangle, "rectangle", false));
        shapeArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_ROUND.ordinal(), getLocalizedString(R.string.cam_seekbar_round), R.drawable.ic_round, "round", true));
        shapeArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHAPE_JAWLINE.ordinal(), getLocalizedString(R.string.cam_seekbar_jawline), R.drawable.ic_jawline, "jawline", true));
        groupList.add(shapeArray);

        List<TabBean> faceArray = new ArrayList<>(5);
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_SHRINK_HEAD.ordinal(), getLocalizedString(R.string.cam_seekbar_shrinkhead), R.drawable.ic_shrinkhead, "shrinkheadd", false));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_SHAVE.ordinal(), getLocalizedString(R.string.cam_seekbar_face_width), R.drawable.face_shave, "width", true));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_SLIM.ordinal(), getLocalizedString(R.string.cam_seekbar_make_thin_face), R.drawable.face_slim, "slim", true));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_JAWBONE.ordinal(), getLocalizedString(R.string.cam_seekbar_cheek), R.drawable.ic_cheek, "cheek", true));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_NARROW.ordinal(), getLocalizedString(R.string.cam_seekbar_jaw), R.drawable.ic_jaw, "jaw", false));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_CHIN.ordinal(), getLocalizedString(R.string.cam_seekbar_chin), R.drawable.ic_chin, "chin", false));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_UPPER_FACE.ordinal(), getLocalizedString(R.string.cam_seekbar_upper_face), R.drawable.ic_upper_face, "upper_face", false));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_MIDDLE_FACE.ordinal(), getLocalizedString(R.string.cam_seekbar_middle_face), R.drawable.ic_middle_face, "middle_face", false));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LOWER_FACE.ordinal(), getLocalizedString(R.string.cam_seekbar_lower_face), R.drawable.ic_lower_face, "lower_face", false));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_PHILTRUM.ordinal(), getLocalizedString(R.string.cam_seekbar_philtrum), R.drawable.ic_philtrum, "philtrum", false));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_TEMPLE.ordinal(), getLocalizedString(R.string.cam_seekbar_temple), R.drawable.face_temple, "temple", true));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_CHEEKBONE.ordinal(), getLocalizedString(R.string.cam_seekbar_cheekbone), R.drawable.ic_cheekbone, "cheekbone", true));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NEW_CHEEKBONE.ordinal(), getLocalizedString(R.string.cam_seekbar_angular), R.drawable.ic_angular, "angular", true));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_V.ordinal(), getLocalizedString(R.string.cam_seekbar_v_shape_face), R.drawable.face_v, "v", true));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_SHARP.ordinal(), getLocalizedString(R.string.cam_seekbar_sharp), R.drawable.crv_sharp_face, "sharp", true));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_HAIRLINE.ordinal(), getLocalizedString(R.string.cam_seekbar_hairline), R.drawable.ic_hairline, "hairline", true));
        faceArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_FACE_TOP.ordinal(), getLocalizedString(R.string.cam_seekbar_top), R.drawable.ic_top, "top", false));
        // With the plan disabled both shrink-head and philtrum are marked pro; with it enabled
        // only philtrum is. Other items keep the flag they were built with, since lockTabs only
        // ever sets pro to true.
        if (!BackwardPlanManager.isPlanEnabled()) {
            lockTabs(faceArray, Arrays.asList(ReshapeType.RESHAPE_TYPE_SHRINK_HEAD.ordinal(), ReshapeType.RESHAPE_TYPE_NOSE_PHILTRUM.ordinal()));
        } else {
            lockTabs(faceArray, Collections.singletonList(ReshapeType.RESHAPE_TYPE_NOSE_PHILTRUM.ordinal()));
        }
        groupList.add(faceArray);

        List<TabBean> noseArray = new ArrayList<>(5);
        noseArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_SIZE.ordinal(), getLocalizedString(R.string.cam_seekbar_size), R.drawable.ic_size, "size", false));
        noseArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_WIDTH.ordinal(), getLocalizedString(R.string.cam_seekbar_width), R.drawable.ic_width, "width", true));
        noseArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_WIDE.ordinal(), getLocalizedString(R.string.cam_seekbar_narrow), R.drawable.ic_narrow, "narrow", true));
        noseArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_BRIDGE.ordinal(), getLocalizedString(R.string.cam_seekbar_bridge), R.drawable.ic_bridge, "bridge", true));
        noseArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_LENGTH.ordinal(), getLocalizedString(R.string.cam_seekbar_height), R.drawable.ic_height, "height", false));
        noseArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_TIP.ordinal(), getLocalizedString(R.string.cam_seekbar_tip), R.drawable.ic_tip, "tip", true));
        noseArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_NOSE_POSITION.ordinal(), getLocalizedString(R.string.cam_seekbar_position), R.drawable.ic_position, "position", true));
        // Trial-only builds first mark all seven nose items pro and then clear it for size, width
        // and wide; otherwise the plan either locks only tip and position or, when disabled, locks
        // every item.
        if (VersionHolder.getInstance().isTrialOnly()) {
            lockTabs(noseArray, null);
            unlockTabs(noseArray, Arrays.asList(ReshapeType.RESHAPE_TYPE_NOSE_SIZE.ordinal(),
                    ReshapeType.RESHAPE_TYPE_NOSE_WIDTH.ordinal(),
                    ReshapeType.RESHAPE_TYPE_NOSE_WIDE.ordinal()));
        } else {
            if (BackwardPlanManager.isPlanEnabled()) {
                lockTabs(noseArray, Arrays.asList(ReshapeType.RESHAPE_TYPE_NOSE_TIP.ordinal(), ReshapeType.RESHAPE_TYPE_NOSE_POSITION.ordinal()));
            } else {
                lockTabs(noseArray, null);
            }
        }

        groupList.add(noseArray);

        List<TabBean> lipsArray = new ArrayList<>(6);
        lipsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_SIZE.ordinal(), getLocalizedString(R.string.cam_seekbar_lips_size), R.drawable.ic_lips_size, "size", true));
        lipsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_WIDTH.ordinal(), getLocalizedString(R.string.cam_seekbar_lips_width), R.drawable.ic_lips_mouth_width, "width", true));
        lipsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_HEIGHT.ordinal(), getLocalizedString(R.string.cam_seekbar_lips_height), R.drawable.ic_lips_height, "height", true));
        lipsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_FULL.ordinal(), getLocalizedString(R.string.str_natural_lip), R.drawable.ic_lips_full, "lip_full", true));
        lipsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_SMILE.ordinal(), getLocalizedString(R.string.cam_seekbar_smile), R.drawable.ic_lips_smile, "smile", true));
        lipsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_UPPER.ordinal(), getLocalizedString(R.string.cam_seekbar_upper), R.drawable.ic_lips_upper, "upper", true));
        lipsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_LIPS_LOWER.ordinal(), getLocalizedString(R.string.cam_seekbar_lower), R.drawable.ic_lips_lower, "lower", true));
        // Same pattern as noses: trial-only leaves size, width and height unlocked; with the plan
        // enabled smile, upper and lower are marked pro; without it all seven are.
        if (VersionHolder.getInstance().isTrialOnly()) {
            lockTabs(lipsArray, null);
            unlockTabs(lipsArray, Arrays.asList(ReshapeType.RESHAPE_TYPE_LIPS_SIZE.ordinal(),
                    ReshapeType.RESHAPE_TYPE_LIPS_WIDTH.ordinal(),
                    ReshapeType.RESHAPE_TYPE_LIPS_HEIGHT.ordinal()));
        } else {
            if (BackwardPlanManager.isPlanEnabled()) {
                lockTabs(lipsArray, Arrays.asList(ReshapeType.RESHAPE_TYPE_LIPS_SMILE.ordinal(),
                        ReshapeType.RESHAPE_TYPE_LIPS_UPPER.ordinal(), ReshapeType.RESHAPE_TYPE_LIPS_LOWER.ordinal()));
            } else {
                lockTabs(lipsArray, null);
            }
        }
        groupList.add(lipsArray);

        List<TabBean> eyesArray = new ArrayList<>(7);
        eyesArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_ENLARGE.ordinal(), getLocalizedString(R.string.cam_seekbar_eye_size), R.drawable.ic_beauty_eye_enlarge, "size", true));
        eyesArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_WIDTH.ordinal(), getLocalizedString(R.string.cam_seekbar_eye_width), R.drawable.ic_beauty_eye_width, "width", true));
        eyesArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_HEIGHT.ordinal(), getLocalizedString(R.string.cam_seekbar_eye_height), R.drawable.ic_beauty_eye_height, "height", true));
        eyesArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_DISTANCE.ordinal(), getLocalizedString(R.string.cam_seekbar_distance), R.drawable.eye_distance, "distance", true));
        eyesArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_ANGLE.ordinal(), getLocalizedString(R.string.cam_seekbar_angle), R.drawable.ic_beauty_eye_angle, "angle", true));
        eyesArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_SMILEY.ordinal(), getLocalizedString(R.string.cam_seekbar_smiley), R.drawable.ic_smiley, "smiley", false));
        eyesArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_DROP.ordinal(), getLocalizedString(R.string.cam_seekbar_down), R.drawable.ic_beauty_eye_down, "down", true));
        eyesArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYE_RISE.ordinal(), getLocalizedString(R.string.cam_seekbar_rise), R.drawable.ic_beauty_eye_rise, "rise", true));
        // Trial-only leaves enlarge, width and height unlocked out of eight; with the plan enabled
        // smiley, drop and rise are marked pro; otherwise all eight are.
        if (VersionHolder.getInstance().isTrialOnly()) {
            lockTabs(eyesArray, null);
            unlockTabs(eyesArray, Arrays.asList(ReshapeType.RESHAPE_TYPE_EYE_ENLARGE.ordinal(),
                    ReshapeType.RESHAPE_TYPE_EYE_WIDTH.ordinal(),
                    ReshapeType.RESHAPE_TYPE_EYE_HEIGHT.ordinal()));
        } else {
            if (BackwardPlanManager.isPlanEnabled()) {
                lockTabs(eyesArray, Arrays.asList(ReshapeType.RESHAPE_TYPE_EYE_SMILEY.ordinal(),
                        ReshapeType.RESHAPE_TYPE_EYE_DROP.ordinal(),
                        ReshapeType.RESHAPE_TYPE_EYE_RISE.ordinal()));
            } else {
                lockTabs(eyesArray, null);
            }
        }
        groupList.add(eyesArray);

        List<TabBean> eyebrowsArray = new ArrayList<>(5);
        eyebrowsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_THICK.ordinal(), getLocalizedString(R.string.cam_seekbar_thick), R.drawable.ic_thickness, "thick", true));
        eyebrowsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_LIFT.ordinal(), getLocalizedString(R.string.cam_seekbar_lift), R.drawable.ic_lift, "lift", true));
        eyebrowsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_SHAPE.ordinal(), getLocalizedString(R.string.cam_seekbar_eyebrow_shape), R.drawable.ic_eyebrow_shape, "shape", true));
        eyebrowsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_TILT.ordinal(), getLocalizedString(R.string.cam_seekbar_tilt), R.drawable.ic_tilt, "tilt", true));
        eyebrowsArray.add(new FaceTabBean(ReshapeType.RESHAPE_TYPE_EYEBROW_RAISE.ordinal(), getLocalizedString(R.string.cam_seekbar_raise), R.drawable.ic_tilt1, "raise", true));
        // With the plan enabled tilt and raise are marked pro; otherwise all five items are.
        lockTabs(eyebrowsArray, BackwardPlanManager.isPlanEnabled() ? Arrays.asList(ReshapeType.RESHAPE_TYPE_EYEBROW_TILT.ordinal(), ReshapeType.RESHAPE_TYPE_EYEBROW_RAISE.ordinal()) : null);
        // Trial-only then marks all five pro and clears it for thick and lift, overriding the plan
        // rule just applied.
        if (VersionHolder.getInstance().isTrialOnly()) {
            lockTabs(eyebrowsArray, null);
            unlockTabs(eyebrowsArray, Arrays.asList(ReshapeType.RESHAPE_TYPE_EYEBROW_THICK.ordinal(), ReshapeType.RESHAPE_TYPE_EYEBROW_LIFT.ordinal()));
        } else {
            lockTabs(eyebrowsArray, BackwardPlanManager.isPlanEnabled() ? Arrays.asList(ReshapeType.RESHAPE_TYPE_EYEBROW_TILT.ordinal(), ReshapeType.RESHAPE_TYPE_EYEBROW_RAISE.ordinal()) : null);
        }
        groupList.add(eyebrowsArray);

        return groupList;
    }

    /**
     * Clears the pro flag only on listed ids; a null list changes nothing.
     */
    private static void unlockTabs(List<TabBean> tabBeans, List<Integer> unlockIds) {
        for (TabBean tabBean : tabBeans) {
            // The cast makes the boxed key an Integer to match the List<Integer> elements, since
            // contains uses equals, which never matches across boxed types.
            if (unlockIds != null && unlockIds.contains((int) tabBean.id)) {
                tabBean.setPro(false);
            }
        }
    }

    // A null or empty id list marks every tab as pro.
    private static void lockTabs(List<TabBean> tabBeans, List<Integer> lockIds) {
        // Only ever sets pro to true, so calling it after unlockTabs would relock items; every
        // shown caller unlocks last.
        for (TabBean tabBean : tabBeans) {
            if (lockIds == null || lockIds.isEmpty() || lockIds.contains((int) tabBean.id)) {
                tabBean.setPro(true);
            }
        }
    }


    /**
     * Delegates to the current FaceParam and serves as the item adapter's enable checker.
     */
    private boolean hasUsedTab(int tabId) {
        return faceParam.hasUsed(tabId);
    }

    @Override
    public void release() {
        // The selected position is handed to scrollToMid, so the chosen item is recentred when the
        // host releases this controller.
        int centerId = tabAdapter.getSelectedPosition();
        binding.speedList.scrollToMid(centerId);
    }

    @Override
    public boolean isSeekable() {
        // The answer comes entirely from FaceParam.compareWithNone on the current parameter
        // object.
        return faceParam.compareWithNone();
    }

    @Override
    public void bindView(IntensityControl intensityControl) {
        if (selectedTab == null) {
            intensityControl.hide();
        } else {
            intensityControl.show();
            // Seeking is disabled for ids where ReshapeUtil.isZeroIndex is true, and their stored
            // value is shown without conversion.
            intensityControl.setSeekEnabled(!ReshapeUtil.isZeroIndex(selectedTab.id));
            // leftIntensities is indexed by item id, so every item id reaching here must be below
            // the array length.
            float intensity = faceParam.leftIntensities[selectedTab.id];
            if (!ReshapeUtil.isZeroIndex(selectedTab.id)) {
                // Other items are stored on 0..1 and shown on -1..1: stored 0.75 becomes 0.5, so
                // with getMax 100 the progress is 50, and stored 0.5 gives progress 0.
                intensity = (intensity - 0.5f) * 2f;
            }

            // The cast to int truncates, so 0.333 with max 100 gives progress 33.
            intensityControl.setSeekProgress((int) (intensity * intensityControl.getMax()));
        }
    }

    @Override
    public BidirectionalSeekBar.SeekBarListener getBarListener() {
        return seekBarListener;
    }

    @Override
    public int getResetHint() {
        // GuideTextRes chooses the hint resource from this view.
        return GuideTextRes.getTextResId(this);
    }

    private final BidirectionalSeekBar.SeekBarListener seekBarListener = new BidirectionalSeekBar.SeekBarListener() {
        @Override
        public boolean allowSeek() {
            // Both policy checks receive the listener itself, not the view.
            return SeekBarPolicy.allowSeek(this);
        }

        @Override
        public void onTouchEnd(BidirectionalSeekBar bidirectionalSeekBar) {
            // On release the host gets onCancel first, then the item rows redraw against the
            // updated FaceParam.
            if (editCallback != null) {
                editCallback.onCancel();
            }
            tabAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTouchStart(BidirectionalSeekBar bidirectionalSeekBar) {

        }

        @Override
        public void onProgressChanged(BidirectionalSeekBar bidirectionalSeekBar, int progress, boolean fromUser) {
            // Moves made before any item is picked are dropped.
            if (selectedTab == null) {
                return;
            }
            // Inverse of bindView: progress 50 of max 100 gives 0.5, then (0.5 + 1) / 2 = 0.75 is
            // stored; progress -100 stores 0. The 1f factor forces float division, since 50 / 100
            // in ints would be 0. Items where isZeroIndex is true store progress / max directly.
            float intensity = 1f * progress / bidirectionalSeekBar.getMax();
            if (!ReshapeUtil.isZeroIndex(selectedTab.id)) {
                intensity = (intensity + 1) / 2f;
            }
            faceParam.setIntensity(selectedTab.id, intensity);
        }

        @Override
        public boolean blockSeek() {
            return SeekBarPolicy.blockSeek(this);
        }
    };

    @Override
    public boolean reset() {
        // Returns false when a null FaceParam was set through setFaceParam; otherwise it clears
        // the values and redraws the item rows.
        if (faceParam == null) {
            return false;
        }

        faceParam.resetParam();
        tabAdapter.notifyDataSetChanged();
        return true;
    }

    public void setEditCallback(AdjustController.StateListener editCallback) {
        this.editCallback = editCallback;
    }

    /**
     * Does not redraw the rows; a caller can follow with notifyAdapterChanged so they reflect the
     * new object.
     */
    public void setFaceParam(FaceParam faceParam) {
        this.faceParam = faceParam;
    }

    /**
     * Redraws the item rows so the enable checker reruns against the current FaceParam, and does
     * nothing while no adapter exists.
     */
    public void notifyAdapterChanged() {
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
    }

}
