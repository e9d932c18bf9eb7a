/*
 * Matte brush view built on GLBaseEraseTouchView that only adds a default brush radius when
 * inflated from layout attributes.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util7.DensityUtil;

public class GLMatteTouchView extends GLBaseEraseTouchView {
    public GLMatteTouchView(@NonNull Context context) {
        super(context);
    }

    public GLMatteTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 71 dp divided by 2.5, about 28 dp, truncated to whole pixels; only this constructor sets
        // a radius.
        setRadius((int)(DensityUtil.dpToPx(71.0f) / 2.5f));
    }

    public GLMatteTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
