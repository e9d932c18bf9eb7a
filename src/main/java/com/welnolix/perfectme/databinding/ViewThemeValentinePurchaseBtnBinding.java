/*
 * Binds the six children of a purchase-button layout to typed public fields: a background image,
 * two text views, two guidelines and an AppCompatTextView. A caller can wrap an existing view with
 * bind, or create the layout from view_theme_valentine_purchase_btn with inflate, which then hands
 * the new view to bind. bind checks the children in a fixed order and throws on the first one that
 * is absent. A returned instance therefore always has all six fields set.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.R;

public final class ViewThemeValentinePurchaseBtnBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView background;

    @NonNull
    public final TextView enjoyText;

    /**
     * Bound from R.id.guide_1; guideEnd below comes from R.id.guide_2, so the field names, not the
     * IDs, tell start from end.
     */
    @NonNull
    public final Guideline guideStart;

    @NonNull
    public final Guideline guideEnd;

    @NonNull
    public final AppCompatTextView offText;

    @NonNull
    public final TextView pricePerMonthText;

    private ViewThemeValentinePurchaseBtnBinding(@NonNull ConstraintLayout rootView,
                                                 @NonNull ImageView background, @NonNull TextView enjoyText, @NonNull Guideline guideStart,
                                                 @NonNull Guideline guideEnd, @NonNull AppCompatTextView offText,
                                                 @NonNull TextView pricePerMonthText) {
        this.rootView = rootView;
        this.background = background;
        this.enjoyText = enjoyText;
        this.guideStart = guideStart;
        this.guideEnd = guideEnd;
        this.offText = offText;
        this.pricePerMonthText = pricePerMonthText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewThemeValentinePurchaseBtnBinding bind(@NonNull View rootView) {
        // Records the ID being searched. When several children are missing, the order of the
        // checks below decides which one the exception reports.
        int id;
        missingId:
        {
            id = R.id.bg;
            ImageView background = (ImageView) ViewBindings.findChildViewById(rootView, R.id.bg);
            if (background != null) {
                id = R.id.enjoy_text;
                TextView enjoyText = (TextView) ViewBindings.findChildViewById(rootView, R.id.enjoy_text);
                if (enjoyText != null) {
                    id = R.id.guide_1;
                    // A Guideline is a View subclass, so it is found like any other child, even
                    // though ConstraintLayout uses it only as a positioning reference.
                    Guideline guideStart = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guide_1);
                    if (guideStart != null) {
                        id = R.id.guide_2;
                        Guideline guideEnd = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guide_2);
                        if (guideEnd != null) {
                            id = R.id.off_text;
                            AppCompatTextView offText = (AppCompatTextView) ViewBindings.findChildViewById(rootView,
                                    R.id.off_text);
                            if (offText != null) {
                                id = R.id.price_per_month;
                                TextView pricePerMonthText = (TextView) ViewBindings.findChildViewById(rootView,
                                        R.id.price_per_month);
                                if (pricePerMonthText != null) {
                                    // Every lookup passed; the root is cast to ConstraintLayout,
                                    // which throws ClassCastException for any other root type.
                                    return new ViewThemeValentinePurchaseBtnBinding((ConstraintLayout) rootView, background, enjoyText, guideStart, guideEnd,
                                            offText, pricePerMonthText);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // id holds the first unresolved child. For example, it is R.id.off_text when bg,
        // enjoy_text and both guidelines were found but off_text was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ViewThemeValentinePurchaseBtnBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent lets the inflater build layout params that suit it. attachToRoot
        // false keeps the view detached until the explicit addView below.
        View root = inflater.inflate(R.layout.view_theme_valentine_purchase_btn, parent, false);
        // When attachToParent is false, the inflated root is returned with no parent and is not
        // placed in any container here.
        if (attachToParent) {
            parent.addView(root);
        }
        // The binding's getRoot() returns this same inflated view, whether or not it was added to
        // parent.
        return bind(root);
    }
}
