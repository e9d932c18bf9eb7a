package com.welnolix.perfectme.view.loading;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that is filled in once it has loaded (prices, card titles); callers use it as a plain
 * TextView.
 */
public class LoadingTextView extends AppCompatTextView {

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three constructors match TextView's, so the view can be made in code, inflated from XML
     * or given a default style attribute.
     */
    public LoadingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
