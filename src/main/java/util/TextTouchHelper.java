package util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for text that acts as a button: the view dims while touched. The touch is not
 * consumed, so click listeners still fire.
 */
public class TextTouchHelper implements View.OnTouchListener {

    public static class Holder {
        private static final TextTouchHelper INSTANCE = new TextTouchHelper();

        public static TextTouchHelper get() {
            return INSTANCE;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
