/*
 * Exports the drawer's image as a bitmap. It sizes the render target to the drawer's bitmap size,
 * renders the triangles and passes the result to an ExportCallback through a
 * WarpFilter.ResultCallback. setListener must have been called first.
 */
package app.video.module;

import app.calvalin.WarpFilter;

import android.graphics.Bitmap;
import android.util.Log;

import com.welnolix.perfectme.bean.Size;
import com.welnolix.video.activity.BasicsActivity;

public class ExportModule extends BasicsModule {

    public ExportModule(BasicsActivity activity) {
        super(activity);
    }

    public void export(ExportCallback callback) {
        Size size = listener.getBitmapSize();
        listener.applySize(size.getWidth(), size.getHeight());
        listener.getRenderTarget().drawTrianglesAndRender(new WarpFilter.ResultCallback() {
            @Override
            protected void onBitmap(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                    callback.onError();
                    Log.e("ExportModule", "doDone: bitmap read failed!");
                    return;
                }
                // On the success path refreshSize is called before the bitmap is handed on.
                listener.refreshSize();
                // The full-bounds createBitmap with a null matrix keeps the original width and
                // height, which are passed along with the bitmap.
                bitmap =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),null,true);
                callback.onDone(bitmap, bitmap.getWidth(), bitmap.getHeight());
            }
        });

    }

    public interface ExportCallback {
        void onDone(Bitmap bitmap, int width, int height);

        void onError();
    }
}
