/*
 * Holds direct references to six children of a ConstraintLayout row, so callers need not search
 * the view tree again. The constructor is private, so the static bind is the only way to build an
 * instance. bind looks up each child by resource id in ascending id order, and only when every
 * lookup returns a view does it cast the root and call the constructor. The first child that is
 * not found stops binding with a NullPointerException naming that child's resource, and getRoot
 * hands back the same root that was passed to bind.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.themeskin.ThemedImageView;
import com.welnolix.perfectme.view.UnderlineView;

public final class ItemRetouchMenuBinding implements ViewBinding {
    /**
     * Root passed to bind; getRoot returns it unchanged.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final ThemedImageView icon;

    @NonNull
    public final TextView label;

    @NonNull
    public final Group group;

    @NonNull
    public final UnderlineView underline;

    @NonNull
    public final TextView title;

    /**
     * Arguments are positional, and label and title are both TextView, so swapping them at the
     * call site still compiles but wires each field to the other view.
     */
    private ItemRetouchMenuBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull ImageView badge,
                                   @NonNull ThemedImageView icon,
                                   @NonNull TextView label,
                                   @NonNull Group group,
                                   @NonNull TextView title,
                                   @NonNull UnderlineView underline) {
        this.rootView = rootView;
        this.badge = badge;
        this.icon = icon;
        this.label = label;
        this.group = group;
        this.underline = underline;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRetouchMenuBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so when a lookup returns null it still names
        // that child and the exception reports the first one missing. For example, if icon is
        // found but label is missing, id is left at 2131362686.
        int id;
        id = 2131362685;
        ThemedImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = 2131362686;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label != null) {
                id = 2131362886;
                ImageView badge = ViewBindings.findChildViewById(rootView, id);
                if (badge != null) {
                    id = 2131363185;
                    Group group = ViewBindings.findChildViewById(rootView, id);
                    if (group != null) {
                        id = 2131364032;
                        TextView title = ViewBindings.findChildViewById(rootView, id);
                        if (title != null) {
                            id = 2131364101;
                            UnderlineView underline = ViewBindings.findChildViewById(rootView, id);
                            if (underline != null) {
                                // This cast runs only after all six lookups succeed, so a root
                                // that is not a ConstraintLayout fails here with
                                // ClassCastException rather than with the NullPointerException
                                // below.
                                return new ItemRetouchMenuBinding((ConstraintLayout) rootView, badge, icon, label, group, title, underline);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

}
