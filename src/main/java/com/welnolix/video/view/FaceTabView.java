/*
 * A TabView whose content comes from the face tab layout through the inflate override; the shorter
 * constructors chain to the three-argument one, which calls TabView(context, attrs).
 */
package com.welnolix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;

public class FaceTabView extends TabView {

    public FaceTabView(@NonNull Context context, boolean basic) {
        this(context, null, basic);
    }

    @Override
    protected void inflate() {
        // Passing this as root attaches the layout's views directly to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_tab_layout_face, this);
    }

    public FaceTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, true);
    }

    public FaceTabView(@NonNull Context context, @Nullable AttributeSet attrs, boolean basic) {
        super(context, attrs);
    }

}
