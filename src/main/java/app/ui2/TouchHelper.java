package app.ui2;

import android.view.MotionEvent;

import com.welnolix.perfectme.view.BaseTouchView;

/**
 * 触摸事件处理的空实现
 */
public abstract class TouchHelper {

    /**
     * 处理触摸事件，不做任何操作
     */
    public static void handleTouch(BaseTouchView.TouchListener listener, MotionEvent event) {

    }

}
