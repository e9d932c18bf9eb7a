/*
 * A TabView whose inflate hook adds the view_dot_icon_menu layout as children of this view. Every
 * constructor ends in the two-argument TabView constructor, and the two-argument form passes true
 * for useX.
 */
package com.welnolix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;

public class DotIconTabView extends TabView {
    public DotIconTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, true);
    }

    public DotIconTabView(@NonNull Context context, @Nullable AttributeSet attrs, boolean useX) {
        super(context, attrs);
    }

    public DotIconTabView(@NonNull Context context, boolean useX) {
        this(context, null, useX);
    }

    @Override
    protected void inflate() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as root attaches the layout's views directly to the tab.
        inflater.inflate(R.layout.view_dot_icon_menu, this);
    }
}
