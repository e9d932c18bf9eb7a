/*
 * Binds the views of a pro-guide screen layout to typed fields so callers can reach them without
 * repeated lookups. Both inflate overloads lead into bind. The layout is inflated unattached,
 * optionally added to the parent, and then bind resolves nine child views by id and wraps them
 * together with the root. If any lookup fails, bind stops at that view and throws with its name
 * rather than building a partial binding.
 */
package com.welnolix.perfectme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import org.litepal.R;

public final class ActivityProGuideBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final LinearLayout llAppName;

    @NonNull
    public final LinearLayout llFree;

    @NonNull
    public final LinearLayout llTips;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView tvLlFree;

    @NonNull
    public final TextView tvRestore;

    @NonNull
    public final TextView tvSubscription;

    @NonNull
    public final TextView tvThen;

    /**
     * Private, so instances come only from bind, which builds one only after every view has been
     * found.
     */
    private ActivityProGuideBinding(@NonNull ConstraintLayout root, @NonNull ImageView ivBack,
            @NonNull LinearLayout llAppName, @NonNull LinearLayout llFree,
            @NonNull LinearLayout llTips, @NonNull ScrollView scrollView,
            @NonNull TextView tvLlFree, @NonNull TextView tvRestore,
            @NonNull TextView tvSubscription, @NonNull TextView tvThen) {
        this.root = root;
        this.ivBack = ivBack;
        this.llAppName = llAppName;
        this.llFree = llFree;
        this.llTips = llTips;
        this.scrollView = scrollView;
        this.tvLlFree = tvLlFree;
        this.tvRestore = tvRestore;
        this.tvSubscription = tvSubscription;
        this.tvThen = tvThen;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityProGuideBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout params are not generated from a container, and nothing
        // is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityProGuideBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false even when attaching is requested, so the returned view
        // is the layout root itself rather than the parent. A non-null parent still supplies the
        // layout params.
        View root = inflater.inflate(com.welnolix.perfectme.R.layout.activity_pro_guide, parent, false); // 2131558489 is activity_glmatte's id
        // Attaching is done here by hand. A true flag with a null parent throws a
        // NullPointerException on addView.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach, so a missing child still throws even though the view was
        // already added to the parent.
        return bind(root);
    }

    @NonNull
    public static ActivityProGuideBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one is reported by name.
        String idName;
        // The labeled block lets each failed lookup jump straight to the throw below, carrying the
        // name last stored in idName. For example, if llFree is absent, idName is "llFree" when
        // the break fires.
        missingId: {
            idName = "ivBack";
            ImageView ivBack = rootView.findViewById(2131362483);
            if (ivBack == null) {
                break missingId;
            }

            idName = "llAppName";
            LinearLayout llAppName = rootView.findViewById(2131362657);
            if (llAppName == null) {
                break missingId;
            }

            idName = "llFree";
            LinearLayout llFree = rootView.findViewById(2131362695);
            if (llFree == null) {
                break missingId;
            }

            idName = "llTips";
            LinearLayout llTips = rootView.findViewById(2131362660);
            if (llTips == null) {
                break missingId;
            }

            idName = "scrollView";
            ScrollView scrollView = rootView.findViewById(R.id.scrollView);
            if (scrollView == null) {
                break missingId;
            }

            idName = "tvLlFree";
            TextView tvLlFree = rootView.findViewById(2131363492);
            if (tvLlFree == null) {
                break missingId;
            }

            idName = "tvRestore";
            TextView tvRestore = rootView.findViewById(2131363548);
            if (tvRestore == null) {
                break missingId;
            }

            idName = "tvSubscription";
            TextView tvSubscription = rootView.findViewById(2131363399);
            if (tvSubscription == null) {
                break missingId;
            }

            idName = "tvThen";
            TextView tvThen = rootView.findViewById(2131363573);
            if (tvThen == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeeded. The cast throws ClassCastException if
            // rootView is not a ConstraintLayout.
            return new ActivityProGuideBinding((ConstraintLayout) rootView, ivBack, llAppName,
                    llFree, llTips, scrollView, tvLlFree, tvRestore, tvSubscription, tvThen);
        }
        // Gives a message such as "Missing required view with ID: tvRestore", naming the first
        // view not found.
        throw new NullPointerException("Missing required view with ID: ".concat(idName));
    }
}
