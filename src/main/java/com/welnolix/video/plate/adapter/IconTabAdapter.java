/*
 * A TabAdapter variant whose tabs are FaceTabView rows with the face icon shown and the body icon
 * hidden, while divider rows get a darker grey line. Binding, selection and layout stay
 * TabAdapter's, since the inherited ItemHolder and DivideLineHolder are reused.
 */
package com.welnolix.video.plate.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welnolix.perfectme.R;
import com.welnolix.video.bean.TabBean;
import com.welnolix.video.view.FaceTabView;

/**
 * 有图标的tab
 */
public class IconTabAdapter extends TabAdapter {
    @NonNull
    @Override
    public BasicsViewHolder<TabBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 is the id 2222 divider as mapped by TabAdapter.getItemViewType. Its size and
        // offset are set later by DivideLineHolder.bind.
        if (viewType == 2) {
            View view = new View(parent.getContext());
            view.setBackgroundColor(Color.parseColor("#FF999999"));
            return new DivideLineHolder(view);
        }
        // Every other view type gets a face tab; showText is fixed here at creation.
        FaceTabView tabView = new FaceTabView(parent.getContext(), showText);
        tabView.findViewById(R.id.ic_tab_face).setVisibility(View.VISIBLE);
        tabView.findViewById(R.id.ic_tab_body).setVisibility(View.GONE);
        return new ItemHolder(tabView);
    }
}
