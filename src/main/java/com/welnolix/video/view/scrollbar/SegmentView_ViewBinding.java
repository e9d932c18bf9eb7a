/*
 * Wires a SegmentView to its three segment children. The constructor looks up the left, right and
 * middle views by id under a source view and stores each one in the matching target field. It also
 * routes touches on all three to the target's single onTouch method. The found views are kept in
 * this binder's own fields, so unbind can detach the listeners after it has cleared the target's
 * references.
 */
package com.welnolix.video.view.scrollbar;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnolix.perfectme.R;
import com.welnolix.video.view.scrollbar.segment.SegmentLeftView;
import com.welnolix.video.view.scrollbar.segment.SegmentMidView;
import com.welnolix.video.view.scrollbar.segment.SegmentRightView;

public class SegmentView_ViewBinding implements Unbinder {
    private SegmentView target;

    private View viewSegmentLeft;
    private View viewSegmentMid;
    private View viewSegmentRight;

    @UiThread
    public SegmentView_ViewBinding(SegmentView target) {
        // With no separate source, the target view itself is the root searched for the child ids.
        this(target, target);
    }

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public SegmentView_ViewBinding(final SegmentView target, View source) {
        this.target = target;

        View view;
        //find left view
        view = Utils.findRequiredView(source, R.id.segment_left_view, "field 'segmentLeftView' and method 'onTouch'");
        target.segmentLeftView = Utils.castView(view, R.id.segment_left_view, "field 'segmentLeftView'", SegmentLeftView.class);
        viewSegmentLeft = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the target's result lets SegmentView decide whether the gesture is
                // consumed. All three segments share this one handler, which receives the touched
                // view as v.
                return target.onTouch(v, event);
            }
        });

        //right view
        view = Utils.findRequiredView(source, R.id.segment_right_view, "field 'segmentRightView' and method 'onTouch'");
        target.segmentRightView = Utils.castView(view, R.id.segment_right_view, "field 'segmentRightView'", SegmentRightView.class);
        viewSegmentRight = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        //middle view
        view = Utils.findRequiredView(source, R.id.segment_mid_view, "field 'segmentMidView' and method 'onTouch'");
        target.segmentMidView = Utils.castView(view, R.id.segment_mid_view, "field 'segmentMidView'", SegmentMidView.class);
        viewSegmentMid = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SegmentView target = this.target;
        // A second unbind finds target already null and throws, so each binder can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.segmentLeftView = null;
        target.segmentRightView = null;
        target.segmentMidView = null;

        // The anonymous listeners reference the target, so removing them ends each segment's link
        // to it. The view fields are then dropped as well.
        viewSegmentLeft.setOnTouchListener(null);
        viewSegmentLeft = null;
        viewSegmentRight.setOnTouchListener(null);
        viewSegmentRight = null;
        viewSegmentMid.setOnTouchListener(null);
        viewSegmentMid = null;
    }
}
