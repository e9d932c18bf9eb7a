/*
 * Per-face detector contract: detect analyses one face, release frees held resources.
 */
package app.face;

import android.graphics.Bitmap;

import com.welnolix.perfectme.bean.FaceInfoBean;

public interface SpecialDetector {
    void detect(Bitmap bitmap, FaceInfoBean bean);
    void release();
}
