/*
 * Keeps one shared PoseDetector in a static field and feeds it RGBA frames. init replaces the
 * detector, forcing CPU on devices with 2 GB of RAM or less; initIfNeeded builds one on GPU only
 * when none exists. convertAndDetect strips alpha into a new direct buffer and calls the current
 * detector, so init must have run first.
 */
package app.pose;

import android.content.Context;

import com.welnolix.video.discover.assist.body.ComputeBackend;

import app.util6.DeviceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public abstract class PoseDetectorHolder {
    public static String MODEL_FILE = "e26942b578d936fc.dat";
    public static PoseDetector detector;

    public static float[] convertAndDetect(ByteBuffer buffer, int w, int h, List<Float> scores) {
        int pixelCount = w * h;
        byte[] rgbData = new byte[pixelCount * 3];
        buffer.position(0);
        var o = 0;
        // RGBA -> RGB, dropping the alpha byte of every pixel
        for (int k = 0; k < buffer.capacity() / 4; k++) {
            // Only the first w*h pixels are copied; extra capacity is ignored. Example: w=2, h=1
            // turns 8 RGBA bytes into 6 RGB bytes.
            if (k < pixelCount) {
                int i = k * 4;
                // Reads use absolute indexes, so buffer's own position does not matter.
                short r = (short) (buffer.get(i) & 0xff);
                short g = (short) (buffer.get(i + 1) & 0xff);
                short b = (short) (buffer.get(i + 2) & 0xff);
                rgbData[o++] = (byte) r;
                rgbData[o++] = (byte) g;
                rgbData[o++] = (byte) b;
            }
        }

        ByteBuffer bb = ByteBuffer.allocateDirect(w * 3 * h).order(ByteOrder.nativeOrder());
        bb.position(0);
        bb.put(rgbData);
        bb.rewind();
        return detector.detect(bb, w, h, scores);
    }

    public static void init(Context context, ComputeBackend device) {
        try {
            if (detector != null) {
                detector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so a new detector is built even if closing the old one threw.
            if (!isDeviceCapable()) device = ComputeBackend.CPU;
            detector = new PoseDetector(context, MODEL_FILE, device);
        }
    }

    public static void initIfNeeded(Context context) {
        if (detector == null) {
            // GPU is the request; init or the detector's own fallback may still end up on CPU.
            init(context, ComputeBackend.GPU);
        }
    }

    public static boolean isGpuEnabled() {
        if (detector == null) return false;
        // Reflects the backend actually in use after any fallback.
        return ComputeBackend.GPU.equals(detector.getDevice());
    }

    private static boolean isDeviceCapable() {
        return DeviceInfo.getTotalRamGb() > 2;
    }

    public static void release() {
        if (detector != null) {
            try {
                detector.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            detector = null;
        }
    }
}
