/*
 * Wraps all faces of one timeline frame and implements the keyframe contract for them. Frames are
 * read from and written to a SerializableMap through fromBundle and toBundle with matching keys.
 * The static interpolate blends them, and toFloatArray flattens them into a count followed by 216
 * floats per face, which toScreenPoints then converts to pixels. The detected flag backs isValid
 * and setDirty, temp backs setLocked, and faceCount, not the array length, bounds copy and
 * copyFace.
 */
package facedata;

import app.keyframe.Keyframe;
import app.responsecache.SerializableMap;
import app.util2.ArrayMapper;
import app.util6.ArrayUtils;

/**
 * FaceFrame
 * <p>封装单个时间轴帧的脸部数据集合，实现插值/序列化/状态约束语义。</p>
 */
public class FaceFrame implements Keyframe, Validatable {

    public final int faceCount;
    public final FaceLandmarks[] faces;
    /**
     * Every new frame, including those built by copy and interpolate, starts with temp true and
     * detected false; neither flag is carried over from a source frame.
     */
    public boolean temp = true;
    public boolean detected = false;

    public FaceFrame(int faceCount, FaceLandmarks[] faces) {
        this.faceCount = faceCount;
        this.faces = faces;
    }

    /**
     * faceCount is read from its own key with a default of 0, not derived from the length of the
     * faces array.
     */
    public static FaceFrame fromBundle(SerializableMap bundle) {
        int count = bundle.getInt("faceCount", 0);
        FaceLandmarks[] faces = ArrayMapper.mapArray(bundle.getMapArray("faces"), FaceLandmarks.class, map -> FaceLandmarks.fromDict(map));
        boolean temp = bundle.getBoolean("isTemp");
        boolean detected = bundle.getBoolean("isDetect");
        FaceFrame frame = new FaceFrame(count, faces);
        frame.temp = temp;
        frame.detected = detected;
        return frame;
    }

    public static FaceFrame empty() {
        return new FaceFrame(0, new FaceLandmarks[0]);
    }

    public static FaceFrame interpolate(FaceFrame a, FaceFrame b, float t) {
        if (a == null && b == null) {
            return null;
        }
        if (a == null) {
            return b.copy();
        }
        if (b == null) {
            return a.copy();
        }
        int count = a.faceCount;
        // When face counts differ no blending happens and the frame with more faces is copied:
        // counts 1 and 2 return a copy of the two-face frame for any t.
        if (count != b.faceCount) {
            return (count > b.faceCount ? a : b).copy();
        } else {
            FaceLandmarks[] mergedFaces = new FaceLandmarks[count];
            FaceFrame merged = new FaceFrame(count, mergedFaces);
            for (int f = 0; f < count; ++f) {
                FaceLandmarks faceA = a.faces[f];
                FaceLandmarks faceB = b.faces[f];
                float[] lm = new float[faceA.getLandmarksRaw().length];
                float[] rect = new float[faceA.getFaceRect().length];
                for (int i = 0; i < lm.length; ++i) {
                    // Linear blend per value: with t = 0.25, values 10 and 20 give 10 * 0.75 + 20
                    // * 0.25 = 12.5. Lengths come from faceA, so faceB must have at least as many
                    // values.
                    lm[i] = faceA.getLandmarksRaw()[i] * (1 - t) + faceB.getLandmarksRaw()[i] * t;
                }
                for (int i = 0; i < rect.length; ++i) {
                    rect[i] = faceA.getFaceRect()[i] * (1 - t) + faceB.getFaceRect()[i] * t;
                }
                mergedFaces[f] = new FaceLandmarks(lm, rect);
            }
            return merged;
        }
    }

    @Override
    public boolean isValid() {
        return detected;
    }

    @Override
    public void setDirty(boolean value) {
        this.detected = value;
    }

    @Override
    public Object interpolate(Object start, Object end, float fraction) {
        return blend((FaceFrame) start, (FaceFrame) end, fraction);
    }

    @Override
    public void setLocked(boolean locked) {
        this.temp = locked;
    }

    @Override
    public boolean isValid2() {
        return faceCount > 0;
    }

    /**
     * 深拷贝当前帧。
     *
     * @return 返回新的 {@link FaceFrame} 实例，持有相同的 faceCount 与拷贝后的 landmarks/faceRect。
     */
    public FaceFrame copy() {
        // Loops up to faceCount, so faces must hold at least that many entries.
        FaceLandmarks[] dst = new FaceLandmarks[faceCount];
        FaceFrame copy = new FaceFrame(faceCount, dst);
        for (int i = 0; i < faceCount; i++) {
            FaceLandmarks face = faces[i];
            dst[i] = new FaceLandmarks(
                    ArrayUtils.copyOrNull(face.getLandmarksRaw()),
                    ArrayUtils.copyOrNull(face.getFaceRect()));
        }
        return copy;
    }

    /**
     * 若 landmarks / faceRect 为 null，则跳过对应的拷贝。
     */
    public boolean copyFace(int index, float[] landmarks, float[] faceRect) {
        if (index < 0 || index >= faceCount) {
            return false;
        }
        FaceLandmarks face = this.faces[index];
        // Fixed sizes of 4 rect values and 212 processed landmark values are copied, so each
        // non-null output array must be at least that long or System.arraycopy throws
        // IndexOutOfBoundsException.
        if (faceRect != null) {
            System.arraycopy(face.getFaceRect(), 0, faceRect, 0, 4);
        }
        if (landmarks != null) {
            System.arraycopy(face.getProcessedLandmarks(), 0, landmarks, 0, 212);
        }
        return true;
    }

    public FaceLandmarks getFaceAt(int index) {
        // Unlike copyFace, this checks against faces.length rather than faceCount and returns null
        // instead of false for a bad index.
        if (faces == null || index < 0 || index >= faces.length) {
            return null;
        }
        return faces[index];
    }

    public float[] toScreenPoints(float width, float height) {
        float[] res = toFloatArray();
        // Skips the count, then maps each pair as x to (x + 1) / 2 * width and y to (1 - y) / 2 *
        // height: width 1000 turns x = 0 into 500, height 500 turns y = 1 into 0. Each 216-value
        // face block holds 108 pairs, so the rect values are mapped too.
        for (int i = 1; i < res.length - 1; i = i + 2) {
            res[i] = (res[i] + 1) / 2 * width;
            res[i + 1] = (-res[i + 1] + 1) / 2 * height;
        }

        return res;
    }

    public boolean hasFaces() {
        return this.faceCount > 0;
    }

    public boolean isEmpty() {
        return this.faceCount == 0;
    }

    /**
     * Instance entry used by the Keyframe interpolate override; the receiver's own faces play no
     * part in the result.
     */
    public FaceFrame blend(FaceFrame start, FaceFrame end, float fraction) {
        return interpolate(start, end, fraction);
    }

    public float[] toFloatArray() {
        // Layout is faceCount, then per face 4 rect values followed by the processed landmarks, at
        // a stride of 216: face 1 starts at index 217 and its landmarks at 221.
        float[] extfaces = new float[1 + 216 * faceCount];
        extfaces[0] = faceCount;
        for (int i = 0; i < faces.length; ++i) {
            FaceLandmarks face = faces[i];
            float[] rect = face.getFaceRect();
            System.arraycopy(rect, 0, extfaces, 1 + 216 * i, 4);
            float[] landmarks = face.getProcessedLandmarks();
            System.arraycopy(landmarks, 0, extfaces, 1 + 216 * i + 4, landmarks.length);
        }
        return extfaces;
    }


    /**
     * Writes the same keys fromBundle reads, so renaming a key on one side breaks the round trip.
     */
    public SerializableMap toBundle() {
        SerializableMap bundle = new SerializableMap();
        bundle.putInt("faceCount", faceCount);
        bundle.putMapArray("faces", ArrayMapper.mapArray(faces, SerializableMap.class, FaceLandmarks::toBundle));
        bundle.putSerializable("isTemp", temp);
        bundle.putSerializable("isDetect", detected);
        return bundle;
    }
}
