/*
 * Finds moles in a padded face crop and records them as a mask. The bitmap is scaled to fit
 * 1080x1080, the face rectangle is mapped into that space and padded, the crop goes to the mole
 * model, and each confident hit is drawn as a filled red ellipse on a transparent mask of the
 * scaled size. The mask is saved to the face's mole cache path and stored on the face with the
 * crop region.
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.bean.MoleInfoBean;
import com.welnolix.perfectme.util.BitmapUtil;
import com.weltetec.moledetect.DetectedObj;
import com.weltetec.moledetect.YOLOXDetector;

import java.io.File;

import discover.DiscoverCache;
import app.rentalio.MoleDetectorHelper;
import app.util6.Logger;
import drametro.SegmentDownloader;

class MoleDetector extends BaseSpecialDetector {

    @Override
    public void detect(Bitmap bitmap, FaceInfoBean face) {
        if(!BitmapUtil.isBitmapValid(bitmap)){
            return;
        }
        Logger.logError("BaseSpecialDetector_TAG", "faceDetect DETECT_MOLE 开始");
        float[] ret = getLandmark2(face);
        if (ret == null) {
            return;
        }

        // Every path through the body ends in return or break, so it runs once.
        while (true) {

            Bitmap detectBitmap =BitmapUtil.scaleBitmapIntoBounds(bitmap,1080,1080,false);

            int detectW = detectBitmap.getWidth();
            int detectH = detectBitmap.getHeight();
            Bitmap molePic = Bitmap.createBitmap(detectBitmap.getWidth(), detectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(molePic);

            Paint paint = new Paint();
            paint.setColor(Color.RED);

            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);


            float[] ret2 = normalizePoints(ret, bitmap.getWidth(), bitmap.getHeight());

            RectF rectF = new RectF(face.getRectF());
            // Normalized by the source size, then multiplied by the scaled size below, which maps
            // the face rectangle into the scaled bitmap.
            rectF.set(rectF.left / bitmap.getWidth(), rectF.top / bitmap.getHeight(),
                    rectF.right / bitmap.getWidth(), rectF.bottom / bitmap.getHeight());
            for (int i1 = 0; i1 < ret2.length / 2; i1++) {
                //计算出基于张图偏移坐标
                //翻转Y坐标
                ret2[2 * i1] = (0.5f + ret2[2 * i1] / 2) * detectW;
                ret2[2 * i1 + 1] = detectH - (0.5f + ret2[2 * i1 + 1] / 2) * detectH;
            }

            float leftX = Math.max(rectF.left * detectW, 0);
            float topY = rectF.top * detectH;
            float rightX = Math.min(rectF.right * detectW, detectW);
            float bottomY = rectF.bottom * detectH;

            //用宽度或者高度的绝对值乘以一定比例得到像素值
            float madiff = (int) (Math.abs(rightX - leftX) * 0.1f);
            float topdiff = (int) (0.5f * Math.abs(bottomY - topY));
            float bottomdiff = (int) (0.1f * Math.abs(bottomY - topY));

            float texLeft = Math.max(leftX - madiff, 0);
            float texTop = Math.max(topY - topdiff, 0);
            float texRight = Math.min(rightX + madiff, detectW);
            float texBottom = Math.min(bottomY + bottomdiff, detectH);

            RectF showRect = new RectF(texLeft, texTop, texRight, texBottom);//最终框选的区域


            //裁剪的宽度和高度
            int width = (int) showRect.width();
            int height = (int) showRect.height();
            DetectedObj[] rv = null;
            // A crop that collapses to zero width or height skips the model, and the method then
            // returns as if no moles were found.
            if (width > 0 && height > 0) {
                Bitmap croppedBitmap = Bitmap.createBitmap(detectBitmap, (int) texLeft, (int) texTop, (int) showRect.width(), (int) showRect.height());
                File segmentFile = SegmentDownloader.getSegmentFile("mole.bin");
                rv = MoleDetectorHelper.detectMoles(croppedBitmap, segmentFile.getAbsolutePath());
                // Each recycle is skipped when the bitmap is the caller's own, which the caller
                // still owns.
                if(croppedBitmap!=bitmap) {
                    BitmapUtil.recycleBitmap(croppedBitmap);
                }
            }
            if(detectBitmap!=bitmap) {
                BitmapUtil.recycleBitmap(detectBitmap);
            }
            if (rv == null || rv.length == 0) {

                if(molePic !=bitmap) {
                    BitmapUtil.recycleBitmap(molePic);
                }
                Logger.logError("BaseSpecialDetector_TAG", "faceDetect DETECT_MOLE 没有痣 结束");
                return;
            }
            boolean draw = false;
            for (int i = 0; i < rv.length; i++) {
                DetectedObj obj = rv[i];
                // Detections with probability below 0.1 are ignored; if all are, nothing is saved.
                if(obj.prob<0.1){
                    continue;
                }
                draw = true;
                // The ellipse extends a quarter of the box beyond each edge; box coordinates are
                // crop-relative, so the crop origin is added. Example: x=50, w=20 in a crop at
                // left 260 spans 305 to 335.
                float dx = 0.25f * obj.w;
                float dy = 0.25f * obj.h;
                canvas.drawArc((showRect.left+obj.x-dx)/detectW*molePic.getWidth(), (showRect.top+obj.y-dy)/detectH*molePic.getHeight(), molePic.getWidth()*((showRect.left+obj.x+obj.w+dx)/detectW), (showRect.top+obj.y+obj.h+dy)/detectH * molePic.getHeight(), 0, 360, true, paint);
            }

            if (draw) {
                // Records the crop region in 0-1 of the scaled bitmap, not the mole positions,
                // which live in the saved mask.
                RectF moleRect = new RectF();
                moleRect.left = showRect.left / detectW;
                moleRect.top = showRect.top / detectH;
                moleRect.right = (showRect.left + showRect.width()) / detectW;
                moleRect.bottom = (showRect.top + showRect.height()) / detectH;

                String molePath = DiscoverCache.molePath(face.getFaceIndex());
                BitmapUtil.saveBitmap(molePic, molePath);

                MoleInfoBean moleInfoBean = new MoleInfoBean(moleRect, molePath);
                face.setMoleInfoBean(moleInfoBean);
            }
            if(molePic !=bitmap) {
                BitmapUtil.recycleBitmap(molePic);
            }
            break;
        }
        Logger.logError("BaseSpecialDetector_TAG", "faceDetect DETECT_MOLE 结束");
    }

    @Override
    public void release() {
        YOLOXDetector.releaseNet();
    }
}
