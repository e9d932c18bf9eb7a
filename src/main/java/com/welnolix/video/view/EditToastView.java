package com.welnolix.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * The editor's toast area in activity_redact (binding field toastView). No caller reads members of
 * it beyond the view itself.
 */
public class EditToastView extends FrameLayout {

    /**
     * The only constructor takes attrs, so the view is built by layout inflation.
     */
    public EditToastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
