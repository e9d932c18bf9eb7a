/*
 * Holds typed references to a video list item with a ConstraintLayout root and seven required
 * children. These are a purchase button, a custom grid view, a constraint Group, two span images,
 * an outlined title and a title-bar image. bind resolves each child under the given root in a
 * fixed order. It builds the holder only when every lookup succeeds, and otherwise throws with the
 * resource name of the first child that was absent.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;
import com.welnolix.perfectme.theme.ui.xmas.XmasPurchaseButton;
import com.welnolix.perfectme.view.MyGridView;
import com.welnolix.perfectme.view.OutlineTextView;

public final class ViewThemeXmasVideoListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final XmasPurchaseButton purchaseButton;

    /**
     * Holds a MyGridView from R.id.rec, not a RecyclerView, whatever the field name suggests.
     */
    @NonNull
    public final MyGridView recyclerView;

    /**
     * A ConstraintLayout Group from R.id.span; visibility set on it is applied to all views it
     * references.
     */
    @NonNull
    public final Group spanGroup;

    /**
     * Filled from R.id.span_1; spanTwo below is filled from R.id.span_2.
     */
    @NonNull
    public final ImageView spanOne;

    @NonNull
    public final ImageView spanTwo;

    @NonNull
    public final OutlineTextView titleText;

    @NonNull
    public final ImageView titleBar;

    private ViewThemeXmasVideoListItemBinding(@NonNull ConstraintLayout rootView,
                                              @NonNull XmasPurchaseButton purchaseButton, @NonNull MyGridView recyclerView,
                                              @NonNull Group spanGroup, @NonNull ImageView spanOne, @NonNull ImageView spanTwo,
                                              @NonNull OutlineTextView titleText, @NonNull ImageView titleBar) {
        this.rootView = rootView;
        this.purchaseButton = purchaseButton;
        this.recyclerView = recyclerView;
        this.spanGroup = spanGroup;
        this.spanOne = spanOne;
        this.spanTwo = spanTwo;
        this.titleText = titleText;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewThemeXmasVideoListItemBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so that after a null result it names the missing child.
        int id;
        missingId:
        {
            id = R.id.purchase_btn;
            XmasPurchaseButton purchaseButton = (XmasPurchaseButton) ViewBindings.findChildViewById(rootView, R.id.purchase_btn);
            if (purchaseButton != null) {
                id = R.id.rec;
                MyGridView recyclerView = (MyGridView) ViewBindings.findChildViewById(rootView, R.id.rec);
                if (recyclerView != null) {
                    id = R.id.span;
                    // R.id.span must resolve to a Group here; any other view type under that ID
                    // makes this cast throw ClassCastException.
                    Group spanGroup = (Group) ViewBindings.findChildViewById(rootView, R.id.span);
                    if (spanGroup != null) {
                        id = R.id.span_1;
                        ImageView spanOne = (ImageView) ViewBindings.findChildViewById(rootView, R.id.span_1);
                        if (spanOne != null) {
                            id = R.id.span_2;
                            ImageView spanTwo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.span_2);
                            if (spanTwo != null) {
                                id = R.id.title;
                                OutlineTextView titleText = (OutlineTextView) ViewBindings.findChildViewById(rootView, R.id.title);
                                if (titleText != null) {
                                    id = R.id.title_bar;
                                    ImageView titleBar = (ImageView) ViewBindings.findChildViewById(rootView, R.id.title_bar);
                                    if (titleBar != null) {
                                        // Reached only after all seven children were found; the
                                        // root must be a ConstraintLayout.
                                        return new ViewThemeXmasVideoListItemBinding((ConstraintLayout) rootView, purchaseButton, recyclerView, spanGroup, spanOne, spanTwo, titleText, titleBar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Any missing child leads here, skipping the lookups that come after it.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, when only title_bar is missing, the first six checks pass and the message
        // names R.id.title_bar.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
