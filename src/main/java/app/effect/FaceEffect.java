/*
 * Base for shader filters that draw from a face texture. loadTexture decodes an image requested at
 * 300 by 300, centers it on a canvas the size of the edited image when it is smaller, uploads it
 * and returns the GL texture id, with -1 meaning none. Subclasses keep that id in textureId and
 * the face data in faceInfo, and implement applyEffect. release frees the shader and then the
 * texture.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.util.BitmapUtil;

import app.gl6.GlUtil;
import app.mask.BaseShaderFilter;
import com.welnolix.perfectme.util.BitmapUtils;

public abstract class FaceEffect extends BaseShaderFilter {
    public int textureId = -1;
    public FaceInfoBean faceInfo;

    public FaceEffect(String vertex, String fragment) {
        super(vertex, fragment);
    }

    // Centers a smaller bitmap on a canvas the size of the edited image, filled with the given color.
    private Bitmap padToScreen(Bitmap bitmap, int color) {
        int screenW = EditHistory.getInstance().getScaledBitmap().getWidth();
        int screenH = EditHistory.getInstance().getScaledBitmap().getHeight();

        // Padding happens only when the bitmap is strictly smaller in both dimensions; otherwise
        // the bitmap is returned as it is.
        if (bitmap.getWidth() >= screenW || bitmap.getHeight() >= screenH) {
            return bitmap;
        }

        // Example: a 300 by 300 bitmap on a 1080 by 1440 image lands at (390, 570), with the fill
        // color around it.
        int x = (screenW - bitmap.getWidth()) / 2;
        int y = (screenH - bitmap.getHeight()) / 2;
        Bitmap canvasBitmap = Bitmap.createBitmap(screenW, screenH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, x, y, null);

        return canvasBitmap;
    }

    @Override
    public void release() {
        super.release();
        releaseTexture(textureId);
        textureId = -1;
    }

    public void releaseTexture(int id) {
        if (id != -1)
            GlUtil.deleteTexture(id);
    }

    public int loadTexture(String path, int color) {
        Bitmap bitmap = BitmapUtils.loadSampledBitmap(path, 300, 300);
        if (bitmap != null) {
            Bitmap paddedBitmap = padToScreen(bitmap, color);
            int id = GlUtil.loadTexture(paddedBitmap);
            BitmapUtil.recycle(paddedBitmap);
            return id;
        }
        // -1 is the same sentinel that releaseTexture skips, so a failed load is harmless to
        // release.
        return -1;
    }

    public abstract void applyEffect(FaceInfoBean faceInfoBean, Bitmap bitmap, int srcTexture);
}
