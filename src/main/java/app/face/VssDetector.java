/*
 * Segments one face with a fresh segmenter, converts the single-channel result to RGBA, saves it
 * to the face's vss cache path and stores the box, labelled with that path, on the face.
 */
package app.face;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.welnolix.perfectme.bean.FaceInfoBean;
import com.welnolix.perfectme.util.BitmapUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import discover.DiscoverCache;
import facedata.FaceBox;
import vss.VssSegmenter;

class VssDetector extends BaseSpecialDetector {

    private VssSegmenter vss;

    @Override
    public void detect(Bitmap newBitmap, FaceInfoBean face) {
        vss = new VssSegmenter();
        ByteBuffer data = ByteBuffer.allocateDirect(newBitmap.getWidth() * newBitmap.getHeight() * 4).order(ByteOrder.nativeOrder());
        newBitmap.copyPixelsToBuffer(data);
        // Normalized by the face's detection size rather than by this bitmap's size.
        RectF rectF = new RectF(face.getRectF().left / face.getDetectW(),
                face.getRectF().top / face.getDetectH(),
                face.getRectF().right / face.getDetectW(),
                face.getRectF().bottom / face.getDetectH());
        FaceBox faceBox =this.vss.segment(data.array(), newBitmap.getWidth(), newBitmap.getHeight(), rectF);
        if(faceBox ==null){
            // On a null result the segmenter is released before returning.
            vss.release();
            return;
        }
        // faceBox.imageBytes fills a 224x224 single-channel Mat; gray-to-RGBA makes 224*224*4
        // bytes, so faceBox.width*faceBox.height must not exceed 224*224 for copyPixelsFromBuffer.
        Mat output = new Mat(224, 224, CvType.CV_8UC(1));
        Mat bgrMat = new Mat();
        byte[] array = new byte[224 * 224 * 4 * 1];

        ByteBuffer buffer2 = ByteBuffer.allocateDirect(224 * 224 * 4 * 1).order(ByteOrder.nativeOrder());

        output.put(0, 0, faceBox.imageBytes);
        Imgproc.cvtColor(output, bgrMat, Imgproc.COLOR_GRAY2RGBA);

        bgrMat.get(0, 0, array);
        buffer2.position(0);
        buffer2.put(array);
        // put advanced the position to the end, and copyPixelsFromBuffer reads from the current
        // position, so it is rewound.
        buffer2.position(0);

        Bitmap out1 = Bitmap.createBitmap(faceBox.width, faceBox.height, Bitmap.Config.ARGB_8888);
        out1.copyPixelsFromBuffer(buffer2);
        String vssPath = DiscoverCache.vssPath(face.getFaceIndex());
        BitmapUtil.saveBitmap(out1, vssPath);
        out1.recycle();
        faceBox.label = vssPath;
        output.release();
        bgrMat.release();
        vss.release();
        face.setVSSInfo(faceBox);
    }

    /**
     * Empty because detect releases its segmenter on both return paths.
     */
    @Override
    public void release() {

    }
}
