/*
 * A MenuView whose content is the view_makeup_menu layout, inflated into the view itself; the
 * boolean constructor argument is ignored.
 */
package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.R;

public class MakeupMenuView extends MenuView {
    public MakeupMenuView(@NonNull Context context,
                          @Nullable AttributeSet attrs) {
        this(context, attrs, true);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_makeup_menu, this, true);
    }

    public MakeupMenuView(Context context, AttributeSet attrs, boolean ignored) {
        super(context, attrs);
    }
}
