/*
 * Holds direct references to the five child views of the dialog_identifing layout: a
 * ConstraintLayout Group, a background view, a cancel image, a Lottie animation view and a text
 * view. Only the three-argument inflate is offered, so callers always choose a parent and whether
 * to attach. That inflate passes the inflated root to bind, which checks every child before the
 * private constructor stores them, so no public field is null.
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

import com.welnolix.perfectme.R;
import com.airbnb.lottie.LottieAnimationView;

public final class DialogIdentifingBinding implements ViewBinding {
    /**
     * The ConstraintLayout root, handed back by getRoot; bind casts the given view to this type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Group group;

    @NonNull
    public final View backgroundView;

    @NonNull
    public final ImageView cancelButton;

    @NonNull
    public final LottieAnimationView lottieAnimation;

    @NonNull
    public final TextView identifyText;

    private DialogIdentifingBinding(@NonNull ConstraintLayout rootView, @NonNull Group group,
        @NonNull View backgroundView, @NonNull ImageView cancelButton, @NonNull LottieAnimationView lottieAnimation,
        @NonNull TextView identifyText) {
        this.rootView = rootView;
        this.group = group;
        this.backgroundView = backgroundView;
        this.cancelButton = cancelButton;
        this.lottieAnimation = lottieAnimation;
        this.identifyText = identifyText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogIdentifingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to the inflater; parent only supplies layout params, and
        // attaching happens just below.
        View root = inflater.inflate(R.layout.dialog_identifing, parent, false);
        // With attachToParent true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogIdentifingBinding bind(@NonNull View rootView) {
        // Views are looked up in order; the first missing one is reported by name.
        String missingId;
        // The reported names match the resource IDs here, so a missing R.id.lottie yields "Missing
        // required view with ID: lottie".
        missingId: {
            missingId = "allView";
            Group group = rootView.findViewById(R.id.allView);
            if (group == null) {
                break missingId;
            }

            missingId = "bg";
            View backgroundView = rootView.findViewById(R.id.bg);
            if (backgroundView == null) {
                break missingId;
            }

            missingId = "btnCancel";
            ImageView cancelButton = rootView.findViewById(R.id.btnCancel);
            if (cancelButton == null) {
                break missingId;
            }

            missingId = "lottie";
            LottieAnimationView lottieAnimation = rootView.findViewById(R.id.lottie);
            if (lottieAnimation == null) {
                break missingId;
            }

            missingId = "tvIdentify";
            TextView identifyText = rootView.findViewById(R.id.tvIdentify);
            if (identifyText == null) {
                break missingId;
            }

            // Reached only when all five lookups succeeded; a root that is not a ConstraintLayout
            // fails the cast with ClassCastException.
            return new DialogIdentifingBinding((ConstraintLayout) rootView, group, backgroundView, cancelButton,
                lottieAnimation, identifyText);
        }
        // Only a break reaches this line, so missingId names the first view not found.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
