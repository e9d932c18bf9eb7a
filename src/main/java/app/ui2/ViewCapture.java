/*
 * Static helper that returns BitmapUtil.viewToBitmap of the given view; the FinishCallback
 * argument plays no part in the result.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.view.View;

import com.welnolix.perfectme.util.BitmapUtil;

/**
 * 捕获viewbitmap
 */
public abstract class ViewCapture {

    /**
     * 捕获view
     */
    public static Bitmap captureView(FinishPageController.FinishCallback host, View view) {
        return BitmapUtil.viewToBitmap(view);
    }

}
