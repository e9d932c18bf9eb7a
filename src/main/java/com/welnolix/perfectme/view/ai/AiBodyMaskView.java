package com.welnolix.perfectme.view.ai;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows the mask picked for the AI body and clothes tools over the photo.
 */
public class AiBodyMaskView extends AppCompatImageView {

    public AiBodyMaskView(Context context) {
        super(context);
    }

    public AiBodyMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
