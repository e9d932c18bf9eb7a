/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi, not served here): the loading spinner view,
 * inflated from a layout. Only the member the project calls: show makes the view visible; the
 * spinner's animation is not drawn.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
