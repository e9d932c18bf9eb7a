package com.welnolix.perfectme.view.gltouch;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The touch view of the face screens (R.id.touch_view): the face-selection touch view that the
 * screens hand to GLBasicsFaceActivity's face callbacks.
 */
public class GLFaceTouchView extends GLBaseFaceTouchView {

    public GLFaceTouchView(@NonNull Context context) {
        super(context);
    }

    /**
     * All behaviour comes from GLBaseFaceTouchView. Layout inflation uses this two-argument
     * constructor, and the others only pass their arguments through.
     */
    public GLFaceTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GLFaceTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
