/*
 * Gives callers typed, non-null handles to ten views of one layout so they never look those views
 * up themselves. Both inflate overloads build the tree from a fixed layout resource, optionally
 * add it to a parent, and pass the root to bind. bind finds each required child by ID and either
 * builds the holder or throws, so a half-filled instance cannot exist. The fields are final and
 * set once, so a holder points at the same views for its whole life.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.view.BidirectionalSeekBar;
import com.welnolix.perfectme.view.ai.AiHairMaskEditView;

public final class ActivityAiHairMaskBinding implements ViewBinding {
    /**
     * Top of the inflated tree, kept private and exposed only through getRoot; bind casts it to
     * ConstraintLayout, so the layout's top view must have that type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView appCompatImageView;

    @NonNull
    public final BidirectionalSeekBar bidirectionalSeekBar;

    @NonNull
    public final View dividerView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final AiHairMaskEditView hairMaskEditView;

    @NonNull
    public final ImageView secondImageView;

    @NonNull
    public final View separatorView;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView titleText;

    /**
     * Only bind calls this, and only after every lookup came back non-null, which lets each field
     * keep its NonNull promise; parameters follow lookup order, not field order.
     */
    private ActivityAiHairMaskBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
                                      @NonNull AppCompatImageView appCompatImageView,
                                      @NonNull TextView titleText, @NonNull ImageView secondImageView,
                                      @NonNull View dividerView, @NonNull AiHairMaskEditView hairMaskEditView,
                                      @NonNull View separatorView, @NonNull TextView statusText,
                                      @NonNull BidirectionalSeekBar bidirectionalSeekBar) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.appCompatImageView = appCompatImageView;
        this.titleText = titleText;
        this.secondImageView = secondImageView;
        this.dividerView = dividerView;
        this.hairMaskEditView = hairMaskEditView;
        this.separatorView = separatorView;
        this.statusText = statusText;
        this.bidirectionalSeekBar = bidirectionalSeekBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityAiHairMaskBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAiHairMaskBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // Parent is passed with attachToRoot false so its layout params can apply while the add is
        // left to the next step; that step runs only when attachToParent is true and then needs a
        // non-null parent.
        View root = inflater.inflate(2131558434, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAiHairMaskBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress. If the first two views exist and the
        // third does not, the break leaves the block with the third ID still stored, and the throw
        // below names that view.
        int id = 2131362105;
        missingId: {
            // findChildViewById searches the root's descendants but not the root itself and
            // returns null when nothing has the ID; a view of the wrong class fails at this
            // assignment with a ClassCastException instead.
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }
            id = 2131362133;
            AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, id);
            if (appCompatImageView == null) {
                break missingId;
            }
            id = 2131362137;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = 2131362448;
            ImageView secondImageView = ViewBindings.findChildViewById(rootView, id);
            if (secondImageView == null) {
                break missingId;
            }
            id = 2131362596;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }
            id = 2131363122;
            AiHairMaskEditView hairMaskEditView = ViewBindings.findChildViewById(rootView, id);
            if (hairMaskEditView == null) {
                break missingId;
            }
            id = 2131363547;
            View separatorView = ViewBindings.findChildViewById(rootView, id);
            if (separatorView == null) {
                break missingId;
            }
            id = 2131364040;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }
            id = 2131364187;
            BidirectionalSeekBar bidirectionalSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (bidirectionalSeekBar == null) {
                break missingId;
            }
            // The root cast throws ClassCastException if the layout's top view is not a
            // ConstraintLayout, before any holder exists.
            return new ActivityAiHairMaskBinding((ConstraintLayout) rootView, imageView, appCompatImageView, titleText,
                    secondImageView, dividerView, hairMaskEditView, separatorView, statusText, bidirectionalSeekBar);
        }
        // Runs only when a break left the labeled block; getResourceName turns the failing numeric
        // ID into its resource name so the message is readable.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
