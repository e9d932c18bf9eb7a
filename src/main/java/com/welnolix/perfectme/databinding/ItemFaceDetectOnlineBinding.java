/*
 * Binds a face detection item whose RelativeLayout root holds a FaceDetectView, a themed title
 * text and a plain subtitle text. bind looks up the three children by ID, casts the root and
 * returns the binding. A missing child makes it throw a NullPointerException naming that child's
 * resource.
 */
package com.welnolix.perfectme.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnolix.perfectme.themeskin.ThemedTextView;
import com.welnolix.perfectme.view.FaceDetectView;

public final class ItemFaceDetectOnlineBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FaceDetectView faceDetectView;

    @NonNull
    public final ThemedTextView titleText;

    @NonNull
    public final TextView subtitleText;

    private ItemFaceDetectOnlineBinding(@NonNull RelativeLayout rootView,
            @NonNull FaceDetectView faceDetectView, @NonNull ThemedTextView titleText,
            @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.faceDetectView = faceDetectView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFaceDetectOnlineBinding bind(@NonNull View rootView) {
        int id;
        // Each id assignment comes before its lookup, so on a break the block below can report the
        // failing ID.
        missingId: {
            id = 2131362478;
            FaceDetectView faceDetectView = ViewBindings.findChildViewById(rootView, id);
            if (faceDetectView == null) {
                break missingId;
            }

            id = 2131363877;
            // titleText is typed ThemedTextView, so the generic lookup throws ClassCastException
            // if a plain TextView sits under this ID. subtitleText, by contrast, accepts any
            // TextView.
            ThemedTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131363878;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new ItemFaceDetectOnlineBinding((RelativeLayout) rootView, faceDetectView,
                    titleText, subtitleText);
        }
        // concat builds the message from the fixed prefix followed by the resource name of the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
