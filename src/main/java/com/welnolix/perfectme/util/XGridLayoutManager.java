/*
 * GridLayoutManager whose horizontal and vertical scrolling each require both scrollingEnabled and
 * the superclass's own answer; while the flag is true it behaves like its superclass.
 */
package com.welnolix.perfectme.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class XGridLayoutManager extends GridLayoutManager {

    private boolean scrollingEnabled = true;

    public XGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollingEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && super.canScrollVertically();
    }
}
