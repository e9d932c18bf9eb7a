// Stand-in for the Baidu offline face SDK (com.baidu.aip.face), which is not served: a detection engine
// is not rebuilt here. start() searches the picture on a worker thread, as the SDK does, for at most
// one face by the plain skin-colour rule of the MNNKit stand-in (R>95, G>40, B>20, R>G, R>B,
// R-min(G,B)>15): when skin-toned pixels cover at least 2% of the picture, their bounding box is the
// face, and the 72 landmarks are laid out on a fixed face template inside it in the SDK's order
// (0-12 jaw, 13-20 left eye and 21 its pupil, 22-29 left brow, 30-37 right eye and 38 its pupil,
// 39-46 right brow, 47-56 nose outline and 57 its tip, 58-65 outer lips, 66-71 inner lips).
// No face gives the listener a null array.
package com.baidu.aip.face;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

public class FaceDetectManager {

    public interface OnFaceDetectListener {
        void onDetectFace(int status, FaceInfo[] faceInfos, ImageFrame imageFrame);
    }

    private FileImageSource source;
    private volatile OnFaceDetectListener listener;
    private Runnable done;   // a result that came before its listener

    public FaceDetectManager(Context context) {
    }

    public void setImageSource(FileImageSource source) {
        this.source = source;
    }

    public void setOnFaceDetectListener(OnFaceDetectListener listener) {
        Runnable result;
        synchronized (this) {
            this.listener = listener;
            result = done;
            done = null;
        }
        if (result != null) result.run();
    }

    public void start() {
        final Bitmap bitmap = source == null ? null : source.bitmap;
        new Thread(() -> {
            FaceInfo face = bitmap == null ? null : detect(bitmap);
            // The listener is read once the search is done; where none is set yet (it may be set right after
            // start()), the result waits for it, as the SDK keeps reporting its source's faces.
            Runnable report = () -> listener.onDetectFace(face == null ? -1 : 0, face == null ? null : new FaceInfo[]{face}, new ImageFrame(bitmap));
            synchronized (this) {
                if (listener == null) {
                    done = report;
                    return;
                }
            }
            report.run();
        }).start();
    }

    private static FaceInfo detect(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int i = 0; i < pix.length; i++) {
            int r = (pix[i] >> 16) & 0xFF, g = (pix[i] >> 8) & 0xFF, b = pix[i] & 0xFF;
            if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15) {
                int x = i % w, y = i / w;
                count++;
                left = Math.min(left, x); top = Math.min(top, y); right = Math.max(right, x); bottom = Math.max(bottom, y);
            }
        }
        if (count == 0 || count < w * h / 50) {
            return null;
        }
        return new FaceInfo(landmarks72(left, top, right + 1, bottom + 1));
    }

    /** The 72 landmarks of the face template in the box; also what the stand-in of Baidu's online face API answers. */
    public static int[] landmarks72(int left, int top, int right, int bottom) {
        float[] k = new float[144];
        arc(k, 0, 13, 0.5f, 0.4f, 0.5f, 0.6f, 180, 0);          // jaw, left temple round the chin
        arc(k, 13, 8, 0.3f, 0.42f, 0.1f, 0.04f, 180, 495);      // left eye: corner, top, corner, bottom
        arc(k, 21, 1, 0.3f, 0.42f, 0, 0, 0, 0);                 // left pupil
        arc(k, 22, 8, 0.28f, 0.32f, 0.13f, 0.04f, 180, 495);    // left brow
        arc(k, 30, 8, 0.7f, 0.42f, 0.1f, 0.04f, 180, 495);      // right eye
        arc(k, 38, 1, 0.7f, 0.42f, 0, 0, 0, 0);                 // right pupil
        arc(k, 39, 8, 0.72f, 0.32f, 0.13f, 0.04f, 180, 495);    // right brow
        arc(k, 47, 10, 0.5f, 0.45f, 0.1f, 0.15f, 235, -55);     // nose outline, bridge round the wings
        arc(k, 57, 1, 0.5f, 0.57f, 0, 0, 0, 0);                 // nose tip
        arc(k, 58, 8, 0.5f, 0.78f, 0.17f, 0.06f, 180, 495);     // outer lips: corner, top, corner, bottom
        arc(k, 66, 6, 0.5f, 0.78f, 0.1f, 0.02f, 180, 480);      // inner lips
        int[] landmarks = new int[144];
        for (int i = 0; i < 144; i += 2) {
            landmarks[i] = Math.round(left + k[i] * (right - left));
            landmarks[i + 1] = Math.round(top + k[i + 1] * (bottom - top));
        }
        return landmarks;
    }

    /** n template points (0..1 of the face box) from angle a0 to a1 (degrees) on an ellipse. */
    private static void arc(float[] k, int from, int n, float cx, float cy, float rx, float ry, float a0, float a1) {
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(a0 + (n > 1 ? (a1 - a0) * i / (n - 1) : 0));
            k[(from + i) * 2] = cx + rx * (float) Math.cos(a);
            k[(from + i) * 2 + 1] = cy + ry * (float) Math.sin(a);
        }
    }
}
