/*
 * Wraps one inflated screen layout whose root is an XConstraintLayout and exposes its views as
 * public final fields, one of them as a nested ViewVideoThumbBinding. Callers either use inflate,
 * which builds the view tree and then hands it to bind, or call bind directly on a tree they
 * already hold. bind looks up each required child in a fixed order and calls the private
 * constructor only once all are found, so an instance never holds a null field. The first absent
 * child ends binding with a NullPointerException naming that child's resource entry.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.camera.view.CameraTabSlideView;
import com.welnolix.perfectme.camera.view.StateLoadingView;
import com.welnolix.perfectme.camera.view.XConstraintLayout;
import com.welnolix.perfectme.view.MenuView;
import com.welnolix.video.view.video.VideoTextureView;

public final class ViewCameraSaveBinding implements ViewBinding {
    /**
     * The tree's top view, returned by getRoot; bind stores this same object here and in
     * clCameraSave.
     */
    @NonNull
    private final XConstraintLayout rootView;

    /**
     * Not found by a child lookup: bind casts the root view itself into this field, so it and
     * getRoot refer to one object.
     */
    @NonNull
    public final XConstraintLayout clCameraSave;

    @NonNull
    public final ConstraintLayout clExternal;

    @NonNull
    public final ConstraintLayout clInternal;

    @NonNull
    public final CameraTabSlideView cmtsvCameraSaveSlider;

    @NonNull
    public final FrameLayout flContainer;

    @NonNull
    public final MenuView itvSave1h;

    @NonNull
    public final MenuView itvSave1t;

    @NonNull
    public final MenuView itvSaveSave;

    @NonNull
    public final StateLoadingView ivLoading;

    @NonNull
    public final MenuView itvHome;

    @NonNull
    public final MenuView itvSetting;

    @NonNull
    public final StateLoadingView ivLoading2;

    @NonNull
    public final ImageView ivThumb;

    @NonNull
    public final VideoTextureView texThumb;

    /**
     * Holds a binding for the thumbnail sub-layout rather than a plain view, so its inner views
     * are reached through this object.
     */
    @NonNull
    public final ViewVideoThumbBinding vidDialogThumb;

    @NonNull
    public final TextView vLabel;

    @NonNull
    public final View vMask;

    private ViewCameraSaveBinding(@NonNull XConstraintLayout rootView, @NonNull XConstraintLayout clCameraSave,
            @NonNull ConstraintLayout clExternal, @NonNull ConstraintLayout clInternal,
            @NonNull CameraTabSlideView cmtsvCameraSaveSlider, @NonNull FrameLayout flContainer,
            @NonNull MenuView itvSave1h, @NonNull MenuView itvSave1t, @NonNull MenuView itvSaveSave,
            @NonNull StateLoadingView ivLoading, @NonNull MenuView itvHome, @NonNull MenuView itvSetting,
            @NonNull StateLoadingView ivLoading2, @NonNull ImageView ivThumb,
            @NonNull VideoTextureView texThumb, @NonNull ViewVideoThumbBinding vidDialogThumb,
            @NonNull TextView vLabel, @NonNull View vMask) {
        this.rootView = rootView;
        this.clCameraSave = clCameraSave;
        this.clExternal = clExternal;
        this.clInternal = clInternal;
        this.cmtsvCameraSaveSlider = cmtsvCameraSaveSlider;
        this.flContainer = flContainer;
        this.itvSave1h = itvSave1h;
        this.itvSave1t = itvSave1t;
        this.itvSaveSave = itvSaveSave;
        this.ivLoading = ivLoading;
        this.itvHome = itvHome;
        this.itvSetting = itvSetting;
        this.ivLoading2 = ivLoading2;
        this.ivThumb = ivThumb;
        this.texThumb = texThumb;
        this.vidDialogThumb = vidDialogThumb;
        this.vLabel = vLabel;
        this.vMask = vMask;
    }

    @Override
    @NonNull
    public XConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCameraSaveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach set to false lets parent supply layout parameters
        // without adding the view yet; attaching, if wanted, happens in the next step.
        View root = inflater.inflate(2131558883, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The fresh tree is checked by bind, so a layout lacking any required id throws from
        // inflate as well.
        return bind(root);
    }

    @NonNull
    public static ViewCameraSaveBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required child that is missing.
        int id;
        // Every step sets id before its lookup, so at any break id already names the view that was
        // not found; e.g. with both clExternal and clInternal absent, only 2131362289 is reported
        // because the search stops at the first failure.
        missingId: {
            // A cast rather than a lookup; a root of another type fails here with
            // ClassCastException before any child is checked.
            XConstraintLayout clCameraSave = (XConstraintLayout) rootView;

            id = 2131362289;
            // Each lookup searches the descendants of rootView, not the root itself, and returns
            // null when no descendant carries the id.
            ConstraintLayout clExternal = ViewBindings.findChildViewById(rootView, 2131362289);
            if (clExternal == null) {
                break missingId;
            }

            id = 2131362291;
            ConstraintLayout clInternal = ViewBindings.findChildViewById(rootView, 2131362291);
            if (clInternal == null) {
                break missingId;
            }

            id = 2131362446;
            CameraTabSlideView cmtsvCameraSaveSlider = ViewBindings.findChildViewById(rootView, 2131362446);
            if (cmtsvCameraSaveSlider == null) {
                break missingId;
            }

            id = 2131362517;
            FrameLayout flContainer = ViewBindings.findChildViewById(rootView, 2131362517);
            if (flContainer == null) {
                break missingId;
            }

            id = 2131362850;
            MenuView itvSave1h = ViewBindings.findChildViewById(rootView, 2131362850);
            if (itvSave1h == null) {
                break missingId;
            }

            id = 2131362851;
            MenuView itvSave1t = ViewBindings.findChildViewById(rootView, 2131362851);
            if (itvSave1t == null) {
                break missingId;
            }

            id = 2131362852;
            MenuView itvSaveSave = ViewBindings.findChildViewById(rootView, 2131362852);
            if (itvSaveSave == null) {
                break missingId;
            }

            id = 2131362853;
            StateLoadingView ivLoading = ViewBindings.findChildViewById(rootView, 2131362853);
            if (ivLoading == null) {
                break missingId;
            }

            id = 2131362854;
            MenuView itvHome = ViewBindings.findChildViewById(rootView, 2131362854);
            if (itvHome == null) {
                break missingId;
            }

            id = 2131362856;
            MenuView itvSetting = ViewBindings.findChildViewById(rootView, 2131362856);
            if (itvSetting == null) {
                break missingId;
            }

            id = 2131362857;
            StateLoadingView ivLoading2 = ViewBindings.findChildViewById(rootView, 2131362857);
            if (ivLoading2 == null) {
                break missingId;
            }

            id = 2131363474;
            ImageView ivThumb = ViewBindings.findChildViewById(rootView, 2131363474);
            if (ivThumb == null) {
                break missingId;
            }

            id = 2131363475;
            VideoTextureView texThumb = ViewBindings.findChildViewById(rootView, 2131363475);
            if (texThumb == null) {
                break missingId;
            }

            id = 2131363515;
            // Looked up as a plain View because it is only passed on to ViewVideoThumbBinding.bind
            // in the next step.
            View vidDialogThumb = ViewBindings.findChildViewById(rootView, 2131363515);
            if (vidDialogThumb == null) {
                break missingId;
            }
            // Runs before vLabel and vMask are looked up, so any exception it raises surfaces
            // ahead of a missing-view error for those two.
            ViewVideoThumbBinding binding_vidDialogThumb = ViewVideoThumbBinding.bind(vidDialogThumb);

            id = 2131363894;
            TextView vLabel = ViewBindings.findChildViewById(rootView, 2131363894);
            if (vLabel == null) {
                break missingId;
            }

            id = 2131364127;
            View vMask = ViewBindings.findChildViewById(rootView, 2131364127);
            if (vMask == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; the root is passed twice, once as rootView
            // and once as clCameraSave.
            return new ViewCameraSaveBinding((XConstraintLayout) rootView, clCameraSave, clExternal,
                    clInternal, cmtsvCameraSaveSlider, flContainer, itvSave1h, itvSave1t,
                    itvSaveSave, ivLoading, itvHome, itvSetting, ivLoading2, ivThumb, texThumb,
                    binding_vidDialogThumb, vLabel, vMask);
        }
        // Reached only through a break; getResourceName turns the numeric id into its resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout that does not match the binding yields this exception rather than a partly
        // filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
