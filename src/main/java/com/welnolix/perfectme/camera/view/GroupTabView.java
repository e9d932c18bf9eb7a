/*
 * TabView whose inflate override fills it from the tab_camera_magnifier layout attached to this
 * view, passing the orientation flag unchanged to TabView.
 */
package com.welnolix.perfectme.camera.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.welnolix.perfectme.R;
import com.welnolix.video.view.TabView;

public class GroupTabView extends TabView {
    public GroupTabView(Context context, boolean isHorizontal) {
        super(context, isHorizontal);
    }

    @Override
    protected void inflate() {
        LayoutInflater.from(getContext()).inflate(R.layout.tab_camera_magnifier, this);
    }
}
