package com.welnolix.video.view.scrollbar.segment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * The left drag handle of a timeline segment; SegmentView sizes and colours it.
 */
public class SegmentLeftView extends AppCompatImageView {

    /**
     * Only the inflation constructor exists. Nothing is set here, so its size and colour come from
     * SegmentView.
     */
    public SegmentLeftView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
