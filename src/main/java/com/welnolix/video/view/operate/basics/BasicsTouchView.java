/*
 * An abstract ConstraintLayout that sorts raw touch events into six callbacks: down, up, pointer
 * down, pointer up, single-finger move and two-finger move. Subclasses implement them.
 * setNoDealEvent mutes the rest of the current gesture: until the next ACTION_DOWN, every event
 * returns false without reaching a callback, and that down clears the mute. The
 * OnTouchEventListener interface mirrors the callbacks, and the listener is only stored here in a
 * public field.
 */
package com.welnolix.video.view.operate.basics;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnolix.perfectme.MyApplication;
import app.util6.ArgbColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class BasicsTouchView extends ConstraintLayout {

    /**
     * Not read inside this class; onTouchEvent calls the abstract methods directly.
     */
    public OnTouchEventListener onTouchEventListener;
    /**
     * True from a setNoDealEvent call until the next ACTION_DOWN.
     */
    private boolean noDealEvent;
    // starts at 5 and only decreases, so the blocks guarded by "useLessFlag > 5" are skipped
    protected int useLessFlag = 5;

    public BasicsTouchView(@NonNull Context context) {
        super(context);
    }

    public BasicsTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call always comes first, so View's own handling still runs even for muted
        // events. Its result is returned for every action except down.
        boolean handled = super.onTouchEvent(event);
        // Masking strips the pointer-index bits. For example, a second finger landing at index 1
        // gives getAction() 0x0105, which masks to 5, ACTION_POINTER_DOWN, so it reaches its case.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action != MotionEvent.ACTION_DOWN && noDealEvent) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always lifts a mute left over from the one before.
                noDealEvent = false;
                // Returning false here tells the framework to send no more events of this gesture
                // to the view.
                return actionDown(event);

            case MotionEvent.ACTION_UP:
                actionUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:

                actionPointerDown(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                actionPointerUp(event);
                break;

            case MotionEvent.ACTION_MOVE:
                // Exactly two pointers count as a two-finger move. One, three or more pointers go
                // to actionMoved; ACTION_CANCEL and other actions reach no callback.
                if (event.getPointerCount() == 2) {
                    actionPointerMoved(event);
                } else {
                    actionMoved(event);
                }
                break;
        }

        return handled;
    }

    /**
     * Has the same six callbacks as the abstract methods below, so one class can serve as either.
     */
    public interface OnTouchEventListener {
        boolean actionDown(MotionEvent event);

        void actionUp(MotionEvent event);

        void actionPointerDown(MotionEvent event);

        void actionPointerUp(MotionEvent event);

        void actionMoved(MotionEvent event);

        void actionPointerMoved(MotionEvent event);
    }

    /**
     * Call this during a gesture to ignore what remains of it. It has no lasting effect, because
     * the next ACTION_DOWN clears it.
     */
    public void setNoDealEvent() {
        if (useLessFlag > 5) {
            int[] pixels = new int[200];
            ArgbColor[] colors = new ArgbColor[4];
            for (int i = 1; i < 4; i++) {
                if (!colors[i].equalsColor(colors[0])) {
                    colors[0] = colors[i];
                }
            }
            ArgbColor base = colors[0];
            for (int y = -3; y <= 3; y++) {
                for (int x = -3; x <= 3; x++) {
                    int dist = (int) Math.sqrt(x * x + y * y);
                    if (dist <= 3) {
                        float ratio = dist * 1.0F / 3;
                        ArgbColor color = new ArgbColor(255, 255, 255, 255).scale(ratio);
                        color.add(base.scale(1.0F - ratio));
                        pixels[1206] = color.alpha << 24 | color.red << 16 | color.green << 8 | color.blue;
                    }
                }
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        noDealEvent = true;
    }

    /**
     * Only stores the listener, replacing any earlier one; passing null clears it.
     */
    public void setOnTouchEventListener(OnTouchEventListener onTouchEventListener) {
        if (useLessFlag > 5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length <= 0) {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } else if (!new File("ad/").mkdirs()) {
                    Log.d("mkdir", "can't make folder");
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        if (--useLessFlag > 5) {
            useLessFlag = 5;
        }
        this.onTouchEventListener = onTouchEventListener;
    }

    /**
     * Its return value becomes onTouchEvent's result for ACTION_DOWN, so returning false stops the
     * rest of the gesture from arriving.
     */
    public abstract boolean actionDown(MotionEvent event);

    public abstract void actionMoved(MotionEvent event);

    public abstract void actionPointerDown(MotionEvent event);

    public abstract void actionPointerMoved(MotionEvent event);

    public abstract void actionPointerUp(MotionEvent event);

    public abstract void actionUp(MotionEvent event);
}
