/*
 * Runs a native inpainting model on an input image, guided by a mask set through setMask, on top
 * of NativeModelProcessor's load, lock and release logic. The constructor creates the model, and
 * process then calls applyModel. applyModel acts only when the input, the output and the mask all
 * qualify.
 */
package segmentation.core;

import com.prilaren.jni.segment.SegmentHelper;
import segmentation.data.SegmentInput;
import segmentation.data.SegmentOutput;

public class InpaintProcessor extends NativeModelProcessor {
    private SegmentInput mask;

    public InpaintProcessor(int modelType, String model) {
        super(modelType, model);
        loadModel();
    }

    @Override
    protected void applyModel(long nativeHandle, SegmentInput input, SegmentOutput output) {
        // Any other combination, or a missing or invalid mask, leaves output unchanged and raises
        // no error.
        if (input.type == 1 && output.type == 1 && mask != null && mask.isValid() && mask.type == 1) {
            SegmentHelper.nativeApplyInpaintModel(nativeHandle, input.data, input.width, input.height, input.format, mask.data,
                    mask.width, mask.height, mask.format, output.data, output.width, output.height);
        }
    }

    @Override
    protected long createModel(int modelType, byte[] model) {
        return SegmentHelper.nativeCreateInpaintModel(modelType, model);
    }

    @Override
    protected void destroyModel(long nativeHandle) {
        SegmentHelper.nativeDestroyInpaintModel(nativeHandle);
    }

    public void setMask(SegmentInput mask) {
        this.mask = mask;
    }
}
