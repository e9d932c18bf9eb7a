/*
 * Binds a ConstraintLayout-rooted layout that holds a ViewPager2, four MenuView instances, two
 * Groups, a LinearLayout and several text and image views, exposing each as a final public field.
 * Inflation through either inflate overload ends in bind, which resolves sixteen required children
 * one at a time. bind stops at the first absent child by throwing a NullPointerException that
 * names its resource, and only a complete set reaches the private constructor.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.welnolix.perfectme.view.MenuView;

public final class ActivityAiProfileResultPreviewBinding implements ViewBinding {
    /**
     * Private so the root is reachable only through getRoot, which returns it typed as
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    /**
     * Non-null for the life of the binding, because bind constructs an instance only after every
     * lookup succeeds.
     */
    public final ConstraintLayout contentLayout;
    public final Group group;
    public final Group group2;
    public final ImageView image;
    public final LinearLayout linearLayout;
    public final MenuView menuFirst;
    public final MenuView menuSecond;
    public final MenuView menuThird;
    public final MenuView menuFourth;
    public final TextView tvFirst;
    public final TextView tvSecond;
    public final TextView tvThree;
    public final TextView tvFour;
    public final TextView tvFive;
    public final ViewPager2 vp;
    public final View line;

    /**
     * Arguments are positional and many share a type, such as the four MenuView and five TextView
     * parameters. A reordering in bind would therefore swap views silently rather than fail.
     */
    private ActivityAiProfileResultPreviewBinding(final ConstraintLayout rootView, final ConstraintLayout contentLayout, final Group group, final Group group2, final ImageView image, final LinearLayout linearLayout, final MenuView menuFirst, final MenuView menuSecond, final MenuView menuThird, final MenuView menuFourth, final TextView tvFirst, final TextView tvSecond, final TextView tvThree, final TextView tvFour, final TextView tvFive, final ViewPager2 vp, final View line) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.group = group;
        this.group2 = group2;
        this.image = image;
        this.linearLayout = linearLayout;
        this.menuFirst = menuFirst;
        this.menuSecond = menuSecond;
        this.menuThird = menuThird;
        this.menuFourth = menuFourth;
        this.tvFirst = tvFirst;
        this.tvSecond = tvSecond;
        this.tvThree = tvThree;
        this.tvFour = tvFour;
        this.tvFive = tvFive;
        this.vp = vp;
        this.line = line;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityAiProfileResultPreviewBinding inflate(final LayoutInflater layoutInflater) {
        // Delegates with no parent and no attaching, leaving the caller to place the returned
        // root.
        return inflate(layoutInflater, null, false);
    }

    public static ActivityAiProfileResultPreviewBinding inflate(final LayoutInflater layoutInflater, final ViewGroup parent, final boolean attachToParent) {
        // Inflates without attaching even when attachToParent is true, because LayoutInflater
        // would otherwise return the parent rather than this layout's root. The parent is still
        // passed so that the root's layout_ attributes produce LayoutParams.
        final View root = layoutInflater.inflate(2131558439, parent, false);
        if (attachToParent) {
            // A null parent combined with attachToParent set to true fails here with a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAiProfileResultPreviewBinding bind(final View rootView) {
        // id is reassigned before every lookup so that, when the chain falls through, it still
        // holds the ID whose view was missing.
        int id = 2131362076;
        final ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, 2131362076);
        if (contentLayout != null) {
            id = 2131362576;
            final Group group = ViewBindings.findChildViewById(rootView, 2131362576);
            if (group != null) {
                id = 2131362585;
                final Group group2 = ViewBindings.findChildViewById(rootView, 2131362585);
                if (group2 != null) {
                    id = 2131362754;
                    // Lookup is by ID alone, so field names need not mirror ID names; 2131362754
                    // is the same value ActivityAiProfileResultBinding binds to ivFirst.
                    final ImageView image = ViewBindings.findChildViewById(rootView, 2131362754);
                    if (image != null) {
                        id = 2131363045;
                        final LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, 2131363045);
                        if (linearLayout != null) {
                            id = 2131363128;
                            final MenuView menuFirst = ViewBindings.findChildViewById(rootView, 2131363128);
                            if (menuFirst != null) {
                                id = 2131363141;
                                final MenuView menuSecond = ViewBindings.findChildViewById(rootView, 2131363141);
                                if (menuSecond != null) {
                                    id = 2131363142;
                                    final MenuView menuThird = ViewBindings.findChildViewById(rootView, 2131363142);
                                    if (menuThird != null) {
                                        id = 2131363144;
                                        final MenuView menuFourth = ViewBindings.findChildViewById(rootView, 2131363144);
                                        if (menuFourth != null) {
                                            id = 2131363753;
                                            final TextView tvFirst = ViewBindings.findChildViewById(rootView, 2131363753);
                                            if (tvFirst != null) {
                                                id = 2131363872;
                                                final TextView tvSecond = ViewBindings.findChildViewById(rootView, 2131363872);
                                                if (tvSecond != null) {
                                                    id = 2131363922;
                                                    final TextView tvThree = ViewBindings.findChildViewById(rootView, 2131363922);
                                                    if (tvThree != null) {
                                                        id = 2131364003;
                                                        final TextView tvFour = ViewBindings.findChildViewById(rootView, 2131364003);
                                                        if (tvFour != null) {
                                                            id = 2131364048;
                                                            final TextView tvFive = ViewBindings.findChildViewById(rootView, 2131364048);
                                                            if (tvFive != null) {
                                                                id = 2131364125;
                                                                // The result is cast to ViewPager2 on assignment, so
                                                                // a different view type under this ID raises
                                                                // ClassCastException rather than returning null.
                                                                final ViewPager2 vp = ViewBindings.findChildViewById(rootView, 2131364125);
                                                                if (vp != null) {
                                                                    id = 2131364166;
                                                                    final View line = ViewBindings.findChildViewById(rootView, 2131364166);
                                                                    if (line != null) {
                                                                        // The root cast throws ClassCastException if bind is
                                                                        // handed a view that is not a ConstraintLayout, even
                                                                        // after every child check has passed.
                                                                        return new ActivityAiProfileResultPreviewBinding((ConstraintLayout) rootView, contentLayout, group, group2, image, linearLayout, menuFirst, menuSecond, menuThird, menuFourth, tvFirst, tvSecond, tvThree, tvFour, tvFive, vp, line);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any null lookup ends here; getResourceName renders id as package:type/entry, which makes
        // the message readable in crash logs.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
