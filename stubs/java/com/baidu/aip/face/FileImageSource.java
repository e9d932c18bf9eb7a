// Stand-in for the Baidu face SDK (com.baidu.aip.face), which is not served: the picture to search.
package com.baidu.aip.face;

import android.graphics.Bitmap;

public class FileImageSource {
    Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
