/*
 * Binds sixteen views of one layout into a holder with typed public fields. inflate creates the
 * tree from a fixed layout resource, may add it to a parent, and always ends in bind. bind fills
 * the fields only if every required child is found. Among the fields, two ConstraintLayout Groups
 * can switch sets of views together, and the remaining fields point at single views. The holder is
 * immutable once built.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.AigcLoadingView;
import com.welnolix.perfectme.view.DebugTextView;
import com.welnolix.perfectme.view.blendimage.BlendImageView;

public final class ActivityAiProfileBinding implements ViewBinding {
    /**
     * Private root reached through getRoot; it must be a ConstraintLayout or the cast in bind
     * fails.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AigcLoadingView aigcLoadingView;

    @NonNull
    public final BlendImageView blendImageView;

    @NonNull
    public final DebugTextView debug10Tasks;

    /**
     * A ConstraintLayout Group; setting its visibility applies to every view it references, so it
     * switches a set of views together and shows no content of its own.
     */
    @NonNull
    public final Group normalTask;

    /**
     * Same type as normalTask, but looked up separately, so the layout must contain both or bind
     * fails.
     */
    @NonNull
    public final Group failedTask;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final TextView sampleTask;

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

    /**
     * Called only from bind after all sixteen lookups returned views, so no field is ever null;
     * parameters follow lookup order.
     */
    private ActivityAiProfileBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
                                     @NonNull TextView textView, @NonNull TextView textView2,
                                     @NonNull DebugTextView debug10Tasks, @NonNull Group normalTask,
                                     @NonNull TextView sampleTask, @NonNull TextView textView4,
                                     @NonNull AigcLoadingView aigcLoadingView, @NonNull TextView textView5,
                                     @NonNull BlendImageView blendImageView, @NonNull ImageView imageView2,
                                     @NonNull Group failedTask, @NonNull TextView textView6,
                                     @NonNull TextView textView7, @NonNull TextView textView8) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.textView = textView;
        this.textView2 = textView2;
        this.debug10Tasks = debug10Tasks;
        this.normalTask = normalTask;
        this.sampleTask = sampleTask;
        this.textView4 = textView4;
        this.aigcLoadingView = aigcLoadingView;
        this.textView5 = textView5;
        this.blendImageView = blendImageView;
        this.imageView2 = imageView2;
        this.failedTask = failedTask;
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
    public static ActivityAiProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent to build layout params from, the root's layout_ attributes are not
        // applied until it is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiProfileBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // attachToRoot stays false so the add below is controlled by attachToParent; when that is
        // true, parent must be non-null.
        View root = inflater.inflate(2131558436, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAiProfileBinding bind(@NonNull View rootView) {
        // Tracks the current lookup's ID so a failed check can break out with it still stored, and
        // the message below names the first view found missing.
        int id = 2131362011;
        missingId: {
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }
            id = 2131362074;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }
            id = 2131362231;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }
            id = 2131362355;
            DebugTextView debug10Tasks = ViewBindings.findChildViewById(rootView, id);
            if (debug10Tasks == null) {
                break missingId;
            }
            id = 2131362486;
            // Group extends View, so the same descendant lookup finds it like any other child.
            Group normalTask = ViewBindings.findChildViewById(rootView, id);
            if (normalTask == null) {
                break missingId;
            }
            id = 2131362487;
            TextView sampleTask = ViewBindings.findChildViewById(rootView, id);
            if (sampleTask == null) {
                break missingId;
            }
            id = 2131362631;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }
            id = 2131363076;
            AigcLoadingView aigcLoadingView = ViewBindings.findChildViewById(rootView, id);
            if (aigcLoadingView == null) {
                break missingId;
            }
            id = 2131363077;
            TextView textView5 = ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }
            id = 2131363086;
            BlendImageView blendImageView = ViewBindings.findChildViewById(rootView, id);
            if (blendImageView == null) {
                break missingId;
            }
            id = 2131363119;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }
            id = 2131363191;
            Group failedTask = ViewBindings.findChildViewById(rootView, id);
            if (failedTask == null) {
                break missingId;
            }
            id = 2131363314;
            TextView textView6 = ViewBindings.findChildViewById(rootView, id);
            if (textView6 == null) {
                break missingId;
            }
            id = 2131363472;
            TextView textView7 = ViewBindings.findChildViewById(rootView, id);
            if (textView7 == null) {
                break missingId;
            }
            id = 2131363753;
            TextView textView8 = ViewBindings.findChildViewById(rootView, id);
            if (textView8 == null) {
                break missingId;
            }
            // Runs only after every lookup succeeded; the root cast throws ClassCastException if
            // the top view is not a ConstraintLayout.
            return new ActivityAiProfileBinding((ConstraintLayout) rootView, imageView, textView, textView2, debug10Tasks, normalTask, sampleTask, textView4, aigcLoadingView, textView5, blendImageView, imageView2, failedTask, textView6, textView7, textView8);
        }
        // Only reached via a break; getResourceName turns the stored ID into a readable resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
