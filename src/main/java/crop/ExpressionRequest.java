package crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.enhance.EmojiTaskManager;
import app.storage.FileCopier;
import app.storage2.AppDirs;
import app.util6.FileUtils;

import com.welnolix.perfectme.bean.expression.FaceCropBean;
import com.welnolix.perfectme.data.EditHistory;
import com.welnolix.perfectme.view.texture.BaseTextureView;

/**
 * One image job of the expression tool. Type 0 cuts the face crop out of the current photo through
 * the crop matrix (face upright, crop size) and saves it as the PNG to upload; type 1 stores the
 * server's downloaded result as the PNG at filePath, turned back by the crop angle. The callback
 * runs once the job has ended, written or not.
 */
public class ExpressionRequest {
    private final int type;
    private final FaceCropBean cropBean;
    private Matrix matrix;
    private String filePath;
    private Runnable callback;

    public ExpressionRequest(int type, FaceCropBean cropBean) {
        this.type = type;
        this.cropBean = cropBean;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * The crop goes to the same temp file FaceExpressionTextureView.getTempPath names; a result
     * request works on its own file.
     */
    public String getImagePath() {
        if (type == 0) {
            // A fixed name, so each crop overwrites the previous one.
            return AppDirs.getExpressionDir().getPath() + "/" + BaseTextureView.defaultSize + "_tmp.png";
        }
        return filePath;
    }

    /**
     * Package-private: jobs are meant to run through DelayedTaskRunner.
     */
    void run() {
        try {
            if (type == 0) {
                cropFace();
            } else {
                restoreResult();
            }
        } finally {
            // In finally, so the callback also runs after an early return or an exception.
            if (callback != null) {
                callback.run();
            }
        }
    }

    private void cropFace() {
        Bitmap source = EditHistory.getInstance().getCurrentBitmap();
        // Without a photo or a matrix nothing is written, but the callback still runs.
        if (source == null || matrix == null) {
            return;
        }
        // The canvas has the crop's size; parts of the photo the matrix maps outside it are
        // dropped, and uncovered pixels stay transparent.
        Bitmap crop = Bitmap.createBitmap(cropBean.cropWidth, cropBean.cropHeight, Bitmap.Config.ARGB_8888);
        new Canvas(crop).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        FileUtils.savePngFile(crop, getImagePath());
        // Only the crop is recycled; the source bitmap stays with EditHistory.
        crop.recycle();
    }

    private void restoreResult() {
        // The downloaded result comes with its bytes inverted (a raw file); FileCopier turns it back.
        if (!FileCopier.instance.copyFile(EmojiTaskManager.onlineResPath(), filePath) || cropBean.angle == 0f) {
            return;
        }
        Bitmap result = BitmapFactory.decodeFile(filePath);
        if (result == null) {
            return;
        }
        Bitmap turned = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(turned);
        // Turned back by -angle about the centre on a canvas of the same size, so corners turned
        // outside are cut off and uncovered corners stay transparent.
        canvas.rotate(-cropBean.angle, result.getWidth() / 2f, result.getHeight() / 2f);
        canvas.drawBitmap(result, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        result.recycle();
        // Overwrites the copied file in place.
        FileUtils.savePngFile(turned, filePath);
        turned.recycle();
    }
}
