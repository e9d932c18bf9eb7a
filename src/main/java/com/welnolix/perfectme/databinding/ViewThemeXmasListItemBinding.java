/*
 * Gives typed access to a seasonal list item with a ConstraintLayout root and seven required
 * children. These are a purchase button, a custom grid view, a constraint Group, two span images,
 * an outlined title and a title-bar image. bind searches for them one by one in declaration order.
 * It returns a holder with every field set, or throws on the first child that is missing, naming
 * its resource.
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

public final class ViewThemeXmasListItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final XmasPurchaseButton purchaseButton;

    /**
     * Despite its name, this field holds a MyGridView found under R.id.rec, so RecyclerView
     * methods are not available through it.
     */
    @NonNull
    public final MyGridView recyclerView;

    /**
     * A ConstraintLayout Group from R.id.span; changing its visibility applies that visibility to
     * every view it references, which can be simpler than setting spanOne and spanTwo separately.
     */
    @NonNull
    public final Group spanGroup;

    @NonNull
    public final ImageView spanOne;

    @NonNull
    public final ImageView spanTwo;

    @NonNull
    public final OutlineTextView titleText;

    @NonNull
    public final ImageView titleBar;

    private ViewThemeXmasListItemBinding(@NonNull ConstraintLayout rootView,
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
    public static ViewThemeXmasListItemBinding bind(@NonNull View rootView) {
        // Set before each lookup; the first null result leaves it naming the child that is
        // missing.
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
                    // The Group is looked up like an ordinary child, so R.id.span must name a
                    // Group in this layout or the cast throws ClassCastException.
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
                                        // All seven children were found, and the root cast
                                        // requires a ConstraintLayout.
                                        return new ViewThemeXmasListItemBinding((ConstraintLayout) rootView, purchaseButton, recyclerView, spanGroup, spanOne, spanTwo, titleText, titleBar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached from any failed lookup at any depth of the nested checks.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, with span_1 missing, the message carries the resource name of R.id.span_1,
        // and span_2, title and title_bar are left unchecked.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
