/*
 * Runs the NAS model on a straightened face crop and saves the result. detect widens the face
 * rectangle downward, crops it, caps it at 512 pixels, rotates it by the negative face angle, runs
 * the model into a same-size bitmap, rotates back and center-crops to the pre-rotation size, then
 * saves a PNG under the face's nas cache path. The face gets the path, the crop rectangle in
 * source pixels and the source size, with angle 0.
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.NasInfoBean;
import com.welnolix.perfectme.bean.Size;
import com.welnolix.perfectme.util.BitmapUtil;

import discover.DiscoverCache;
import app.util6.FileUtils;
import beauty.BeautyProcessor;

/**
 * 鼻子修型
 */
public class NasDetector implements SpecialDetector {

    /**
     * Copies cropRect (left and top truncated) into a new bitmap of its size, then rotates about
     * the crop's center; areas with no source pixels stay transparent.
     */
    private static Bitmap cropRotated(Bitmap bitmap, RectF cropRect, float degree) {
        int rectX = (int) cropRect.left;
        int rectY = (int) cropRect.top;
        int rectW = (int) (Math.abs(cropRect.width()));
        int rectH = (int) (Math.abs(cropRect.height()));


        Bitmap cropped = Bitmap.createBitmap(rectW,
                rectH,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);

        Matrix mtx = new Matrix();
        mtx.postTranslate(-rectX, -rectY);

        mtx.postRotate(degree, rectW / 2.0f, rectH / 2.0f);

        canvas.drawBitmap(bitmap, mtx, null);

        return cropped;
    }

    /**
     * Undoes a rotation: rotating by -degree enlarges the canvas, so the center crop restores the
     * size. Example: 400x300 turned 30 degrees is about 496x460, and the crop starts near (48,80).
     */
    private Bitmap rotateCropCenter(Bitmap bitmap, float cropWidth, float cropHeight, float degree) {
        Bitmap rotated = rotateBitmap(bitmap, -degree);
        Bitmap finalBitmap;
        {//从中心裁剪
            float rectW = cropWidth;
            float rectH = cropHeight;
            float rectX = (rotated.getWidth() / 2.0f - rectW / 2.0f);
            float rectY = (rotated.getHeight() / 2.0f - rectH / 2.0f);
            finalBitmap = cropRotated(rotated, new RectF(rectX, rectY, rectX + rectW, rectY + rectH), 0);
        }
        // Recycles the intermediate only when it is neither the result nor the caller's input.
        if (finalBitmap != rotated && rotated != bitmap) {
            rotated.recycle();
        }
        return finalBitmap;
    }

    /**
     * Needs at least 212 values (106 points) and measures the line from landmark 104 to 105; under
     * 20 degrees counts as level. Example: (100,100) to (200,150) gives 26.6, while (100,100) to
     * (200,120) gives 11.3, so 0.
     */
    private static float faceAngle(float[] landmarks) {
        if (landmarks == null || landmarks.length < 212) {
            return 0;
        }

        PointF point1 = new PointF(landmarks[104 * 2], landmarks[104 * 2 + 1]);
        PointF point2 = new PointF(landmarks[105 * 2], landmarks[105 * 2 + 1]);
        //计算角度
        float deltaX = point2.x - point1.x;
        float deltaY = point2.y - point1.y;
        float angle = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
        while (angle < -180) {
            angle += 180;
        }
        while (angle > 180) {
            angle -= 180;
        }

        if (Math.abs(angle) < 20) {
            angle = 0;
        }
        return angle;
    }

    /**
     * 按第86个关键点向下扩展人脸框，并向四周扩展
     */
    private static RectF expandFaceRect(RectF rect, float[] landmarks, int width, int height) {
        RectF newRect = new RectF(rect);

        float rectW = Math.abs(newRect.width());
        float rectH = Math.abs(newRect.height());
        // Heights use the original rectangle. Example: rect (100,100,300,350) with landmark 86 at
        // y=400 gives cellH 50, bottom 410, top 50, left 60, right 340, each clamped to the image.
        float cellH = Math.abs(landmarks[86 * 2 + 1] - newRect.bottom);
        newRect.bottom += cellH * 1.2f;
        newRect.bottom = Math.min(newRect.bottom, height);
        newRect.top = Math.max(newRect.top - rectH * 0.2f, 0);
        //四周多扩一点
        newRect.left = Math.max(newRect.left - rectW * 0.2f, 0);
        newRect.right = Math.min(newRect.right + rectW * 0.2f, width);

        return newRect;
    }

    /**
     * An OutOfMemoryError returns the input itself, so callers compare references before
     * recycling.
     */
    private Bitmap rotateBitmap(Bitmap inBitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(inBitmap, 0, 0,
                    inBitmap.getWidth(), inBitmap.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = inBitmap;
        }
        return result;
    }

    @Override
    public void detect(Bitmap bitmap, FaceInfoBean face) {
        if(!BitmapUtil.isBitmapValid(bitmap)){
            return;
        }

        if (face == null) {
            return;
        }
        if (face.getLandmark() == null) {
            return;
        }
        if(face.getRectF() ==null){
            return;
        }

        RectF rect = face.getRectF();
        float[] landmarks = face.getLandmark();
        RectF cropRect = expandFaceRect(rect, landmarks, bitmap.getWidth(), bitmap.getHeight());
        // Negated so the crop is rotated level before the model runs; rotateCropCenter negates it
        // again to turn the output back.
        float degree = -faceAngle(landmarks);

        Bitmap cropped = cropRotated(bitmap, cropRect, 0);

        // outSize records the size before rotation, which is the target of the final center crop.
        Size outSize = new Size(cropped.getWidth(), cropped.getHeight());
        if (outSize.getWidth() > 512 || outSize.getHeight() > 512) {
            Bitmap scaleBitmap = BitmapUtil.scaleBitmapToFit(cropped, 512.0, 512.0);
            if(scaleBitmap != cropped){
                cropped.recycle();
            }
            cropped = scaleBitmap;
            outSize = new Size(cropped.getWidth(), cropped.getHeight());
        }
        Bitmap rotated = rotateBitmap(cropped, degree);
        if(rotated != cropped){
            cropped.recycle();
        }

        Bitmap out = Bitmap.createBitmap(rotated.getWidth(),
                rotated.getHeight(),
                Bitmap.Config.ARGB_8888);

        BeautyProcessor.processNas(rotated, out);

        Bitmap finalBitmap = rotateCropCenter(out, outSize.getWidth(), outSize.getHeight(), degree);
        if (!BitmapUtil.isBitmapValid(finalBitmap)) {
            return;
        }


        if (finalBitmap != out) {
            out.recycle();
        }
        String nasPath = DiscoverCache.nasPath(face.getFaceIndex());

        FileUtils.savePngFile(finalBitmap, nasPath);
        finalBitmap.recycle();

        NasInfoBean nasInfoBean = new NasInfoBean();
        // cropPos is in source pixels, while the saved image may have been downscaled to fit 512,
        // so its size can differ from cropPos.
        nasInfoBean.angle = 0f;
        nasInfoBean.cropPos = cropRect;
        nasInfoBean.width = bitmap.getWidth();
        nasInfoBean.height = bitmap.getHeight();
        nasInfoBean.imagePath = nasPath;


        face.setNasInfoBean(nasInfoBean);
    }

    @Override
    public void release() {
        BeautyProcessor.releaseProcessor(BeautyProcessor.ModelType.NAS);

    }
}
