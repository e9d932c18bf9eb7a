package com.welnolix.perfectme.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "new" badge on a function or sticker item; adapters only show or hide it.
 */
public class NewTagView extends AppCompatTextView {

    public NewTagView(Context context) {
        super(context);
    }

    public NewTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets a style pass a default style attribute; otherwise this is a plain text view.
     */
    public NewTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
