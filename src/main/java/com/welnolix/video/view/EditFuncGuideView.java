package com.welnolix.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util7.DensityUtil;

/**
 * Full-window dimmed overlay that clears a rounded hole over one function of the edit screen and
 * shows a tip beside it; a tap anywhere dismisses it.
 */
public class EditFuncGuideView extends FrameLayout {
    /**
     * 0xCC alpha is 204 of 255, about 80% black.
     */
    private final int bgColor = Color.parseColor("#CC000000");
    private final Rect target;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Runnable onDismiss;

    public EditFuncGuideView(@NonNull Context context, String text, Rect target) {
        super(context);
        // target is in window coordinates and is used directly in this view. show adds the view to
        // the decor view at full size.
        this.target = target;
        // ViewGroups skip onDraw by default. Without this the dim fill and the hole are never
        // drawn.
        setWillNotDraw(false);
        // Software layer so the CLEAR xfermode erases this view's own dim fill.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        TextView tip = new TextView(context);
        tip.setText(text);
        tip.setTextColor(Color.WHITE);
        tip.setTextSize(14);
        tip.setGravity(Gravity.CENTER);
        int margin = DensityUtil.dpToPx(12);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        addView(tip, lp);
        // The tip's height and this view's height are known only after layout, so the tip is
        // placed here.
        tip.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // The tip sits below the hole, or above it when the hole is in the lower half.
            float y = target.centerY() > getHeight() / 2 ? target.top - margin - v.getHeight() : target.bottom + margin;
            v.setY(y);
        });
        // The overlay takes every tap, so the screen beneath gets none while it is shown.
        setOnClickListener(v -> dismiss());
    }

    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    private void dismiss() {
        // Removed before onDismiss runs, so the callback sees the overlay already gone.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        float radius = DensityUtil.dpToPx(8);
        // CLEAR ignores colour and makes the rounded rect fully transparent, showing the screen
        // beneath.
        canvas.drawRoundRect(target.left, target.top, target.right, target.bottom, radius, radius, paint);
    }

    /** Bounds, in window coordinates, of all the given views together. */
    public static Rect getViewsPos(View... views) {
        Rect rect = new Rect();
        int[] loc = new int[2];
        // Rect starts empty, and union with an empty rect takes the other bounds, so the first
        // view sets them. No views gives an empty Rect.
        for (View view : views) {
            view.getLocationInWindow(loc);
            rect.union(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        }
        return rect;
    }

    public static EditFuncGuideView show(Activity activity, String text, View target) {
        // Measures the view now. An unlaid-out view has size 0 and gives a zero-size hole.
        return show(activity, text, getViewsPos(target));
    }

    public static EditFuncGuideView show(Activity activity, String text, Rect target) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        EditFuncGuideView guideView = new EditFuncGuideView(activity, text, target);
        // -1 is MATCH_PARENT for both width and height, which the hole coordinates rely on.
        decor.addView(guideView, -1, -1);
        return guideView;
    }
}
