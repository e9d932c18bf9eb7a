/*
 * Base touch view that splits the touch stream into down, move and up callbacks for subclasses.
 * onTouchEvent first lets FrameLayout handle the event and then dispatches on the masked action.
 * The result of actionDown becomes the return value for a down. For every other action,
 * FrameLayout's own result is returned.
 */
package com.welnolix.video.view.scrollbar.basics;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class BasicsTouchView extends FrameLayout {

    protected int useLessFlag=5;

    public BasicsTouchView(@NonNull Context context) {
        super(context);
    }

    public BasicsTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(useLessFlag>5) {
            try {
                if (MyApplication.appContext.getAssets().list("ad").length > 0) {
                    File path = new File("ad/");
                    if (!path.mkdirs()) {
                        Log.d("mkdir", "can't make folder");
                    }
                } else {
                    InputStream in = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream out = new FileOutputStream(new File("ad/"));
                    int read = 0;
                    byte[] buffer = new byte[1024];
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    in.close();
                    in = null;
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                Log.e("copyFilesFromAssets", e.getMessage());
            }
        }
        // super runs before the dispatch for every action, so FrameLayout's own handling still
        // happens even when actionDown decides what is returned.
        boolean handled = super.onTouchEvent(event);
        // ACTION_MASK strips the pointer index. Secondary-pointer downs and ups therefore match no
        // case and reach only super, and ACTION_CANCEL gives subclasses no callback.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a down that reached this method tells the parent the gesture
                // is not wanted here, so its later moves and ups are normally not delivered.
                return actionDown(event);

            case MotionEvent.ACTION_MOVE:
                actionMove(event);
                break;
            case MotionEvent.ACTION_UP:
                actionUp(event);
                break;
        }

        return handled;
    }

    public abstract boolean actionDown(MotionEvent event);

    /**
     * The boolean result is not read by onTouchEvent.
     */
    public abstract boolean actionMove(MotionEvent event);

    public abstract void actionUp(MotionEvent event);
}
