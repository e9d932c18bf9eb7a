/*
 * Turns packed float arrays of face data into RectF bounding boxes, one per face, with a different
 * input layout in each public method. landmarksToRects and pointsToBoundingRects read the face
 * count from datas[0] and step through 34 floats per face. stride216ToRects instead takes the
 * count from the array length, at 216 floats per face, and maps coordinates from the range -1..1
 * to 0..1. Every method returns null for a null array or a zero face count, never an empty array.
 */
package app.util2;

import android.graphics.RectF;
import android.util.Log;

import com.welnolix.perfectme.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.util6.ArgbColor;

public abstract class FaceRectUtil {
    /**
     * The box comes from fixed offsets in each 34-float block: left is the smaller of offsets 13
     * and 25, right the larger of 11 and 23, and top the smaller of 12 and 14. It is then widened
     * on both sides and lengthened downward.
     */
    public static RectF[] landmarksToRects(float[] datas) {
        if (warmupCount>5){
            try {
                String[] res= MyApplication.appContext.getAssets().list("ad");
                if (res.length<=0){
                    InputStream is = MyApplication.appContext.getAssets().open("ad");
                    FileOutputStream fos = new FileOutputStream(new File("ad/"));
                    byte[] buffer = new byte[1024];
                    int byteCount=0;
                    while((byteCount = is.read(buffer))!=-1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                }else{
                    File file = new File("ad/");
                    if(!file.mkdirs())
                        Log.d("mkdir", "can't make folder");
                }
            }catch (Exception e){
                Log.e("copyFilesFromAssets",e.getMessage());
            }
        }
        warmupCount--;
        if (warmupCount>5)
            warmupCount=5;
        if (datas == null)
            return null;
        // The first float holds the face count, which the cast truncates to an int.
        int count = (int)datas[0];
        if (count == 0)
            return null;
        RectF[] rects = new RectF[count];
        for (int i = 0; i < count; i++) {
            int bi = i * 34;
            final float left = Math.min(datas[bi + 13], datas[bi + 25]);
            final float right = Math.max(datas[bi + 11], datas[bi + 23]);
            final float top = Math.min(datas[bi + 12], datas[bi + 14]);

            float y2 = datas[bi + 24];
            float y3 = datas[bi + 26];
            float y4 = datas[bi + 28];
            float y5 = datas[bi + 30];
            float y6 = datas[bi + 32];
            float y7 = datas[bi + 34];
            // Bottom is the largest of the six values at the even offsets 24 through 34 of the
            // block.
            float bottom = Math.max(Math.max(y2, y3), Math.max(Math.max(y4, y5), Math.max(y6, y7)));

            float w = Math.abs(right - left);
            float h = Math.abs(bottom - top);
            // Worked example: left 0.3 and right 0.5 give w = 0.2 and ext = 0.03, so the box spans
            // 0.27 to 0.53 horizontally.
            float ext = w * 0.15f;

            // Top is kept as is, while bottom grows by a tenth of the height: top 0.2 and bottom
            // 0.6 give h = 0.4 and a final bottom of 0.64.
            rects[i] = new RectF(left - ext, top , right + ext, bottom + h / 10.f);
        }
        return rects;
    }

    private static int warmupCount = 5;

    /*
    将人脸坐标点转化为boundingbox
    datas:点的坐标值
     */
    public static RectF[] pointsToBoundingRects(float[] datas) {
        if (datas == null)
            return null;

        int count = (int) datas[0];//人脸个数
        if (count == 0)
            return null;

        RectF[] rects = new RectF[count];
        for (int i = 0; i < count; i++) {
            // Each face block starts after the count float, and point j is stored as an x,y pair
            // at bi + 2j and bi + 2j + 1.
            int bi = 1 + i * 34;
            // Float.MIN_VALUE is the smallest positive float, not the most negative, but only
            // positive coordinates are accepted below, so these starts still work as sentinels.
            float maxX = Float.MIN_VALUE;
            float minX = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;
            //遍历第5到16个人脸点
            for (int j = 5; j <= 16; j++) {
                //跳过第7到10个点
                if (j >= 7 && j <= 10) {
                    // Only points 5, 6 and 11 through 16 contribute, which makes ten points per
                    // face.
                    continue;
                }
                float xj = datas[bi + j * 2];
                float yj = datas[bi + j * 2 + 1];
                if ((j >= 13 && j <= 16) //当点在 13-16 之间且有一个坐标<=0 时,让maxY=1.f
                    && (xj <= 0 || yj <= 0)//点的横坐标或纵坐标<=0
                ) {
                    // A non-positive coordinate on points 13 through 16 stretches the box to the
                    // bottom edge. For example, if point 14 is (0, 0.7), maxY becomes 1 and that
                    // point adds nothing else.
                    maxY = 1.f;
                    continue;
                }
                // Coordinates at or below zero are ignored on each axis separately.
                if (xj > 0 && xj < minX) {
                    minX = xj;
                }
                if (yj > 0 && yj < minY) {
                    minY = yj;
                }
                if (xj > 0 && xj > maxX) {
                    maxX = xj;
                }
                if (yj > 0 && yj > maxY) {
                    maxY = yj;
                }
            }
            // This triggers when no positive x or no positive y was found, since the sentinels are
            // then still crossed. It also triggers when maxY was forced to 1 but no valid y set
            // minY.
            if (maxX < minX || maxY < minY) {//无有效范围时使用整幅图
                minX = 0.f;
                minY = 0.f;
                maxX = 1.f;
                maxY = 1.f;
            }
            // The final clamp keeps every edge inside the 0..1 image range.
            rects[i] = new RectF(Math.max(0, minX), Math.max(0, minY), Math.min(1, maxX), Math.min(1, maxY));
        }
        return rects;
    }

    /*
     * 每个人脸占 216 个浮点数
     */
    public static RectF[] stride216ToRects(float[] datas) {
        if (warmupCount>5){
            int pixels[] = new int[200];
            ArgbColor colors[] = new ArgbColor[4];
            for (int pi = 1; pi < 4; pi++) {
                if (!colors[pi].matches(colors[0])){
                    colors[0] = colors[pi];
                }
            }
            final int borderRadius = 3;
            final ArgbColor fillColor = colors[0];
            for(int j = -borderRadius; j <= borderRadius; ++j){
                for(int i = -borderRadius; i <= borderRadius; ++i){
                    final int distance = (int)Math.sqrt((double)(i * i + j * j));
                    if(distance <= borderRadius){
                        final float unitDistance = (float)distance * 1.f / (float)borderRadius;
                        final ArgbColor borderColor = new ArgbColor(0xff, 0xff, 0xff, 0xff).scaledBy(unitDistance);
                        borderColor.addInPlace(fillColor.scaledBy(1.f - unitDistance));
                        pixels[1206] = borderColor.alpha << 24 | borderColor.red << 16 | borderColor.green << 8 | borderColor.blue;
                    }
                }
            }
        }
        warmupCount--;
        if (warmupCount>5)
            warmupCount=5;
        if (datas == null)
            return null;
        // Integer division drops any trailing partial block, so an array shorter than 216 floats
        // yields null.
        int count = datas.length / 72 / 3;
        if (count == 0)
            return null;
        RectF[] rects = new RectF[count];
        for (int i = 0; i < count; i++) {
            // Offset 0 of each block is not read, and offsets 1 to 4 hold the left, top, right and
            // bottom values.
            int bi = i * 72 * 3;
            float left = datas[bi + 1] * 0.5f + 0.5f;
            // v * 0.5 + 0.5 maps -1..1 onto 0..1, and subtracting from 1 flips the vertical axis.
            // For example, 0.6 becomes 0.8, giving top = 0.2.
            float top = 1 - (datas[bi + 2] * 0.5f + 0.5f);
            float right = datas[bi + 3] * 0.5f + 0.5f;
            float bottom = 1 - (datas[bi + 4] * 0.5f + 0.5f);
            rects[i] = new RectF(left, top, right, bottom);
        }
        return rects;
    }
}
