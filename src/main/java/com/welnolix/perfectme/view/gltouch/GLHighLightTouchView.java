/*
 * A highlight touch view built entirely on GLBaseEraseTouchView; its only addition is the starting
 * brush radius.
 */
package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.util.ScreenUtil;

public class GLHighLightTouchView extends GLBaseEraseTouchView {
    public GLHighLightTouchView(@NonNull Context context) {
        super(context);
    }

    public GLHighLightTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this XML-inflation constructor sets the radius, to 71 dp / 2.5, the same default as
        // the freeze view.
        setRadius((int) (ScreenUtil.dp2px(71.0f) / 2.5f));
    }

    public GLHighLightTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
