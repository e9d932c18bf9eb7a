/*
 * Holds typed handles for twenty views of one layout, so callers read public final fields instead
 * of searching the tree. inflate builds the tree from a fixed layout resource and always finishes
 * in bind. bind looks up the twenty children in ascending ID order and builds the holder only if
 * every one is present. The first absent view aborts the whole bind with a NullPointerException
 * that names it. The private constructor sets each field once, and getRoot returns the view to
 * display or add to a container.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.ai.AiBodyMaskView;
import com.welnolix.perfectme.view.ai.TopCardView;

public final class ActivityAiHairStyleBinding implements ViewBinding {
    /**
     * Private, so the root is reached only through getRoot; it is the same object bind received,
     * cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AiBodyMaskView aiBodyMaskView;

    /**
     * Declared as AppCompatTextView, narrower than the plain TextView used for the other text
     * fields, so the view at its ID must be that class or a subclass.
     */
    @NonNull
    public final AppCompatTextView genBtn;

    /**
     * A nested ConstraintLayout separate from the root; its lookup can match only a descendant,
     * because findChildViewById never checks the root itself.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ConstraintLayout constraintLayout2;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView changePhotoBtn;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView mask;

    @NonNull
    public final ImageView hintIcon;

    @NonNull
    public final ImageView imageView5;

    /**
     * Only found and stored here; a RecyclerView shows no items until the caller gives it a layout
     * manager and an adapter.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView hintTxt;

    @NonNull
    public final TextView editMaskBtn;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView5;

    @NonNull
    public final TextView textView6;

    @NonNull
    public final TextView textView7;

    @NonNull
    public final TextView textView8;

    @NonNull
    public final TopCardView topCardView;

    /**
     * Private so that bind is the only way to build a holder, and bind calls it only once all
     * twenty lookups succeed; arguments come in lookup order.
     */
    private ActivityAiHairStyleBinding(@NonNull ConstraintLayout rootView, @NonNull TopCardView topCardView,
                                       @NonNull ConstraintLayout constraintLayout, @NonNull ImageView changePhotoBtn,
                                       @NonNull TextView hintTxt, @NonNull ImageView imageView2,
                                       @NonNull ConstraintLayout constraintLayout2, @NonNull ImageView mask,
                                       @NonNull TextView editMaskBtn, @NonNull TextView textView3,
                                       @NonNull ImageView hintIcon, @NonNull AppCompatTextView genBtn,
                                       @NonNull ImageView imageView5, @NonNull FrameLayout frameLayout,
                                       @NonNull AiBodyMaskView aiBodyMaskView, @NonNull TextView textView4,
                                       @NonNull RecyclerView recyclerView, @NonNull TextView textView5,
                                       @NonNull TextView textView6, @NonNull TextView textView7, @NonNull TextView textView8) {
        this.rootView = rootView;
        this.topCardView = topCardView;
        this.constraintLayout = constraintLayout;
        this.changePhotoBtn = changePhotoBtn;
        this.hintTxt = hintTxt;
        this.imageView2 = imageView2;
        this.constraintLayout2 = constraintLayout2;
        this.mask = mask;
        this.editMaskBtn = editMaskBtn;
        this.textView3 = textView3;
        this.hintIcon = hintIcon;
        this.genBtn = genBtn;
        this.imageView5 = imageView5;
        this.frameLayout = frameLayout;
        this.aiBodyMaskView = aiBodyMaskView;
        this.textView4 = textView4;
        this.recyclerView = recyclerView;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.textView8 = textView8;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAiHairStyleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout_ attributes from the XML are not turned
        // into layout params until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiHairStyleBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // The inflater gets parent but not permission to attach, so the add happens only through
        // the next step; when attachToParent is true, parent must be non-null.
        View root = inflater.inflate(2131558435, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAiHairStyleBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after a failed lookup it still holds the ID that
        // failed; that value is what the throw below reports.
        int id = 2131362211;
        missingId: {
            // The view's class is checked at this typed assignment: a view of another class at the
            // ID throws ClassCastException, and only an absent ID yields null and the break.
            TopCardView topCardView = ViewBindings.findChildViewById(rootView, id);
            if (topCardView == null) {
                break missingId;
            }
            id = 2131362223;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }
            id = 2131362224;
            ImageView changePhotoBtn = ViewBindings.findChildViewById(rootView, id);
            if (changePhotoBtn == null) {
                break missingId;
            }
            id = 2131362225;
            TextView hintTxt = ViewBindings.findChildViewById(rootView, id);
            if (hintTxt == null) {
                break missingId;
            }
            id = 2131362320;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }
            id = 2131362421;
            ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout2 == null) {
                break missingId;
            }
            id = 2131362422;
            ImageView mask = ViewBindings.findChildViewById(rootView, id);
            if (mask == null) {
                break missingId;
            }
            id = 2131362423;
            TextView editMaskBtn = ViewBindings.findChildViewById(rootView, id);
            if (editMaskBtn == null) {
                break missingId;
            }
            id = 2131362559;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }
            id = 2131362622;
            ImageView hintIcon = ViewBindings.findChildViewById(rootView, id);
            if (hintIcon == null) {
                break missingId;
            }
            id = 2131362624;
            AppCompatTextView genBtn = ViewBindings.findChildViewById(rootView, id);
            if (genBtn == null) {
                break missingId;
            }
            id = 2131362667;
            ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
            if (imageView5 == null) {
                break missingId;
            }
            id = 2131362710;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }
            id = 2131363119;
            AiBodyMaskView aiBodyMaskView = ViewBindings.findChildViewById(rootView, id);
            if (aiBodyMaskView == null) {
                break missingId;
            }
            id = 2131363542;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }
            id = 2131363682;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = 2131363753;
            TextView textView5 = ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }
            id = 2131364089;
            TextView textView6 = ViewBindings.findChildViewById(rootView, id);
            if (textView6 == null) {
                break missingId;
            }
            id = 2131364090;
            TextView textView7 = ViewBindings.findChildViewById(rootView, id);
            if (textView7 == null) {
                break missingId;
            }
            id = 2131364185;
            TextView textView8 = ViewBindings.findChildViewById(rootView, id);
            if (textView8 == null) {
                break missingId;
            }
            // Reached only after all twenty checks passed; the root cast throws ClassCastException
            // if the layout's top view is not a ConstraintLayout.
            return new ActivityAiHairStyleBinding((ConstraintLayout) rootView, topCardView, constraintLayout, changePhotoBtn, hintTxt, imageView2, constraintLayout2, mask, editMaskBtn, textView3, hintIcon, genBtn, imageView5, frameLayout, aiBodyMaskView, textView4, recyclerView, textView5, textView6, textView7, textView8);
        }
        // getResourceName turns the stored numeric ID into its resource name, so the message
        // points at the exact view the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
