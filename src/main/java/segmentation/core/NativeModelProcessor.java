/*
 * Owns one native model handle, created from bytes fetched by SegmentDownloader, while subclasses
 * supply the create, apply and destroy calls. A handle of -1 means there is no model. loadModel
 * creates one when the native library is loaded, process tries loading again before each run, and
 * release destroys the handle so a later process can load again. Handle changes and model runs
 * share one lock.
 */
package segmentation.core;

import com.prilaren.jni.segment.SegmentHelper;
import segmentation.data.SegmentInput;
import segmentation.data.SegmentOutput;
import drametro.SegmentDownloader;

public abstract class NativeModelProcessor {

    private String modelPath;
    private int modelType;
    private long nativeHandle = -1;
    private final Object lock = new Object();

    public NativeModelProcessor(int modelType, String model) {
        this.modelType = modelType;
        modelPath = model;
    }

    private static byte[] readModelBytes(String model) {
        return SegmentDownloader.loadSegmentBytes(model);
    }

    public void process(SegmentInput input, SegmentOutput output) {
        loadModel();
        synchronized (lock) {
            if (nativeHandle == -1) {
                return;
            }

            if (!input.isValid() || !output.isValid()) {
                return;
            }

            applyModel(nativeHandle, input, output);
        }
    }

    /**
     * Returns without a model when the bytes are null or empty, so process keeps skipping until a
     * later load succeeds.
     */
    protected void loadModel() {
        if (SegmentHelper.isLoaded() && nativeHandle == -1) {
            byte[] modelBytes = readModelBytes(modelPath);
            if (modelBytes == null || modelBytes.length == 0) {
                return;
            }

            synchronized (lock) {
                nativeHandle = createModel(modelType, modelBytes);
            }
        }
    }

    public void release() {
        synchronized (lock) {
            if (nativeHandle != -1) {
                destroyModel(nativeHandle);
                nativeHandle = -1;
            }
        }
    }

    protected abstract void applyModel(long nativeHandle, SegmentInput input, SegmentOutput output);

    protected abstract long createModel(int modelType, byte[] model);

    protected abstract void destroyModel(long nativeHandle);
}
