/*
 * Wraps a banner layout whose ConstraintLayout root holds a ViewPager2, a span image, an outlined
 * title text and a title-bar image. bind finds each child by ID in turn. It returns the holder
 * only when all four are present, and otherwise throws with the resource name of the first one
 * missing.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.view.OutlineTextView;

public final class ViewThemeXmasBannerItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ViewPager2 pager;

    @NonNull
    public final ImageView span;

    @NonNull
    public final OutlineTextView titleText;

    @NonNull
    public final ImageView titleBar;

    private ViewThemeXmasBannerItemBinding(@NonNull ConstraintLayout rootView,
                                           @NonNull ViewPager2 pager, @NonNull ImageView span, @NonNull OutlineTextView titleText,
                                           @NonNull ImageView titleBar) {
        this.rootView = rootView;
        this.pager = pager;
        this.span = span;
        this.titleText = titleText;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewThemeXmasBannerItemBinding bind(@NonNull View rootView) {
        // Holds the ID most recently searched, so the exception after the block can name the
        // missing child.
        int id;
        missingId:
        {
            id = R.id.pager;
            ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(rootView, R.id.pager);
            if (pager != null) {
                id = R.id.span;
                ImageView span = (ImageView) ViewBindings.findChildViewById(rootView, R.id.span);
                if (span != null) {
                    id = R.id.title;
                    // The title child must be an OutlineTextView; a plain TextView under
                    // R.id.title would make this cast throw ClassCastException.
                    OutlineTextView titleText = (OutlineTextView) ViewBindings.findChildViewById(rootView, R.id.title);
                    if (titleText != null) {
                        id = R.id.title_bar;
                        ImageView titleBar = (ImageView) ViewBindings.findChildViewById(rootView, R.id.title_bar);
                        if (titleBar != null) {
                            // All four children found; the root cast needs a ConstraintLayout
                            // root.
                            return new ViewThemeXmasBannerItemBinding((ConstraintLayout) rootView, pager, span, titleText, titleBar);
                        }
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, a layout lacking span gives a message ending in that ID's resource name,
        // because id was set to R.id.span before the lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
