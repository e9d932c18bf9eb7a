/*
 * Smooths the whole bitmap once per detector instance and gives each face the saved image path.
 */
package app.face;

import android.graphics.Bitmap;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.util.BitmapUtil;

import discover.DiscoverCache;
import app.skin.SkinSmoother;

class SkinDetector extends BaseSpecialDetector {
    private boolean skinSaved;
    private String skinPath;

    @Override
    public void detect(Bitmap bitmap, FaceInfoBean face) {
        // skinSaved turns true only when saving succeeds, so a failed save is retried on the next
        // call, while skinPath is set either way.
        if(!skinSaved){
            Bitmap bitmap1 = SkinSmoother.INSTANCE.smooth(bitmap);
            String skinImagePath = DiscoverCache.skinImagePath();
            skinSaved =BitmapUtil.saveBitmap(bitmap1,skinImagePath);
            skinPath = skinImagePath;
            bitmap1.recycle();
        }
        face.setSkinPath(skinPath);
    }

    @Override
    public void release() {
        SkinSmoother.INSTANCE.releaseModels();
    }
}
