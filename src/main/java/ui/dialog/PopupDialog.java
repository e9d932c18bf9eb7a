/*
 * Base class for dialogs that center a view built by a subclass and size it from ratios. The
 * constructor sets up a transparent, dimmed window with no title. onCreate nests the view from
 * createContentView inside contentLayout and rootLayout. onAttachedToWindow then calls
 * calculateSize, sizes contentLayout from the ratios and animates it. The busy, locked and
 * autoDismiss flags are shared by touch and back handling, which ignore input while any of them is
 * set.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import k6.DialogAnimator;
import com.welnolix.perfectme.util.ScreenUtil;

public abstract class PopupDialog extends Dialog
{
    private long autoDismissDelay = 1500;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean wrapContent;
    private boolean autoDismiss;
    protected Context context;
    private boolean locked;
    private boolean busy;
    /**
     * Zero means wrap content, one means the full maxHeight, and any other value is a fraction of
     * maxHeight.
     */
    protected float heightRatio;
    /**
     * Zero means wrap content; otherwise it is a fraction of the screen width in pixels.
     */
    protected float widthRatio = 1.0f;
    protected View contentView;
    protected LinearLayout contentLayout;
    protected LinearLayout rootLayout;
    protected String tag;
    protected boolean canceledOnTouchOutside;
    protected DisplayMetrics displayMetrics;
    protected float maxHeight;

    private void scheduleAutoDismiss()
    {
        if (autoDismiss && autoDismissDelay > 0)
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    dismiss();
                }
            }, autoDismissDelay);
        }
    }

    public PopupDialog(Context context)
    {
        super(context);
        setupWindow();
        this.context = context;
        tag = getClass().getSimpleName();
        setCanceledOnTouchOutside(true);
        Log.d(tag, "constructor");
    }

    private void setupWindow()
    {
        // Runs from the constructor because the title feature must be requested before onCreate
        // sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }



    public PopupDialog setDimEnabled(boolean enabled)
    {
        if (enabled)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return this;
    }


    public void onContentViewCreated(View view)
    {

    }

    public abstract View createContentView();

    public abstract void calculateSize();

    @Override
    public void dismiss()
    {
        Log.d(tag, "dismiss");
        // Every dismissal, including the timed one and outside taps, goes through here into
        // dismissDialog.
        dismissDialog();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {

        // Returning true consumes the event, so while any flag is set nothing in the dialog sees a
        // touch, including the outside-tap listener.
        if (busy || locked || autoDismiss)
        {
            return true;
        }
        else
        {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void dismissDialog()
    {
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Log.d(tag, "onAttachedToWindow");
        // Subclasses set the ratios here. displayMetrics and maxHeight already hold values because
        // onCreate runs before the window is attached.
        calculateSize();


        int width;
        if (widthRatio == 0)
        {
            width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        else
        {
            // For example, widthRatio 0.8 on a 1080-pixel-wide screen gives 864.
            width = (int) (widthRatio * displayMetrics.widthPixels);
        }


        int height;
        if (heightRatio != 0)
        {
            if (heightRatio == 1)
            {
                height = (int) maxHeight;
            }
            else
            {
                // For example, maxHeight 1857 and heightRatio 0.5 give 928, since the cast
                // truncates 928.5.
                height = (int) (heightRatio * maxHeight);
            }
        }
        else
        {
            height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        DialogAnimator.apply(contentLayout);
        // The timer starts only once the dialog is attached, so the delay counts from display, not
        // from construction.
        scheduleAutoDismiss();
    }

    @Override
    public void onBackPressed()
    {
        if (!busy && !locked && !autoDismiss)
        {
            super.onBackPressed();
        }
    }

    public PopupDialog(Context context, boolean wrapContent)
    {
        this(context);
        this.wrapContent = wrapContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(tag, "onCreate");

        displayMetrics = context.getResources().getDisplayMetrics();
        maxHeight = displayMetrics.heightPixels - ScreenUtil.getStatusBarHeight(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setGravity(Gravity.CENTER);


        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);


        contentView = createContentView();

        contentLayout.addView(contentView);
        rootLayout.addView(contentLayout);


        // This hook runs after the view is nested but before the root becomes the window content.
        onContentViewCreated(contentView);

        if (wrapContent)
        {
            setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        else
        {
            // Without wrapContent the root spans the screen width and maxHeight, so taps beside
            // the content land on rootLayout.
            setContentView(rootLayout, new ViewGroup.LayoutParams(displayMetrics.widthPixels, (int) maxHeight));
        }

        rootLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (canceledOnTouchOutside)
                {
                    dismiss();
                }
            }
        });

        // Making the content clickable stops taps on it from falling through to rootLayout's
        // outside-tap listener.
        contentView.setClickable(true);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        Log.d(tag, "onDetachedFromWindow");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(tag, "onStart");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d(tag, "onStop");
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel)
    {
        // Kept locally because rootLayout's click listener reads this field, not the framework's
        // setting.
        this.canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show()
    {
        Log.d(tag, "show");
        super.show();
    }

}
