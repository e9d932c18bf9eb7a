/*
 * Runs a native segmentation model and picks the native call from the input and output type codes.
 * Model creation depends on fields set before loadModel runs: the three-argument constructor sets
 * size first, while the two-argument one leaves the -1 defaults.
 */
package segmentation.core;

import com.prilaren.jni.segment.SegmentHelper;
import segmentation.data.SegmentInput;
import segmentation.data.SegmentOutput;

public class SegProcessor extends NativeModelProcessor {
    private int size = -1;
    private int width = -1;
    private int height = -1;

    public SegProcessor(int modelType, String model) {
        super(modelType, model);
        loadModel();
    }

    /**
     * An input of type 1 passes its data field and type 2 its texture field. An output of type 1
     * is filled in its data using mode, type 2 receives a new texture as the return value, and
     * type 3 is drawn into its target. For example, input 2 with output 2 calls
     * nativeApplySegModel4 and replaces output.texture, while an unlisted pair such as 1 with 3
     * does nothing.
     */
    @Override
    protected void applyModel(long nativeHandle, SegmentInput input, SegmentOutput output) {
        if (input.type == 1 && output.type == 1) {
            SegmentHelper.nativeApplySegModel2(nativeHandle, input.data, input.width, input.height, input.format, output.data, output.width, output.height, output.format, output.mode);
        } else if (input.type == 2 && output.type == 1) {
            SegmentHelper.nativeApplySegModel(nativeHandle, input.texture, input.width, input.height, input.format, output.data, output.width, output.height, output.format, output.mode);
        } else if (input.type == 1 && output.type == 2) {
            output.texture = SegmentHelper.nativeApplySegModel5(nativeHandle, input.data, input.width, input.height, input.format, output.width, output.height, output.format);
        } else if (input.type == 2 && output.type == 2) {
            output.texture = SegmentHelper.nativeApplySegModel4(nativeHandle, input.texture, input.width, input.height, input.format, output.width, output.height, output.format);
        } else if (input.type == 2 && output.type == 3) {
            SegmentHelper.nativeApplySegModel3(nativeHandle, input.texture, input.width, input.height, input.format, output.target, output.width, output.height, output.format);
        }
    }

    @Override
    protected long createModel(int modelType, byte[] model) {
        // size takes precedence over width and height; with all of them at -1, the plain
        // nativeCreateSegModel is used.
        if (size > 0) {
            return SegmentHelper.nativeCreateSegModel2(modelType, model, size);
        } else if (width > 0 && height > 0) {
            return SegmentHelper.nativeCreateSegModel3(modelType, model, width, height);
        } else {
            return SegmentHelper.nativeCreateSegModel(modelType, model);
        }
    }

    @Override
    protected void destroyModel(long nativeHandle) {
        SegmentHelper.nativeDestroySegModel(nativeHandle);
    }

    public SegProcessor(int modelType, String model, int size) {
        super(modelType, model);
        this.size = size;
        loadModel();
    }
}
