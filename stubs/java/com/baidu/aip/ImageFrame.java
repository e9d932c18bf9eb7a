// Stand-in for the Baidu face SDK (com.baidu.aip), which is not served: the frame a detection ran on.
package com.baidu.aip;

import android.graphics.Bitmap;

public class ImageFrame {
    public final Bitmap bitmap;

    public ImageFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
