/*
 * Shows a step-by-step guide overlay on top of an activity's window. Each step dims the screen and
 * cuts a transparent hole over a target view found in the window's view tree, with a tip placed
 * just above the hole. The constructor picks one of two step sequences from isVideo, and show()
 * sets that flag by checking whether the activity is a RedactActivity. The shared curIndex drives
 * three methods: nextLayout advances it and inflates the step, initLayout measures the target, and
 * onDraw paints the hole. Tapping the overlay advances until the last step, where only the confirm
 * button removes it.
 */
package com.welnolix.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import analytics.events.EventLogger;

import com.welnolix.perfectme.R;
import app.util7.DensityUtil;
import com.welnolix.video.activity.RedactActivity;

public class EditUserGuideView extends FrameLayout {
    private ViewGroup rootView;

    private final int LAYOUT_ID_1 = R.layout.layout_edit_user_guide1;
    private final int LAYOUT_ID_2 = R.layout.layout_edit_user_guide2;
    private final int LAYOUT_ID_3 = R.layout.layout_edit_user_guide3;
    private final int LAYOUT_ID_4 = R.layout.layout_edit_user_guide4;

    private int bgColor = Color.parseColor("#CC000000");
    private final int[] IMAGE_LAYOUT_ARR = new int[]{
            LAYOUT_ID_2, LAYOUT_ID_3
    };
    private final int[] VIDEO_LAYOUT_ARR = new int[]{
            LAYOUT_ID_4, LAYOUT_ID_3
    };
    private int[] curLayoutArr;
    private Paint paint;
    private int targetCX;
    private int targetCY;

    private int targetW;
    private int targetH;
    /**
     * -1 means no step is shown yet, so the first nextLayout() call moves to step 0.
     */
    private int curIndex = -1;

    public EditUserGuideView(@NonNull Context context, ViewGroup v, boolean isVideo) {
        super(context);
        this.rootView = v;
        setWillNotDraw(false);
        // A software layer gives this view its own bitmap, so the CLEAR paint in onDraw turns the
        // dimmed pixels transparent and the content below shows through.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        curLayoutArr = isVideo ? VIDEO_LAYOUT_ARR : IMAGE_LAYOUT_ARR;
        init();
    }

    private void dismiss() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(xfermode);

        nextLayout();

        this.setOnClickListener(v -> {
            // On the last step a tap does nothing, so only the confirm button can close the
            // overlay.
            if (curIndex != curLayoutArr.length - 1) {
                nextLayout();
            }
        });
    }

    private void initLayout() {
        if (curIndex < 0 || curIndex >= curLayoutArr.length) {
            return;
        }
        if (curLayoutArr[curIndex] == LAYOUT_ID_2) {
            View artSizeSeekBar = rootView.findViewById(R.id.l1_rec);
            int[] localArr = new int[2];
            artSizeSeekBar.getLocationInWindow(localArr);//获取view在window内的绝对位置
            // The hole runs from 20dp to the right screen edge. For example, with a width of
            // 1080px and 20dp at 60px, targetW is 1020 and targetCX is 570, so the hole spans 60
            // to 1080.
            targetW = DensityUtil.getScreenWidth() - DensityUtil.dp2px(20.0f);
            targetH = DensityUtil.dp2px(60.0f);
            targetCX = DensityUtil.getScreenWidth() - targetW / 2;
            targetCY = localArr[1] + artSizeSeekBar.getHeight() / 2;

            View tvGuideTip2 = findViewById(R.id.tv_guide_tip2);
            FrameLayout.LayoutParams params = (LayoutParams) tvGuideTip2.getLayoutParams();
            // The margin is the distance from the root's bottom to the hole's top plus 20dp. With
            // a root height of 2000, targetCY of 1500 and targetH of 180, it is
            // 2000-1500+90+60=650, so the tip ends 60px above the hole top at 1410.
            params.bottomMargin = rootView.getHeight() - (targetCY) + targetH / 2 + DensityUtil.dp2px(20.0f);
            tvGuideTip2.requestLayout();
        } else if (curLayoutArr[curIndex] == LAYOUT_ID_3) {
            // The search starts at rootView, which holds this overlay once show() has added it, so
            // the button in the inflated step is found.
            View sure = rootView.findViewById(com.weltetec.moledetect.R.id.tv_sure);
            sure.setOnClickListener(v -> {
                EventLogger.logEvent("老用户告示_DIVE");
                dismiss();
            });
        } else if (curLayoutArr[curIndex] == LAYOUT_ID_4) {
            View artSizeSeekBar = rootView.findViewById(R.id.view_pager);
            int[] localArr = new int[2];
            artSizeSeekBar.getLocationInWindow(localArr);//获取view在window内的绝对位置
            targetW = DensityUtil.getScreenWidth();
            targetH = artSizeSeekBar.getHeight();
            targetCX = DensityUtil.getScreenWidth() / 2;
            // The hole's centre sits 8dp below the centre of the view pager.
            targetCY = localArr[1] + artSizeSeekBar.getHeight() / 2 + DensityUtil.dp2px(8.0f);

            View tvGuideTip2 = findViewById(R.id.tv_guide_tip4);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvGuideTip2.getLayoutParams();
            params.bottomMargin = rootView.getHeight() - (targetCY) + targetH / 2 + DensityUtil.dp2px(20.0f);
            tvGuideTip2.requestLayout();
        }
    }

    //下一页
    private void nextLayout() {
        curIndex++;
        // The bounds are checked after the increment so that extra calls past the end inflate
        // nothing.
        if (curIndex < 0 || curIndex >= curLayoutArr.length) {
            return;
        }
        // Clears the previous step's views before the next layout is inflated into this view.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(curLayoutArr[curIndex], this, true);
        initLayout();
    }

    public static EditUserGuideView show(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        EditUserGuideView guideView = new EditUserGuideView(activity, viewGroup, activity instanceof RedactActivity);
        // Both -1 values mean MATCH_PARENT, so the overlay covers the whole decor view.
        viewGroup.addView(guideView, -1, -1);
        return guideView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        // This step has only the dim background and no hole.
        if (curIndex < 0 || curIndex >= curLayoutArr.length || curLayoutArr[curIndex] == LAYOUT_ID_3) {
            return;
        }
        if (curLayoutArr[curIndex] == LAYOUT_ID_4) {
            canvas.drawRect(targetCX - targetW / 2f, targetCY - targetH / 2f,
                    targetCX + targetW / 2f, targetCY + targetH / 2f, paint);
            return;
        }
        // A corner radius of half the height gives the hole fully rounded ends.
        canvas.drawRoundRect(targetCX - targetW / 2f, targetCY - targetH / 2f,
                targetCX + targetW / 2f, targetCY + targetH / 2f,
                targetH / 2f, targetH / 2f, paint);
    }
}
